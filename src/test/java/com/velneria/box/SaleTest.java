/*
 * Robolectric tests for the sale tab, goods search, goods detail, buying, the order tabs and
 * refunds, all run against the test server, whose db, down and changes members let a test seed
 * rows, fail an endpoint or rewrite a reply. The private helpers chain the screens: saleTab logs
 * in and waits for the first goods page, openRow and buy walk from a list row to the detail and
 * the purchase form, and orders and openOrder reach the order tabs from the Mine tab. Lists are
 * read through their adapters, and every asynchronous load is awaited with waitFor before
 * asserting.
 */
package com.velneria.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velneria.box.model.Goods;
import com.velneria.box.model.Order;
import com.velneria.box.model.Trade;
import com.velneria.box.ui.MainActivity;
import com.velneria.box.ui.onSale.OnSaleDetailActivity;
import com.velneria.box.ui.onSale.PurchaseSuccessfullActivity;
import com.velneria.box.ui.order.OrderDetailActivity;
import com.velneria.box.ui.order.OrderListTabActivity;
import com.velneria.box.ui.order.PayBackOrderFragment;
import com.velneria.box.ui.order.PayedOrderFragment;
import com.velneria.box.ui.order.UnPayOrderFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** O1-O6: the sale tab, goods search and detail, ordering, my orders, order detail, refund. */
public class SaleTest extends AppTest {

