/*
 * Searches stores by name within a trade and lists them page by page. initData reads the last
 * known location, creates the Volley queue and loads page 1 for the store name passed in the
 * intent. The search button reruns the search from page 1 with the typed text. loadData posts the
 * query with its page number, and parserData either replaces the list (page 1) or appends to it,
 * then records the total page count that pull-up paging checks. currentPage, sumPageCount and
 * storeName are shared between the pull listeners, the request and the parser.
 */
package com.velneria.box.ui.store;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.telratix.android.common.util.StringUtils;
import com.telratix.android.common.util.TimeUtil;
import com.telratix.android.common.view.NavigationView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索商家
 */
public class StoreSearchActivity extends BaseActivity implements View.OnClickListener {
	
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private StoreListAdapter adapter;
	private ProcessDialog dialog;
	private TextView warn;
	private NavigationView navigationView;
	private ImageView search;
	private EditText search_edit;
	private RequestQueue queue;
	/**
	 * Every search, first page or later, posts to this one endpoint.
	 */
	private String searchUrl = API.server + API.GET_STORE_LIST;
	private String longitude = "";
	private String latitude = "";
	private String storeName;
	/**
	 * The page number sent with each request, starting at 1; a pull up raises it, and a failed
	 * request for a later page lowers it again.
	 */
	private int currentPage = 1;
	/**
	 * Total page count from the last response that carried a PageBean; it stays 0 until then, so a
	 * pull up before any result only shows the last-page message.
	 */
	private int sumPageCount;

	private final static int PAGE_SIZE = 10;
	private boolean bool = false;

	@Override
	public int getContentView() {
		return R.layout.activity_search;
	}

	@Override
	public void initView() {
		
		/** 显示导航 */
		navigationView = (NavigationView) findViewById(R.id.navigationView1);
		navigationView.setNavigateItemBackground(1000, R.drawable.back);
		navigationView.setNavigateItemText(1002, "搜索商家");
		navigationView.setNavigateItemOnClickListener(1000,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						});
		
