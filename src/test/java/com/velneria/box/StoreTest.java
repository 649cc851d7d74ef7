/*
 * Drives the home tab's store and goods screens under Robolectric, checking lists, paging, failure
 * recovery and the intents each tap starts. Most tests log in, open a trade from the home grid
 * through stores(), and go deeper with the helpers at the end, each of which waits until its
 * screen has loaded. Server data is grown per test by cloning seeded records, and server.changes
 * edits a named reply before it goes out, to feed screens missing or null fields. Lists page ten
 * rows at a time, so many tests add records to reach a second page and use pullFails to check that
 * a failed pull ends.
 */
package com.velneria.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.velneria.box.model.Evaluation;
import com.velneria.box.model.RecommandStore;
import com.velneria.box.model.Store;
import com.velneria.box.ui.MainActivity;
import com.velneria.box.ui.WebPageActivity;
import com.velneria.box.ui.message.IMMessageDetailActivity;
import com.velneria.box.ui.onSale.OnSaleDetailActivity;
import com.velneria.box.ui.product.ProductActivity;
import com.velneria.box.ui.product.ProductDetailActivity;
import com.velneria.box.ui.store.AllStoreFragment;
import com.velneria.box.ui.store.CommentActivity;
import com.velneria.box.ui.store.FollowedStoreActivity;
import com.velneria.box.ui.store.NearByStoreFragment;
import com.velneria.box.ui.store.RecomandStoreActivity;
import com.velneria.box.ui.store.RecomandStoreFragment;
import com.velneria.box.ui.store.RecommandStoreActivity;
import com.velneria.box.ui.store.StoreActivity;
import com.velneria.box.ui.store.StoreCommentActivity;
import com.velneria.box.ui.store.StoreDetailActivity;
import com.velneria.box.ui.store.StoreListTabActivity;
import com.velneria.box.ui.store.StoreMapActivity;
import com.velneria.box.ui.store.StoreSearchActivity;
import com.velneria.box.util.MatchFormat;
import com.velneria.box.util.PictureUtils;
import com.velneria.box.util.SharedConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CountDownLatch;

/** H1-H12: the home tab, the store lists, store detail, evaluations, the map and the goods. */
public class StoreTest extends AppTest {

