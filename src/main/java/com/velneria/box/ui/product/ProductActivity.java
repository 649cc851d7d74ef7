/*
 * Shows one store's goods as a paged list that can be pulled down to reload from page one or
 * pulled up to add the next page. initView wires the list, the navigation bar and the click
 * handlers, and initData creates the request queue and dialog that every later loadData call uses,
 * so a pull can only send a request once initData has run. loadData posts the store id and page
 * number, and parserJson appends the returned goods and records the total page count. currentPage
 * and sumPageCount are shared between the pull handlers and the response, and only a response that
 * carries a page bean updates sumPageCount.
 */
package com.velneria.box.ui.product;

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
import com.velneria.box.adapter.GoodsAdapter;
import com.velneria.box.base.BaseActivity;
import com.velneria.box.model.Bean;
import com.velneria.box.model.Goods;
import com.velneria.box.model.PageBean;
import com.velneria.box.parser.AllStoreParser;
import com.velneria.box.parser.BaseParser;
import com.velneria.box.ui.LoginActivity;
import com.velneria.box.ui.onSale.OnSaleDetailActivity;
import com.velneria.box.view.ProcessDialog;
import com.telratix.android.common.util.StringUtils;
import com.telratix.android.common.util.TimeUtil;
import com.telratix.android.common.view.NavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全部商品
 *
 */
public class ProductActivity extends BaseActivity {

	/**
	 * queue:请求队列
	 */
	private RequestQueue queue;
	
	/**
	 * productListView:ListView对象
	 */
	private PullToRefreshListView productListView;
	
	/**
	 * mListView:ListView超控件对象
	 */
	private ListView mListView;
	
	/**
	 * productUrl:请求URL
	 */
	private String productUrl = API.STORE_ALL_GOODS;
	
	/**
	 * PAGE_SIZE:每页10条记录
	 */
	private static final int PAGE_SIZE = 10;
	
	/**
	 * currentPage:当前页码
	 */
	private int currentPage = 1;
	
	/**
	 * sumPageCount:总页数
	 */
	private int sumPageCount;
	
	/**
	 * navigationView:顶部导航栏
	 */
	private NavigationView navigationView;
	
	/**
	 * dialog:提示对话框
	 */
	private ProcessDialog dialog;
	
	/**
	 * goodsAdapter:Activity的适配器
	 */
	private GoodsAdapter goodsAdapter;
	
	/**
	 * warn:提示字段，当没有网络或者没有数据时显示
	 */
	private TextView warn;
	
	/**
	 * storeId:商家ID
	 */
	private String storeId;
	
	/**
	 * storeName:商家名称
	 */
	private String storeName;
	
	@Override
	public int getContentView() {
		return R.layout.activity_product;
	}

