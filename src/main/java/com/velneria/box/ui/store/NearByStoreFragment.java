/*
 * Loads a paged list of nearby stores from the server and shows it in a pull-to-refresh list that
 * reloads from page one on pull-down and appends the next page on pull-up. initView builds the
 * list and its listeners, initData reads the location and trade settings and requests the first
 * page, and getNearByStore posts a request built from the shared fields and merges the parsed page
 * into the adapter. currentPage and sumPageCount are shared between the listeners and the response
 * handler, so a pull-up only requests while the next page is within the last known page count.
 * Tapping a row opens StoreDetailActivity with that store's id.
 */
package com.velneria.box.ui.store;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velneria.box.API;
import com.velneria.box.MyApplication;
import com.velneria.box.R;
import com.velneria.box.adapter.StoreListAdapter;
import com.velneria.box.base.BaseFragment;
import com.velneria.box.base.BaseTabFramework;
import com.velneria.box.model.Bean;
import com.velneria.box.model.PageBean;
import com.velneria.box.model.Store;
import com.velneria.box.parser.BaseParser;
import com.velneria.box.parser.StoreListParser;
import com.velneria.box.ui.LoginActivity;
import com.velneria.box.view.ProcessDialog;
import com.telratix.android.common.util.PreferencesUtils;
import com.telratix.android.common.util.StringUtils;
import com.telratix.android.common.util.TimeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 附近商家
 * 
 */
public class NearByStoreFragment extends BaseFragment {

	private PullToRefreshListView storeListView;
	private StoreListAdapter storeListAdapter;
	private ListView mListView;
	private RequestQueue queue;
	private List<Store> storeList;
	/**
	 * Sent as the currentPage parameter; starts at 1, is reset to 1 on pull-down and is raised by
	 * one on each pull-up.
	 */
	private int currentPage = 1;
	/**
	 * Taken from the PageBean of the last successful response; it stays 0 until one arrives, so a
	 * pull-up before then goes straight to the last-page prompt.
	 */
	private int sumPageCount;
	private static final int PAGE_SIZE = 10;
	private ProcessDialog dialog;
	private TextView warn;
	/**
	 * Nothing in this class assigns it, so initData requests the first page each time it runs.
	 */
	private int flag = -1;
	private String tradeName;
	private String tradeId;
	private String longitude = "";
	private String latitude = "";

	@Override
	public int getContentView() {
		return R.layout.store_list;
	}