	/**
	 * Three ads open a goods detail, a store detail and a web page. A pull on the home scroll view
	 * reloads them, and the pager follows the shorter list.
	 */
	@Test
	public void homeShowsTheAdsWhoseTapsOpenGoodsStoreAndPage() throws Exception {
		MainActivity main = login("13800000001", "abc123");
		View home = tab(main, 0).getView();
		ViewPager pager = (ViewPager) home.findViewById(R.id.view_pager);
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(3, pager.getAdapter().getCount());
		// A zero height would leave the ads invisible even with an adapter set.
		assertTrue(pager.getLayoutParams().height > 0);

		Intent goods = tapAd(main, pager, 0);
		assertEquals(ProductDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("g1", goods.getStringExtra("goodsId"));
		Intent store = tapAd(main, pager, 1);
		assertEquals(StoreDetailActivity.class.getName(), store.getComponent().getClassName());
		assertEquals("s1", store.getStringExtra("storeId"));
		// The third ad's intent is actually started, to see which URL its web view loads.
		WebView web = (WebView) start(WebPageActivity.class, tapAd(main, pager, 2)).findViewById(R.id.webview);
		assertEquals(server.url() + "page/spring.html", shadowOf(web).getLastLoadedUrl());

		// With one ad fewer on the server, the pull must give two pages: the reload replaces the
		// pages rather than adding to them.
		server.db.getJSONArray("ads").remove(0);
		pull(home.findViewById(R.id.scroll_view_root), true);
		waitFor(() -> pager.getAdapter().getCount() == 2);
	}

	/**
	 * server.hold keeps replies back while a second MainActivity is created and destroyed, so that
	 * screen's reply arrives after it is gone.
	 */
	@Test
	public void tabsClosedBeforeTheAdsArriveDropTheirReply() throws Exception {
		MainActivity main = login("13800000001", "abc123");
		server.hold = new CountDownLatch(1);
		Robolectric.buildActivity(MainActivity.class).setup().destroy();
		server.hold.countDown();
		ViewPager pager = (ViewPager) tab(main, 0).getView().findViewById(R.id.view_pager);
		waitFor(() -> pager.getAdapter() != null);
		// Twenty rounds of 50 ms give about a second for late replies and their main-thread work;
		// the test fails only if handling them throws.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * The first trade's screen is titled with the trade and lists the stores nearest first, the
	 * first showing 968 as its distance.
	 */
	@Test
	public void tradeGridOpensTheTradesStoresNearestFirst() throws Exception {
		MainActivity main = login("13800000001", "abc123");
		StoreActivity stores = stores(main);
		assertEquals("全部美食", text(stores, R.id.tradeName));
		assertEquals("老北京火锅", store(stores, R.id.storeList, 0).getStoreName());
		assertEquals("快乐快餐", store(stores, R.id.storeList, 1).getStoreName());
		assertEquals("968", store(stores, R.id.storeList, 0).getDistance());
	}

	/**
	 * The sub-trade popup lists three entries. Picking the third narrows the list to one store and
	 * renames the title, and picking the first brings both stores back.
	 */
	@Test
	public void subTradePopupFiltersTheStores() throws Exception {
		StoreActivity stores = stores(login("13800000001", "abc123"));
		click(stores, R.id.tradeName);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView children = (ListView) popup.getContentView().findViewById(R.id.childcategory);
		waitFor(() -> children.getCount() == 3);
		clickRow(children, 2);
		assertEquals("快餐", text(stores, R.id.tradeName));
		waitFor(() -> rows(stores, R.id.storeList) == 1);
		assertEquals("快乐快餐", store(stores, R.id.storeList, 0).getStoreName());

		click(stores, R.id.tradeName);
		clickRow(children, 0);
		waitFor(() -> rows(stores, R.id.storeList) == 2);
	}

	/**
	 * Twelve added stores plus the two seeded make 14: a page of 10, then a bottom pull adds the
	 * other 4.
	 */
	@Test
	public void storeListPagesBothWaysAndRetriesAfterANetworkError() throws Exception {
		addStores("分店", 12);
		StoreActivity stores = stores(login("13800000001", "abc123"));
		assertEquals(10, rows(stores, R.id.storeList));
		pull(stores.findViewById(R.id.storeList), false);
		waitFor(() -> rows(stores, R.id.storeList) == 14);
		String address = API.server;
		// Appending down/ makes the top pull fail, as the warning text shows. finally restores the
		// address for the retry and for later tests.
		API.server = address + "down/";
		try {
			pull(stores.findViewById(R.id.storeList), true);
			waitFor(() -> "点击屏幕刷新".equals(text(stores, R.id.storeWarn)));
			assertFalse(refreshing(stores.findViewById(R.id.storeList)));
		} finally {
			API.server = address;
		}
		// Tapping the warning reloads from the first page, back to 10 rows rather than 14.
		click(stores, R.id.storeWarn);
		waitFor(() -> rows(stores, R.id.storeList) == 10);
	}

	/**
	 * Row 0 is a single store and starts its detail with storeId. Row 1 is a store group, whose
	 * screen is titled with the trade name and lists the group's two stores.
	 */
	@Test
	public void recommendedStoresOpenAStoreOrAStoreGroup() throws Exception {
		StoreActivity stores = stores(login("13800000001", "abc123"));
		click(stores, R.id.tjsj);
		RecomandStoreActivity recommended = (RecomandStoreActivity) next(stores);
		waitFor(() -> rows(recommended, R.id.storeListView) == 2);
		clickRow(list(recommended, R.id.storeListView), 0);
		assertEquals("s1", shadowOf(recommended).getNextStartedActivity().getStringExtra("storeId"));
		clickRow(list(recommended, R.id.storeListView), 1);
		RecommandStoreActivity group = (RecommandStoreActivity) next(recommended);
		assertEquals("sg1", group.getIntent().getStringExtra("businesserGroupId"));
		assertEquals("美食", text(group, com.telratix.android.common.R.id.navigate_view));
		waitFor(() -> rows(group, R.id.storeListView) == 2);
		assertEquals("老北京火锅", store(group, R.id.storeListView, 0).getStoreName());
	}

	@Test
	public void recommendedStoresListWhenAnEntryLeavesOutItsStoreOrGroupKey() throws Exception {
		// Each entry keeps only the key for its own kind, store or group, and the list must still
		// show both with their ids.
		server.changes.put("findRecommendListForPhone", answer -> {
			answer.getJSONArray("dataList").getJSONObject(0).remove("recommendBusinesserGroup");
			answer.getJSONArray("dataList").getJSONObject(1).remove("recommendBusinesser");
		});
		StoreActivity stores = stores(login("13800000001", "abc123"));
		click(stores, R.id.tjsj);
		RecomandStoreActivity recommended = (RecomandStoreActivity) next(stores);
		waitFor(() -> rows(recommended, R.id.storeListView) == 2);
		assertEquals("s1", ((RecommandStore) item(list(recommended, R.id.storeListView), 0)).getBusinesserId());
		assertEquals("sg1", ((RecommandStore) item(list(recommended, R.id.storeListView), 1)).getBusinesserGroupId());
	}

	/**
	 * The group lists 10 of its 14 stores, and failed pulls on both screens must end. The group's
	 * retry must then fetch page two: a page skipped to three would bring no rows and never reach
	 * 14.
	 */
	@Test
	public void recommendedAndGroupListsEndAPullThatFailsAndTheGroupAsksForTheSamePageAgain() throws Exception {
		addStores("分店", 12);
		RecomandStoreActivity recommended = recommended(stores(login("13800000001", "abc123")));
		RecommandStoreActivity group = group(recommended);
		assertEquals(10, rows(group, R.id.storeListView));
		pullFails(recommended.findViewById(R.id.storeListView), true, API.RECOMMENDSTORE);
		pullFails(group.findViewById(R.id.storeListView), false, API.BUSINESSERGROUP);
		pull(group.findViewById(R.id.storeListView), false);
		waitFor(() -> rows(group, R.id.storeListView) == 14);
	}

	/**
	 * The location is cleared after the first list has loaded, so every screen opened afterwards
	 * must do without one.
	 */
	@Test
	public void storeScreensOpenBeforeTheFirstLocationFix() throws Exception {
		MainActivity main = login("13800000001", "abc123");
		StoreActivity stores = stores(main);
		MyApplication.locData = null;
		assertEquals(2, rows(group(recommended(stores)), R.id.storeListView));
		assertEquals(1, rows(search(stores, "火锅"), R.id.searchList));
		FollowedStoreActivity followed = followed(main);
		waitFor(() -> followed.findViewById(R.id.storeFollowWarn).getVisibility() == View.VISIBLE);
	}

	/**
	 * With an expired authId in prefs, both screens must close their loading dialog and stay open
	 * with empty lists.
	 */
	@Test
	public void searchAndGroupListAnsweredByAnExpiredSessionStayOpen() throws Exception {
		StoreActivity stores = stores(login("13800000001", "abc123"));
		RecomandStoreActivity recommended = recommended(stores);
		prefs().edit().putString("authId", "expired").commit();
		type(stores, R.id.editSearch, "火锅");
		click(stores, R.id.search);
		StoreSearchActivity search = (StoreSearchActivity) next(stores);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		clickRow(list(recommended, R.id.storeListView), 1);
		RecommandStoreActivity group = (RecommandStoreActivity) next(recommended);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Summing the two counts checks that both lists are empty in one assert.
		assertEquals(0, rows(search, R.id.searchList) + rows(group, R.id.storeListView));
	}

	/**
	 * Thirteen stores match 火锅: 10 on the first page, then 3 more on the next. A new name starts
	 * again from page one, so the list shows only its own match rather than appending to the old
	 * ones.
	 */
	@Test
	public void searchByNameAppendsTheNextPageAndStartsAgainForANewName() throws Exception {
		addStores("火锅分店", 12);
		StoreActivity stores = stores(login("13800000001", "abc123"));
		type(stores, R.id.editSearch, "火锅");
		click(stores, R.id.search);
		StoreSearchActivity search = (StoreSearchActivity) next(stores);
		waitFor(() -> rows(search, R.id.searchList) == 10);
		pull(search.findViewById(R.id.searchList), false);
		waitFor(() -> rows(search, R.id.searchList) == 13);
		type(search, R.id.search_edit, "星光");
		click(search, R.id.search);
		waitFor(() -> rows(search, R.id.searchList) == 1);
		assertEquals("s3", store(search, R.id.searchList, 0).getStoreId());
	}

	/**
	 * With the same 13 matches, the failed bottom pull must leave the page where it was, so the
	 * retry adds the last 3.
	 */
	@Test
	public void searchEndsAFailedPullAndAsksForTheSamePageAgain() throws Exception {
		addStores("火锅分店", 12);
		StoreSearchActivity search = search(stores(login("13800000001", "abc123")), "火锅");
		assertEquals(10, rows(search, R.id.searchList));
		pullFails(search.findViewById(R.id.searchList), false, API.GET_STORE_LIST);
		pull(search.findViewById(R.id.searchList), false);
		waitFor(() -> rows(search, R.id.searchList) == 13);
	}

	/**
	 * The same detail screen toggles the follow twice, and each followed list opened after a
	 * toggle must reflect it.
	 */
	@Test
	public void followThenUnfollowChangesTheFollowedList() throws Exception {
		MainActivity main = login("13800000001", "abc123");
		StoreDetailActivity detail = detail(stores(main), 0);
		assertEquals("关注", text(detail, R.id.follow));
		click(detail, R.id.follow);
		waitFor(() -> "已关注".equals(text(detail, R.id.follow)));
		// Opened only after the toggle's reply has changed the button, so the list reads the
		// updated follows.
		FollowedStoreActivity followed = followed(main);
		waitFor(() -> rows(followed, R.id.storeListView) == 1);
		assertEquals("老北京火锅", store(followed, R.id.storeListView, 0).getStoreName());

		click(detail, R.id.follow);
		waitFor(() -> "关注".equals(text(detail, R.id.follow)));
		FollowedStoreActivity none = followed(main);
		waitFor(() -> none.findViewById(R.id.storeFollowWarn).getVisibility() == View.VISIBLE);
		assertEquals(0, rows(none, R.id.storeListView));
	}

	/**
	 * A seeded follow whose reply has newActivityList set to JSON null must still list the store.
	 */
	@Test
	public void aFollowedStoreWhoseActivityListIsNullIsListed() throws Exception {
		server.db.getJSONArray("follows").put(new JSONObject().put("memberId", "1").put("storeId", "s1"));
		server.changes.put("findHTMLMyBusinessers", answer -> answer.getJSONArray("dataList").getJSONObject(0).put("newActivityList", JSONObject.NULL));
		FollowedStoreActivity followed = followed(login("13800000001", "abc123"));
		waitFor(() -> rows(followed, R.id.storeListView) == 1);
		assertEquals("老北京火锅", store(followed, R.id.storeListView, 0).getStoreName());
	}

	/**
	 * With no followed stores the warning shows first, and then a failing top pull must still end.
	 */
	@Test
	public void followedStoresEndAPullThatFails() throws Exception {
		FollowedStoreActivity followed = followed(login("13800000001", "abc123"));
		waitFor(() -> followed.findViewById(R.id.storeFollowWarn).getVisibility() == View.VISIBLE);
		pullFails(followed.findViewById(R.id.storeListView), true, API.GET_FOLLOWED_STORE);
	}

	/**
	 * The first store's detail fills from its record, loads its two evaluations, and routes the
	 * chat, phone, goods and address taps. The map places one marker at the store's coordinates.
	 */
	@Test
	public void storeDetailShowsTheStoreAndOpensChatDialerMapAndGoods() throws Exception {
		StoreDetailActivity detail = detail(stores(login("13800000001", "abc123")), 0);
		assertEquals("老北京火锅", text(detail, R.id.storeName));
		assertEquals("周末到店满200减50", text(detail, R.id.activity));
		assertEquals("活动时间：2026.12.01 至  2027.03.31", text(detail, R.id.activityTime));
		assertEquals(4f, ((RatingBar) detail.findViewById(R.id.ratingBar1)).getRating(), 0);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.menu2).getVisibility());
		// The evaluation count arrives with a later reply, so it is waited for before the list is
		// counted.
		waitFor(() -> "(2)".equals(text(detail, R.id.commentNum)));
		assertEquals(2, ((ListView) detail.findViewById(R.id.commentListView)).getCount());

		click(detail, R.id.contactStore);
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(IMMessageDetailActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("13900000001", chat.getStringExtra(SharedConfig.FRIEND_NAME));
		assertEquals("老北京火锅", chat.getStringExtra(SharedConfig.IM_NICK));
		click(detail, R.id.telephone);
		assertEquals("tel://01065550001", shadowOf(detail).getNextStartedActivity().getDataString());
		click(detail, R.id.menu1);
		Intent goods = shadowOf(detail).getNextStartedActivity();
		assertEquals(OnSaleDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("g1", goods.getStringExtra("goodsId"));

		click(detail, R.id.addressLayout);
		MapView map = (MapView) ((StoreMapActivity) next(detail)).findViewById(R.id.bmapView);
		// The marker is added after the map screen opens, so the overlays are polled.
		waitFor(() -> !map.getMap().getOverlays().isEmpty());
		MarkerOptions marker = (MarkerOptions) map.getMap().getOverlays().get(0);
		assertEquals(39.9, marker.getPosition().latitude, 1e-9);
		assertEquals(116.398, marker.getPosition().longitude, 1e-9);
	}

	/**
	 * A null activity shows the placeholder text. An evaluation reply without dataList leaves the
	 * list empty while the count still reads (2).
	 */
	@Test
	public void storeDetailWithANullActivityAndNoEvaluationList() throws Exception {
		server.changes.put("findBusinesserDetailForPhone", answer -> answer.put("activity", JSONObject.NULL));
		server.changes.put("findJSONEvaluationListForPhone", answer -> answer.remove("dataList"));
		StoreDetailActivity detail = detail(stores(login("13800000001", "abc123")), 0);
		assertEquals("老北京火锅", text(detail, R.id.storeName));
		assertEquals("暂无活动！敬请期待！", text(detail, R.id.activity));
		waitFor(() -> "(2)".equals(text(detail, R.id.commentNum)));
		assertEquals(0, ((ListView) detail.findViewById(R.id.commentListView)).getCount());
	}

	/**
	 * Two copies of g2 give the goods count in the test's name. With them menu3 shows, and a store
	 * without an account opens without showing a dialog.
	 */
	@Test
	public void storeDetailShowsThreeOfFourGoodsAndAStoreWithoutAChatAccount() throws Exception {
		for (int i = 0; i < 2; i++) {
			server.db.getJSONArray("goods").put(new JSONObject(server.find("goods", "id", "g2").toString()).put("id", "m" + i));
		}
		server.find("stores", "id", "s1").remove("account");
		StoreDetailActivity detail = detail(stores(login("13800000001", "abc123")), 0);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.menu3).getVisibility());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Five evaluations, three added and two seeded, make the more link show. A new one with a
	 * rating, text and photo is published and stored on the server, then listed first both on the
	 * detail and on the all-evaluations screen.
	 */
	@Test
	public void evaluationWithAPhotoIsStoredAndShowsFirstInBothLists() throws Exception {
		addEvaluations(3);
		StoreDetailActivity detail = detail(stores(login("13800000001", "abc123")), 0);
		waitFor(() -> "(5)".equals(text(detail, R.id.commentNum)));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.moreCommentLayout).getVisibility());

