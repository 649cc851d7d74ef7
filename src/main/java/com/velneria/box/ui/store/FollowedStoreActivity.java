/*
 * Shows the stores the signed-in member follows, fetched page by page with a Volley POST that also
 * carries the device coordinates. initData records the location, creates the progress dialog and
 * loads page 1, and the pull gestures and the retry tap reuse getFollowedStore. Each reply goes to
 * parserData, which appends stores when the total is above zero, updates sumPageCount from the
 * page info and ends the pull indicator. A session timeout opens login, broadcasts FINISH_HOME_TAB
 * and closes this screen, and tapping a store also closes it after opening the store's detail.
 */
package com.velneria.box.ui.store;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velneria.box.API;
import com.velneria.box.MyApplication;
import com.velneria.box.R;
import com.velneria.box.adapter.StoreListAdapter;
import com.velneria.box.base.BaseActivity;
import com.velneria.box.base.BaseTabFramework;
import com.velneria.box.model.Bean;
import com.velneria.box.model.PageBean;
import com.velneria.box.model.Store;
import com.velneria.box.parser.BaseParser;
import com.velneria.box.parser.FollowedStoreParser;
import com.velneria.box.ui.LoginActivity;
import com.velneria.box.view.ProcessDialog;
import com.telratix.android.common.util.StringUtils;
import com.telratix.android.common.util.TimeUtil;
import com.telratix.android.common.view.NavigationView;

import java.util.HashMap;
import java.util.Map;

/**
 * 我关注的商家列表
 */
public class FollowedStoreActivity extends BaseActivity {
	
	private PullToRefreshListView storeListView;
	private ListView mListView;
	private NavigationView navigationView;
	private StoreListAdapter storeListAdapter;
	private TextView warn;
	private static final int PAGE_SIZE = 10;
	/**
	 * One-based page to request; pull-down sets it to 1 and pull-up raises it.
	 */
	private int currentPage = 1;
	/**
	 * Zero until a reply carries page info, so an early pull-up counts as past the last page.
	 */
	private int sumPageCount;
	private String longitude = "", latitude = "";
	private RequestQueue queue;
	private ProcessDialog dialog;
	
	@Override
	public int getContentView() {
		return R.layout.followed_store_list;
	}