	@Override
	public void initView(View view) {
		setTitle("附近商家");
		queue = Volley.newRequestQueue(context);
		dialog = new ProcessDialog(context);
		storeListView = (PullToRefreshListView) view.findViewById(R.id.storeListView);
		mListView = storeListView.getRefreshableView();
		warn = (TextView) view.findViewById(R.id.storeWarn);
		storeListAdapter = new StoreListAdapter(context, R.layout.store_list_item);
		mListView.setAdapter(storeListAdapter);
		storeListView.setMode(PullToRefreshBase.Mode.BOTH);
		storeListView.setShowIndicator(false);
		storeListView.getLoadingLayoutProxy().setLastUpdatedLabel(StringUtils.getString(context, R.string.last_refresh_time) + TimeUtil.getCurrentTime());
		storeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// The adapter list is cleared before the request because the response handler
				// appends to it rather than replacing it.
				currentPage = 1;
				storeListAdapter.getDataList().clear();
				getNearByStore();
				storeListView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新：" + TimeUtil.getCurrentTime());

			}

			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				currentPage += 1;
				// Example: with sumPageCount 3, two pulls take currentPage to 2 and 3 and each
				// requests; the next pull makes it 4 and only closes the header after 1000 ms with
				// the last-page prompt.
				if (currentPage <= sumPageCount) {
					getNearByStore();
					storeListView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新：" + TimeUtil.getCurrentTime());
				} else {
					refreshView.postDelayed(new Runnable() {
						public void run() {
							storeListView.onRefreshComplete();
							prompt("最后一页了");
						}
					}, 1000);
				}
			}

		});

		storeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> av, View view, int position, long id) {
				Store store = (Store) av.getItemAtPosition(position);
				Intent intent = new Intent(context, StoreDetailActivity.class);
				intent.putExtra("storeId", store.getStoreId());
				getActivity().startActivity(intent);
			}
		});
	};

	@Override
	public void initData() {
		// Coordinates are kept as strings because they go straight into the x and y request
		// parameters; they stay empty without a location fix.
		if (MyApplication.locData != null) {
			longitude = String.valueOf(MyApplication.locData.getLongitude());
			latitude = String.valueOf(MyApplication.locData.getLatitude());
		}
		tradeName = PreferencesUtils.getString(context, "tradeName");
		tradeId = PreferencesUtils.getString(context, "tradeId");
		Log.i("currentTrade", tradeName);
		if (flag == -1) {
			getNearByStore();
		}
	}

	@Override
	public void setPageIndex(int i) {
		// Each page index change fires a new request with the current page, location and trade.
		super.setPageIndex(i);
		getNearByStore();
	}

	/**
	 * Shows the progress dialog and queues a POST; Volley runs both callbacks on the main thread,
	 * which is why they can touch the views directly.
	 */
	private void getNearByStore() {
		Log.i("NearBy", "NearBy");
		dialog.show();
		StringRequest getStoreListReq = new StringRequest(Request.Method.POST, API.server + API.GET_STORE_LIST, new Response.Listener<String>() {
			public void onResponse(String response) {
				Log.i("chenqian", "response = " + response);
				System.out.println("Get_NearBy_STORE_LIST response=" + response);
				BaseParser<Store> baseParser = new StoreListParser(null);
				Bean<Store> bean = baseParser.doParser(response);
				// Level "A" marks a successful response; any other level dismisses the dialog and,
				// when a session-timeout value is present, opens LoginActivity, broadcasts
				// FINISH_HOME_TAB and finishes the hosting activity.
				if ("A".equals(bean.getLevel())) {
					storeList = bean.getList();
					for (Store store : storeList) {
						System.out.println("distance:" + store.getDistance());
					}
					// Only the page just received is checked, so an empty later page shows the
					// warning even though earlier rows remain.
					if (storeList.size() > 0) {
						warn.setVisibility(View.GONE);
					} else {
						warn.setVisibility(View.VISIBLE);
					}
					storeListAdapter.getDataList().addAll(storeList);
					storeListAdapter.notifyDataSetChanged();
					// Moves the list to the first row of the new page; for page 3 that is position
					// (3 - 1) * 10 + 1 = 21.
					mListView.setSelection((currentPage - 1) * PAGE_SIZE + 1);
					PageBean pageBean = bean.getPageBean();
					if (pageBean != null) {
						sumPageCount = pageBean.getSumPageCount();
					}
					dialog.dismiss();
				} else {
					dialog.dismiss();
					if (bean.getSessionTimeout() != null) {
						prompt("会话已过期，请重新登录!");
						Intent intent = new Intent();
						intent.setClass(context, LoginActivity.class);
						startActivity(intent);
						context.sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
						context.finish();
					}
				}
				// Runs on both success and failure levels so the pull header stops spinning either
				// way.
				storeListView.onRefreshComplete();
			}
		}, new Response.ErrorListener() {

			public void onErrorResponse(VolleyError error) {
				Log.i("chenqian", "error = " + error.toString());
				dialog.dismiss();
				storeListView.onRefreshComplete();
				// On a network error the warning becomes a retry control that resends the same
				// currentPage.
				warn.setText("点击屏幕刷新");
				warn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						getNearByStore();
					}
				});
				warn.setVisibility(View.VISIBLE);
			}
		}) {

			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Values from preferences default to an empty string when absent.
				params.put("authId", preferences().getString("authId", ""));
				params.put("near", "Y");
				params.put("x", longitude);
				params.put("y", latitude);
				params.put("city", preferences().getString("city", ""));
				params.put("currentPage", currentPage + "");
				params.put("pageSize", PAGE_SIZE + "");
				// tradeId is read from preferences in initData, so a trade change takes effect
				// only after initData runs again.
				params.put("tradeParentId", tradeId);

				return params;
			}

		};
		queue.add(getStoreListReq);
	}

}
