/*
 * Shows a paged list of on-sale goods near the user's location, filtered through a two-level trade
 * popup with a parent list and a child list. When the stored city changes, onResume fills the
 * parent list from SharedConfig and calls selectChildTradeList. The first successful child
 * response calls loadGoodsList, which posts the filter and page number and appends the results to
 * goodsAdapter. The filter lives in parentIndex and childIndex, and paging in currentPage and
 * sumPageCount. Pull gestures, popup clicks and retries update these fields before reloading, and
 * both lists get an "all" entry with id " " at index 0.
 */
package com.velneria.box.ui.onSale;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velneria.box.API;
import com.velneria.box.MyApplication;
import com.velneria.box.R;
import com.velneria.box.adapter.GoodsAdapter;
import com.velneria.box.adapter.TradeChildListAdapter;
import com.velneria.box.adapter.TradeParentListAdapter;
import com.velneria.box.base.BaseFragment;
import com.velneria.box.base.BaseTabFramework;
import com.velneria.box.model.Bean;
import com.velneria.box.model.Goods;
import com.velneria.box.model.PageBean;
import com.velneria.box.model.Trade;
import com.velneria.box.model.TradeObj;
import com.velneria.box.parser.BaseParser;
import com.velneria.box.parser.OnSaleParser;
import com.velneria.box.parser.TradeChildParser;
import com.velneria.box.ui.LoginActivity;
import com.velneria.box.util.SharedConfig;
import com.velneria.box.view.ProcessDialog;
import com.telratix.android.common.util.StringUtils;
import com.telratix.android.common.util.TimeUtil;
import com.telratix.android.common.view.NavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener only for the saleType button, which opens the trade popup.
 */
public class OnSaleFragment extends BaseFragment implements OnClickListener {

	/**
	 * One Volley queue, created in initView and shared by the goods and child-trade requests.
	 */
	private RequestQueue queue;
	private LinearLayout typeLayout;
	private RelativeLayout relLayout;
	private LinearLayout layout;
	/**
	 * Built anew on every showPopupWindow call, so the dismiss calls in the item listeners act on
	 * the window currently shown.
	 */
	private PopupWindow mPopWin;
	private TradeParentListAdapter tradeParentAdapter;
	private TradeChildListAdapter childListAdapter;
	private ListView rootList;
	private ListView childList;
	/**
	 * Parent trades read from SharedConfig with "全部分类" put at index 0; stays null until onResume
	 * finds a stored list.
	 */
	private List<Trade> tradeParentList;
	/**
	 * Children of the parent whose request last succeeded, with "全部" at index 0; while null,
	 * loadGoodsList returns without a request.
	 */
	private List<Trade> tradeChildList;
	private List<Goods> currentList;
	private GoodsAdapter goodsAdapter;
	private Button saleType;
	private ProcessDialog dialog;
	private TextView warn;
	/**
	 * Set by loadGoodsList; read later by getParams and by the search button.
	 */
	private Trade trade;
	private Trade parentTrade;
	// first child trade load also triggers the first goods load
	private boolean loadGoodsOnChildTrades = true;
	private Drawable arrowDown;
	private Drawable arrowUp;
	private NavigationView navigationView;
	private String childTradeUrlString = API.server+API.FINDTRADEPRENTDETAIL;
	private PullToRefreshListView refreshListView;
	private ListView goodsListView;
	private String url = API.server+API.FINDHTMLHOTYESGOODSLIST;
	private FrameLayout flChild;
	/**
	 * Stays 0 until a response carries a PageBean, and with 0 every pull-up shows the last-page
	 * prompt.
	 */
	private int sumPageCount;
	private int currentPage = 1;
	/**
	 * Left empty when no location was known at view creation; sent as x and y.
	 */
	private String longitude = "";
	private String latitude = "";
	/**
	 * City of the last full reload; onResume restarts everything only when the stored city differs
	 * from it.
	 */
	private String city="";
	private static final int PAGE_SIZE = 10;
	/**
	 * Position in tradeChildList of the chosen child; its meaning depends on which parent's list
	 * is loaded.
	 */
	private int childIndex = 0;
	private int parentIndex = 0;
	/**
	 * Parent position whose child list holds the highlighted child; -1 until a child is picked.
	 */
	private int chosenChildParentIndex = -1;
	@Override
	public int getContentView() {
		return R.layout.onsale;
	}