	@Override
	public void initView() {
		queue = Volley.newRequestQueue(context);
		navigationView = (NavigationView)findViewById(R.id.navigationView);
		navigationView.setNavigateItemText(1002, "关注的商家");
		navigationView.setNavigateItemBackground(1000, R.drawable.back);
		navigationView.setNavigateItemOnClickListener(1000, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				FollowedStoreActivity.this.finish();
			}
		});
		warn = (TextView) findViewById(R.id.storeFollowWarn);
		storeListView = (PullToRefreshListView) findViewById(R.id.storeListView);
		mListView = storeListView.getRefreshableView();
		storeListAdapter = new StoreListAdapter(this, R.layout.store_list_item);
		mListView.setAdapter(storeListAdapter);
		storeListView.setMode(Mode.BOTH);
		storeListView.setShowIndicator(false);
		storeListView.getLoadingLayoutProxy().setLastUpdatedLabel(StringUtils.getString(context, R.string.last_refresh_time) + TimeUtil.getCurrentTime());
		storeListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Page 1 with an emptied adapter, so the reply replaces the list.
				currentPage = 1;
				storeListAdapter.getDataList().clear();
				getFollowedStore();
				storeListView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新：" + TimeUtil.getCurrentTime());
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Raised before the check and not lowered when the check fails, so later pull-ups
				// stay past the end until a pull-down.
				currentPage++;
				if(currentPage <= sumPageCount) {
					getFollowedStore();
					storeListView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新：" + TimeUtil.getCurrentTime());
				}
				else {
					// No request is sent past the last page; the indicator ends after 1000 ms with
					// a last-page prompt.
					refreshView.postDelayed(new Runnable() {
						@Override
						public void run() {
							storeListView.onRefreshComplete();
							prompt("最后一页了");
						}
					}, 1000);
				}
			}
		});
		storeListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The Store is read through the parent at the clicked position and its id goes to
				// the detail screen as storeId; this list is then finished, so going back does not
				// return to it.
				Store store = (Store) parent.getItemAtPosition(position);
				Intent intent = new Intent(context, StoreDetailActivity.class);
				intent.putExtra("storeId", store.getStoreId());
				startActivity(intent);
				FollowedStoreActivity.this.finish();
			}
		});
	}

	@Override
	public void initData() {
		// Coordinates are captured once as strings and sent as x and y on every page request,
		// empty without a location fix.
		if (MyApplication.locData != null) {
			longitude = String.valueOf(MyApplication.locData.getLongitude());
			latitude = String.valueOf(MyApplication.locData.getLatitude());
		}
		// Created before the first getFollowedStore, which shows it at once.
		dialog = new ProcessDialog(context);
		getFollowedStore();
	}
	
	private void getFollowedStore()
	{
		dialog.show();
		StringRequest getFollowedStoreReq = new StringRequest(Method.POST, API.server + API.GET_FOLLOWED_STORE, 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						parserData(response);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the dialog and the pull indicator are closed, and the hint
						// becomes a retry prompt that re-sends the request for the current page.
						dialog.dismiss();
						storeListView.onRefreshComplete();
						warn.setText("点击屏幕刷新");
						warn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								getFollowedStore();						
							}
						});
						warn.setVisibility(View.VISIBLE);
					}
				})
				{
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> params = new HashMap<String, String>();
						params.put("authId",preferences().getString("authId",""));
						// memberId and authId come from preferences and default to empty strings.
						params.put("memberId",preferences().getString("memberId",""));
						params.put("x", longitude);
						params.put("y", latitude);
						params.put("near", "Y");
						params.put("currentPage", String.valueOf(currentPage));
						// Taken from PAGE_SIZE, which the scroll position after appending
						// assumes.
						params.put("pageSize", String.valueOf(PAGE_SIZE));
						return params;
					}
				};
				queue.add(getFollowedStoreReq);
	}
	
	/**
	 * 解析商家列表数据
	 * @param jsonData
	 */
	private void parserData(String jsonData)
	{
		Log.i("FollowedStore", "jsonData = " + jsonData);
		BaseParser<Store> baseParser = new FollowedStoreParser();
		Bean<Store> bean = baseParser.doParser(jsonData);
		if ("A".equals(bean.getLevel())) {
			// 解析数据
			
			if(bean.getTotal()>0){
				warn.setVisibility(View.GONE);
				storeListAdapter.getDataList().addAll(bean.getList());
				storeListAdapter.notifyDataSetChanged();
				// Scrolls to the new page's rows: page 2 gives (2 - 1) * 10 + 1 = 11.
				mListView.setSelection((currentPage - 1) * PAGE_SIZE + 1);
			}else{
				warn.setVisibility(View.VISIBLE);
			}
			
			// sumPageCount keeps its previous value when no page info is returned.
			PageBean pageBean = bean.getPageBean();
			if(pageBean != null) {
				sumPageCount = pageBean.getSumPageCount();
			}
			dialog.dismiss();
		}else {
			dialog.dismiss();
			// A level other than A without the timeout flag only closes the dialog.
			if("Y".equals(bean.getSessionTimeout()))
			{
				prompt("会话已过期，请重新登录!");
				Intent intent = new Intent();
				intent.setClass(context, LoginActivity.class);
				startActivity(intent);
				FollowedStoreActivity.this.sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));//发送广播
				FollowedStoreActivity.this.finish();
			}
		}
		// Runs for every parsed reply, so each one ends the pull indicator here.
		storeListView.onRefreshComplete();
	}
}
