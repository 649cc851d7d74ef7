/*
 * Drives the app's account screens end to end under Robolectric and checks both the UI and the
 * stub server's stored data after each step. Tests reach a screen through the shared helpers: the
 * launcher, login, the Mine tab (index 4), then a tap that starts the next activity. The private
 * helpers chain these steps. code waits for the server to record an SMS code. registerPhone needs
 * a code requested before it types it. loginAgain clears old toasts so it sees only its own
 * outcome.
 */
package com.velneria.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.easemob.chat.EMChatManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velneria.box.adapter.SortAdapter;
import com.velneria.box.model.CityModel;
import com.velneria.box.model.Goods;
import com.velneria.box.ui.AddAccountActivity;
import com.velneria.box.ui.CityActivity;
import com.velneria.box.ui.LoginActivity;
import com.velneria.box.ui.MainActivity;
import com.velneria.box.ui.MyReferenceActivity;
import com.velneria.box.ui.onSale.OnSaleDetailActivity;
import com.velneria.box.view.SideBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Account screens A2-A14: QQ login, registration, password, the Mine tab and its screens, settings, city picker. */
public class AccountTest extends AppTest {

	/**
	 * The first right-hand text item of the title bar. The same id opens settings on the Mine tab,
	 * saves the profile edit and sends feedback.
	 */
	private static final int RIGHT_ITEM = com.telratix.android.common.R.id.firstRightTextView;

	/** The SMS code the server sent to the phone, once it has. */
	private static String code(String phone) throws Exception {
		// Only returns once a getPhoneAuth tap has reached the server. Called before that tap, it
		// times out after waitFor's ten seconds.
		waitFor(() -> server.db.getJSONObject("smsCodes").has(phone));
		return server.db.getJSONObject("smsCodes").getString(phone);
	}

	/** Logs in on a fresh login screen; true when the tabs opened. */
	private static boolean loginAgain(String phone, String password) throws Exception {
		// Without the reset, a toast left from an earlier step would end the wait at once and make
		// a good login read as a failure.
		ShadowToast.reset();
		LoginActivity login = start(LoginActivity.class, null);
		submit(login, phone, password);
		// Ends on whichever comes first: the screen finishing (success) or any toast (failure).
		waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		return login.isFinishing();
	}

	/** From login through the Mine tab's header to the profile hub. */
	private static MyReferenceActivity profileHub() throws Exception {
		// Tab 4 is the Mine tab, and R.id.user is its header, which opens MyReferenceActivity.
		return (MyReferenceActivity) open(login("13800000001", "abc123"), 4, R.id.user);
	}

	/** Opens a login screen with no QQ session left (one would make the tap only sign out), taps its QQ button; returns the screen it led to. */
	private static Activity qqSignIn(Callable<LoginActivity> screen) throws Exception {
		// The static session survives across screens and tests, so it must be cleared before the
		// screen is built.
		LoginActivity.mTencent = null;
		LoginActivity login = screen.call();
		click(login, R.id.qq_login);
		waitFor(() -> {
			// Each round advances the main looper's clock by 100 ms, so messages the sign-in posts
			// with a delay get to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Peeks rather than consumes, so next can still take the same intent below.
			return shadowOf(login).peekNextStartedActivity() != null;
		});
		return next(login);
	}

	/** Submits the registration form, then its SMS step with the code the server sent; returns the SMS step. */
	private static Activity registerPhone(Activity form, String phone, String password) throws Exception {
		// The first form only collects the profile. Its submit opens the SMS step, which holds the
		// phone, code and password.
		click(form, R.id.registerSubmit);
		Activity sms = next(form);
		type(sms, R.id.registerPhone, phone);
		// The code has to be requested before code(phone) can return, so this tap must come first.
		click(sms, R.id.getPhoneAuth);
		type(sms, R.id.inputPhoneAuth, code(phone));
		type(sms, R.id.registerPassWord, password);
		click(sms, R.id.registerNext);
		return sms;
	}

