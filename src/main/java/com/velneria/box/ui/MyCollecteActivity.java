/*
 * Shows the user's saved goods as a paged list with pull-down refresh and pull-up load-more.
 * loadData POSTs the current page number, and parserData appends the returned goods to the adapter
 * and records the total page count. The refresh listeners change currentPage and clear the list
 * before loading. Tapping an item opens the detail screen for its goodsId. initData creates the
 * queue and dialog that loadData uses, so the first load starts from initData.
 */
package com.velneria.box.ui;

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
import com.velneria.box.base.BaseTabFramework;
import com.velneria.box.model.Bean;
import com.velneria.box.model.Goods;
import com.velneria.box.model.PageBean;
import com.velneria.box.parser.BaseParser;
import com.velneria.box.parser.MyCollectParser;
import com.velneria.box.ui.onSale.OnSaleDetailActivity;
import com.velneria.box.view.ProcessDialog;
import com.telratix.android.common.util.StringUtils;
import com.telratix.android.common.util.TimeUtil;
import com.telratix.android.common.view.NavigationView;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 我的收藏
 * 
 */
public class MyCollecteActivity extends BaseActivity {

	private NavigationView navigationView;
	private GoodsAdapter adapter;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private TextView warn;
	private RequestQueue queue;
	private ProcessDialog dialog;
	
	private String presentUrl = API.server+API.MY_COLLECT;	//当前页面服务器地址
	/**
	 * This is the 1-based page that the next request asks for. Pull-down sets it to 1, pull-up
	 * raises it, and a failed request lowers it again.
	 */
	private int currentPage=1;		//当前页
	/**
	 * Stays 0 until a response carries a PageBean, so a pull-up before then finds no further page.
	 */
	private int sumPageCount;		//总页数
	private static final int PAGE_SIZE=10;		//页面大小
	
	@Override
	public int getContentView() {
		return R.layout.activity_collect;
	}

	@Override
	public void initView() {
		navigationView = (NavigationView) findViewById(R.id.navigationView);
		navigationView.setNavigateItemBackground(1000,
				R.drawable.back);
		navigationView.setNavigateItemText(1002, "我的收藏");
		navigationView.setNavigateItemOnClickListener(1000,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		warn = (TextView) findViewById(R.id.collectWarn);
		refreshListView = (PullToRefreshListView) findViewById(R.id.myCollectList);
		listView = refreshListView.getRefreshableView();
		adapter = new GoodsAdapter(this, R.layout.onsale_item);
		// The shared goods adapter is reused here with its trolley and distance display switched
		// off.
		adapter.ifShowShoppingTrolley(false);
		adapter.isShowDistance(false);
		listView.setAdapter(adapter);

		// 点击监听列表条目事件，跳转详情界面
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// The goodsId comes from the tapped Goods object through parent.getItemAtPosition,
				// not from the raw position.
				intent.putExtra("goodsId", ((Goods) parent.getItemAtPosition(position))
						.getGoodsId());				
				intent.setClass(MyCollecteActivity.this, OnSaleDetailActivity.class);
				startActivity(intent);
			}
		});

		// 设置listView上下拉刷新
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.setShowIndicator(false);// 隐藏上下拉刷新箭头
		refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
				StringUtils.getString(context, R.string.last_refresh_time)
						+ TimeUtil.getCurrentTime());
		
		refreshListView
				.setOnRefreshListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {//向下拉刷新，为第一页
						currentPage = 1;
						// The list is cleared before the reload, so it stays empty until page 1
						// arrives.
						adapter.getDataList().clear();
						loadData();
						refreshListView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(
										"上次刷新：" + TimeUtil.getCurrentTime());
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {//上拉刷新，下一页
						// The page is raised before the check. With 3 pages, a pull-up on page 3
						// makes it 4, which fails the test and only shows the "last page" prompt;
						// currentPage stays 4.
						if (++currentPage <= sumPageCount) {
							loadData();
							refreshListView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(
											"上次刷新："
													+ TimeUtil.getCurrentTime());
						} else {//已为最后一页
							// The delay lets the pull animation finish before onRefreshComplete is
							// called. Calling it at once would not close the header.
							refreshView.postDelayed(new Runnable() {
								@Override
								public void run() {
									refreshListView.onRefreshComplete();//刷新完成
									prompt("最后一页了");
								}
							}, 1000);
						}
					}
				});
	}

	@Override
	public void initData() {
		queue = Volley.newRequestQueue(context);
		dialog = new ProcessDialog(context);
		loadData();
		
	}
	
	private void loadData(){
		// The progress dialog is shown for every request and dismissed on every path in parserData
		// and in the error listener.
		dialog.show();
		StringRequest request=new StringRequest(Request.Method.POST, presentUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				parserData(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
				Log.i("boxdebug",error.toString());
				// Undoes the pull-up increment so the next pull-up asks for the same page again.
				currentPage--;
				refreshListView.onRefreshComplete();
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> map=new HashMap<String, String>();
				map.put("authId", preferences().getString("authId", ""));
				map.put("memberId", preferences().getString("memberId", ""));
				// Page and size are sent as decimal strings.
				map.put("currentPage", currentPage+"");
				map.put("pageSize", PAGE_SIZE+"");
				return map;
			}
		};
		queue.add(request);
	}
	
	private void parserData(String jsonData){
		BaseParser<Goods> baseParser=new MyCollectParser();
		Bean<Goods> bean=baseParser.doParser(jsonData);
		if("A".equals(bean.getLevel())){
			// A total of zero shows the empty-list warning. A positive total with a null list
			// changes nothing on screen.
			if(bean.getTotal()>0){
				if(bean.getList() != null){
					warn.setVisibility(View.GONE);
					adapter.getDataList().addAll(bean.getList());
					adapter.notifyDataSetChanged();
					// Scrolls to where the new page starts. On page 3 this is (3-1)*10+1 = 21.
					listView.setSelection((currentPage-1)*PAGE_SIZE+1);
				}
			}else{
				warn.setVisibility(View.VISIBLE);
			}
			dialog.dismiss();
		}else{
			dialog.dismiss();
			// Only an expired session leaves the screen. Other failures just dismiss the dialog
			// without a message.
			if("Y".equals(bean.getSessionTimeout())){
				prompt("会话已过期，请重新登录!");
				Intent intent=new Intent();
				intent.setClass(context, LoginActivity.class);
				startActivity(intent);
				sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
				finish();
			}
		}
		// The page count is updated even after a failed level check whenever a PageBean is
		// present.
		PageBean pageBean=bean.getPageBean();
		if(pageBean != null){
			sumPageCount=pageBean.getSumPageCount();
		}
		// The refresh header is closed after every parsed response, whatever its level.
		refreshListView.onRefreshComplete();
	}


}
