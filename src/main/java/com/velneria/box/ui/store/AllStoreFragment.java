/*
 * Shows a paged list of stores in a pull-to-refresh list, loading each page with a Volley POST and
 * appending it to the adapter. initData stores the coordinates and the saved tradeId, setPageIndex
 * starts the first load, and the pull gestures and the retry tap all go through getStoreList.
 * currentPage names the page to request, and sumPageCount, refreshed from each response's page
 * info, limits how far pull-up may go. A parsed response with level A adds its stores, while a
 * session timeout flag of Y opens the login screen instead.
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
import com.velneria.box.base.BaseFragment;
import com.velneria.box.model.Bean;
import com.velneria.box.model.PageBean;
import com.velneria.box.model.Store;
import com.velneria.box.parser.BaseParser;
import com.velneria.box.parser.StoreListParser;
import com.velneria.box.ui.LoginActivity;
import com.telratix.android.common.util.PreferencesUtils;
import com.telratix.android.common.util.StringUtils;
import com.telratix.android.common.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllStoreFragment extends BaseFragment {

	private PullToRefreshListView storeListView;
	private ListView mListView;
	private StoreListAdapter storeListAdapter;
	private TextView warn;
	private static final int PAGE_SIZE = 10;
	/**
	 * One-based page to request; pull-down resets it to 1 and pull-up raises it.
	 */
	private int currentPage = 1;
	/**
	 * Zero until a response carries page info, so a pull-up before then is treated as past the
	 * last page.
	 */
	private int sumPageCount;
	private String currentTrade;
	private ArrayList<Store> storeList;
	private String longitude = "", latitude = "";
	private RequestQueue queue;
	
	@Override
	public int getContentView() {
		return R.layout.store_list;
	}

	@Override
	public void initView(View v) {
		queue = Volley.newRequestQueue(context);
		title = "全部商家";
		warn = (TextView) v.findViewById(R.id.storeWarn);
		storeListView = (PullToRefreshListView) v.findViewById(R.id.storeListView);
		mListView = storeListView.getRefreshableView();
		storeListAdapter = new StoreListAdapter(context, R.layout.store_list_item);
		mListView.setAdapter(storeListAdapter);
		storeListView.setMode(Mode.BOTH);
		storeListView.setShowIndicator(false);
		storeListView.getLoadingLayoutProxy().setLastUpdatedLabel(StringUtils.getString(context, R.string.last_refresh_time) + TimeUtil.getCurrentTime());
		storeListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Page 1 and an emptied adapter, so the reply replaces the list rather than adding
				// to it.
				currentPage = 1;
				storeListAdapter.getDataList().clear();
				getStoreList();
				storeListView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新：" + TimeUtil.getCurrentTime());
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The counter is raised before the check and not lowered when the check fails, so
				// it stays above sumPageCount until a pull-down resets it.
				currentPage++;
				if(currentPage <= sumPageCount) {
					getStoreList();
					storeListView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新：" + TimeUtil.getCurrentTime());
				}
				else {
					// Past the last page no request is sent; the refresh indicator is ended after
					// 1000 ms and a last-page prompt is shown.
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
				// Reads the Store through the parent view at the clicked position and opens the
				// detail screen with its id as storeId.
				Store store = (Store) parent.getItemAtPosition(position);
				Intent intent = new Intent(context, StoreDetailActivity.class);
				intent.putExtra("storeId", store.getStoreId());
				context.startActivity(intent);
			}
		});
	}

	@Override
	public void initData() {
		// Coordinates are captured once here as strings and sent as x and y on every page request,
		// empty without a location fix.
		if (MyApplication.locData != null) {
			longitude = String.valueOf(MyApplication.locData.getLongitude());
			latitude = String.valueOf(MyApplication.locData.getLatitude());	
		}
		currentTrade = PreferencesUtils.getString(context, "tradeId");
	}

	/**
	 * Ignores pageIndex and loads whatever page currentPage names.
	 */
	@Override
	public void setPageIndex(int pageIndex) {
		getStoreList();
	}
	
	/** 获取全部商家 */
	private void getStoreList() {
		Log.i("AllStore", "allstore");
		StringRequest getStoreListReq = new StringRequest(Method.POST, API.server + API.GET_STORE_LIST, 
		new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				System.out.println("Get_STORE_LIST response=" + response);
				// The parser is built with the argument all and turns the body into a Bean holding
				// the level, list, timeout flag and page info.
				BaseParser<Store> baseParser = new StoreListParser("all");
				Bean<Store> bean = baseParser.doParser(response);
				if("A".equals(bean.getLevel())) {
					// 解析数据
					List<Store> storeList = bean.getList();
					// The empty-list hint is hidden only when this page has stores; an empty page
					// shows it even if earlier pages already filled the list.
					if(storeList.size() > 0) {
						warn.setVisibility(View.GONE);
					}
					else {
						warn.setVisibility(View.VISIBLE);
					}
					storeListAdapter.getDataList().addAll(storeList);
					storeListAdapter.notifyDataSetChanged();
					// Scrolls to the rows of the page just added: for page 3 the position is (3 -
					// 1) * 10 + 1 = 21, past the 20 rows of pages 1 and 2.
					mListView.setSelection((currentPage - 1) * PAGE_SIZE + 1);
				}
				else if("Y".equals(bean.getSessionTimeout()))
				{
					prompt("会话已过期，请重新登录!");
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					startActivity(intent);
				}
				// Runs for every parsed reply, so the pull indicator ends even when the level is
				// neither A nor a timeout; sumPageCount keeps its old value when no page info
				// comes back.
				storeListView.onRefreshComplete();
				PageBean pageBean = bean.getPageBean();
				if(pageBean != null) {
					sumPageCount = pageBean.getSumPageCount();
				}
			}
		},
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network or server error the hint becomes a retry prompt, and its tap
				// re-sends the request for the same currentPage.
				storeListView.onRefreshComplete();
				warn.setText("点击屏幕刷新");
				warn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						getStoreList();						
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
				params.put("currentPage", String.valueOf(currentPage));
				// Taken from PAGE_SIZE, which the scroll position after appending assumes.
				params.put("pageSize", String.valueOf(PAGE_SIZE));
				params.put("near", "Y");
				params.put("x", longitude);
				params.put("y", latitude);
				params.put("city", preferences().getString("city", ""));
				// currentTrade is whatever initData read from preferences under tradeId.
				params.put("tradeParentId", currentTrade);
				return params;
			}
		};
		queue.add(getStoreListReq);
	}
}