	private static void clickDialog(int id) {
		// Works on the dialog shown last, so the dialog must be open before this call.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	private static void pickDate(int year, int month, int day) {
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months count from zero, so month 2 is stored as March. For example,
		// (1995, 2, 8) becomes "1995-3-8".
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the handler the positive button posts, so the chosen date reaches the screen before
		// the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void qqLoginRegistersTheQqUserThenBindsAPhone() throws Exception {
		// The property holds four comma-separated fields: open id, nickname, avatar URL and sex.
		// The avatar URL points at the stub server's own image.
		System.setProperty("box.qq.user", "qq-9001,qqfan," + server.url() + "img/avatar2.png,女");
		AddAccountActivity add = (AddAccountActivity) qqSignIn(AppTest::loginScreen);
		JSONObject member = server.find("members", "openId", "qq-9001");
		assertEquals("qqfan", member.getString("name"));
		// The 女 given in the property is expected to be stored as "f".
		assertEquals("f", member.getString("sex"));
		assertTrue(member.getString("photo").startsWith("upload/"));
		type(add, R.id.add_usreName, "13800000001");
		type(add, R.id.inputPhoneAuth, "123456");
		type(add, R.id.add_passWord, "qqpass1");
		// 13800000001 belongs to a seeded member, so binding it is refused with the already-bound
		// toast.
		click(add, R.id.add_Submit);
		toast("该账号已被绑定!");
		type(add, R.id.add_usreName, "13800000009");
		click(add, R.id.getPhoneAuth);
		type(add, R.id.inputPhoneAuth, code("13800000009"));
		// The second try uses an unused number with the code the server really sent.
		click(add, R.id.add_Submit);
		waitFor(() -> add.isFinishing());
		assertTrue(next(add) instanceof MainActivity);
		// After binding, the chat session is logged in under the bound phone.
		assertEquals("13800000009", EMChatManager.getInstance().getCurrentUser());
		assertEquals("qqpass1", member.getString("password"));

		// the next QQ sign-in finds the bound account: the Mine tab shows its phone
		MainActivity main = (MainActivity) qqSignIn(() -> start(LoginActivity.class, null));
		// The second sign-in starts straight at the login screen. It reaches MainActivity without
		// the bind form, and the Mine tab shows the bound phone.
		assertEquals("13800000009", text(tab(main, 4).getView(), R.id.userPhone));
	}

	@Test
	public void registrationAddsAMemberWhoIsLoggedIn() throws Exception {
		LoginActivity login = loginScreen();
		click(login, R.id.register);
		Activity form = next(login);
		type(form, R.id.registerUserName, "wang_5");
		((RadioGroup) form.findViewById(R.id.registerSex)).getChildAt(0).performClick();
		// Opens the birthday date picker, which pickDate then answers.
		click(form, R.id.registerBirth);
		pickDate(1995, 2, 8);
		((Spinner) form.findViewById(R.id.spin_province)).setSelection(3);
		// A condition that is already true just idles the looper once, so the province spinner's
		// selection handler can refill the city spinner.
		waitFor(() -> true);
		Spinner city = (Spinner) form.findViewById(R.id.spin_city);
		// Province index 3 is expected to list 广州 first, so index 1 below picks 深圳.
		assertEquals("广州", city.getItemAtPosition(0));
		city.setSelection(1);
		waitFor(() -> true);
		Activity sms = registerPhone(form, "13800000010", "pass_10");
		waitFor(() -> sms.isFinishing());
		assertTrue(next(sms) instanceof MainActivity);
		JSONObject member = server.find("members", "account", "13800000010");
		// Shows the picked values as stored. Radio child 0 gives "m", and the zero-based month 2
		// gives "1995-3-8".
		assertEquals("wang_5 m 1995-3-8 广东 深圳", member.getString("name") + " " + member.getString("sex") + " "
				+ member.getString("birthday") + " " + member.getString("province") + " " + member.getString("city"));
		// The new member's id is kept in prefs as the logged-in member.
		assertEquals(member.getString("id"), prefs().getString("memberId", ""));
		assertEquals("13800000010", EMChatManager.getInstance().getCurrentUser());
		// The server stores a photo for the new member and serves it with non-empty bytes.
		assertTrue(served(member.getString("photo")).length > 0);
		// The local avatar is saved after registration finishes, so it needs its own wait.
		waitFor(() -> prefs().getString("photoPath", "").endsWith("photo.jpg"));
		assertEquals(prefs().getString("photoPath", ""), prefs().getString("HEADIMG_SERVICE", ""));
	}