	@Test
	public void saleTabFiltersByTradeAndCityPagesBothWaysAndOpensTheDetail() throws Exception {
		// The 12 added Beijing goods and the server's own hot goods give 15 rows: a page of 10, a
		// pull-up brings the other 5, and a further pull-up finds nothing more.
		for (int i = 0; i < 12; i++) {
			addGoods("特价套餐" + i, "北京");
		}
		// This single Guangzhou goods stays out of the Beijing list and is the only row after the
		// city changes.
		addGoods("广州早茶", "广州");
		Fragment sale = saleTab();
		PullToRefreshListView refresh = (PullToRefreshListView) sale.getView().findViewById(R.id.onsaleListView);
		ListView list = refresh.getRefreshableView();
		assertEquals(10, count(list));
		pull(refresh, false);
		waitFor(() -> count(list) == 15);
		pull(refresh, false);
		// The last-page toast comes with no change to the list, so the looper is run for a second
		// instead of waiting on a count.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("最后一页了", ShadowToast.getTextOfLatestToast());
		// A pull-down starts over at the first page, so the 15 rows fall back to 10.
		pull(refresh, true);
		waitFor(() -> count(list) == 10);

		click(sale.getActivity(), R.id.saleType);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView parents = (ListView) popup.findViewById(R.id.rootcategory);
		ListView children = (ListView) popup.findViewById(R.id.childcategory);
		// The trade popup has 4 parent rows; clicking row 2 loads its children asynchronously,
		// hence the wait for the KTV row.
		assertEquals(4, count(parents));
		clickRow(parents, 2);
		waitFor(() -> "KTV".equals(((Trade) item(children, 1)).getTradeName()));
		assertEquals(3, count(children));
		// Picking child row 1 filters the goods list to the one goods of that trade.
		clickRow(children, 1);
		waitFor(() -> count(list) == 1);
		assertEquals("KTV欢唱三小时", ((Goods) item(list, 0)).getGoodsName());
		// 电影 (third row), then 丽人 (two rows) only looked at: a pull loads all of 丽人
		click(sale.getActivity(), R.id.saleType);
		clickRow(children, 2);
		click(sale.getActivity(), R.id.saleType);
		clickRow(parents, 3);
		waitFor(() -> count(children) == 2);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		pull(refresh, true);
		// Waiting for the refresh to end as well as for the count keeps an old count from being
		// read before the pull's reply arrives.
		waitFor(() -> !refreshing(refresh) && count(list) == 0);

		// another city chosen on the home tab
		MainActivity main = (MainActivity) sale.getActivity();
		// Leaving the sale tab and coming back makes it load again for the new city; its view may
		// be rebuilt, so the wait also checks getView.
		tab(main, 0);
		prefs().edit().putString("city", "广州").commit();
		tab(main, 2);
		waitFor(() -> sale.getView() != null && count(goods(sale)) == 1 && "广州早茶".equals(((Goods) item(goods(sale), 0)).getGoodsName()));
		// The row click starts the detail with that row's goods id as the goodsId extra.
		Intent detail = openRow(sale.getActivity(), goods(sale), 0).getIntent();
		assertEquals(OnSaleDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(((Goods) item(goods(sale), 0)).getGoodsId(), detail.getStringExtra("goodsId"));
	}

	@Test
	public void saleTabRetriesItsTradesAndGoodsAfterANetworkErrorAndSkipsAnUnreadablePage() throws Exception {
		// With the trade endpoint down the tab shows its tap-to-refresh warning, and a pull-down
		// must not stay stuck refreshing.
		server.down.add(API.FINDTRADEPRENTDETAIL);
		Fragment sale = tab(login("13800000001", "abc123"), 2);
		TextView warn = (TextView) sale.getView().findViewById(R.id.warn);
		PullToRefreshListView refresh = (PullToRefreshListView) sale.getView().findViewById(R.id.onsaleListView);
		waitFor(() -> warn.getVisibility() == View.VISIBLE && "点击屏幕刷新".equals(warn.getText().toString()));
		pull(refresh, true);
		assertFalse(refreshing(refresh));
		Activity search = search(sale);
		// With no trade loaded, the search screen receives a single space as its tradeId.
		assertEquals(" ", search.getIntent().getStringExtra("tradeId"));
		server.down.clear();
		// Once the endpoint is back, tapping the warning loads the trades and goods again.
		warn.performClick();
		waitFor(() -> count(goods(sale)) > 0);

		// The goods endpoint fails during this pull, and the warning offers the same retry.
		pullFails(refresh, true, API.FINDHTMLHOTYESGOODSLIST);
		warn.performClick();
		waitFor(() -> count(goods(sale)) > 0);

		// a reply without its goods list
		server.changes.put(API.FINDHTMLHOTYESGOODSLIST, answer -> answer.remove("dataList"));
		pull(refresh, true);
		waitFor(() -> !refreshing(refresh));
		// A reply without dataList leaves the list empty and the warning shown, without a crash.
		assertEquals(0, count(goods(sale)));
		assertEquals(View.VISIBLE, warn.getVisibility());
	}

	@Test
	public void searchFindsGoodsByNameAndPullUpAppendsTheNextPage() throws Exception {
		// These 12 and the 2 seeded goods match the query, so the first page holds 10 and a
		// pull-up appends 4.
		for (int i = 0; i < 12; i++) {
			addGoods("特价套餐" + i, "北京");
		}
		Activity search = search(saleTab());
		PullToRefreshListView refresh = (PullToRefreshListView) search.findViewById(R.id.searchList);
		ListView list = refresh.getRefreshableView();
		type(search, R.id.search_edit, "套餐");
		click(search, R.id.search);
		waitFor(() -> count(list) == 10);
		pull(refresh, false);
		waitFor(() -> count(list) == 14);
		// A new search replaces the rows instead of appending to them: only the seeded hot-pot
		// goods matches.
		type(search, R.id.search_edit, "火锅");
		click(search, R.id.search);
		waitFor(() -> count(list) == 1);
		assertEquals("双人火锅套餐", ((Goods) item(list, 0)).getGoodsName());
		assertEquals("g1", openRow(search, list, 0).getIntent().getStringExtra("goodsId"));
	}

	@Test
	public void searchStopsRefreshingAfterANetworkErrorAndSkipsAnUnreadablePage() throws Exception {
		Activity search = search(saleTab());
		PullToRefreshListView refresh = (PullToRefreshListView) search.findViewById(R.id.searchList);
		type(search, R.id.search_edit, "套餐");
		click(search, R.id.search);
		waitFor(() -> count(refresh.getRefreshableView()) > 0);
		// After a failed pull the search list must leave its refreshing state.
		pullFails(refresh, true, API.FINDHTMLHOTYESGOODSLIST);

		// With dataList stripped, the next search shows its warning and no rows.
		server.changes.put(API.FINDHTMLHOTYESGOODSLIST, answer -> answer.remove("dataList"));
		click(search, R.id.search);
		waitFor(() -> search.findViewById(R.id.searchWarn).getVisibility() == View.VISIBLE);
		assertEquals(0, count(refresh.getRefreshableView()));
	}

	@Test
	public void goodsDetailShowsPhotosCollectsAndComments() throws Exception {
		// An empty collects table makes the detail start as not collected.
		server.db.put("collects", new JSONArray());
		Fragment sale = saleTab();
		Activity detail = openRow(sale.getActivity(), goods(sale), 0);
		waitFor(() -> text(detail, R.id.productLable).length() > 0);
		assertEquals("双人火锅套餐", text(detail, R.id.productLable));
		assertEquals("128", text(detail, R.id.productPrice));
		assertEquals("198元", text(detail, R.id.goodsPrice));
		assertEquals("共2幅图", text(detail, R.id.imgCount));
		// The comment count comes in its own reply and shows as a number in parentheses.
		waitFor(() -> text(detail, R.id.commentNum).matches("\\(\\d+\\)"));

		assertEquals("收藏", text(detail, R.id.productCollect));
		// Each tap on the collect row toggles member 1's entry in the server's collects and flips
		// the label.
		click(detail, R.id.collectLayout);
		waitFor(() -> "已收藏".equals(text(detail, R.id.productCollect)));
		assertTrue(collected("g1"));
		click(detail, R.id.collectLayout);
		waitFor(() -> "收藏".equals(text(detail, R.id.productCollect)));
		assertFalse(collected("g1"));

		// The product area opens a photo viewer paging over both images, and saving shows the
		// success toast.
		click(detail, R.id.productLayout);
		Dialog photos = ShadowDialog.getLatestDialog();
		assertTrue(photos.isShowing());
		assertEquals(2, ((ViewPager) photos.findViewById(R.id.dialog_view_pager)).getAdapter().getCount());
		photos.findViewById(R.id.saveImg).performClick();
		toast("图片已成功保存至手机！");
	}

	@Test
	public void goodsDetailSaysWhenItOrACollectFailsAndCollectsRightAfterwards() throws Exception {
		server.db.put("collects", new JSONArray());
		Fragment sale = saleTab();
		// With the detail endpoint down the failure toast shows and the progress dialog is closed.
		server.down.add(API.FINDGOODSDETAILFORPHONE);
		Activity failed = openRow(sale.getActivity(), goods(sale), 0);
		toast("请求服务器失败！");
		Dialog progress = ShadowDialog.getLatestDialog();
		assertFalse(progress.isShowing());
		// the photos are not known yet: no viewer opens
		click(failed, R.id.productLayout);
		// No photos are loaded, so the tap opens nothing and the latest dialog is still the
		// progress one.
		assertSame(progress, ShadowDialog.getLatestDialog());
		server.down.clear();

		Activity detail = openRow(sale.getActivity(), goods(sale), 0);
		waitFor(() -> text(detail, R.id.productLable).length() > 0);
		// the goods is gone when the collect arrives: refused
		server.find("goods", "id", "g1").put("id", "gone");
		click(detail, R.id.collectLayout);
		Dialog waiting = ShadowDialog.getLatestDialog();
		// The waiting dialog closes even though the collect is refused.
		waitFor(() -> !waiting.isShowing());
		// Restoring the id lets the next tap collect at once.
		server.find("goods", "id", "gone").put("id", "g1");
		click(detail, R.id.collectLayout);
		waitFor(() -> "已收藏".equals(text(detail, R.id.productCollect)));
		assertTrue(collected("g1"));

		// When the cancel call fails, both the label and the server's entry stay collected.
		server.down.add(API.CANCELGOODSMEMBERATTENTION);
		click(detail, R.id.collectLayout);
		waitFor(() -> !waiting.isShowing());
		assertEquals("已收藏", text(detail, R.id.productCollect));
		assertTrue(collected("g1"));
	}

	@Test
	public void buyingPlacesAnUnpaidOrderThatTheUnpaidTabShows() throws Exception {
		Fragment sale = saleTab();
		Activity buy = buy(sale);
		assertEquals("13800000001", text(buy, R.id.userMobile));
		// One tap on plus at the unit price of 128 gives a count of 2 and a total of 256.00.
		click(buy, R.id.buyAdd);
		assertEquals("2", text(buy, R.id.buyCount));
		assertEquals("256.00元", text(buy, R.id.buyCountPrice));
		click(buy, R.id.buySubmit);
		waitFor(() -> buy.isFinishing());
		JSONObject order = last(server.db.getJSONArray("orders"));
		// One string compare checks member, goods, count and the unpaid state NM together.
		assertEquals("1 g1 2 NM", order.get("memberId") + " " + order.get("goodsId") + " " + order.get("buyNum") + " " + order.get("indentState"));
		Activity placed = next(buy);
		assertTrue(placed instanceof PurchaseSuccessfullActivity);
		// The success screen shows the total and the order number the server gave.
		assertTrue(text(placed, R.id.orderInfo).contains("256.00元\n订单号：" + order.getString("indentNum")));

		FragmentActivity tabs = orders((MainActivity) sale.getActivity());
		((ViewPager) tabs.findViewById(R.id.view_pager)).setCurrentItem(1);
		ListView unpaid = orderList(tabs, UnPayOrderFragment.class);
		waitFor(() -> count(unpaid) == 1);
		assertEquals(order.getString("id"), ((Order) item(unpaid, 0)).getOrderId());
	}

	@Test
	public void aRefusedOrderIsShownAndTheOrderIsPlacedOnceForTheTypedReceiver() throws Exception {
		Activity buy = buy(saleTab());
		// Counting the orders first lets the end of the test prove that exactly one order was
		// added.
		int orders = server.db.getJSONArray("orders").length();
		// sold out meanwhile
		server.find("goods", "id", "g1").put("num", "0");
		click(buy, R.id.buySubmit);
		toast("库存不足");
		assertFalse(buy.isFinishing());
		assertNull(shadowOf(buy).getNextStartedActivity());

		server.find("goods", "id", "g1").put("num", "9");
		type(buy, R.id.userName, "张三");
		// The second finger tap lands while the first submit runs; only one order may reach the
		// server.
		tap(buy.findViewById(R.id.buySubmit));
		tap(buy.findViewById(R.id.buySubmit));
		waitFor(() -> buy.isFinishing());
		// Gives a second request time to arrive before the orders are counted.
		Thread.sleep(500);
		assertEquals(orders + 1, server.db.getJSONArray("orders").length());
		assertEquals("张三", last(server.db.getJSONArray("orders")).getString("receiver"));
	}

	@Test
	public void myOrdersListEachTabPagedAndARowOpensTheOrderDetail() throws Exception {
		// Ten paid orders plus the 2 seeded paid ones make 12: a page of 10, 2 more on pull-up,
		// with the seeded o1 last.
		for (int i = 0; i < 10; i++) {
			addOrder("S");
		}
		addOrder("ROVER");
		FragmentActivity tabs = orders(login("13800000001", "abc123"));
		PullToRefreshListView refresh = (PullToRefreshListView) fragment(tabs, PayedOrderFragment.class).getView().findViewById(R.id.listView);
		ListView paid = refresh.getRefreshableView();
		waitFor(() -> count(paid) == 10);
		pull(refresh, false);
		waitFor(() -> count(paid) == 12);
		assertEquals("o1", ((Order) item(paid, 11)).getOrderId());

		ViewPager pager = (ViewPager) tabs.findViewById(R.id.view_pager);
		pager.setCurrentItem(1);
		// The unpaid tab is empty here, which shows as its warning and no rows.
		waitFor(() -> fragment(tabs, UnPayOrderFragment.class).getView().findViewById(R.id.orderWarn).getVisibility() == View.VISIBLE);
		assertEquals(0, count(orderList(tabs, UnPayOrderFragment.class)));
		pager.setCurrentItem(2);
		ListView refunds = orderList(tabs, PayBackOrderFragment.class);
		waitFor(() -> count(refunds) == 1);
		assertEquals("ROVER", ((Order) item(refunds, 0)).getIndentState());

		// Row 11 is o1.
		ShadowActivity.IntentForResult opened = openOrder(tabs, paid, 11);
		// The support library packs the fragment's index into the upper 16 bits of the request
		// code, so only the low 16 bits are compared with the fragment's own code 2.
		assertEquals(2, opened.requestCode & 0xffff);
		// A paid order opens its detail with type NS.
		assertEquals("NS", opened.intent.getStringExtra("type"));
		Activity detail = start(OrderDetailActivity.class, opened.intent);
		waitFor(() -> text(detail, R.id.orderInfo).length() > 0);
		assertEquals("双人火锅套餐", text(detail, R.id.goodsName));
		// The total is the unit price times the quantity: 128 × 2 = 256.0.
		assertTrue(text(detail, R.id.orderInfo).startsWith("订单号：20261201001\n识别码：83920175\n单价：128元\n数量：2\n总价：256.0元"));
		// back from the detail the paid tab starts again at its first page
		shadowOf(tabs).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
		waitFor(() -> count(paid) == 10);
	}

	@Test
	public void orderTabsRecreatedOnTheSecondOrThirdTabLoadTheTabShownAndTheOthers() throws Exception {
		addOrder("NM");
		addOrder("ROVER");
		MainActivity main = login("13800000001", "abc123");
		// The lambda opens the order tabs from the Mine tab's order row and returns their intent;
		// the last argument maps pager page 1 to the unpaid list and any other page to the refund
		// list.
		recreatedOnALaterTab(() -> {
			tab(main, 4).getView().findViewById(R.id.rl_order).performClick();
			return shadowOf(main).getNextStartedActivity();
		}, OrderListTabActivity.class, R.id.view_pager,
				(tabs, tab) -> orderList(tabs, tab == 1 ? UnPayOrderFragment.class : PayBackOrderFragment.class));
	}

	@Test
	public void orderListsStopRefreshingAfterANetworkError() throws Exception {
		FragmentActivity tabs = orders(login("13800000001", "abc123"));
		PullToRefreshListView paid = (PullToRefreshListView) fragment(tabs, PayedOrderFragment.class).getView().findViewById(R.id.listView);
		// Only the 2 seeded paid orders exist in this test.
		waitFor(() -> count(paid.getRefreshableView()) == 2);
		((ViewPager) tabs.findViewById(R.id.view_pager)).setCurrentItem(1);
		PullToRefreshListView unpaid = (PullToRefreshListView) fragment(tabs, UnPayOrderFragment.class).getView().findViewById(R.id.listView);
		waitFor(() -> fragment(tabs, UnPayOrderFragment.class).getView().findViewById(R.id.orderWarn).getVisibility() == View.VISIBLE);
		// From here every order-list request fails, and each tab's pull must still end its
		// refreshing state.
		server.down.add(API.MY_ORDER_FOR_PHONE);
		pull(unpaid, true);
		waitFor(() -> !refreshing(unpaid));
		pull(paid, true);
		waitFor(() -> !refreshing(paid));
		((ViewPager) tabs.findViewById(R.id.view_pager)).setCurrentItem(2);
		PullToRefreshListView refunds = (PullToRefreshListView) fragment(tabs, PayBackOrderFragment.class).getView().findViewById(R.id.listView);
		pull(refunds, true);
		waitFor(() -> !refreshing(refunds));
	}

	@Test
	public void goodsWithoutPhotosStayInTheSaleTabMyCollectionAndMyOrders() throws Exception {
		// g3 becomes hot with an empty images array, which brings the sale tab to 4 rows.
		server.find("goods", "id", "g3").put("isHot", "Y").put("images", new JSONArray());
		addOrder("S");
		Fragment sale = saleTab();
		assertEquals(4, count(goods(sale)));
		Activity collect = open((MainActivity) sale.getActivity(), 4, R.id.rl_collect);
		waitFor(() -> rows(collect, R.id.myCollectList) == 2);
		FragmentActivity tabs = orders((MainActivity) sale.getActivity());
		ListView paid = orderList(tabs, PayedOrderFragment.class);
		// The added order joins the 2 seeded paid orders, and row 0's detail still shows its goods
		// name without photos.
		waitFor(() -> count(paid) == 3);
		Activity detail = start(OrderDetailActivity.class, openOrder(tabs, paid, 0).intent);
		waitFor(() -> text(detail, R.id.orderInfo).length() > 0);
		assertEquals("汉堡套餐", text(detail, R.id.goodsName));
	}

	@Test
	public void refundOfAPaidOrderMovesItToTheRefundTab() throws Exception {
		FragmentActivity tabs = orders(login("13800000001", "abc123"));
		ListView paid = orderList(tabs, PayedOrderFragment.class);
		waitFor(() -> count(paid) == 2);
		// Row 1 of the paid tab is o1, whose detail offers the refund button.
		ShadowActivity.IntentForResult opened = openOrder(tabs, paid, 1);
		Activity detail = start(OrderDetailActivity.class, opened.intent);
		waitFor(() -> detail.findViewById(R.id.payBack).getVisibility() == View.VISIBLE);
		click(detail, R.id.payBack);
		Activity payBack = next(detail);
		type(payBack, R.id.reason_name, "张三");
		type(payBack, R.id.reason_apily, "zhangsan@example.com");
		click(payBack, R.id.reason_btn);
		toast("您已成功申请退款,请耐心等待...");
		// The server marks o1 as RING and keeps the account typed into the form.
		assertEquals("RING", server.find("orders", "id", "o1").getString("indentState"));
		assertEquals("zhangsan@example.com", server.find("orders", "id", "o1").getString("alipayAccount"));

		// Coming back from the refund form makes the detail load again and hide its refund button.
		shadowOf(detail).receiveResult(payBack.getIntent(), Activity.RESULT_CANCELED, null);
		waitFor(() -> detail.findViewById(R.id.payBack).getVisibility() == View.GONE);
		// RESULT_OK from the detail reloads the paid tab: o1 leaves it, one row stays, and o1
		// shows in the refund tab.
		shadowOf(tabs).receiveResult(opened.intent, Activity.RESULT_OK, null);
		waitFor(() -> count(paid) == 1);
		((ViewPager) tabs.findViewById(R.id.view_pager)).setCurrentItem(2);
		ListView refunds = orderList(tabs, PayBackOrderFragment.class);
		waitFor(() -> count(refunds) == 1);
		assertEquals("o1", ((Order) item(refunds, 0)).getOrderId());
	}

	@Test
	public void aRefusedRefundIsShownAndARefundIsSentOnce() throws Exception {
		FragmentActivity tabs = orders(login("13800000001", "abc123"));
		ListView paid = orderList(tabs, PayedOrderFragment.class);
		waitFor(() -> count(paid) == 2);
		Activity detail = start(OrderDetailActivity.class, openOrder(tabs, paid, 1).intent);
		waitFor(() -> detail.findViewById(R.id.payBack).getVisibility() == View.VISIBLE);
		click(detail, R.id.payBack);
		Activity payBack = next(detail);
		type(payBack, R.id.reason_name, "张三");
		type(payBack, R.id.reason_apily, "zhangsan@example.com");
		// used meanwhile
		server.find("orders", "id", "o1").put("indentState", "S");
		click(payBack, R.id.reason_btn);
		// The server refuses the refund while the order is in state S.
		toast("该订单不能退款");

		// Back in state NS, the same form succeeds.
		server.find("orders", "id", "o1").put("indentState", "NS");
		click(payBack, R.id.reason_btn);
		toast("您已成功申请退款,请耐心等待...");
		// After the success the button takes no more taps, so the progress dialog stays closed.
		Dialog progress = ShadowDialog.getLatestDialog();
		tap(payBack.findViewById(R.id.reason_btn));
		assertFalse(progress.isShowing());
	}

	@Test
	public void emptySearchAndACountOverTheStockAreRefused() throws Exception {
		// With a stock of 1, the count cannot go above 1.
		server.find("goods", "id", "g1").put("num", "1");
		Fragment sale = saleTab();
		Activity search = search(sale);
		Dialog before = ShadowDialog.getLatestDialog();
		// An empty query sends nothing, so no new progress dialog appears.
		click(search, R.id.search);
		assertSame(before, ShadowDialog.getLatestDialog());

		Activity buy = buy(sale);
		// Plus is ignored at the stock limit, and the total keeps its first format, 128元.
		click(buy, R.id.buyAdd);
		assertEquals("1", text(buy, R.id.buyCount));
		assertEquals("128元", text(buy, R.id.buyCountPrice));
	}

	/** Logs in and opens the 特卖 tab once its first page came. */
	private static Fragment saleTab() throws Exception {
		// Index 2 of the main screen is the sale tab.
		Fragment sale = tab(login("13800000001", "abc123"), 2);
		waitFor(() -> count(goods(sale)) > 0);
		return sale;
	}

	private static ListView goods(Fragment sale) {
		return ((PullToRefreshListView) sale.getView().findViewById(R.id.onsaleListView)).getRefreshableView();
	}

	private static Activity search(Fragment sale) throws Exception {
		// The title bar's right-hand text opens the search screen, and next returns the activity
		// it started.
		sale.getView().findViewById(com.telratix.android.common.R.id.firstRightTextView).performClick();
		return next(sale.getActivity());
	}

	/** The first row's goods detail, then its buy button. */
	private static Activity buy(Fragment sale) throws Exception {
		// Waits until the goods name shows, so the buy tap acts on a loaded goods.
		Activity detail = openRow(sale.getActivity(), goods(sale), 0);
		waitFor(() -> text(detail, R.id.productLable).length() > 0);
		click(detail, R.id.buyLayout);
		return next(detail);
	}

	/** The order tabs from the Mine tab. */
	private static FragmentActivity orders(MainActivity main) throws Exception {
		// Index 4 is the Mine tab, and rl_order is its row for the order tabs.
		return (FragmentActivity) open(main, 4, R.id.rl_order);
	}

	private static Fragment fragment(FragmentActivity tabs, Class<?> type) {
		// Returns the first fragment of the given class that the manager holds, and fails the test
		// if there is none.
		for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f;
			}
		}
		throw new AssertionError("no " + type);
	}

	private static ListView orderList(FragmentActivity tabs, Class<?> type) {
		return ((PullToRefreshListView) fragment(tabs, type).getView().findViewById(R.id.listView)).getRefreshableView();
	}

	private static ShadowActivity.IntentForResult openOrder(FragmentActivity tabs, ListView list, int row) {
		// Order rows start their detail for a result, so the intent and request code come from
		// getNextStartedActivityForResult.
		clickRow(list, row);
		return shadowOf(tabs).getNextStartedActivityForResult();
	}

	private static Activity openRow(Activity from, ListView list, int row) throws Exception {
		clickRow(list, row);
		return next(from);
	}

	private static void addGoods(String name, String city) throws Exception {
		// Every added goods is hot, in trade t1 and sub-trade t12, has 9 in stock and one image,
		// and sells at 10 against a price of 20.
		server.db.getJSONArray("goods").put(new JSONObject().put("id", server.newId()).put("storeId", "s2").put("tradeId", "t1")
				.put("subTradeId", "t12").put("name", name).put("title", name).put("introduce", "").put("detail", "")
				.put("price", "20").put("sellPrice", "10").put("num", "9").put("isHot", "Y").put("city", city)
				.put("images", new JSONArray().put("img/goods3.png")));
	}

	private static void addOrder(String state) throws Exception {
		// The order belongs to member 1 and goods g3; its order number is the new id after fixed
		// leading digits, and its identifier is the id itself.
		String id = server.newId();
		server.db.getJSONArray("orders").put(new JSONObject().put("id", id).put("memberId", "1").put("goodsId", "g3")
				.put("buyNum", 1).put("indentPrice", 25).put("indentNum", "2026" + id).put("identifier", id)
				.put("indentState", state).put("receiverTel", "13800000001").put("createTime", "2026-12-04 10:00:00"));
	}

	/** Taps the view as a finger does: a disabled view takes no click. */
	private static void tap(View view) {
		// A down and an up at (1,1) go through the view's touch handling, so a disabled view takes
		// them without a click.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		// The click is posted to the main looper and runs only when the looper idles.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean collected(String goodsId) throws Exception {
		// True when the server's collects table has a row for member 1 and the given goods.
		JSONArray collects = server.db.getJSONArray("collects");
		for (int i = 0; i < collects.length(); i++) {
			if ("1".equals(collects.getJSONObject(i).getString("memberId")) && goodsId.equals(collects.getJSONObject(i).getString("goodsId"))) {
				return true;
			}
		}
		return false;
	}

}
