/*
 * Searches on-sale goods by name and shows the results page by page in a pull-to-refresh list. A
 * tap on the search icon or a pull-down resets currentPage to 1, clears the adapter and calls
 * loadData. loadData posts the search text, the stored login ids, the tradeId extra, the city and
 * the page number. A pull-up asks for the next page only while currentPage stays within
 * sumPageCount. parserData appends each returned page, updates sumPageCount and sends the user to
 * login when the session has expired, while tapping a row opens the detail screen for that goods
 * id.
 */
package com.velneria.box.ui.onSale;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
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
import com.velneria.box.parser.OnSaleParser;
import com.velneria.box.ui.LoginActivity;
import com.velneria.box.view.ProcessDialog;
import com.telratix.android.common.util.StringUtils;
import com.telratix.android.common.util.TimeUtil;
import com.telratix.android.common.view.NavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OnSaleSearchActivity extends BaseActivity implements OnClickListener{

	private NavigationView navigationView;
	private String searchUrl = API.server + API.FINDHTMLHOTYESGOODSLIST;
	private EditText search_edit;
	private ImageView search;
	private String goodsName;
	private PullToRefreshListView refreshListView;
	private TextView warn;
	private ListView listView;
	private GoodsAdapter adapter;
	/**
	 * The 1-based page number sent with each request; only search, pull-down and pull-up change
	 * it.
	 */
	private int currentPage = 1;
	private final static int PAGE_SIZE = 10;
	/**
	 * The page total from the last response that carried page info. It stays 0 until then, so a
	 * pull-up before any such response shows the last-page notice.
	 */
	private int sumPageCount;
	private ProcessDialog dialog;
	private RequestQueue queue;
	private boolean bool = false;
	@Override
	public int getContentView() {
		return R.layout.activity_search;
	}

	@Override
	public void initView() {
		navigationView = (NavigationView) findViewById(R.id.navigationView1);
		navigationView.setNavigateItemBackground(
				1000, R.drawable.back);
		navigationView.setNavigateItemText(
				1002,"搜索商品");
		navigationView.setNavigateItemOnClickListener(
				1000, new OnClickListener() {

					@Override
					public void onClick(View v) {
						OnSaleSearchActivity.this.finish();

					}
				});
		search_edit = (EditText) findViewById(R.id.search_edit);
		search = (ImageView) findViewById(R.id.search);
		search.setOnClickListener(this);
		// The hint is cleared once the field gains focus and is not put back when focus leaves.
		search_edit.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					search_edit.setHint("");
				}
			}
		});
		
		warn = (TextView) findViewById(R.id.searchWarn);
		refreshListView = (PullToRefreshListView) findViewById(R.id.searchList);
		listView = refreshListView.getRefreshableView();
		adapter = new GoodsAdapter(OnSaleSearchActivity.this, R.layout.onsale_item);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The adapter holds Goods objects, so the row item supplies the id that the detail
				// screen receives as the goodsId extra.
				Goods goods = (Goods) parent.getItemAtPosition(position);
				intent.putExtra("goodsId", goods.getGoodsId());
				intent.setClass(OnSaleSearchActivity.this, OnSaleDetailActivity.class);
				startActivity(intent);
			}
		});
		// BOTH enables pull-down, which restarts at page 1, and pull-up, which loads the next
		// page.
		refreshListView.setMode(Mode.BOTH);
		refreshListView.setShowIndicator(false);
		// 加载时间
		refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
				StringUtils.getString(context, R.string.last_refresh_time) + TimeUtil.getCurrentTime());
		refreshListView.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// The page is reset before the list is cleared, so the request asks for page 1
				// with the last searched text.
				currentPage = 1;
				adapter.getDataList().clear();
				adapter.notifyDataSetChanged();
				loadData(goodsName);
				refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
						"上次刷新：" + TimeUtil.getCurrentTime());
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// The page number is raised before the check and stays raised past the last page;
				// a pull-down or a new search sets it back to 1.
				currentPage++;
				if (currentPage <= sumPageCount) {
					loadData(goodsName);
					refreshListView.getLoadingLayoutProxy()
							.setLastUpdatedLabel(
									"上次刷新：" + TimeUtil.getCurrentTime());
				} else {
					// No request is sent here, so this runnable is what ends the pull one second
					// later and shows the last-page notice.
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
	}

	@Override
	public void initData() {
		queue = Volley.newRequestQueue(context); 
		dialog = new ProcessDialog(context);
	}
	/**
	 * Shows the dialog; only the error listener or parserData dismisses it (and ends a pull).
	 */
	private void loadData(final String goodsName){
		dialog.show();
		// Volley delivers both listeners on the main thread, so they can touch views and the
		// dialog directly.
		StringRequest request = new StringRequest(Method.POST, searchUrl, new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				parserData(response);
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				refreshListView.onRefreshComplete();
				dialog.dismiss();
				Log.i("devtag", error.toString());
			}
		}){
			// Volley reads these fields when it builds the POST body, so currentPage and the
			// stored ids are taken at that moment. The tradeId comes from the intent that opened
			// this screen.
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Log.i("devtag", "tradeId = " + getIntent().getStringExtra("tradeId") + ", city = " + preferences().getString("city", "") + ", searchTxt = " + goodsName);
				Map<String, String> map = new HashMap<String, String>();
				map.put("authId", preferences().getString("authId", ""));
				map.put("memberId", preferences().getString("memberId", ""));
				map.put("tradeId", getIntent().getStringExtra("tradeId"));
				map.put("city", preferences().getString("city", ""));
				map.put("searchTxt", goodsName);
				map.put("searchGoodsType", "goodsName");
				map.put("currentPage", String.valueOf(currentPage));
				map.put("pageSize", PAGE_SIZE + "");
				return map;
			}
		};
		queue.add(request);
	}
	/**
	 * Parses one page of results. Level "A" means success: the page's rows are appended, and the
	 * empty-result warning is shown only when this page brought no rows. Otherwise, a
	 * sessionTimeout of "Y" opens login and broadcasts for the home tabs to close. In every case
	 * the pull is ended and the dialog dismissed.
	 */
	private void parserData(String jsonData){
		BaseParser<Goods> goodsParser = new OnSaleParser();
		Bean<Goods> bean = goodsParser.doParser(jsonData);
		String level = bean.getLevel();
		if ("A".equals(level)) {
			// a page the parser could not read holds no goods
			if (bean.getList() == null) {
				bean.setList(new ArrayList<Goods>());
			}
			if(bean.getList().size() > 0){
				Log.i("devtag", "currentList1 = " + bean.getList().size());
				warn.setVisibility(View.GONE);
			}else{
				Log.i("devtag", "currentList2 = " + bean.getList().size());
				warn.setVisibility(View.VISIBLE);
				dialog.dismiss();
			}
			// Each page is appended; a new search and a pull-down clear the list first.
			adapter.getDataList().addAll(bean.getList());
			adapter.notifyDataSetChanged();
			listView.setAdapter(adapter);
			// Scrolls to the first row of the page just added. For page 3 with PAGE_SIZE 10 the
			// position is (3-1)*10+1 = 21.
			listView.setSelection((currentPage - 1) * PAGE_SIZE + 1);
			PageBean pageBean = bean.getPageBean();
			if (pageBean != null) {
				// When a response has no page info, the total from the previous response is kept.
				sumPageCount = pageBean.getSumPageCount();
			}
		} else if ("Y".equals(bean.getSessionTimeout())) {
			prompt("会话已过期，请重新登录!");
			Intent intent = new Intent();
			intent.setClass(context, LoginActivity.class);
			startActivity(intent);
			context.sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
		}
		refreshListView.onRefreshComplete();
		dialog.dismiss();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			goodsName = search_edit.getText().toString();
			// Empty text sends no request and leaves the current list as it is.
			if(goodsName == null || "".equals(goodsName)){
				
			}else{
				currentPage = 1;
				adapter.getDataList().clear();
				adapter.notifyDataSetChanged();
				loadData(goodsName);
			}
			break;
		}
		
	}
}
