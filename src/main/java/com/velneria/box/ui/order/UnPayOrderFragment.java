/*
 * Shows a paged, pull-to-refresh list of the member's orders of type "NM", fetched by POST from
 * the same order endpoint as the paid tab. loadOrderList sends the stored authId and memberId with
 * currentPage and PAGE_SIZE. parserData appends the returned page to the adapter, keeps the page
 * total, and stops the dialog and refresh spinner. Pull-down resets currentPage to 1 and clears
 * the list, pull-up advances it, and the first fetch comes only from setPageIndex. initView and
 * initData must run before any load, since they create the dialog and the request queue.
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

public class UnPayOrderFragment extends BaseFragment {

	private TextView warn;
	private ListView orderListView;
	private OrderAdapter adapter;

	private PullToRefreshListView refreshListView;

	private String orderUrl = API.server + API.MY_ORDER_FOR_PHONE;

	/**
	 * 1-based page index read by getParams; apart from its initial value, only pull-down sets it
	 * back to 1.
	 */
	private int currentPage = 1;
	/**
	 * Stays 0 until a response carries a page bean, so an early pull-up shows the last-page prompt
	 * without sending a request.
	 */
	private int sumPageCount;
	private List<Order> currentList;

	private String TYPE = "NM";
	private static final int PAGE_SIZE = 10;

	@Override
	public void initView(View v) {
		setTitle(getResources().getString(R.string.O_unused));
		refreshListView = (PullToRefreshListView) v.findViewById(R.id.listView);
		orderListView = refreshListView.getRefreshableView();
		adapter = new OrderAdapter(context, R.layout.order_item);
		orderListView.setAdapter(adapter);

		// Opens the detail screen with startActivity, so returning from it does not reload this
		// list.
		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Order order = (Order) parent.getItemAtPosition(pos);
				Intent intent = new Intent();

				intent.putExtra("indentId", order.getOrderId());
				intent.setClass(context, OrderDetailActivity.class);
				intent.putExtra("type", order.getIndentState());
				startActivity(intent);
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
						currentPage = 1;
						// Clearing first lets page 1 replace the list instead of being appended to
						// it.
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
						// With sumPageCount 2 and currentPage 2 it becomes 3, no request is sent,
						// and it stays past the total until a pull-down.
						++currentPage;
						if (currentPage <= sumPageCount) {
							loadOrderList();
							refreshListView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(
											"上次刷新："
													+ TimeUtil.getCurrentTime());
						} else {
							// The delayed call closes the spinner that parserData would otherwise
							// close after a request.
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

	@Override
	public void initData() {
		// Only builds the queue; unlike the paid tab, no load happens here.
		queue = Volley.newRequestQueue(context);
	}

	@Override
	public void setPageIndex(int position) {
		super.setPageIndex(position);
		// Each call appends the fetched page without clearing, and the dialog and queue must
		// already exist.
		loadOrderList();
	}

	private void loadOrderList() {
		dialog.show();
		// getParams runs when Volley builds the body, so the page sent is currentPage at that
		// moment.
		StringRequest requset = new StringRequest(Request.Method.POST, orderUrl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("order_debug", "arg0 = " + response);
						parserData(response);
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						refreshListView.onRefreshComplete();
						dialog.dismiss();
						warn.setText("点击屏幕刷新");
						warn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Retries the same currentPage that failed.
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
		OrderParser orderParser = new OrderParser();
		Bean<Order> bean = orderParser.doParser(jsonData);
		// Success is level "A"; an empty page or a null list shows the warning text instead.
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
				sumPageCount = pageBean.getSumPageCount();

			}
			dialog.dismiss();
		} else {
			dialog.dismiss();
			// On an expired session the login screen opens, FINISH_HOME_TAB is broadcast and the
			// host activity finishes.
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

		// Runs for every parsed response, so the pull spinner stops whether or not the load
		// succeeded.
		refreshListView.onRefreshComplete();
	}

	@Override
	public int getContentView() {
		return R.layout.listview_layout;
	}

}