	@Test
	public void registrationWhoseChatLoginFailsLeadsToTheLoginScreen() throws Exception {
		// Only the chat login fails. Registration itself still reaches the server.
		server.down.add("im/login");
		LoginActivity login = loginScreen();
		click(login, R.id.register);
		Activity form = next(login);
		type(form, R.id.registerUserName, "wang_5");
		Activity sms = registerPhone(form, "13800000010", "pass_10");
		toast("登录失败");
		waitFor(() -> sms.isFinishing());
		// After the failed chat login, the SMS step hands over to the login screen with the phone
		// already filled in.
		LoginActivity again = (LoginActivity) next(sms);
		assertEquals("13800000010", text(again, R.id.usreName));
		// toast waits for equal text, so the old failure toast must be cleared. Otherwise the next
		// check would pass without a new attempt.
		ShadowToast.reset();
		submit(again, "13800000010", "pass_10");
		toast("登录失败");
		server.down.clear();
		// The same credentials succeed once the endpoint is back.
		submit(again, "13800000010", "pass_10");
		waitFor(() -> again.isFinishing());
		assertTrue(next(again) instanceof MainActivity);
	}

	@Test
	public void registrationRefusesABadPhoneAMissingCodeAndAWrongCode() throws Exception {
		LoginActivity login = loginScreen();
		click(login, R.id.register);
		Activity form = next(login);
		type(form, R.id.registerUserName, "张三");
		// A nickname outside digits, letters and underscore is refused before the SMS step opens.
		click(form, R.id.registerSubmit);
		assertEquals("昵称由数字、26个英文字母或者下划线组成", ShadowToast.getTextOfLatestToast());
		type(form, R.id.registerUserName, "li_6");
		click(form, R.id.registerSubmit);
		Activity sms = next(form);
		// A seven-digit number fails the phone format check before any code is sent.
		type(sms, R.id.registerPhone, "1380000");
		click(sms, R.id.getPhoneAuth);
		assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
		type(sms, R.id.registerPassWord, "pass_11");
		type(sms, R.id.registerPhone, "13800000011");
		type(sms, R.id.inputPhoneAuth, "123456");
		// A typed code is refused while no code has been requested for this screen.
		click(sms, R.id.registerNext);
		toast("请先获取验证码");
		click(sms, R.id.getPhoneAuth);
		// Appending "0" makes the code one digit longer, so it can never match.
		type(sms, R.id.inputPhoneAuth, code("13800000011") + "0");
		click(sms, R.id.registerNext);
		toast("验证码错误！");
		// None of the refused attempts creates a member.
		assertNull(server.find("members", "account", "13800000011"));
		assertFalse(sms.isFinishing());
	}

