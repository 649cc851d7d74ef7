/*
 * Shows a paged list of orders fetched from the order list endpoint and opens the order detail
 * screen for a tapped row. Loading starts when setPageIndex is called. Pull-down clears the rows
 * and asks for page 1, and pull-up asks for the next page while it does not pass sumPageCount.
 * Each reply goes through parserData, which appends rows, updates the page total, handles a
 * timed-out session and always ends any pull in progress. A network error turns the warning text
 * into a retry button.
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

/**
 * 我的退款
 *
 */
public class PayBackOrderFragment extends BaseFragment {

	/**
	 * Sent as pageSize by getParams and also used for the scroll position, so both follow this
	 * value.
	 */
	private static final int PAGE_SIZE = 10;
	
	private ListView orderListView;
	private TextView warn;
	
	private List<Order> currentList;
	
	private RequestQueue queue;
	
	private String orderUrl = API.server + API.MY_ORDER_FOR_PHONE;
	
	/**
	 * 1-based page number sent to the server, read when the request is built.
	 */
	private int currentPage = 1;
	/**
	 * Stays 0 until a successful reply carries a PageBean. A pull-up before that raises
	 * currentPage to 2, finds 2 > 0 and reports the last page.
	 */
	private int sumPageCount;

	private PullToRefreshListView refreshListView;

	private ProcessDialog dialog;

	@Override
	public int getContentView() {
		return R.layout.listview_layout;
	}

	@Override
	public void initView(View v) {
		setTitle(getResources().getString(R.string.O_expired));
		refreshListView = (PullToRefreshListView) v.findViewById(R.id.listView);
		orderListView = refreshListView.getRefreshableView();
		adapter = new OrderAdapter(context, R.layout.order_item);
		orderListView.setAdapter(adapter);
		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Order order = (Order) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				// The detail screen gets the order id under the indentId key, the same key
				// PayBackActivity reads from its intent.
				intent.putExtra("indentId", order.getOrderId());
				intent.setClass(context, OrderDetailActivity.class);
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
						// Rows are cleared before the request, so the list stays empty until the
						// reply arrives, and stays empty after a failure.
						currentPage = 1;
						adapter.getDataList().clear();
						loadOrderList();
						refreshListView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(
										"上次刷新：" + TimeUtil.getCurrentTime());
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// currentPage is raised before the check and not lowered on the else path.
						// With 3 pages, pulling up on page 3 leaves currentPage at 4, and only a
						// pull-down resets it.
						currentPage++;
						if (currentPage <= sumPageCount) {
							loadOrderList();
							refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
									"上次刷新：" + TimeUtil.getCurrentTime());
						} else {
							// 加载完成
							refreshView.postDelayed(new Runnable() {
								@Override
								public void run() {
									// No request runs on this path, so the pull is ended here one
									// second later, together with the last-page notice.
									refreshListView.onRefreshComplete();
									prompt("最后一页了");
								}
							}, 1000);
						}
					}
				});
		dialog = new ProcessDialog(context);
	}

	@Override
	public void initData() {
		queue = Volley.newRequestQueue(context);
	}

	/**
	 * OrderListTabActivity calls this the first time this page is selected, which triggers the
	 * first load.
	 */
	@Override
	public void setPageIndex(int index) {
		super.setPageIndex(index);
		loadOrderList();
	}
	
	private void loadOrderList() {
		// Shown for every load and dismissed by parserData or the error listener.
		dialog.show();
		StringRequest request = new StringRequest(Request.Method.POST, orderUrl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						parserData(arg0);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Log.i("box_order", arg0.toString());
						// After a network error the warning becomes tap-to-retry. A retry requests
						// the same currentPage. A pull in progress ends here too.
						refreshListView.onRefreshComplete();
						warn.setText("点击屏幕刷新");
						warn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								loadOrderList();
							}
						});
						warn.setVisibility(View.VISIBLE);
						dialog.dismiss();
					}
				}) {

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("authId",preferences().getString("authId", ""));
				params.put("memberId", preferences().getString("memberId", ""));
				// TYPE is sent unchanged as orderType, with the page number and PAGE_SIZE as
				// strings.
				params.put("orderType", TYPE);
				params.put("currentPage", String.valueOf(currentPage));// 当前页
				params.put("pageSize", String.valueOf(PAGE_SIZE));// 每页条数
				return params;
			}
		};
		queue.add(request);
	}

	private String TYPE = "RING";
	private OrderAdapter adapter;
	
	
	private void parserData(String jsonData) {
		Log.i("box_order", "jsonData2 = " + jsonData);
		OrderParser orderParser = new OrderParser();
		Bean<Order> bean = orderParser.doParser(jsonData);
		if ("A".equals(bean.getLevel())) {
			currentList = bean.getList();
			//判断当前数据是否有值，是否处在当前的页面位置
			if ((bean.getTotal() <= 0 || currentList == null)) {
				// An empty or missing list shows the warning but keeps any rows already loaded.
				warn.setVisibility(View.VISIBLE);
				dialog.dismiss();
			}else{
				warn.setVisibility(View.GONE);
				// New rows are appended to whatever the adapter holds, so pages build up until a
				// pull-down clears them.
				adapter.getDataList().addAll(currentList);
				adapter.notifyDataSetChanged();
				// Scrolls to the first row of the page just added. Page 3 gives (3 - 1) * 10 + 1 =
				// 21, and page 1 gives 1.
				orderListView.setSelection((currentPage - 1) * PAGE_SIZE + 1);
			}
			PageBean pageBean = bean.getPageBean();
			if (pageBean != null) {
				sumPageCount = pageBean.getSumPageCount();
			}
			dialog.dismiss();
		}else {
			dialog.dismiss();
			// A non-A reply without a timed-out session only closes the dialog. A timed-out
			// session opens the login screen, broadcasts FINISH_HOME_TAB and finishes the activity
			// held in context.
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
		// Reached on every parsed reply, so the pull-to-refresh header is released whether or not
		// rows were added.
		refreshListView.onRefreshComplete();
	}
}
