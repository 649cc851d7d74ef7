/*
 * Loads a paged list of recommended stores for the trade passed in the tradeParentId extra and
 * shows it in a pull-to-refresh list. initView builds the navigation bar and list and requests the
 * first page; initData then attaches the refresh and item-click listeners through setEvent.
 * Pull-down clears the adapter and reloads page one, pull-up appends the next page while it is
 * within sumPageCount, and getData merges each parsed page into the adapter. Tapping a row opens
 * StoreDetailActivity when the row has a businesser id, otherwise RecommandStoreActivity with its
 * group id.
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
import com.velneria.box.R;
import com.velneria.box.adapter.RecommandStoreAdapter;
import com.velneria.box.base.BaseActivity;
import com.velneria.box.base.BaseTabFramework;
import com.velneria.box.model.Bean;
import com.velneria.box.model.PageBean;
import com.velneria.box.model.RecommandStore;
import com.velneria.box.parser.BaseParser;
import com.velneria.box.parser.RecomandStoreParser;
import com.velneria.box.ui.LoginActivity;
import com.velneria.box.view.ProcessDialog;
import com.telratix.android.common.util.StringUtils;
import com.telratix.android.common.util.TimeUtil;
import com.telratix.android.common.view.NavigationView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推荐商家
 * 
 * */
public class RecomandStoreActivity extends BaseActivity {

	/**
	 * Sent as the currentPage parameter; reset to 1 on pull-down and raised by one on each
	 * pull-up.
	 */
	private int currentPage = 1;
	private PullToRefreshListView storeListView;
	private RecommandStoreAdapter storeListAdapter;
	private ListView mListView;
	private RequestQueue queue;
	/**
	 * Set from the PageBean of a successful response; stays 0 until then, so an early pull-up only
	 * shows the last-page prompt.
	 */
	private int sumPageCount;
	/**
	 * Used both as the pageSize parameter and to compute the scroll position after a page arrives.
	 */
	private int PAGE_SIZE = 10;
	private ProcessDialog pDialog;
	private String url = API.server + API.RECOMMENDSTORE;
	private TextView warn;
	private String currentTrade;
	private NavigationView navigationView;

	@Override
	public int getContentView() {
		return R.layout.activity_recomand_store;
	}

	@Override
	public void initView() {
		navigationView = (NavigationView) findViewById(R.id.navigationView1);
		navigationView.setNavigateItemText(1002, "推荐商家");
		navigationView.setNavigateItemBackground(1000, R.drawable.back);
		navigationView.setNavigateItemOnClickListener(1000, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		queue = Volley.newRequestQueue(context);
		pDialog = new ProcessDialog(context);
		// Read once here and sent as tradeParentId with every page request.
		currentTrade = getIntent().getStringExtra("tradeParentId");
		warn = (TextView) findViewById(R.id.storeWarn);
		storeListView = (PullToRefreshListView) findViewById(R.id.storeListView);
		mListView = storeListView.getRefreshableView();
		storeListAdapter = new RecommandStoreAdapter(this, R.layout.recommand_store_list_item);
		mListView.setAdapter(storeListAdapter);
		storeListView.setMode(PullToRefreshBase.Mode.BOTH);
		storeListView.setShowIndicator(false);
		storeListView.getLoadingLayoutProxy().setLastUpdatedLabel(StringUtils.getString(context, R.string.last_refresh_time) + TimeUtil.getCurrentTime());
		// The first page is requested before initData attaches the refresh and click listeners
		// through setEvent.
		getData();
	};

	private void setEvent() {
		storeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// The adapter list is cleared first because getData appends each response to it.
				currentPage = 1;
				storeListAdapter.getDataList().clear();
				getData();
				storeListView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新：" + TimeUtil.getCurrentTime());
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				currentPage += 1;
				// Example: with sumPageCount 2, the first pull requests page 2; the next makes
				// currentPage 3 and only closes the header after 1000 ms with the last-page
				// prompt.
				if (currentPage <= sumPageCount) {
					getData();
					storeListView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新：" + TimeUtil.getCurrentTime());

				} else {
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
			public void onItemClick(AdapterView<?> av, View view, int position, long id) {
				RecommandStore recommandStore = (RecommandStore) av.getItemAtPosition(position);
				Intent intent = new Intent();
				// Rows with a businesser id open the store detail; rows without one are treated as
				// a group and pass businesserGroupId instead.
				if (recommandStore.getBusinesserId() != null) {
					intent.putExtra("storeId", recommandStore.getBusinesserId());
					intent.setClass(context, StoreDetailActivity.class);
					startActivity(intent);
				} else {
					intent.putExtra("businesserGroupId", recommandStore.getBusinesserGroupId());
					intent.setClass(context, RecommandStoreActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void initData() {
		setEvent();

	}

	private void getData() {
		pDialog.show();
		StringRequest getStoreListReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("chenqian", "response = " + response);
				BaseParser<RecommandStore> baseParser = new RecomandStoreParser();
				Bean<RecommandStore> bean = baseParser.doParser(response);
				// Level "A" marks success; any other level dismisses the dialog and, only when
				// sessionTimeout is "Y", sends the user to LoginActivity, broadcasts
				// FINISH_HOME_TAB and closes this activity.
				if ("A".equals(bean.getLevel())) {
					List<RecommandStore> storeList = bean.getList();
					// Only the page just received is checked, so an empty later page shows the
					// warning over rows already listed.
					if (storeList.size() > 0) {
						warn.setVisibility(View.GONE);
					} else {
						warn.setVisibility(View.VISIBLE);
					}
					storeListAdapter.getDataList().addAll(storeList);
					storeListAdapter.notifyDataSetChanged();
					// Scrolls to the first row of the new page; page 2 gives (2 - 1) * 10 + 1 =
					// 11.
					mListView.setSelection((currentPage - 1) * PAGE_SIZE + 1);
					PageBean pageBean = bean.getPageBean();
					if (pageBean != null) {
						sumPageCount = pageBean.getSumPageCount();
					}
					pDialog.dismiss();
				} else {
					pDialog.dismiss();
					if ("Y".equals(bean.getSessionTimeout())) {
						prompt("会话已过期，请重新登录!");
						Intent intent = new Intent();
						intent.setClass(context, LoginActivity.class);
						startActivity(intent);
						context.sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
						finish();
					}
				}
				// Runs for both success and failure levels so the pull header always stops after a
				// response.
				storeListView.onRefreshComplete();

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The dialog is dismissed only if still showing, since the error can arrive after
				// it was closed.
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
				storeListView.onRefreshComplete();
				warn.setText("点击屏幕刷新");
				// The warning becomes a retry control that resends the same currentPage.
				warn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						getData();
					}
				});
				warn.setVisibility(View.VISIBLE);
				Log.i("chenqian", "error = " + error.toString());
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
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
