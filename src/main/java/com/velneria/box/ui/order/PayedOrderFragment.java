/*
 * Shows a paged, pull-to-refresh list of the member's orders of type "YM", fetched by POST from
 * the order endpoint. Every load goes through loadOrderList, which sends the stored authId and
 * memberId with currentPage and PAGE_SIZE. parserData then appends the returned page to the
 * adapter, records the page total, and closes the dialog and the refresh spinner. Pull-down,
 * returning from the detail screen and the first load reset or read the shared currentPage, while
 * pull-up advances it. initView and initData must run before loadOrderList, which uses the dialog
 * and the request queue they create.
 */
package com.velneria.box.ui.order;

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
import com.velneria.box.adapter.OrderAdapter;
import com.velneria.box.base.BaseFragment;
import com.velneria.box.base.BaseTabFramework;
import com.velneria.box.model.Bean;
import com.velneria.box.model.Order;
import com.velneria.box.model.PageBean;
import com.velneria.box.parser.OrderParser;
import com.velneria.box.ui.LoginActivity;
import com.velneria.box.view.ProcessDialog;
import com.telratix.android.common.util.StringUtils;
import com.telratix.android.common.util.TimeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayedOrderFragment extends BaseFragment {
	private TextView warn;
	private ListView orderListView;
	private OrderAdapter adapter;

	private PullToRefreshListView refreshListView;

	/**
	 * Endpoint shared with the unpaid tab; the two lists differ only in the orderType parameter
	 * sent with each request.
	 */
	private String orderUrl = API.server + API.MY_ORDER_FOR_PHONE;

	private static final int PAGE_SIZE = 10;
	/**
	 * 1-based page index sent with each request; set back to 1 on pull-down and after the detail
	 * screen returns, raised by one on pull-up.
	 */
	private int currentPage = 1;
	/**
	 * Total pages as last reported by the server; stays 0 until a response carries a page bean, so
	 * a pull-up before then always shows the last-page prompt.
	 */
	private int sumPageCount;
	private List<Order> currentList;

	private String TYPE = "YM";

	@Override
	public void initView(View v) {
		setTitle(getResources().getString(R.string.O_used));
		refreshListView = (PullToRefreshListView) v.findViewById(R.id.listView);
		orderListView = refreshListView.getRefreshableView();
		adapter = new OrderAdapter(context, R.layout.order_item);
		orderListView.setAdapter(adapter);

		// Opens the detail screen with request code 2 so onActivityResult can reload the list when
		// it returns.
		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int pos,
					long l) {

				Order order = (Order) parent.getItemAtPosition(pos);
				Intent intent = new Intent();
				intent.putExtra("indentId", order.getOrderId());
				intent.putExtra("type", order.getIndentState());
				intent.setClass(context, OrderDetailActivity.class);
				startActivityForResult(intent, 2);
			}
		});

		warn = (TextView) v.findViewById(R.id.orderWarn);

		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.setShowIndicator(false);
		refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
				StringUtils.getString(context, R.string.last_refresh_time)
						+ TimeUtil.getCurrentTime());
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Clearing before the request makes the page-1 response replace the list
						// rather than extend it.
						currentPage = 1;
						adapter.getDataList().clear();
						loadOrderList();
						refreshListView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(
										"上次刷新："
												+ TimeUtil.getCurrentTime());
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// currentPage is advanced before the check, so on the last page it moves
						// past sumPageCount until a pull-down or a return from the detail screen
						// sets it back. With sumPageCount 3 and currentPage 3, it becomes 4 and no
						// request is sent.
						++currentPage;
						if (currentPage <= sumPageCount) {
							loadOrderList();
							refreshListView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(
											"上次刷新："
													+ TimeUtil.getCurrentTime());
						} else {
							// No request runs on this branch, so the spinner is closed here after
							// a second instead of by parserData.
							refreshView.postDelayed(new Runnable() {

								@Override
								public void run() {
									refreshListView.onRefreshComplete();
									prompt("最后一页了");
								}
							}, 1000);
						}

					}
				});
		dialog = new ProcessDialog(context);
	}

	private ProcessDialog dialog;
	private RequestQueue queue;
	// -1 until setPageIndex has triggered the first load
	private int flag = -1;

	@Override
	public void initData() {
		queue = Volley.newRequestQueue(context);
		// Loads here only while flag is still -1; if initData runs first, the list is fetched here
		// and again when setPageIndex is called.
		if (flag == -1) {
			loadOrderList();
		}
	}

	@Override
	public void setPageIndex(int position) {
		super.setPageIndex(position);
		loadOrderList();
		flag = 0;
	}

	private void loadOrderList() {
		dialog.show();
		// Volley calls getParams when it builds the POST body, so currentPage is read at send
		// time, and the listeners are delivered on the main thread.
		StringRequest requset = new StringRequest(Request.Method.POST, orderUrl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String json) {
						parserData(json);
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The retry on the warning text reuses currentPage as it stands, so it
						// refetches the page that failed.
						refreshListView.onRefreshComplete();
						dialog.dismiss();
						warn.setText("点击屏幕刷新");
						warn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								loadOrderList();
							}
						});
						warn.setVisibility(View.VISIBLE);
						Log.i("order_debug", error.toString());
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("authId", preferences().getString("authId", ""));
				map.put("memberId", preferences().getString("memberId", ""));
				map.put("orderType", TYPE);
				map.put("currentPage", currentPage + "");
				map.put("pageSize", PAGE_SIZE + "");
				return map;
			}
		};
		queue.add(requset);
	}

	private void parserData(String jsonData) {
		Log.i("order_debug", "jsonData1 = " + jsonData);
		OrderParser orderParser = new OrderParser();
		Bean<Order> bean = orderParser.doParser(jsonData);
		// Only level "A" counts as success; any other level adds nothing to the list and only
		// checks whether the session has expired.
		if ("A".equals(bean.getLevel())) {
			currentList = bean.getList();
			if (bean.getTotal() > 0 && currentList != null) {
				warn.setVisibility(View.GONE);
				adapter.getDataList().addAll(currentList);
				adapter.notifyDataSetChanged();
				// 服务器刷新数据后，滚动到之前的位置
				orderListView.setSelection((currentPage - 1) * PAGE_SIZE + 1);
			} else {
				warn.setVisibility(View.VISIBLE);
				dialog.dismiss();
			}

			PageBean pageBean = bean.getPageBean();
			if (pageBean != null) {
				// A response without a page bean leaves the previous total in place.
				sumPageCount = pageBean.getSumPageCount();

			}
			dialog.dismiss();
		} else {
			dialog.dismiss();
			// An expired session opens the login screen, broadcasts FINISH_HOME_TAB and finishes
			// the host activity.
			if ("Y".equals(bean.getSessionTimeout())) {
				prompt("会话已过期，请重新登录!");
				Intent intent = new Intent();
				intent.setClass(context, LoginActivity.class);
				startActivity(intent);
				context.sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
				context.finish();
			}
		}

		// Reached for every parsed response, success or not, so the pull spinner always stops.
		refreshListView.onRefreshComplete();
	}

	@Override
	public int getContentView() {
		return R.layout.listview_layout;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Matches the code 2 used when opening the detail screen; any result code triggers the
		// reload.
		if (requestCode == 2) {
			// The list is cleared and refetched from page 1.
			currentPage = 1;
			adapter.getDataList().clear();
			loadOrderList();
		}
	}
}