	@Test
	public void forgottenPasswordIsResetByTheSmsCode() throws Exception {
		LoginActivity login = loginScreen();
		click(login, R.id.forgetPassWord);
		Activity forget = next(login);
		type(forget, R.id.registerPhone, "13800000002");
		type(forget, R.id.inputPhoneAuth, "123456");
		// Submitting before any code was requested is expected to give the no-code toast.
		click(forget, R.id.submit);
		toast("没有获取验证码");
		// While the endpoint is down, the server-failure toast shows, and the loading dialog must
		// be closed afterwards.
		server.down.add(API.FINDPASSWORD);
		click(forget, R.id.submit);
		toast("请求服务器失败！");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		server.down.clear();
		click(forget, R.id.getPhoneAuth);
		type(forget, R.id.inputPhoneAuth, code("13800000002") + "0");
		click(forget, R.id.submit);
		toast("验证码错误！");
		// Only the exact code sent to this phone passes.
		type(forget, R.id.inputPhoneAuth, code("13800000002"));
		click(forget, R.id.submit);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> forget.isFinishing());
		// Confirming the success dialog closes this screen and opens the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(forget).getNextStartedActivity().getComponent().getClassName());
		// After the reset, the seed password no longer logs in, while 123456 does.
		assertFalse(loginAgain("13800000002", "abc123"));
		assertTrue(loginAgain("13800000002", "123456"));
	}

	@Test
	public void mineTabShowsTheMember() throws Exception {
		MainActivity main = login("13800000001", "abc123");
		View mine = tab(main, 4).getView();
		assertEquals("张三", text(mine, R.id.userName));
		assertEquals("13800000001", text(mine, R.id.userPhone));
		// Both the avatar and the header background must be loaded as bitmaps, not left empty.
		assertNotNull(((BitmapDrawable) ((ImageView) mine.findViewById(R.id.userPicture)).getDrawable()).getBitmap());
		assertNotNull(((BitmapDrawable) ((ImageView) mine.findViewById(R.id.userBgImg)).getDrawable()).getBitmap());
	}

	@Test
	public void avatarUploadIsKeptAndServed() throws Exception {
		// Photos are only picked while external storage reads as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MyReferenceActivity hub = profileHub();
		ShadowActivity shadow = shadowOf(hub);
		// pickPhoto answers the gallery with a content URI. The returned intent must be a pick
		// request.
		assertEquals(Intent.ACTION_PICK, pickPhoto(hub, R.id.mdfImg, Uri.parse("content://media/external/images/media/7")).getAction());
		// Answering the gallery makes the hub start a crop screen for a result.
		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		// The cropped picture comes back as a Bitmap in the "data" extra, here a 200 by 200 red
		// square.
		shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		waitFor(() -> hub.isFinishing());
		toast("修改成功！");
		String photo = server.find("members", "id", "1").getString("photo");
		assertTrue(photo.startsWith("upload/") && served(photo).length > 0);
		// The local copy of the avatar is kept under photoPath.
		assertTrue(prefs().getString("photoPath", "").endsWith("photo.jpg"));
		assertTrue(loginAgain("13800000001", "abc123"));
		// A fresh login stores the member's server-side photo path, which must be the uploaded
		// one.
		assertEquals(photo, prefs().getString("server_photoPath", ""));
	}

	@Test
	public void profileEditShowsInTheNextLogin() throws Exception {
		MyReferenceActivity hub = profileHub();
		click(hub, R.id.mdfInfom);
		Activity edit = next(hub);
		click(edit, R.id.userName);
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.newName)).setText("张小三");
		// Confirms the new name typed into the name dialog.
		clickDialog(R.id.submit);
		click(edit, R.id.sexLayout);
		// Picks the female option in the sex dialog. It shows after the next login as 女.
		clickDialog(R.id.dialogGril);
		click(edit, R.id.userBrith);
		// Month 11 is December, stored as "1991-12-24".
		pickDate(1991, 11, 24);
		// The title bar's right item saves all three edits in one request.
		click(edit, RIGHT_ITEM);
		waitFor(() -> edit.isFinishing());
		toast("保存成功！");
		// The nickname is updated in memory before any new login.
		assertEquals("张小三", MyApplication.currentUserNick);
		assertTrue(loginAgain("13800000001", "abc123"));
		assertEquals("张小三 女 1991-12-24", prefs().getString("Name", "") + " " + prefs().getString("sex", "") + " "
				+ prefs().getString("birthDay", ""));
	}

	@Test
	public void passwordChangeNeedsTheOldPassword() throws Exception {
		MyReferenceActivity hub = profileHub();
		click(hub, R.id.mdfPwd);
		Activity change = next(hub);
		type(change, R.id.oldPassword, "abc999");
		type(change, R.id.newPassword, "new_pw1");
		click(change, R.id.passwordSubmit);
		// A wrong old password leaves the screen open with the error toast.
		toast("原密码错误");
		assertFalse(change.isFinishing());
		type(change, R.id.oldPassword, "abc123");
		click(change, R.id.passwordSubmit);
		waitFor(() -> change.isFinishing());
		toast("密码修改成功!");
		// After a successful change, the stored password is cleared from prefs.
		assertEquals("", prefs().getString("password", ""));
		assertFalse(loginAgain("13800000001", "abc123"));
		assertTrue(loginAgain("13800000001", "new_pw1"));
	}

	@Test
	public void mobileChangeFromTheProfileHubNeedsTheCodeSentToTheNewNumber() throws Exception {
		MyReferenceActivity hub = profileHub();
		click(hub, R.id.mdfMobile);
		Activity change = next(hub);
		// The code goes to the new number, so code() below reads the new number's entry.
		type(change, R.id.newMobile, "13800000077");
		click(change, R.id.getPhoneAuth);
		// A wrong code leaves the number unchanged.
		type(change, R.id.inputPhoneAuth, code("13800000077") + "0");
		click(change, R.id.updateMblSubmit);
		toast("验证码错误！");
		type(change, R.id.inputPhoneAuth, code("13800000077"));
		click(change, R.id.updateMblSubmit);
		waitFor(() -> change.isFinishing());
		assertEquals("13800000077", prefs().getString("mobile", ""));
		// The old number stops working as a login, and the new one works with the same password.
		assertFalse(loginAgain("13800000001", "abc123"));
		assertTrue(loginAgain("13800000077", "abc123"));
	}

	@Test
	public void collectionPagesAndARowOpensTheGoodsDetail() throws Exception {
		// Adds ten copies of goods g2 with ids c0 to c9, each collected by member 1, on top of the
		// seed data.
		JSONObject goods = server.find("goods", "id", "g2");
		for (int i = 0; i < 10; i++) {
			server.db.getJSONArray("goods").put(new JSONObject(goods.toString()).put("id", "c" + i));
			server.db.getJSONArray("collects").put(new JSONObject().put("memberId", "1").put("goodsId", "c" + i));
		}
		// R.id.rl_collect on the Mine tab opens the collection list.
		Activity collect = open(login("13800000001", "abc123"), 4, R.id.rl_collect);
		PullToRefreshListView pull = (PullToRefreshListView) collect.findViewById(R.id.myCollectList);
		ListView list = pull.getRefreshableView();
		// The first page is expected to hold 10 rows.
		waitFor(() -> count(list) == 10);
		// A failed pull up must leave the count at 10.
		pullFails(pull, false, API.MY_COLLECT);
		pull(pull, false);
		// The next page adds the remaining 2 rows, which gives 12.
		waitFor(() -> count(list) == 12);
		pull(pull, false);
		// There is no row change to wait for here, so the looper runs for a second to let the
		// last-page toast arrive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("最后一页了", ShadowToast.getTextOfLatestToast());
		// A pull down reloads from the first page, which brings the count back to 10.
		pull(pull, true);
		waitFor(() -> count(list) == 10);
		assertEquals("双人火锅套餐", ((Goods) item(list, 0)).getGoodsName());
		clickRow(list, 0);
		// Tapping the first row opens the goods detail with that row's goods id, g1.
		Intent detail = shadowOf(collect).getNextStartedActivity();
		assertEquals(OnSaleDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("g1", detail.getStringExtra("goodsId"));
	}

	@Test
	public void settingsCheckForUpdatesAndLogOut() throws Exception {
		MainActivity main = login("13800000001", "abc123");
		Activity settings = open(main, 4, RIGHT_ITEM);
		// R.id.layout2 checks for updates. The seeded version is expected to match the app's own.
		click(settings, R.id.layout2);
		toast("当前已是最新版本");
		// With no version record, the no-version toast shows and the loading dialog closes.
		Object version = server.db.remove("version");
		click(settings, R.id.layout2);
		toast("暂无版本信息");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		server.db.put("version", version);
		// A newer version number and a download path make the update dialog appear. Its positive
		// button starts an activity whose data is that path.
		server.db.getJSONObject("version").put("versionNumber", "2.0").put("downLoadPath", "https://example.com/box.apk");
		click(settings, R.id.layout2);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://example.com/box.apk", shadowOf(settings).getNextStartedActivity().getDataString());
		// Clears the earlier dialog, so the next wait only ends on a new one.
		ShadowAlertDialog.reset();
		// With isUpdate "Y", the update dialog can't be cancelled.
		server.db.getJSONObject("version").put("versionNumber", "2.0").put("isUpdate", "Y");
		click(settings, R.id.layout2);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
		// Logging in tagged the push service with member id "1".
		assertTrue(PushManager.tags.contains("1"));
		click(settings, R.id.exit);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> settings.isFinishing());
		assertFalse(PushManager.tags.contains("1"));
		assertNull(EMChatManager.getInstance().getCurrentUser());
		// Logging out removes the push tag, ends the chat session, clears hasLogin and starts the
		// login screen.
		assertFalse(prefs().getBoolean("hasLogin", true));
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		// The tab host closes too, not just the settings screen.
		waitFor(() -> main.isFinishing());
	}

	@Test
	public void feedbackIsSentAndAboutShowsTheVersion() throws Exception {
		Activity settings = open(login("13800000001", "abc123"), 4, RIGHT_ITEM);
		// R.id.layout3 opens the about screen, and R.id.layout1 opens feedback.
		click(settings, R.id.layout3);
		assertEquals("版本号：1.0", text(next(settings), R.id.about_version_name));
		click(settings, R.id.layout1);
		Activity feedback = next(settings);
		// Sending with no content is refused with a toast.
		click(feedback, RIGHT_ITEM);
		assertEquals("您还没有输入您的问题或建议", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.feedbookContent, "希望多些商家");
		type(feedback, R.id.email, "fan@example.com");
		click(feedback, RIGHT_ITEM);
		waitFor(() -> feedback.isFinishing());
		// The server keeps feedback in arrival order. After one send, index 0 holds it with the
		// member id 1.
		JSONObject sent = server.db.getJSONArray("feedbacks").getJSONObject(0);
		assertEquals("1 希望多些商家 fan@example.com", sent.getString("memberId") + " " + sent.getString("feedbackMessage") + " "
				+ sent.getString("contactInformation"));
	}

	@Test
	public void cityPickerReturnsTheChosenCityToHome() throws Exception {
		MainActivity main = login("13800000001", "abc123");
		// The tab host's city button opens CityActivity for a result.
		Button chooseCity = (Button) main.findViewById(R.id.chooseCity);
		chooseCity.performClick();
		// Keeps the request intent for receiveResult below. It peeks, so next still consumes the
		// intent.
		Intent request = shadowOf(main).peekNextStartedActivity();
		CityActivity city = (CityActivity) next(main);
		ListView list = (ListView) city.findViewById(R.id.country_lvcountry);
		SortAdapter sorted = (SortAdapter) list.getAdapter();
		SideBar side = (SideBar) city.findViewById(R.id.sidrbar);
		// The touch lands at y = height × 8.5 / 29, the middle of the ninth of 29 equal bands of
		// the side bar.
		side.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, side.getHeight() * 8.5f / 29, 0));
		waitFor(() -> true);
		// After the jump, the row two places above the first visible one is expected to be 广州.
		assertEquals("广州", ((CityModel) sorted.getItem(list.getFirstVisiblePosition() - 2)).getName());
		type(city, R.id.search_edit, "sz");
		// The pinyin initials "sz" filter the list down to 2 entries.
		assertEquals(2, list.getAdapter().getCount());
		type(city, R.id.search_edit, "");
		// Adapter row 1 holds the hot-city buttons, and child 1 picks 上海.
		LinearLayout hot = (LinearLayout) sorted.getView(1, null, list).findViewById(R.id.cityButtons);
		hot.getChildAt(1).performClick();
		assertTrue(city.isFinishing());
		// Robolectric does not route a result from one activity to another by itself, so the city
		// screen's result is handed to the tab host here.
		shadowOf(main).receiveResult(request, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		assertEquals("上海", chooseCity.getText().toString());
		assertEquals("上海", prefs().getString("city", ""));
	}
}
