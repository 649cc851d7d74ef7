/*
 * Shows the member's used coupons in a pull-to-refresh list, loading them one page at a time with
 * Volley POST requests. Pulling down resets to page 1 and clears the adapter. Pulling up moves to
 * the next page, but only loads while that page is within the page count from the last response.
 * parserData appends each page's coupons to the adapter and updates the page count. A failed
 * request shows a tap-to-retry warning, and a session timeout sends the user to login.
 * loadCouponList needs the queue and dialog that initData creates.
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

public class UsedCouponFragment extends BaseFragment {
	
	private PullToRefreshListView couponListView;
	private ListView mListView;
	private String couponUrl;
	private int currentPage = 1;
	/**
	 * Stays 0 until a response with page info arrives, so a pull-up before then only shows the
	 * last-page prompt.
	 */
	private int sumPageCount;
	private List<Coupon> currentList;
	private static final int PAGE_SIZE = 10;
	private TextView warn;
	/**
	 * Sent as couponsStatus with every request.
	 */
	private String TYPE = "USED";
	private ProcessDialog dialog;

	private CouponAdapter couponAdapter;
	private RequestQueue queue;
	public UsedCouponFragment() {
		couponUrl = API.server + API.MY_COUPON_LIST;
	}
	@Override
	public void initView(View v) {
		warn = (TextView)v.findViewById(R.id.couponWarn);
		couponListView = (PullToRefreshListView)v.findViewById(R.id.coupon_listview);
		mListView = couponListView.getRefreshableView();
		couponAdapter = new CouponAdapter(getActivity(), R.layout.coupon_list_item);
		mListView.setAdapter(couponAdapter); 
		// BOTH turns on pull-down refresh and pull-up for the next page.
		couponListView.setMode(PullToRefreshBase.Mode.BOTH);
		couponListView.setShowIndicator(false);
		couponListView.getLoadingLayoutProxy().setLastUpdatedLabel(StringUtils.getString(context, R.string.last_refresh_time)+TimeUtil.getCurrentTime());
		// 下拉刷新监听
		couponListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page and the adapter are reset before loading, so the rows parserData
				// appends replace the list instead of adding to it.
				currentPage = 1;
				couponAdapter.getDataList().clear();
				couponAdapter.notifyDataSetChanged();
				loadCouponList();
				couponListView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新："+ TimeUtil.getCurrentTime());
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// currentPage is raised before the check and is not lowered past the end. With
				// sumPageCount 3, a pull at page 3 leaves it at 4 and only shows the prompt.
				currentPage++;
				if (currentPage <= sumPageCount) {
					loadCouponList();
					couponListView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新："+ TimeUtil.getCurrentTime());
				} else {
					// No request is sent here. Only the indicator is stopped, after one second.
					refreshView.postDelayed(new Runnable() {
						@Override
						public void run() {
							couponListView.onRefreshComplete();
							prompt("最后一页了");
						}
					}, 1000);
				}
			}
		});
		
		couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Coupon coupon = (Coupon)parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), CouponDetailActivity.class);
				// isPresent is passed as false for every coupon opened from this list.
				intent.putExtra("couponId", coupon.getId());
				intent.putExtra("isPresent", false);
				startActivity(intent);
			}
		});
	}

	@Override
	public void initData() {
		queue = Volley.newRequestQueue(context);
		
		dialog = new ProcessDialog(context);
	}
	@Override
	public int getContentView() {
		return R.layout.coupon_list;
	}
	@Override
	public void setPageIndex(int pageIndex) {
		super.setPageIndex(pageIndex);
		loadCouponList();
	}
	
	private void loadCouponList() {
		dialog.show();
		StringRequest request = new StringRequest(Request.Method.POST, couponUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				parserData(response);
			}
		},new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i("devlog", error.toString());
				warn.setText("点击屏幕刷新");
				// Tapping the warning reloads the same currentPage.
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
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new  HashMap<String,String>();
				map.put("authId", preferences().getString("authId", ""));
				map.put("memberId", preferences().getString("memberId", ""));
				map.put("couponsStatus", TYPE);
				map.put("currentPage", currentPage+"");
				map.put("pageSize", PAGE_SIZE+"");
				return map;
			}
		};
		queue.add(request);
	}
	private void parserData(String jsonData) {
		Log.i("devlog", "jsonData = "+jsonData);
		MyCouponParser couponParser = new MyCouponParser();
		Bean<Coupon> bean = couponParser.doParser(jsonData);
		// Only level "A" is handled as success. On any other level, the dialog is closed, and only
		// a session timeout of "Y" does more.
		if("A".equals(bean.getLevel())) {
			currentList = bean.getList();
			if(bean.getTotal() > 0){
				warn.setVisibility(View.GONE);
				currentList = bean.getList();
                couponAdapter.getDataList().addAll(currentList);
                couponAdapter.notifyDataSetChanged();
                // Page 3 gives (3-1)*10+1 = 21, which scrolls near the first of the newly appended
                // rows.
                mListView.setSelection((currentPage-1)*PAGE_SIZE+1);
			}else {
				warn.setVisibility(View.VISIBLE);
			}
			PageBean pageBean = bean.getPageBean();
			// Without page info, the previous sumPageCount is kept.
			if (pageBean != null) {
				sumPageCount = pageBean.getSumPageCount();
			}
			dialog.dismiss();
		}else {
			dialog.dismiss();
			if ("Y".equals(bean.getSessionTimeout())) {
				prompt("会话已过期，请重新登录!");
				Intent intent = new Intent();
				intent.setClass(context, LoginActivity.class);
				startActivity(intent);
				// The FINISH_HOME_TAB broadcast goes out and the host activity is finished after
				// the login screen starts.
				context.sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
				context.finish();
			}
		}
		// This runs for both level branches, so the pull indicator stops after every parsed
		// response; the error listener stops it after a network error.
		couponListView.onRefreshComplete();
	}
}
