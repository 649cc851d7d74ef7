/*
 * Shows the stores under one parent trade category as a paged list, with a popup of child trades
 * that narrows the list. initData reads the location and the parent trade id, then queues the
 * child-trade request and the first store page through one Volley queue. Pull-down, choosing a
 * child trade and the retry tap all clear or reuse the adapter's list and call getStoreList again.
 * currentPage, tradeChildId and sumPageCount are shared between the listeners and the request
 * parameters, which read them only when the request is sent.
 */
package com.velneria.box.ui.store;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.velneria.box.adapter.TradeChildListAdapter;
import com.velneria.box.base.BaseActivity;
import com.velneria.box.base.BaseTabFramework;
import com.velneria.box.model.Bean;
import com.velneria.box.model.PageBean;
import com.velneria.box.model.Store;
import com.velneria.box.model.Trade;
import com.velneria.box.parser.BaseParser;
import com.velneria.box.parser.StoreListParser;
import com.velneria.box.parser.TradeChildParser;
import com.velneria.box.ui.LoginActivity;
import com.velneria.box.view.ProcessDialog;
import com.telratix.android.common.util.PreferencesUtils;
import com.telratix.android.common.util.StringUtils;
import com.telratix.android.common.util.TimeUtil;
import com.telratix.android.common.view.NavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreActivity extends BaseActivity {
	private NavigationView navigationView;
	private EditText editSearch;
	private ImageView search;
	private TextView warn;
	private PullToRefreshListView storeListView;
	private ListView mListView;
	private RequestQueue queue;
	private StoreListAdapter storeListAdapter;
	private TradeChildListAdapter childListAdapter;
	private ProcessDialog pDialog;
	private LinearLayout allStore;
	private PopupWindow mPopWin;
	private LinearLayout layout;
	private ListView childList;
	private TextView tradeName;
	private TextView tjsj;
	private ImageView tradeImg;
	private ArrayList<Store> storeList;
	private List<Trade> tradeChildList;
	/**
	 * Sent as tradeId with each store request; empty until a child trade is picked in the popup.
	 */
	private String tradeChildId = "";
	private String parentTradeId;
	private String tradeNameString;

	private String childTradeUrlString = API.server + API.FINDTRADEPRENTDETAIL;

	/**
	 * One-based page number sent to the server; reset to 1 by pull-down and by choosing a child
	 * trade.
	 */
	private int currentPage = 1;
	private static final int PAGE_SIZE = 10;
	/**
	 * Location stays as empty strings when no location data exists, and is then sent as empty x
	 * and y.
	 */
	private String longitude = "";
	private String latitude = "";
	/**
	 * Zero until a response carries a page bean, so a pull-up before then takes the last-page
	 * branch (2 > 0).
	 */
	private int sumPageCount;

	@Override
	public int getContentView() {
		return R.layout.activity_store_all;
	}

	@Override
	public void initView() {
		navigationView = (NavigationView) findViewById(R.id.navigationView1);
		navigationView.setNavigateItemBackground(1000, R.drawable.back);
		navigationView.setNavigateItemOnClickListener(1000, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		queue = Volley.newRequestQueue(context);
		pDialog = new ProcessDialog(context);
		allStore = (LinearLayout) findViewById(R.id.allStore);
		tradeName = (TextView) findViewById(R.id.tradeName);
		tradeImg = (ImageView) findViewById(R.id.tradeImg);
		tradeNameString = this.getIntent().getStringExtra("tradeName");
		// Saved under the "tradeName" key before it is shown with the "全部" prefix.
		PreferencesUtils.putString(getApplicationContext(), "tradeName", tradeNameString);
		tradeName.setText("全部" + tradeNameString);
		tradeName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is sized from allStore's laid-out size, so it follows that container.
				showPopupWindow(allStore.getWidth(), allStore.getHeight());
			}
		});
		tjsj = (TextView) findViewById(R.id.tjsj);
		tjsj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(StoreActivity.this, RecomandStoreActivity.class);
				intent.putExtra("tradeParentId", getIntent().getStringExtra("tradeParentId"));
				startActivity(intent);
			}
		});
		editSearch = (EditText) findViewById(R.id.editSearch);
		search = (ImageView) findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String storeNameString = editSearch.getText().toString();
				if (!TextUtils.isEmpty(storeNameString)) {
					Intent intent = new Intent();
					intent.setClass(StoreActivity.this, StoreSearchActivity.class);
					intent.putExtra("tradeId", "");
					intent.putExtra("storeName", storeNameString);
					startActivity(intent);
				} else {
					Toast.makeText(StoreActivity.this, "按商家名称搜索！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		warn = (TextView) findViewById(R.id.storeWarn);
		storeListView = (PullToRefreshListView) findViewById(R.id.storeList);
		mListView = storeListView.getRefreshableView();
		// Inflated once; every PopupWindow made in showPopupWindow reuses this view and its child
		// list.
		layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.store_popup_list, null);
		childList = (ListView) layout.findViewById(R.id.childcategory);
		childListAdapter = new TradeChildListAdapter(this, R.layout.category_item);
		childList.setAdapter(childListAdapter);
		storeListAdapter = new StoreListAdapter(this, R.layout.store_list_item);
		mListView.setAdapter(storeListAdapter);
		storeListView.setMode(PullToRefreshBase.Mode.BOTH);
		storeListView.setShowIndicator(false);
		storeListView.getLoadingLayoutProxy().setLastUpdatedLabel(
				StringUtils.getString(context, R.string.last_refresh_time) + TimeUtil.getCurrentTime());
		storeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// 下拉刷新时现将currentPage设为1，然后重新获取数据
				currentPage = 1;
				// Cleared before the request because the response appends to the adapter list, so
				// page 1 would otherwise be added below old rows.
				storeListAdapter.getDataList().clear();
				getStoreList();
				// 设置刷新时间标签
				storeListView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新：" + TimeUtil.getCurrentTime());
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// 上拉加载时将currentPage设置为当前页+1，然后继续获取数据
				currentPage++;
				// For example, with sumPageCount 3, a pull-up on page 3 makes currentPage 4, which
				// fails this test and shows the last-page prompt.
				if (currentPage <= sumPageCount) {
					getStoreList();
					storeListView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新：" + TimeUtil.getCurrentTime());
				} else {
					// Completion is posted one second later instead of being called inside this
					// callback.
					refreshView.postDelayed(new Runnable() {

						@Override
						public void run() {
							storeListView.onRefreshComplete();
							prompt("最后一页了");
						}
					}, 1000);
				}

			}

		});
		storeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row comes from the adapter view that was clicked and is cast to Store for
				// its id.
				Store store = (Store) parent.getItemAtPosition(position);
				Intent intent = new Intent(context, StoreDetailActivity.class);
				intent.putExtra("storeId", store.getStoreId());
				context.startActivity(intent);
			}

		});
	}

	@Override
	public void initData() {
		if (MyApplication.locData != null) {
			longitude = String.valueOf(MyApplication.locData.getLongitude());
			latitude = String.valueOf(MyApplication.locData.getLatitude());
		}
		parentTradeId = getIntent().getStringExtra("tradeParentId");
		// Both requests go on the same queue, and their responses may arrive in either order.
		selectChildTradeList();
		getStoreList();
	}

	private void getStoreList() {
		Log.i("AllStore", "allstore");
		// Shown on every call; both the success and error listeners dismiss it.
		pDialog.show();
		StringRequest getStoreListReq = new StringRequest(Request.Method.POST, API.server + API.GET_STORE_LIST,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("StoreLog", "response=" + response);
						BaseParser<Store> baseParser = new StoreListParser("all");
						Bean<Store> bean = baseParser.doParser(response);
						// Rows are appended only when level is "A"; otherwise a session timeout of
						// "Y" opens the login screen and nothing is appended.
						if ("A".equals(bean.getLevel())) {
							List<Store> storeList = bean.getList();
							// Warning visibility follows the size of this page alone, not the
							// total rows in the adapter.
							if (storeList.size() > 0) {
								warn.setVisibility(View.GONE);
							} else {
								warn.setVisibility(View.VISIBLE);
							}
							storeListAdapter.getDataList().addAll(storeList);
							storeListAdapter.notifyDataSetChanged();
							// Scrolls to the first row of the page just loaded: page 3 gives (3 -
							// 1) * 10 + 1 = 21.
							mListView.setSelection((currentPage - 1) * PAGE_SIZE + 1);
						} else if ("Y".equals(bean.getSessionTimeout())) {
							prompt("会话已过期，请重新登录!");
							Intent intent = new Intent();
							intent.setClass(context, LoginActivity.class);
							startActivity(intent);
						}
						// Dismissal and refresh completion run for every parsed response, whatever
						// its level.
						pDialog.dismiss();
						storeListView.onRefreshComplete();

						// sumPageCount keeps its previous value when a response has no page bean.
						PageBean pageBean = bean.getPageBean();
						if (pageBean != null) {
							sumPageCount = pageBean.getSumPageCount();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pDialog.dismiss();
						storeListView.onRefreshComplete();
						// On a network error the warning becomes a retry control that resends the
						// same currentPage.
						warn.setText("点击屏幕刷新");
						warn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								getStoreList();
							}
						});
						warn.setVisibility(View.VISIBLE);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("authId", preferences().getString("authId", ""));
				params.put("currentPage", currentPage + "");
				// Taken from PAGE_SIZE, which the selection after loading relies on to land on the
				// right row.
				params.put("pageSize", String.valueOf(PAGE_SIZE));
				params.put("near", "Y");
				params.put("x", StoreActivity.this.longitude);
				params.put("y", StoreActivity.this.latitude);
				params.put("city", preferences().getString("city", ""));
				// Both ids are always sent, so the server gets the parent trade together with the
				// chosen child, or an empty child.
				params.put("tradeParentId", StoreActivity.this.parentTradeId);
				params.put("tradeId", StoreActivity.this.tradeChildId);
				return params;
			}

		};
		queue.add(getStoreListReq);
	}

	private void selectChildTradeList() {
		StringRequest request = new StringRequest(Request.Method.POST, childTradeUrlString, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("StoreLog", "arg0 = " + response);
				TradeChildParser childParser = new TradeChildParser();
				Bean<Trade> bean = childParser.doParser(response);
				String level = bean.getLevel();
				if ("A".equals(level)) {
					tradeChildList = bean.getList();
					// first entry stands for the whole parent trade
					Trade trade = new Trade();
					// The "all" entry uses a single-space id, which becomes tradeChildId when it
					// is chosen.
					trade.setId(" ");
					trade.setTradeName("全部" + tradeNameString);
					// Inserted at index 0 so popup positions match tradeChildList indices, which
					// the item click uses.
					tradeChildList.add(0, trade);
					childListAdapter.getDataList().clear();
					childListAdapter.getDataList().addAll(tradeChildList);
					childListAdapter.notifyDataSetChanged();
				} else if ("Y".equals(bean.getSessionTimeout())) {
					prompt("会话已过期，请重新登录!");
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					startActivity(intent);
					// Unlike the store request, a timeout here also broadcasts FINISH_HOME_TAB
					// after opening login.
					context.sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failure is only logged, so the popup keeps whatever entries it already had.
				Log.i("StoreLog", error.toString());
			}
		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("authId", preferences().getString("authId", ""));
				map.put("tradeParentId", StoreActivity.this.parentTradeId);
				return map;
			}

		};

		queue.add(request);

	}

	private void showPopupWindow(int width, int height) {
		// Half the width and a third of the height of allStore: 720 by 300 gives 360 by 100. The
		// true flag makes it focusable.
		mPopWin = new PopupWindow(layout, width / 2, height / 3, true);
		mPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				tradeImg.setImageResource(R.drawable.down_button);
			}
		});
		// The arrow turns up while the popup is open, and the dismiss listener turns it back down.
		tradeImg.setImageResource(R.drawable.up_button);
		// A non-null background is what lets touches outside dismiss the popup on older Android
		// versions.
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		mPopWin.showAsDropDown(tradeName, -15, 1);
		mPopWin.update();
		// Set again on each show; it reads the tradeChildList filled by selectChildTradeList.
		childList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPopWin.dismiss();
				// Marks the chosen row and invalidates the adapter so the highlight moves.
				childListAdapter.setSelectItem(position);
				childListAdapter.notifyDataSetInvalidated();
				// Resets to page 1 and clears the list so the filtered results start fresh under
				// the new tradeId.
				currentPage = 1;
				tradeChildId = tradeChildList.get(position).getId();
				tradeName.setText(tradeChildList.get(position).getTradeName());
				storeListAdapter.getDataList().clear();
				getStoreList();

			}
		});

	}

}
