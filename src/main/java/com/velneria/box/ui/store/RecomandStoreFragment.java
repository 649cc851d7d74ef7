/*
 * Shows a paged list of recommended businesses for the saved trade and city, fetched by POST
 * through Volley and parsed into RecommandStore items. initView builds the request queue, progress
 * dialog and list, and initData attaches the pull and click listeners. Each setPageIndex call and
 * each pull runs getData, whose response appends one page to the adapter. currentPage,
 * sumPageCount and the adapter's list are shared between the pull listener and the response
 * handler. A tapped row opens either a store detail screen or RecommandStoreActivity for its
 * business group.
 */
package com.velneria.box.ui.store;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velneria.box.API;
import com.velneria.box.R;
import com.velneria.box.adapter.RecommandStoreAdapter;
import com.velneria.box.base.BaseFragment;
import com.velneria.box.base.BaseTabFramework;
import com.velneria.box.model.Bean;
import com.velneria.box.model.PageBean;
import com.velneria.box.model.RecommandStore;
import com.velneria.box.parser.BaseParser;
import com.velneria.box.parser.RecomandStoreParser;
import com.velneria.box.ui.LoginActivity;
import com.velneria.box.view.ProcessDialog;
import com.telratix.android.common.util.PreferencesUtils;
import com.telratix.android.common.util.StringUtils;
import com.telratix.android.common.util.TimeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推荐商家
 */
public class RecomandStoreFragment extends BaseFragment {
	
	/**
	 * Holds every row loaded so far; pages are appended to its data list, and only a pull-down
	 * clears it.
	 */
	private RecommandStoreAdapter storeListAdapter;
	private PullToRefreshListView storeListView;
	private TextView warn;
	private RequestQueue queue;
	private ProcessDialog pDialog;
	/**
	 * One-based page number sent with each request; pull-down resets it to 1 and pull-up raises it
	 * by one.
	 */
	private int currentPage = 1;
	private int PAGE_SIZE = 10;
	/**
	 * Total page count from the last response that carried a PageBean; it stays 0 until then, so a
	 * pull-up before any such response takes the last-page branch.
	 */
	private int sumPageCount;
	private String url = API.server + API.RECOMMENDSTORE;
	private ListView mListView;
	/**
	 * Read from preferences once in initView and sent as tradeParentId on every request, so a
	 * later change to the saved trade shows only after the view is built again.
	 */
	private String currentTrade;
	
	@Override
	public int getContentView() {
		return R.layout.store_list;
	}

	@Override
	public void initView(View v) {
		 queue = Volley.newRequestQueue(context);
		 pDialog = new ProcessDialog(context);
		 currentTrade = PreferencesUtils.getString(context, "tradeId");
		title = "推荐商家";
		warn = (TextView) v.findViewById(R.id.storeWarn);
		storeListView = (PullToRefreshListView) v.findViewById(R.id.storeListView);
		mListView = storeListView.getRefreshableView();
		storeListAdapter = new RecommandStoreAdapter(context, R.layout.recommand_store_list_item);
		mListView.setAdapter(storeListAdapter);
		// BOTH enables pull-down to reload from page 1 and pull-up to fetch the next page.
		storeListView.setMode(PullToRefreshBase.Mode.BOTH);
		storeListView.setShowIndicator(false);
		storeListView.getLoadingLayoutProxy().setLastUpdatedLabel(
				StringUtils.getString(context, R.string.last_refresh_time)
						+ TimeUtil.getCurrentTime());
	}

	/**
	 * Loads currentPage as it stands and appends the result; the list is not cleared here.
	 */
	@Override
	public void setPageIndex(int index) {
		getData();
	}
	