		/** 查询商家 */
		search_edit = (EditText) findViewById(R.id.search_edit);
		search = (ImageView) findViewById(R.id.search);
		search.setOnClickListener(this);
		search_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					search_edit.setHint("");
				}
			}
		});
		
		/** 商家列表 */
		warn = (TextView) findViewById(R.id.searchWarn);
		refreshListView = (PullToRefreshListView) findViewById(R.id.searchList);
		listView = refreshListView.getRefreshableView();
		// The rows live in the adapter's data list, which the pull-down handler and parserData
		// clear and refill directly.
		adapter = new StoreListAdapter(StoreSearchActivity.this, R.layout.store_list_item);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Store store = (Store) parent.getItemAtPosition(position);
				Intent intent = new Intent(context, StoreDetailActivity.class);
				intent.putExtra("storeId", store.getStoreId());
				startActivity(intent);
			}
		});
		/** 下拉刷新列表的设置 */
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.setShowIndicator(false);
		refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
						StringUtils.getString(context, R.string.last_refresh_time)
								+ TimeUtil.getCurrentTime());
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase refreshView) {
						// Clearing here empties the list at once instead of waiting for the
						// response.
						currentPage = 1;
						adapter.getDataList().clear();
						loadData(storeName);
						refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新：" + TimeUtil.getCurrentTime());
					}
					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						// Example: with sumPageCount 3, pulling up from page 3 gives 4, which
						// fails the check and shows the last-page prompt instead of sending a
						// request.
						currentPage++;
						if(currentPage<=sumPageCount){
							loadData(storeName);
							refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新：" + TimeUtil.getCurrentTime());
						}else{
							// Closing the refresh indicator is posted one second later instead of
							// happening inside the pull callback.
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
		// The location is read once here, and every later request reuses these coordinates as x
		// (longitude) and y (latitude), empty strings without a location fix.
		if (MyApplication.locData != null) {
			longitude = String.valueOf(MyApplication.locData.getLongitude());
			latitude = String.valueOf(MyApplication.locData.getLatitude());
		}
		queue = Volley.newRequestQueue(context);
		dialog = new ProcessDialog(context);
		storeName = getIntent().getStringExtra("storeName");
		// initData uses search_edit and the list set up in initView, so initView has to run first.
		search_edit.setText(storeName);
		loadData(storeName);
	}

	/**
	 * 加载附近商家列表数据
	 */
	private void loadData(final String storeName) {
		// Only the error listener or parserData dismisses this dialog.
		dialog.show();
		StringRequest request = new StringRequest(Request.Method.POST, searchUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				Log.i("storelog","arg0 = "+arg0);
				parserData(arg0);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				dialog.dismiss();
				refreshListView.onRefreshComplete();
				// A failed later page is asked for again by the next pull up.
				if (currentPage > 1)
					currentPage--;
				Log.i("storelog",arg0.toString());
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Log.i("storelog", "tradeId = " + getIntent().getStringExtra("tradeId") + ", city = "
								+ preferences().getString("city", "") + ", searchTxt = " + storeName);
				// 搜索商家接口附带的参数
				Map<String, String> map = new HashMap<String, String>();
				map.put("authId", preferences().getString("authId", ""));
				map.put("memberId", preferences().getString("memberId", ""));
				// tradeId is taken straight from this activity's intent, which
				// StoreListTabActivity fills from its own extra.
				map.put("tradeId", getIntent().getStringExtra("tradeId"));
				map.put("city", preferences().getString("city", ""));
				// near is always Y and searchType always name; only searchTxt and the page change
				// between requests, and the location stays as read in initData.
				map.put("near", "Y");
				map.put("x", longitude);
				map.put("y", latitude);
				map.put("searchTxt", storeName);
				map.put("searchType", "name");
				map.put("currentPage", String.valueOf(currentPage)); //页码
				map.put("pageSize", String.valueOf(PAGE_SIZE));
				return map;
			}
		};
		queue.add(request);
	}
	
	/**
	 * 解析search的json数据
	 * 
	 * @param jsonData
	 */
	private void parserData(String jsonData) {
		BaseParser<Store> baseParser = new StoreListParser("all");
		Bean<Store> bean = baseParser.doParser(jsonData);
		
		// An empty result shows the warning text instead of the list. Only a level "A" answer
		// carries a list; another (an expired session) ends the request and keeps the rows.
		final List<Store> storeList = bean.getList();
		if (storeList == null) {
			refreshListView.onRefreshComplete();
			dialog.dismiss();
			return;
		}
		if (storeList.size() > 0) 
			warn.setVisibility(View.GONE);
		else 
			warn.setVisibility(View.VISIBLE);
		
		// The first page replaces the adapter's contents, a later page is appended.
		if (currentPage == 1)
			adapter.getDataList().clear();
		adapter.getDataList().addAll(storeList);
		adapter.notifyDataSetChanged();
		// Page 1 gives position 1 and page 3 gives 21, so after an append the list scrolls to
		// about where the new page begins.
		listView.setSelection((currentPage - 1) * PAGE_SIZE + 1);
		refreshListView.onRefreshComplete();
		
		PageBean pageBean = bean.getPageBean();
		// A response without a PageBean leaves the previous page count in place.
		if(pageBean != null)
			sumPageCount = pageBean.getSumPageCount();
		dialog.dismiss();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			// storeName is replaced before the empty check, so later pull-downs and pull-ups
			// search with whatever text was last submitted.
			storeName = search_edit.getText().toString();
			if (!TextUtils.isEmpty(storeName)) {
				currentPage = 1;
				loadData(storeName);
			} else {
				// Empty input sends no request and leaves the current list and page unchanged.
				Toast.makeText(this, "按商家名称搜索！", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