		click(detail, R.id.comment);
		// peek keeps the intent so it can be handed back as the request when the result returns;
		// next then takes the started screen.
		Intent toComment = shadowOf(detail).peekNextStartedActivity();
		StoreCommentActivity comment = (StoreCommentActivity) next(detail);
		((RatingBar) comment.findViewById(R.id.storeRatingBar)).setRating(4);
		type(comment, R.id.evlContent, "锅底很香");
		click(comment, R.id.photo);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// the camera's answer (Robolectric has no media scanner for starting the camera itself)
		new File(SharedConfig.PATH_IMAGE).mkdirs();
		Files.copy(new File("stubs/server/files/img/goods2.png").toPath(), new File(SharedConfig.PATH_IMAGE, "temp.jpg").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		ImageView photo = (ImageView) comment.findViewById(R.id.photo);
		Drawable none = photo.getDrawable();
		// onActivityResult is not public, so reflection calls it with the camera request code, as
		// the camera's return would.
		Method result = StoreCommentActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		result.setAccessible(true);
		result.invoke(comment, PictureUtils.PHOTOHRAPH, Activity.RESULT_OK, null);
		// Waits for a different drawable object rather than a non-null one, since the photo view
		// may already hold a default image.
		waitFor(() -> photo.getDrawable() != none);
		click(comment, R.id.publish);
		waitFor(() -> comment.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());
		JSONObject added = last(server.db.getJSONArray("evaluations"));
		// The server keeps the text Unicode-escaped, so it is decoded before comparing; the level
		// is the star rating as a string.
		assertEquals("锅底很香", MatchFormat.unicode2string(added.getString("content")));
		assertEquals("4", added.getString("level"));
		assertTrue(added.getString("image").startsWith("upload/"));

		// Handing the publish result back to the detail makes it reload, now showing six
		// evaluations.
		shadowOf(detail).receiveResult(toComment, Activity.RESULT_OK, null);
		waitFor(() -> "(6)".equals(text(detail, R.id.commentNum)));
		ListView shown = (ListView) detail.findViewById(R.id.commentListView);
		// The stored content, still escaped, is what the first list item holds.
		assertEquals(added.getString("content"), ((Evaluation) item(shown, 0)).getContent());
		click(detail, R.id.moreComment);
		CommentActivity all = (CommentActivity) next(detail);
		waitFor(() -> rows(all, R.id.allCommentList) == 6);
		assertEquals(added.getString("image"), ((Evaluation) item(list(all, R.id.allCommentList), 0)).getEvalPicture());
	}

