/*
 * Shows the member's gifts as a paged list that reloads from page one on pull-down and loads the
 * next page on pull-up. loadGiftList posts the auth and paging fields with Volley, and parserData
 * appends the page to the adapter, records the page count and completes the pull. currentPage and
 * sumPageCount are the shared paging state: pull-up increments currentPage before checking it
 * against the count from the last response. Tapping an item opens PlayGifActivity with the gift
 * path and its voice address.
 */
package com.velneria.box.ui.gift;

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
import com.velneria.box.adapter.MyGiftAdapter;
import com.velneria.box.base.BaseActivity;
import com.velneria.box.base.BaseTabFramework;
import com.velneria.box.model.Bean;
import com.velneria.box.model.Gift;
import com.velneria.box.model.PageBean;
import com.velneria.box.parser.MyGiftParser;
import com.velneria.box.ui.LoginActivity;
import com.velneria.box.view.ProcessDialog;
import com.telratix.android.common.util.StringUtils;
import com.telratix.android.common.util.TimeUtil;
import com.telratix.android.common.view.NavigationView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyGiftActivity extends BaseActivity {
	private RequestQueue queue;
	private String myGiftUrl = API.server + API.MY_GIFTS_LIST;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private MyGiftAdapter adapter;
	private ProcessDialog dialog;
	private TextView warn;
	private static final int PAGE_SIZE = 10;
	/**
	 * One-based page number, read by getParams() when the request body is built.
	 */
	private int currentPage = 1;
	/**
	 * Total pages from the last response's PageBean; it stays 0 until one arrives, so a pull-up
	 * before then takes the last-page branch.
	 */
	private int sumPageCount;
	/**
	 * 当前查询结果集合
	 */
	private List<Gift> currentList;
	private NavigationView navigationView;

	@Override
	public int getContentView() {

		return R.layout.activity_gift;
	}

	@Override
	public void initView() {
		navigationView = (NavigationView) findViewById(R.id.navigationView);
		navigationView.setNavigateItemBackground(1000, R.drawable.back);
		navigationView.setNavigateItemText(1002, getResources().getString(R.string.G_my_gift));
		navigationView.setNavigateItemOnClickListener(1000, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		warn = (TextView) findViewById(R.id.giftWarn);
		refreshListView = (PullToRefreshListView) findViewById(R.id.myGiftList);
		listView = refreshListView.getRefreshableView();
		adapter = new MyGiftAdapter(this, R.layout.gift_item);
		listView.setAdapter(adapter);
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Gift gift = (Gift) parent.getItemAtPosition(position);
				// The voice extra is the server base plus the gift's voice path, while giftPath is
				// passed as is.
				startActivity(new Intent(context, PlayGifActivity.class).putExtra("giftPath", gift.getGiftPath())
						.putExtra("voice", API.server + gift.getSendGiftVoice()));
			}
		});
		// BOTH enables pull-down reload and pull-up paging on the same list.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// 不显示指示器
		refreshListView.setShowIndicator(false);
		// 设置最后刷新时间
		refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
				StringUtils.getString(context, R.string.last_refresh_time) + TimeUtil.getCurrentTime());
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Resetting to page 1 and clearing the adapter first keeps the reload from
				// appending copies of rows already shown.
				currentPage = 1;
				adapter.getDataList().clear();
				adapter.notifyDataSetChanged();
				loadGiftList();
				refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新：" + TimeUtil.getCurrentTime());

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// The increment comes before the check, so with 3 pages a fourth pull-up makes
				// currentPage 4 and shows the prompt; it keeps rising until a pull-down resets it.
				currentPage++;
				// 未到最后一页时继续加载
				if (currentPage <= sumPageCount) {
					loadGiftList();
					refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新：" + TimeUtil.getCurrentTime());
				} else {
					// Completion is posted one second later instead of being called at once.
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
		loadGiftList();

	}

	/**
	 * 载入礼物列表
	 */
	private void loadGiftList() {
		dialog.show();
		StringRequest request = new StringRequest(Request.Method.POST, myGiftUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				parserData(response);

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
				warn.setText("点击屏幕刷新");
				// Tapping the warning requests the same page again, since currentPage is
				// unchanged.
				warn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						loadGiftList();

					}
				});
				warn.setVisibility(View.VISIBLE);
				refreshListView.onRefreshComplete();
				Log.i("box_debug", error.toString());
			}

		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("authId", preferences().getString("authId", ""));
				map.put("memberId", preferences().getString("memberId", ""));
				map.put("currentPage", String.valueOf(currentPage));
				map.put("pageSize", String.valueOf(PAGE_SIZE));
				return map;
			}

		};

		queue.add(request);

	}

	/**
	 * 解析数据
	 */
	private void parserData(String jsonData) {
		MyGiftParser giftParser = new MyGiftParser();
		Bean<Gift> bean = giftParser.doParser(jsonData);
		if ("A".equals(bean.getLevel())) {
			if (bean.getTotal() > 0) {
				currentList = bean.getList();
				if (currentList != null) {
					warn.setVisibility(View.GONE);
					adapter.getDataList().addAll(currentList);
					adapter.notifyDataSetChanged();
					// Scrolls to the first row of the new page: page 3 with PAGE_SIZE 10 selects
					// position 21.
					listView.setSelection((currentPage - 1) * PAGE_SIZE + 1);
				}
			} else {
				// A zero total shows the warning, but rows already in the adapter are kept.
				warn.setVisibility(View.VISIBLE);
			}
			PageBean pageBean = bean.getPageBean();
			if (pageBean != null) {
				// When PageBean is missing, the previous page count stays.
				sumPageCount = pageBean.getSumPageCount();
			}
			dialog.dismiss();
		} else {
			dialog.dismiss();
			// A level other than A without a session timeout only closes the dialog and shows no
			// message.
			if ("Y".equals(bean.getSessionTimeout())) {
				prompt("会话已过期，请重新登录!");
				Intent intent = new Intent();
				intent.setClass(context, LoginActivity.class);
				startActivity(intent);
				sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
				finish();

			}
		}
		// Runs for both success and failure responses; the error listener stops the pull
		// indicator after a network error.
		refreshListView.onRefreshComplete();
	}
}
