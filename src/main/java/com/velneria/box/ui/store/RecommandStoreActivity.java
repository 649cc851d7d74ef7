/*
 * Lists the stores of one business group, whose id comes from the launching intent's
 * businesserGroupId extra, asking the server for nearby results with the device's coordinates.
 * initView builds the navigation bar, list and pull and click listeners, while initData creates
 * the Volley queue and dialog, reads the location and loads page 1. The pulls and the response
 * handler share currentPage, sumPageCount and the adapter's list: a pull-down clears and reloads
 * page 1, and a pull-up asks for the next page until sumPageCount is passed. Tapping a store opens
 * its detail screen.
 */
package com.velneria.box.ui.store;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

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
import com.velneria.box.MyApplication;
import com.velneria.box.R;
import com.velneria.box.adapter.StoreListAdapter;
import com.velneria.box.base.BaseActivity;
import com.velneria.box.model.Bean;
import com.velneria.box.model.PageBean;
import com.velneria.box.model.Store;
import com.velneria.box.parser.BaseParser;
import com.velneria.box.parser.StoreListParser;
import com.velneria.box.view.ProcessDialog;
import com.telratix.android.common.util.PreferencesUtils;
import com.telratix.android.common.util.StringUtils;
import com.telratix.android.common.util.TimeUtil;
import com.telratix.android.common.view.NavigationView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommandStoreActivity extends BaseActivity{
	private RequestQueue queue;
	private ProcessDialog dialog;
	private PullToRefreshListView storeListView;
	private String url = API.server + API.BUSINESSERGROUP;
	/**
	 * Total pages from the last response that carried a PageBean; 0 until then, so an early
	 * pull-up reports the last page.
	 */
	private int sumPageCount;
	private ListView mListView;
	/**
	 * Holds only the most recently parsed page, not the whole list, which lives in the adapter.
	 */
	private List<Store> storeList;
	private String longitude = "";
	private String latitude = "";
	/**
	 * One-based page sent with each request; pull-down resets it to 1, pull-up raises it, and a
	 * failed later page lowers it again.
	 */
	private int currentPage = 1;
	private static final int PAGE_SIZE = 10;
	private StoreListAdapter storeListAdapter;
	private NavigationView navigationView;

	@Override
	public int getContentView() {
		return R.layout.followed_store_list;
	}

	@Override
	public void initView() {
		navigationView = (NavigationView) findViewById(R.id.navigationView);
		// Item 1002 shows the saved trade name; item 1000 gets the back drawable and closes this
		// activity when tapped.
		navigationView.setNavigateItemText(1002, PreferencesUtils.getString(context, "tradeName"));
		navigationView.setNavigateItemBackground(1000, R.drawable.back);
		navigationView.setNavigateItemOnClickListener(1000, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		storeListView = (PullToRefreshListView) findViewById(R.id.storeListView);
		mListView = storeListView.getRefreshableView();
		storeListAdapter = new StoreListAdapter(this, R.layout.store_list_item);
		mListView.setAdapter(storeListAdapter);
		// BOTH enables pull-down to reload from page 1 and pull-up to fetch the next page.
		storeListView.setMode(PullToRefreshBase.Mode.BOTH);
		storeListView.setShowIndicator(false);
		storeListView.getLoadingLayoutProxy().setLastUpdatedLabel(
				StringUtils.getString(context, R.string.last_refresh_time)
						+ TimeUtil.getCurrentTime());
		storeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				currentPage = 1;
				// The list is cleared before the request, so page 1 is appended to an empty list.
				storeListAdapter.getDataList().clear();
				loadStoreList();
				storeListView.getLoadingLayoutProxy().setLastUpdatedLabel(
						"上次刷新：" + TimeUtil.getCurrentTime());
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				currentPage += 1;
				// With sumPageCount 2 and currentPage 2, the increment gives 3, which exceeds 2,
				// so no request is sent.
				if(currentPage <= sumPageCount){
					loadStoreList();
					storeListView.getLoadingLayoutProxy()
					.setLastUpdatedLabel(
							"上次刷新：" + TimeUtil.getCurrentTime());
				}else{
					// No request runs on this branch, so the header is closed here after one
					// second, followed by the last-page prompt.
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
				// Rows are Store objects; only the store id is passed to StoreDetailActivity.
				Store store = (Store) parent.getItemAtPosition(position);
				Intent intent = new Intent(context, StoreDetailActivity.class);
				intent.putExtra("storeId", store.getStoreId());
				startActivity(intent);
			}
		});
	}

	@Override
	public void initData() {
		// The queue and dialog are made here, not in initView, so loadStoreList, including from
		// the pull listeners, works only once initData has run.
		queue = Volley.newRequestQueue(context);
		dialog = new ProcessDialog(context);
		// Location is read once here. Every later page and refresh sends these same coordinates,
		// or empty strings without a location fix.
		if (MyApplication.locData != null) {
			longitude = String.valueOf(MyApplication.locData.getLongitude());
			latitude = String.valueOf(MyApplication.locData.getLatitude());
		}
		loadStoreList();
	}
	
	/**
	 * Shows the dialog and queues one POST for currentPage; every handler path ends the
	 * pull-to-refresh state.
	 */
	private void loadStoreList() {
		dialog.show();
		StringRequest request = new StringRequest(Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("boxlog", "arg0 = " + response);
						// The dialog is closed before parsing. Unlike the recommended-store list,
						// no session check is made: a parsed list is appended, and an answer
						// without one (not level "A", e.g. an expired session) only ends the pull.
						dialog.dismiss();
						System.out.println("Get_NearBy_STORE_LIST response=" + response);
						BaseParser<Store> baseParser = new StoreListParser("all");

						Bean<Store> bean = baseParser.doParser(response);
						storeList = bean.getList();
						// A null list ends the pull without touching the adapter, currentPage or
						// sumPageCount.
						if (storeList == null) {
							storeListView.onRefreshComplete();
							return;
						}
						for (Store s : storeList) {
							System.out.println("distance:"
									+ s.getDistance());
						}
						storeListAdapter.getDataList().addAll(storeList);
						storeListAdapter.notifyDataSetChanged();
						// With PAGE_SIZE 10 and currentPage 2 this selects position 11, just past
						// the 10 rows of page 1.
						mListView.setSelection((currentPage - 1) * PAGE_SIZE + 1);
						PageBean pageBean = bean.getPageBean();
						// A response without a PageBean keeps the previous sumPageCount.
						if(pageBean != null){
							sumPageCount = pageBean.getSumPageCount();
						}
						storeListView.onRefreshComplete();
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("boxlog", error.toString());
						dialog.dismiss();
						storeListView.onRefreshComplete();
						// A failed later page is asked for again by the next pull up.
						if (currentPage > 1)
							currentPage--;
					}
				}) {
			// Volley reads these when it builds the request body, so the page sent is currentPage
			// at that moment.
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("authId", preferences().getString("authId", ""));
				// The group id is read from the launching intent on every request;
				// RecomandStoreFragment supplies it when a row has no businesser id.
				params.put("businesserGroupId", getIntent().getStringExtra("businesserGroupId"));
				params.put("currentPage", currentPage + "");
				params.put("pageSize", PAGE_SIZE + "");
				// x carries the longitude and y the latitude, both fixed at initData; near is
				// always sent as "Y".
				params.put("x", longitude);
				params.put("y", latitude);
				params.put("near", "Y");
				return params;
			}
		};

		queue.add(request);
	}
	
	

}