	/**
	 * Relies on storeListView and storeListAdapter already built in initView.
	 */
	private void setEvent(){
		storeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Clearing before the request leaves the list empty until page 1 arrives, and the
				// response then appends to that empty list.
				currentPage = 1;
				storeListAdapter.getDataList().clear();
				getData();
				storeListView.getLoadingLayoutProxy().setLastUpdatedLabel(
						"上次刷新：" + TimeUtil.getCurrentTime());
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				currentPage += 1;
				// With sumPageCount 3 and currentPage 3, the increment gives 4, which exceeds 3,
				// so no request is sent.
				if(currentPage <= sumPageCount){
					getData();
					storeListView.getLoadingLayoutProxy()
					.setLastUpdatedLabel(
							"上次刷新：" + TimeUtil.getCurrentTime());
				}else{
					// No request runs on this branch, so the refresh header is closed here after a
					// one-second delay, followed by the last-page prompt.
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
		
		storeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RecommandStore  recommandStore = (RecommandStore) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				// A row with a businesser id opens that store's detail; a row without one opens
				// the group list keyed by businesserGroupId.
				if(recommandStore.getBusinesserId() != null){
					intent.putExtra("storeId", recommandStore.getBusinesserId());
					intent.setClass(context, StoreDetailActivity.class);
					startActivity(intent);
				}else {
					intent.putExtra("businesserGroupId", recommandStore.getBusinesserGroupId());
					intent.setClass(context, RecommandStoreActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Only listeners are set up here; the first fetch comes from setPageIndex.
	 */
	@Override
	public void initData() {
		setEvent();
	}
	
	
	/**
	 * Shows the progress dialog and queues one POST for currentPage; both the success and error
	 * handlers end the pull-to-refresh state.
	 */
	private void getData() {
		pDialog.show();
		StringRequest getStoreListReq = new StringRequest(Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("boxlog", "response = "+response);
						BaseParser<RecommandStore> baseParser = new RecomandStoreParser();
						
						Bean<RecommandStore> bean = baseParser.doParser(response);
						// Level "A" marks a usable answer; any other level leaves the list as it
						// was.
						if ("A".equals(bean.getLevel())) {
							List<RecommandStore> storeList = bean.getList();
							// The warning follows the size of the page just received, not of the
							// whole list.
							if(storeList.size() > 0){
								warn.setVisibility(View.GONE);
							}else {
								warn.setVisibility(View.VISIBLE);
							}
							storeListAdapter.getDataList().addAll(storeList);
							storeListAdapter.notifyDataSetChanged();
							// With PAGE_SIZE 10 and currentPage 3 this selects position 21, just
							// past the 20 rows of the first two pages.
							mListView.setSelection((currentPage - 1) * PAGE_SIZE + 1);
							PageBean pageBean = bean.getPageBean();
							// A response without a PageBean keeps the previous sumPageCount.
							if(pageBean != null){
								sumPageCount = pageBean.getSumPageCount();
							}
							pDialog.dismiss();
						}else {
							pDialog.dismiss();
							// On an expired session the user is sent to login, FINISH_HOME_TAB is
							// broadcast, and the hosting activity is finished.
							if ("Y".equals(bean.getSessionTimeout())) {
								prompt("会话已过期，请重新登录!");
								Intent intent = new Intent();
								intent.setClass(context, LoginActivity.class);
								startActivity(intent);
								context.sendBroadcast(new Intent(
										BaseTabFramework.FINISH_HOME_TAB));
								context.finish();
							}
						}
						// Reached on both branches, so the pull header closes after any parsed
						// response.
						storeListView.onRefreshComplete();
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if(pDialog.isShowing()){
							pDialog.dismiss();
						}
						storeListView.onRefreshComplete();
						warn.setText("点击屏幕刷新");
						// Tapping the warning calls getData again with the same currentPage; each
						// error sets a fresh listener.
						warn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								getData();
							}
						});
						warn.setVisibility(View.VISIBLE);
						Log.i("boxlog", "error = " + error.toString());
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// Volley calls this when it builds the request body, so the page number sent is
				// currentPage at that moment; a missing authId or city is sent as an empty string.
				Map<String, String> params = new HashMap<String, String>();
				params.put("authId", preferences().getString("authId", ""));
				params.put("tradeParentId", currentTrade);
				params.put("city", preferences().getString("city", ""));
				params.put("currentPage", currentPage + "");
				params.put("pageSize", PAGE_SIZE + "");
				return params;
			}
		};

		queue.add(getStoreListReq);
	}
}