	@Override
	public void initView() {
		// The store id is sent with every page request as businesserId, and the store name becomes
		// the navigation title.
		this.storeId = getIntent().getStringExtra("businessId");
		this.storeName = getIntent().getStringExtra("businessName");
		this.navigationView = (NavigationView) this.findViewById(R.id.navigationView);
		this.navigationView.setNavigateItemText(1002, this.storeName);
		this.navigationView.setNavigateItemBackground(1000, R.drawable.back);
		this.navigationView.setNavigateItemOnClickListener(1000, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 返回菜单
				ProductActivity.this.finish();
			}
		});

		this.warn = (TextView) this.findViewById(R.id.productWarn);
		
		this.productListView = (PullToRefreshListView) this.findViewById(R.id.productList);
		this.mListView = this.productListView.getRefreshableView();
		goodsAdapter = new GoodsAdapter(this, R.layout.onsale_item);
		goodsAdapter.isShowDistance(false);
		this.mListView.setAdapter(goodsAdapter);
		// BOTH enables pull-down and pull-up, and the refresh listener below routes each gesture
		// to its own branch.
		this.productListView.setMode(PullToRefreshBase.Mode.BOTH);
		this.productListView.setShowIndicator(false);
		this.productListView.getLoadingLayoutProxy().setLastUpdatedLabel(StringUtils.getString(context, R.string.last_refresh_time) + TimeUtil.getCurrentTime());

		// 下拉刷新与上拉加载监听
		this.productListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pull-down resets to page 1 and empties the adapter before the request goes out,
				// so the reply replaces the list instead of being added to the old rows.
				currentPage = 1;
				goodsAdapter.getDataList().clear();
				loadData();
				productListView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新：" + TimeUtil.getCurrentTime());
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// currentPage is raised before the check. For example, with sumPageCount 3 and
				// currentPage 3 it becomes 4, so no request is sent.
				currentPage += 1;
				if(currentPage <= sumPageCount) {
					loadData();
					productListView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新：" + TimeUtil.getCurrentTime());
				} else {
					// With no request in flight, nothing else ends the pull, so onRefreshComplete
					// is called here after one second together with the last-page prompt.
					refreshView.postDelayed(new Runnable() {
						@Override
						public void run() {
							productListView.onRefreshComplete();
							prompt("最后一页了");
						}
					}, 1000);
				}
			}
		});
		
		this.productListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Goods flagged "Y" in isSale open the on-sale detail screen and all others open
				// ProductDetailActivity, and each receives only the goods id.
				Goods goods = (Goods) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.putExtra("goodsId", goods.getGoodsId());
				if("Y".equals(goods.getIsSale())) {
					intent.setClass(context, OnSaleDetailActivity.class);
				} else {
					intent.setClass(context, ProductDetailActivity.class);
				}
				startActivity(intent);
			}
		});
	}

	@Override
	public void initData() {
		this.queue = Volley.newRequestQueue(context);
		this.dialog = new ProcessDialog(context);
		loadData();
	}
	
	private void loadData() {
		// The dialog is shown once per request; the error listener or the end of parserJson hides
		// it and ends a pull.
		this.dialog.show();
		StringRequest goodsListRequest = new StringRequest(Request.Method.POST, productUrl,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Log.i("boxdev", "response : " + response);
					parserJson(response);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					productListView.onRefreshComplete();
					dialog.dismiss();
					
					// On a network error the warning becomes a tap-to-retry label, and tapping it
					// repeats loadData for the same currentPage.
					warn.setText("点击屏幕刷新");
					warn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadData();
						}
					});
					warn.setVisibility(View.VISIBLE);
				}
			}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("authId", preferences().getString("authId", ""));
				params.put("businesserId", storeId);
				params.put("currentPage", ""+ currentPage);
				params.put("pageSize", PAGE_SIZE+"");
				return params;
			}
		};
		queue.add(goodsListRequest);
	}
	
	private void parserJson(String json) {
		BaseParser<Goods> goodsParser = new AllStoreParser();
		Bean<Goods> goodsBean = goodsParser.doParser(json);
		String level = goodsBean.getLevel();
		// Level "A" marks a successful reply. Otherwise only a session-timeout flag of "Y" is
		// acted on, by opening the login screen.
		if("A".equals(level)) {
			List<Goods> currentList = goodsBean.getList();
			// a page the parser could not read holds no goods
			if(currentList == null)
				currentList = new ArrayList<Goods>();
			// An empty page shows the warning label. Rows already in the adapter stay, because the
			// new list is appended.
			if(currentList.size() > 0) {
				Log.i("boxdev", "currentList1 = " + currentList.size());
				warn.setVisibility(View.GONE);
			} else {
				Log.i("boxdev", "currentList2 = " + currentList.size());
				warn.setVisibility(View.VISIBLE);
				dialog.dismiss();
			}
			goodsAdapter.getDataList().addAll(currentList);
			goodsAdapter.notifyDataSetChanged();
			mListView.setAdapter(goodsAdapter);
			// Moves the list to the first row of the page just loaded. For page 3 that is
			// startIndex 20, so selection 21.
			int startIndex = (currentPage - 1) * PAGE_SIZE;
			mListView.setSelection(startIndex + 1);
			PageBean pageBean = goodsBean.getPageBean();
			// sumPageCount stays at its previous value, 0 before any reply, when the reply has no
			// page bean. The pull-up branch then treats page 2 onward as past the end.
			if(pageBean != null) 
				this.sumPageCount = pageBean.getSumPageCount();
		} else if("Y".equals(goodsBean.getSessionTimeout())) {
			prompt("会话已过期，请重新登录!");
			Intent intent = new Intent();
			intent.setClass(this.context, LoginActivity.class);
			startActivity(intent);
		}
		productListView.onRefreshComplete();
		dialog.dismiss();
	}
}
