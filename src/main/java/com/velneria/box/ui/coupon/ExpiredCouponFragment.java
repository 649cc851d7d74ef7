/*
 * Shows the member's expired coupons in a pull-to-refresh list, requesting pages of PAGE_SIZE from
 * the coupon list endpoint with status "OT". Nothing loads on creation: the first request comes
 * from setPageIndex. After that, pull-down restarts from page 1, and pull-up fetches the next page
 * while currentPage stays within sumPageCount. parserData appends each response to the adapter,
 * updates sumPageCount and ends the refresh, while a network error instead turns the warn view
 * into a tap-to-retry message.
 */
package com.velneria.box.ui.coupon;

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
import com.velneria.box.adapter.CouponAdapter;
import com.velneria.box.base.BaseFragment;
import com.velneria.box.base.BaseTabFramework;
import com.velneria.box.model.Bean;
import com.velneria.box.model.Coupon;
import com.velneria.box.model.PageBean;
import com.velneria.box.parser.MyCouponParser;
import com.velneria.box.ui.LoginActivity;
import com.velneria.box.view.ProcessDialog;
import com.telratix.android.common.util.StringUtils;
import com.telratix.android.common.util.TimeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已过期优惠卷单元。
 * 
 */
public class ExpiredCouponFragment extends BaseFragment {
	private PullToRefreshListView couponListView;
    private CouponAdapter couponAdapter;
    private ListView mListView;
	
	private RequestQueue queue;
	/**
	 * Both parts come from API; every request in this fragment posts to this one URL.
	 */
	private String couponUrl = API.server+API.MY_COUPON_LIST;
	private static final int PAGE_SIZE = 10;
	/**
	 * 1-based page to request next; getParams sends it and parserData uses it to position the
	 * list.
	 */
	private int currentPage = 1;
	/**
	 * Total pages from the last response's PageBean; it stays 0 until one arrives, so a pull-up
	 * before any load goes straight to the last-page prompt.
	 */
	private int sumPageCount;
	private String TYPE = "OT";//表示过期
	private ProcessDialog dialog;
	private List<Coupon> currentList;
	/**
	 * Shared message view: hidden when a page has coupons, shown for an empty result, and turned
	 * into a retry button after a network error.
	 */
	private TextView warn;

	@Override
	public int getContentView() {
		return R.layout.coupon_list;
	}

	@Override
	public void initView(View view) {
		warn= (TextView) view.findViewById(R.id.couponWarn);
		couponListView = (PullToRefreshListView) view.findViewById(R.id.coupon_listview);
		mListView = couponListView.getRefreshableView();
		couponAdapter = new CouponAdapter(getActivity(), R.layout.coupon_list_item);
		mListView.setAdapter(couponAdapter);

		// BOTH enables pull-down (reload from page 1) and pull-up (next page).
		couponListView.setMode(PullToRefreshBase.Mode.BOTH);
		couponListView.setShowIndicator(false);
		couponListView.getLoadingLayoutProxy().setLastUpdatedLabel(StringUtils.getString(context, R.string.last_refresh_time) + TimeUtil.getCurrentTime());
		couponListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// The adapter is emptied before the request because parserData appends rows rather
				// than replacing them.
				currentPage = 1;
				couponAdapter.getDataList().clear();
				couponAdapter.notifyDataSetChanged();
				loadCouponList();
				couponListView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新：" + TimeUtil.getCurrentTime());
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The counter moves before the check; with sumPageCount 3 and currentPage 3 it
				// becomes 4 and no request is sent.
				currentPage ++;
				if (currentPage <= sumPageCount) {
					loadCouponList();
					couponListView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新：" + TimeUtil.getCurrentTime());
				} else {
					// No request will end this refresh, so the indicator is closed after 1000 ms
					// together with the last-page prompt.
					refreshView.postDelayed(new Runnable() {
						@Override
						public void run() {
							couponListView.onRefreshComplete();
							prompt("最后一页了");
						}
					}, 1000);
				}
				
			}});
		couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView,
					int position, long id) {
				Coupon coupon=(Coupon) adapterView.getItemAtPosition(position);
				Intent intent=new Intent(getActivity(), CouponDetailActivity.class);
				intent.putExtra("couponId", coupon.getId());
				// false here, and the detail screen is started without waiting for a result,
				// unlike the not-used list.
				intent.putExtra("isPresent", false);
				startActivity(intent);
				
			}
		});
	}

	@Override
	public void initData() {
		// loadCouponList uses this queue and dialog, so no load may run before initData.
		queue = Volley.newRequestQueue(context);
		dialog = new ProcessDialog(context);
	}
	
	@Override
	public void setPageIndex(int pageIndex) {
		super.setPageIndex(pageIndex);
		loadCouponList();
	}
	
	private void loadCouponList() {
		// The dialog stays up until parserData or the error listener dismisses it.
		dialog.show();
		StringRequest couponRequest = new StringRequest(
				Request.Method.POST, 
				couponUrl, 
				new Response.Listener<String>() {

					@Override
					public void onResponse(String data) {
						parserData(data);
					}
					
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.i("CouponLog", volleyError.toString());
						// The retry listener calls loadCouponList without resetting currentPage,
						// so it requests the same page again.
						warn.setText("点击屏幕刷新");
						warn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								loadCouponList();
							}
						});
						warn.setVisibility(View.VISIBLE);
						dialog.dismiss();
						couponListView.onRefreshComplete();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("authId", preferences().getString("authId", ""));
				params.put("memberId", preferences().getString("memberId", ""));
				params.put("couponsStatus", TYPE);
				params.put("currentPage", currentPage+"");
				params.put("pageSize", PAGE_SIZE+"");
				return params;
			}
		};
		queue.add(couponRequest);
	}

	/**
	 * Only level "A" changes the list. Any other level just dismisses the dialog; if
	 * sessionTimeout is also "Y", the user goes to LoginActivity, FINISH_HOME_TAB is broadcast and
	 * the hosting activity finishes.
	 */
	private void parserData(String jsonData) {	
		Log.i("CouponLog", "jsonData = "+jsonData);
		MyCouponParser couponParser = new MyCouponParser();
		Bean<Coupon> couponModel = couponParser.doParser(jsonData);
		if ("A".equals(couponModel.getLevel())) {
			currentList = couponModel.getList();
			
			// A total of 0 shows the warn view with whatever text it last held and leaves existing
			// rows as they are.
			if (couponModel.getTotal()>0) {
				warn.setVisibility(View.GONE);
				currentList = couponModel.getList();
				// Rows are appended, so after page 2 the list holds up to 20 coupons and the
				// setSelection below jumps to (2-1)*10+1 = 11.
				couponAdapter.getDataList().addAll(currentList);
				couponAdapter.notifyDataSetChanged();
				// 保持UI位置
				mListView.setSelection(((currentPage-1)*PAGE_SIZE)+1);
			}else {
				warn.setVisibility(View.VISIBLE);
			}			
			// A response without a PageBean leaves sumPageCount at its previous value.
			PageBean page = couponModel.getPageBean();
			if (page != null) {
				sumPageCount = page.getSumPageCount();
			}
			dialog.dismiss();
		} else {
			dialog.dismiss();
			if ("Y".equals(couponModel.getSessionTimeout())) {
				prompt("会话已过期，请重新登录!");
				Intent intent = new Intent();
				intent.setClass(context, LoginActivity.class);
				startActivity(intent);
				context.sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
				context.finish();
			}
		}
		// This runs after both branches; the error listener completes a network error's refresh.
		couponListView.onRefreshComplete();
	}
	
	

}