	/**
	 * Twelve added and two seeded make 14: first 10, then a failed pull with its toast, then a
	 * retry that adds the last 4.
	 */
	@Test
	public void allEvaluationsEndAFailedPullAndAskForTheSamePageAgain() throws Exception {
		addEvaluations(12);
		StoreDetailActivity detail = detail(stores(login("13800000001", "abc123")), 0);
		waitFor(() -> "(14)".equals(text(detail, R.id.commentNum)));
		click(detail, R.id.moreComment);
		CommentActivity all = (CommentActivity) next(detail);
		waitFor(() -> rows(all, R.id.allCommentList) == 10);
		pullFails(all.findViewById(R.id.allCommentList), false, API.STORE_EVALUATION);
		toast("请求服务器失败！");
		pull(all.findViewById(R.id.allCommentList), false);
		waitFor(() -> rows(all, R.id.allCommentList) == 14);
	}

	/**
	 * recreate() rebuilds the tab screen with its fragments restored, and each page must still
	 * load and end a failing pull.
	 */
	@Test
	public void storeTabsLoadAfterTheScreenIsRecreatedAndEndAPullThatFails() throws Exception {
		login("13800000001", "abc123");
		StoreListTabActivity tabs = Robolectric.buildActivity(StoreListTabActivity.class,
				new Intent().putExtra("tradeName", "美食").putExtra("tradeId", "t1")).setup().recreate().get();
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.store_view_pager);
		// The first page is the nearby stores; switching pages makes the other two load their two
		// stores each.
		pullFails(page(tabs, NearByStoreFragment.class), true, API.GET_STORE_LIST);
		pager.setCurrentItem(1);
		View recommended = page(tabs, RecomandStoreFragment.class);
		waitFor(() -> count(list(recommended)) == 2);
		pager.setCurrentItem(2);
		View all = page(tabs, AllStoreFragment.class);
		waitFor(() -> count(list(all)) == 2);
		pullFails(recommended, true, API.RECOMMENDSTORE);
		pullFails(all, true, API.GET_STORE_LIST);
	}

	@Test
	public void storeTabsRecreatedOnTheSecondOrThirdTabLoadTheTabShownAndTheOthers() throws Exception {
		login("13800000001", "abc123");
		StoreListTabActivity tabs = recreatedOnALaterTab(() -> new Intent().putExtra("tradeName", "美食").putExtra("tradeId", "t1"),
				StoreListTabActivity.class, R.id.store_view_pager,
				(screen, tab) -> list(page(screen, tab == 1 ? RecomandStoreFragment.class : AllStoreFragment.class)));
		ViewGroup indicator = (ViewGroup) tabs.findViewById(R.id.store_page_indicator);
		assertEquals("全部商家", ((TextView) ((ViewGroup) indicator.getChildAt(0)).getChildAt(2)).getText().toString());
	}

	/**
	 * The second store's one goods row shows its title and sale price. Its detail shows the price
	 * and the image count, and a tap opens a viewer dialog at 1/1.
	 */
	@Test
	public void goodsOfAStoreShowTheirPricesAndOpenTheDetailWithItsImageViewer() throws Exception {
		ProductActivity products = products();
		View row = row(list(products, R.id.productList), 0);
		assertEquals("汉堡套餐", text(row, R.id.goodTitle));
		assertEquals("25", text(row, R.id.goodSellPrice));

		clickRow(list(products, R.id.productList), 0);
		ProductDetailActivity goods = (ProductDetailActivity) next(products);
		waitFor(() -> goods.findViewById(R.id.productLayout).getVisibility() == View.VISIBLE);
		assertEquals("35", text(goods, R.id.price));
		assertEquals("共1幅图", text(goods, R.id.imgCount));
		click(goods, R.id.proDetImg);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("1/1", text(ShadowDialog.getLatestDialog(), R.id.numPhoto));
	}

	/**
	 * The thread count is taken before the detail opens, so destroying the detail must bring it
	 * back to the same number.
	 */
	@Test
	public void goodsOfAStoreRecoverFromANetworkErrorOrAnUnreadablePageAndTheirDetailStopsItsQueue() throws Exception {
		ProductActivity products = products();
		long threads = volleyThreads();
		clickRow(list(products, R.id.productList), 0);
		// Built through a controller so the detail can be paused, stopped and destroyed in order.
		ActivityController<ProductDetailActivity> goods = Robolectric.buildActivity(ProductDetailActivity.class,
				shadowOf(products).getNextStartedActivity()).setup();
		waitFor(() -> goods.get().findViewById(R.id.productLayout).getVisibility() == View.VISIBLE);
		goods.pause().stop().destroy();
		waitFor(() -> volleyThreads() == threads);

		// A failed top pull, then a tap on the warning, reloads the single row.
		pullFails(products.findViewById(R.id.productList), true, "findHTMLAllGoodsList");
		click(products, R.id.productWarn);
		waitFor(() -> rows(products, R.id.productList) == 1);

		// a reply without its goods list
		server.changes.put("findHTMLAllGoodsList", answer -> answer.remove("dataList"));
		// A reply with no dataList must end the pull with an empty list and the warning shown.
		pull(products.findViewById(R.id.productList), true);
		waitFor(() -> !refreshing(products.findViewById(R.id.productList)));
		assertEquals(0, rows(products, R.id.productList));
		assertEquals(View.VISIBLE, products.findViewById(R.id.productWarn).getVisibility());
	}

	/**
	 * One row view is reused for other positions, as a recycling list does, to check that each
	 * position sets or clears the original-price field itself.
	 */
	@Test
	public void aRecycledGoodsRowShowsOnlyItsOwnOriginalPrice() throws Exception {
		server.find("goods", "id", "g2").put("isHot", "N");
		// g5 is a copy of g1 with an empty price and no images, so three goods are listed.
		server.db.getJSONArray("goods").put(new JSONObject(server.find("goods", "id", "g1").toString()).put("id", "g5").put("price", "")
				.put("images", new JSONArray()));
		StoreDetailActivity detail = detail(stores(login("13800000001", "abc123")), 0);
		click(detail, R.id.more_product);
		ProductActivity products = (ProductActivity) next(detail);
		waitFor(() -> rows(products, R.id.productList) == 3);
		ListView list = list(products, R.id.productList);
		View row = row(list, 1);
		assertEquals(View.GONE, row.findViewById(R.id.goodPrice).getVisibility());
		// getAdapter wraps the list's headers, so the first goods item sits at the header count
		// and the third sits two after it.
		list.getAdapter().getView(list.getHeaderViewsCount(), row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.goodPrice).getVisibility());
		assertEquals("198元", text(row, R.id.goodPrice));
		list.getAdapter().getView(list.getHeaderViewsCount() + 2, row, list);
		// The third goods has an empty price, so the reused view must show empty text, not the
		// previous row's price.
		assertEquals("", text(row, R.id.goodPrice));
	}

	/** Taps the carousel's page and returns the activity the tap started. */
	private static Intent tapAd(MainActivity main, ViewPager pager, int page) {
		// Without smooth scrolling the page is current at once.
		pager.setCurrentItem(page, false);
		// A DOWN and an UP at the same point 10 ms apart read as a tap, not a swipe.
		pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pager.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
		return shadowOf(main).getNextStartedActivity();
	}

	/** The Home tab's first trade (美食), opened from the grid, with its stores loaded. */
	private static StoreActivity stores(MainActivity main) throws Exception {
		AdapterView<?> grid = (AdapterView<?>) tab(main, 0).getView().findViewById(R.id.showType);
		assertEquals(3, grid.getCount());
		grid.performItemClick(null, 0, 0);
		StoreActivity stores = (StoreActivity) next(main);
		waitFor(() -> rows(stores, R.id.storeList) > 0);
		return stores;
	}

	/**
	 * Opens the row and waits until the detail layout shows, which marks its data as loaded.
	 */
	private static StoreDetailActivity detail(StoreActivity stores, int row) throws Exception {
		clickRow(list(stores, R.id.storeList), row);
		StoreDetailActivity detail = (StoreDetailActivity) next(stores);
		waitFor(() -> detail.findViewById(R.id.storeDetLayout).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** The second store's goods (one), from its detail. */
	private static ProductActivity products() throws Exception {
		StoreDetailActivity detail = detail(stores(login("13800000001", "abc123")), 1);
		click(detail, R.id.more_product);
		ProductActivity products = (ProductActivity) next(detail);
		waitFor(() -> rows(products, R.id.productList) == 1);
		return products;
	}

	/** The store list's recommended stores, loaded. */
	private static RecomandStoreActivity recommended(StoreActivity stores) throws Exception {
		click(stores, R.id.tjsj);
		RecomandStoreActivity recommended = (RecomandStoreActivity) next(stores);
		waitFor(() -> rows(recommended, R.id.storeListView) == 2);
		return recommended;
	}

	/** The store group that the recommended stores' second row opens, loaded. */
	private static RecommandStoreActivity group(RecomandStoreActivity recommended) throws Exception {
		clickRow(list(recommended, R.id.storeListView), 1);
		RecommandStoreActivity group = (RecommandStoreActivity) next(recommended);
		waitFor(() -> rows(group, R.id.storeListView) > 0);
		return group;
	}

	/** The store list's search for the name, loaded. */
	private static StoreSearchActivity search(StoreActivity stores, String name) throws Exception {
		type(stores, R.id.editSearch, name);
		click(stores, R.id.search);
		StoreSearchActivity search = (StoreSearchActivity) next(stores);
		waitFor(() -> rows(search, R.id.searchList) > 0);
		return search;
	}

	/** The Mine tab's followed-stores row. */
	private static FollowedStoreActivity followed(MainActivity main) throws Exception {
		return (FollowedStoreActivity) open(main, 4, R.id.rl_followed_store);
	}

	/** The pull list of the store tab screen's page of the type. */
	private static View page(StoreListTabActivity tabs, Class<? extends Fragment> type) {
		for (Fragment fragment : tabs.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return fragment.getView().findViewById(R.id.storeListView);
			}
		}
		// Fails the test when no fragment of the type exists yet.
		throw new AssertionError("no page " + type.getSimpleName());
	}

	/**
	 * Clones store s2 through its JSON text so each copy is separate. Ids run from n0 upward and
	 * names end with the index, so 12 copies give n0 to n11.
	 */
	private static void addStores(String name, int count) throws Exception {
		JSONObject like = server.find("stores", "id", "s2");
		for (int i = 0; i < count; i++) {
			server.db.getJSONArray("stores").put(new JSONObject(like.toString()).put("id", "n" + i).put("name", name + i));
		}
	}

	/** Adds evaluations of store s1 by member 2. */
	private static void addEvaluations(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			// Each has level 3 and the same text, so only the count matters.
			server.db.getJSONArray("evaluations").put(new JSONObject().put("id", "x" + i).put("storeId", "s1").put("memberId", "2")
					.put("level", "3").put("content", "还行").put("createTime", "2026-12-07 10:00:00"));
		}
	}

	private static Store store(Activity activity, int id, int row) {
		return (Store) item(list(activity, id), row);
	}

}