	@Override
	public void initView(View v) {
		// Location is read once here, so later location updates do not reach the goods requests.
		queue =  Volley.newRequestQueue(context);
		if(MyApplication.locData!=null){
			longitude = String.valueOf(MyApplication.locData.getLongitude());
			latitude = String.valueOf(MyApplication.locData.getLatitude());
		}
		navigationView = (NavigationView) v.findViewById(R.id.navigationView);
		navigationView.setNavigateItemText(1002,
				"特卖");
		navigationView.setNavigateItemBackground(1004,
				R.drawable.search_white);
		// The search button passes on the child trade of the current goods list.
		navigationView.setNavigateItemOnClickListener(1004, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, OnSaleSearchActivity.class);
				// before the first goods load the search runs over all trades (the " " of "全部")
				intent.putExtra("tradeId", trade == null ? " " : trade.getId());
				startActivity(intent);
			}
		});
		refreshListView = (PullToRefreshListView) v.findViewById(R.id.onsaleListView);
		goodsListView = refreshListView.getRefreshableView();
		dialog = new ProcessDialog(context);
		saleType = (Button) v.findViewById(R.id.saleType);
		layout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.popup_category, null);
		rootList = (ListView) layout.findViewById(R.id.rootcategory);
		tradeParentAdapter = new TradeParentListAdapter(context,R.layout.category_item);
		rootList.setAdapter(tradeParentAdapter);
		flChild = (FrameLayout)layout.findViewById(R.id.child_lay);
		childList = (ListView) layout.findViewById(R.id.childcategory);
		childListAdapter = new TradeChildListAdapter(context,
				R.layout.category_item);
		childList.setAdapter(childListAdapter);
		goodsAdapter = new GoodsAdapter(context,
				R.layout.onsale_item);
		// Rows come from goodsAdapter, so each item is a Goods and its id goes to the detail
		// screen.
		goodsListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				Goods goods = (Goods) parent.getItemAtPosition(pos);
				Intent intent = new Intent();
				intent.putExtra("goodsId", goods.getGoodsId());
				intent.setClass(context, OnSaleDetailActivity.class);
				startActivity(intent);
			}
		});
		warn = (TextView) v.findViewById(R.id.warn);
		// setCompoundDrawables draws with the drawable's bounds, so both arrows get bounds from
		// their minimum size first.
		arrowDown = getResources().getDrawable(R.drawable.down_button);
		arrowDown.setBounds(0, 0, arrowDown.getMinimumWidth(),
				arrowDown.getMinimumHeight());
		arrowUp = getResources().getDrawable(R.drawable.up_button);
		arrowUp.setBounds(0, 0, arrowUp.getMinimumWidth(),
				arrowUp.getMinimumHeight());
		saleType.setCompoundDrawables(null, null, arrowDown, null);
		saleType.setOnClickListener(this);
		relLayout = (RelativeLayout) v.findViewById(R.id.onsale);
		typeLayout = (LinearLayout) v.findViewById(R.id.typeLayout);

		// BOTH enables pull-down to reload page 1 and pull-up to fetch the next page.
		refreshListView.setMode(Mode.BOTH);
		refreshListView.setShowIndicator(false);
		refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
				StringUtils.getString(context, R.string.last_refresh_time)
				+ TimeUtil.getCurrentTime());
		refreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The list is cleared before the reload because the response appends to
						// goodsAdapter instead of replacing it.
						currentPage = 1;
						goodsAdapter.getDataList().clear();
						loadGoodsList(parentIndex,childIndex);

						refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
								"上次刷新："+TimeUtil.getCurrentTime());
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Example: with sumPageCount 3 and currentPage 3, the page becomes 4, and
						// after 1000 ms the refresh ends with "最后一页了".
						currentPage++;
						if (currentPage <= sumPageCount) {
							loadGoodsList(parentIndex,childIndex);
							refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
									"上次刷新："+TimeUtil.getCurrentTime());
						} else {
							// Delayed so the pull indicator is shown before completion;
							// currentPage keeps the incremented value.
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
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.saleType:
			// The popup gets the full width and half the height of the onsale layout.
			showPopupWindow(relLayout.getWidth(),relLayout.getHeight());
			break;

		default:
			break;
		}
	}

	/**
	 * Posts one page request for the given parent and child positions and appends the page on
	 * success. The return value is whatever the last completed response stored, since the request
	 * finishes asynchronously.
	 */
	private List<Goods> loadGoodsList(final int typeParentPos,final int typePos) {
		// No goods load before the child trades came; their response (or the warning's retry of
		// them) starts it.
		if (tradeChildList == null) {
			refreshListView.onRefreshComplete();
			return currentList;
		}
		// Each outcome of the request dismisses this dialog: a success, a page with no goods, a
		// session timeout, or a network error.
		dialog.show();
		// Index 0 of the child list is always the prepended "all" entry.
		trade = tradeChildList.get(typePos); 
		Log.i("OnSaleFragment", "name = "+trade.getTradeName());
		// The button shows the parent name, so choosing a child leaves the parent's label.
		parentTrade = tradeParentList.get(typeParentPos);
		saleType.setText(parentTrade.getTradeName());
		StringRequest request = new StringRequest(Request.Method.POST , url,
				new Listener<String>() {
			@Override
			public void onResponse(
					String response) {
				Log.i("OnSaleFragment", "arg0 = " +response);
				BaseParser<Goods> goodsParser = new OnSaleParser();
				Bean<Goods> bean = goodsParser.doParser(response);
				// Level "A" means the page was read; any other level is checked only for an
				// expired session.
				String level = bean.getLevel();        
				if ("A".equals(level)) { 
					// a page the parser could not read holds no goods
					if (bean.getList() == null) {
						bean.setList(new ArrayList<Goods>());
					}
					// An empty page still reaches the adapter and the page count; only the warning
					// view is shown.
					currentList = bean.getList();
					if (currentList != null && currentList.size() > 0) {
						Log.i("OnSaleFragment", "currentList1 = "+currentList.size());
						warn.setVisibility(View.GONE);
					} else {
						Log.i("OnSaleFragment", "currentList2 = "+currentList.size());
						warn.setVisibility(View.VISIBLE);
						dialog.dismiss();
					}
					goodsAdapter.getDataList().addAll(currentList);
					goodsAdapter.notifyDataSetChanged();
					goodsListView.setAdapter(goodsAdapter);
					// Scrolls to the start of the new page: for page 3 the position is (3 - 1) *
					// 10 + 1 = 21.
					goodsListView.setSelection((currentPage - 1)
							* PAGE_SIZE + 1);
					// Without a PageBean the previous count is kept.
					PageBean pageBean = bean.getPageBean();
					if (pageBean != null) {
						sumPageCount = pageBean.getSumPageCount();
					}
				} else {
					// An expired session opens LoginActivity and broadcasts FINISH_HOME_TAB; other
					// failed levels only end the refresh.
					if ("Y".equals(bean.getSessionTimeout())) {
						prompt("会话已过期，请重新登录!");
						Intent intent = new Intent();
						intent.setClass(context, LoginActivity.class);
						startActivity(intent);
						context.sendBroadcast(new Intent(
								BaseTabFramework.FINISH_HOME_TAB));
					}
				}
				// Runs for every non-error response, so the pull indicator never stays spinning
				// after a reply.
				refreshListView.onRefreshComplete();
				dialog.dismiss();
			}
		},new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i("OnSaleFragment",error.toString());
				// The warning becomes a retry button that repeats the same positions with the
				// current page.
				warn.setText("点击屏幕刷新");
				warn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						loadGoodsList(typeParentPos, typePos);
					}
				});
				warn.setVisibility(View.VISIBLE);
				refreshListView.onRefreshComplete();
				dialog.dismiss();
			}
		}){
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// Volley calls this when it builds the body, so the values come from the fields at
				// that time, set by the latest loadGoodsList call.
				Map<String, String> map = new HashMap<String, String>();
				map.put("authId", preferences().getString("authId", ""));
				map.put("memberId", preferences().getString("memberId",""));
				// The "all" entries send " " here and in tradeParentId.
				map.put("tradeId",trade.getId());
				map.put("tradeParentId",parentTrade.getId());
				map.put("city", city);
				map.put("near", "Y");
				map.put("x", longitude);
				map.put("y", latitude);
				map.put("currentPage", currentPage+"");
				map.put("pageSize", PAGE_SIZE+"");
				return map;
			}
		};
		// Requests carry no tag.
		queue.add(request);
		return currentList;
	}

	/**
	 * Fetches the child trades of one parent into tradeChildList and the child adapter. When
	 * loadGoodsOnChildTrades is set, it also starts the goods load for the current positions.
	 */
	private void selectChildTradeList(final String tradeParentId) {
		StringRequest request = new StringRequest(Request.Method.POST , childTradeUrlString,
				new Listener<String>() {
			@Override
			public void onResponse(
					String response) {
				Log.i("OnSaleFragment", "arg0 = " +response);
				TradeChildParser childParser = new TradeChildParser();
				Bean<Trade> bean = childParser.doParser(response);
				String level = bean.getLevel();
				// Puts "全部" at index 0 so that child position 0, used after every parent change,
				// always exists.
				if ("A".equals(level)) {
					tradeChildList = bean.getList();
					Trade allEntry = new Trade();
					allEntry.setId(" ");
					allEntry.setTradeName("全部");
					tradeChildList.add(0, allEntry);
					// Only the first success after a reset loads goods and hides the child list;
					// later responses just refill it.
					if (loadGoodsOnChildTrades) {
						loadGoodsList(parentIndex,childIndex);
						childList.setVisibility(View.GONE);
						loadGoodsOnChildTrades = false;
					}
					// The adapter gets its own copy of the entries, so clearing it leaves
					// tradeChildList intact.
					childListAdapter.getDataList().clear();
					childListAdapter.getDataList().addAll(tradeChildList);
					childListAdapter.notifyDataSetChanged();
				} else {
					if ("Y".equals(bean.getSessionTimeout())) {
						prompt("会话已过期，请重新登录!");
						Intent intent = new Intent();
						intent.setClass(context, LoginActivity.class);
						startActivity(intent);
						context.sendBroadcast(new Intent(
								BaseTabFramework.FINISH_HOME_TAB));
					}
				}
			}
		},new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i("OnSaleFragment",error.toString());
				// On failure the warning retries the same parent, but the dialog and pull
				// indicator are left as they are.
				warn.setText("点击屏幕刷新");
				warn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						selectChildTradeList(tradeParentId);
					}
				});
				warn.setVisibility(View.VISIBLE);
			}
		}){
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("authId", preferences().getString("authId", ""));
				map.put("tradeParentId",tradeParentId);
				return map;
			}
		};
		queue.add(request);
	}

	/**
	 * Opens the trade popup under typeLayout and wires both lists. The listeners are set again on
	 * every call, so they always use the new window.
	 */
	private void showPopupWindow(int width,int height) {

		// 设置View大小。第二个和第三个参数是弹窗的大小。根据层次配置自己想要的大小
		mPopWin = new PopupWindow(layout, width, height/2, true);

		// dismiss窗口时，改变底部按钮的图片，在setOnDismiss里
		mPopWin.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				saleType.setCompoundDrawables(null, null,
						arrowDown, null);
			}
		});

		// 设置背景
		mPopWin.setBackgroundDrawable(new BitmapDrawable());

		// 设置位置。菜单的显示位置会按我们给的View来调整。
		mPopWin.showAsDropDown(typeLayout, -15, 1);
		// 改变底部按钮的图片
		saleType.setCompoundDrawables(null, null, arrowUp,
				null);
		mPopWin.update();
		// 按钮关联的监听事件
		rootList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, final int position, long id) {
				// The child highlight comes back only when the popup returns to the parent that
				// owns the picked child.
				if (chosenChildParentIndex != position) {
					childListAdapter.setSelectItem(-1);
				} else {
					childListAdapter.setSelectItem(childIndex);
				}
				// The "全部分类" entry has no sub-list to show.
				if (position == 0) {
					childList.setVisibility(View.GONE);
				} else {
					childList.setVisibility(View.VISIBLE);
				}
				// Runs even for position 0, whose " " id is sent as tradeParentId.
				selectChildTradeList(tradeParentList.get(position).getId());
				// a child position belongs to its parent's list: another parent starts at its "all"
				if (position != parentIndex) {
					childIndex = 0;
				}
				parentIndex = position;
				tradeParentAdapter.setSelectItem(position);
				tradeParentAdapter.notifyDataSetInvalidated();
				// For other parents the goods are reloaded only after a child is picked.
				if (parentIndex == 0) {
					childIndex = 0;
					mPopWin.dismiss();
					currentPage = 1;
					goodsAdapter.getDataList().clear();
					loadGoodsList(parentIndex,childIndex);
				}
			}
		});
		// Picking a child closes the popup and reloads page 1 for that parent and child.
		childList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				mPopWin.dismiss();
				// Records which parent's list the highlighted childIndex refers to.
				chosenChildParentIndex = parentIndex;
				childIndex = position;
				childListAdapter.setSelectItem(childIndex);
				childListAdapter.notifyDataSetInvalidated();
				currentPage = 1;
				goodsAdapter.getDataList().clear();
				loadGoodsList(parentIndex,childIndex);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, but resets state and reloads only when the stored city changed.
		if(!city.equals(preferences().getString("city", ""))){ 
			city = preferences().getString("city", "");
			// a new city starts over like the first load: all goods once the child trades came
			loadGoodsOnChildTrades = true;
			parentIndex = childIndex = 0;
			currentPage = 1;
			if(goodsAdapter.getDataList()!=null){
				goodsAdapter.getDataList().clear();
			}
			// The stored trade list is read each time the city changes, and the "全部分类" entry goes
			// at index 0 of that list.
			SharedConfig config = new SharedConfig(context);
			TradeObj tradeObj = config.readTradeList();
			if(tradeObj!=null){
				List<Trade> trades = tradeObj.getTrades();
				if(trades!=null){
					tradeParentList = trades;
					Trade allEntry = new Trade();
					allEntry.setId(" ");
					allEntry.setTradeName("全部分类");
					tradeParentList.add(0, allEntry);
				}
			}
			// With no stored trades nothing is requested; only the warning is shown.
			if(tradeParentList==null){
				dialog.dismiss();
				warn.setVisibility(View.VISIBLE);
			}else{
				tradeParentAdapter.getDataList().clear();
				tradeParentAdapter.getDataList().addAll(tradeParentList);
				tradeParentAdapter.notifyDataSetChanged();
				// Index 1 is the first real parent; with parentIndex and childIndex at 0, the
				// goods load that follows uses both "all" entries.
				selectChildTradeList(tradeParentList.get(1).getId());
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		queue.cancelAll(this); 
	}
}
