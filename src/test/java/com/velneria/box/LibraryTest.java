package com.velneria.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.icegreen.greenmail.util.DummySSLServerSocketFactory;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;
import com.telratix.android.common.BaseSlidingFramework;
import com.telratix.android.common.ScaleTransformLayout;
import com.telratix.android.common.SendMail;
import com.telratix.android.common.dialog.CustomDialog;
import com.telratix.android.common.refreshList.UpRefreshList;
import com.telratix.android.common.soapWebservice.WebServiceAsyncTask;
import com.telratix.android.common.soapWebservice.WebServiceCallback;
import com.telratix.android.common.util.MailUtils;
import com.telratix.android.common.util.NumberFormatUtils;
import com.telratix.android.common.view.AnimationSurfaceView;
import com.velneria.box.view.MyImageLoader;
import com.velneria.box.view.TopBar;
import com.velrora.sdk.fragments.ShareScreenshotFragment;

import org.junit.Test;
import org.ksoap2.SoapFault12;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Document;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;

/** L1 mail, L2 SOAP call, L3 the library's controls and helpers and the app's unused views. */
public class LibraryTest extends AppTest {

	/** GreenMail on 127.0.0.1 at the ports the library's senders use (SMTP 25, SMTPS 465), its certificate trusted. */
	static GreenMail smtp() throws Exception {
		// Trust comes from GreenMail's dummy key store. Setting it as the JVM-wide default lets
		// senders connect over SMTPS to the self-signed server, and the default stays in place for
		// the rest of the process.
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(((DummySSLServerSocketFactory) DummySSLServerSocketFactory.getDefault()).getKeyStore());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, trust.getTrustManagers(), null);
		SSLContext.setDefault(tls);
		GreenMail mail = new GreenMail(new ServerSetup[] { new ServerSetup(25, "127.0.0.1", "smtp"),
				new ServerSetup(465, "127.0.0.1", "smtps") });
		// GreenMail's setUser takes address, login and password. The box account logs in with its
		// full address and the mailer account with the bare name, matching the logins the tests
		// pass.
		mail.setUser("box@localhost", "box@localhost", "secret");
		mail.setUser("mailer@localhost", "mailer", "secret");
		mail.start();
		return mail;
	}

	/** A SOAP 1.2 service at /calc: Divide(a, b) answers the quotient and remainder; b = 0 answers a Fault. */
	static HttpServer soapService() throws Exception {
		// Port 0 lets the system pick a free port, which divide() and the example read back
		// through getAddress().getPort().
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/calc", exchange -> {
			String body;
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Namespace awareness is needed for getElementsByTagNameNS. Without it, the
				// lookups below find nothing and every call ends up as the bad-request fault.
				factory.setNamespaceAware(true);
				Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
				String ns = "http://tempuri.org/";
				// If a parameter is missing from this namespace, item(0) is null. The exception
				// falls to the catch, which gives the generic fault.
				int a = Integer.parseInt(request.getElementsByTagNameNS(ns, "a").item(0).getTextContent());
				int b = Integer.parseInt(request.getElementsByTagNameNS(ns, "b").item(0).getTextContent());
				// No Divide element gives null, and so the generic fault. b = 0 gives a SOAP 1.2
				// Sender fault. Otherwise integer division applies, for example 7 and 2 give
				// quotient 3 and remainder 1.
				body = request.getElementsByTagNameNS(ns, "Divide").getLength() == 0 ? null : b == 0
						? "<s:Fault><s:Code><s:Value>s:Sender</s:Value></s:Code><s:Reason><s:Text xml:lang=\"zh\">除数不能为0</s:Text></s:Reason></s:Fault>"
						: "<DivideResponse xmlns=\"" + ns + "\"><DivideResult><Quotient>" + a / b + "</Quotient><Remainder>" + a % b
								+ "</Remainder></DivideResult></DivideResponse>";
			} catch (Exception e) {
				body = null;
			}
			byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Body>"
					+ (body == null ? "<s:Fault><s:Reason><s:Text>bad request</s:Text></s:Reason></s:Fault>" : body)
					+ "</s:Body></s:Envelope>").getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
			// Faults go out with status 500 and answers with 200, as SOAP 1.2 over HTTP expects.
			// The length is the exact UTF-8 byte count of the envelope.
			exchange.sendResponseHeaders(body == null || body.startsWith("<s:Fault") ? 500 : 200, reply.length);
			// Closing the response body ends the exchange, so the client's read completes.
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		http.start();
		return http;
	}

	/** What a WebServiceAsyncTask hands its callback, and whether every call came on the main thread. */
	static class Answers implements WebServiceCallback {
		final List<Object> got = new ArrayList<Object>();
		boolean onMain = true;

		public void onStart() {
			keep("start");
		}

		public void onComplete(SoapObject responseObject) {
			keep(responseObject);
		}

		public void onError(Throwable error) {
			keep(error);
		}

		private void keep(Object answer) {
			// With &=, a single call off the main looper clears the flag for good.
			onMain &= Looper.myLooper() == Looper.getMainLooper();
			got.add(answer);
		}
	}

	/**
	 * Each call builds a fresh task, because an AsyncTask runs only once. The URL reads the
	 * service's port when the task asks for it.
	 */
	static WebServiceAsyncTask divide(final HttpServer service, final int a, final int b, Answers answers) {
		return new WebServiceAsyncTask(RuntimeEnvironment.getApplication(), answers) {
			protected String getMethodName() {
				return "Divide";
			}

			protected String getWebServiceUrl() {
				return "http://127.0.0.1:" + service.getAddress().getPort() + "/calc";
			}

			protected Map<String, Object> getParameters() {
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("a", a);
				parameters.put("b", b);
				return parameters;
			}
		};
	}

	@Test
	@ConscryptMode(ConscryptMode.Mode.OFF)
	public void mailGoesToTheNamedSmtpHostOrToTheMailChooser() throws Exception {
		// The mail helpers are built on an activity, and UpRefreshList is used here only as a
		// started host.
		Activity activity = start(UpRefreshList.class, null);
		GreenMail smtp = smtp();
		try {
			// sendMailByApache returns 1 for a sent mail. The wrong password below gets 0, and
			// nothing reaches the server.
			assertEquals(1, new MailUtils(activity).sendMailByApache("127.0.0.1", "mailer@localhost", "secret", "a@localhost", "甲", "hello a"));
			assertEquals(1, new SendMail(activity).sendMailByApache("127.0.0.1", "mailer@localhost", "secret", "b@localhost", "乙", "hello b"));
			// A refused login is no mail sent.
			assertEquals(0, new MailUtils(activity).sendMailByApache("127.0.0.1", "mailer@localhost", "wrong", "a@localhost", "甲", "hello a"));
			assertEquals(0, new SendMail(activity).sendMailByApache("127.0.0.1", "mailer@localhost", "wrong", "b@localhost", "乙", "hello b"));
			// Two comma-separated recipients produce two deliveries, which is why 丙 appears twice
			// in the expected list.
			MailUtils.sendMailByJavaMail("127.0.0.1", "box@localhost", "secret", "c@localhost,d@localhost", "丙", "hello c");
			SendMail.sendMailByJavaMail("127.0.0.1", "box@localhost", "secret", "e@localhost", "丁", "hello e");
			List<String> got = new ArrayList<String>();
			for (jakarta.mail.internet.MimeMessage message : smtp.getReceivedMessages()) {
				// Each delivery is reduced to subject, sender and whether the body holds the text,
				// so the order and count of mails can be compared as one list.
				got.add(message.getSubject() + " " + message.getFrom()[0] + " " + GreenMailUtil.getBody(message).contains("hello"));
			}
			assertEquals(Arrays.asList("甲 mailer@localhost true", "乙 mailer@localhost true", "丙 box@localhost true",
					"丙 box@localhost true", "丁 box@localhost true"), got);
		} finally {
			smtp.stop();
		}
		// The intent path needs no server. It starts a chooser that wraps an ACTION_SEND of type
		// plain/text.
		new MailUtils(activity).sendMailByIntent();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("plain/text", send.getType());
	}

	@Test
	public void soapCallHandsTheReplyOrTheFaultToTheCallbackOnTheMainThread() throws Exception {
		HttpServer service = soapService();
		try {
			Answers reply = new Answers();
			// The task posts its callbacks back, and the test polls for onStart plus one answer.
			divide(service, 7, 2, reply).execute();
			waitFor(() -> reply.got.size() == 2);
			SoapObject result = (SoapObject) reply.got.get(1);
			// Divide(7, 2) gives quotient 3 and remainder 1, compared as the text the reply
			// carries.
			assertEquals("3", result.getProperty("Quotient"));
			assertEquals("1", result.getProperty("Remainder"));

			Answers fault = new Answers();
			divide(service, 7, 0, fault).execute();
			waitFor(() -> fault.got.size() == 2);
			assertEquals("start", fault.got.get(0));
			// The server's 500 reply with a SOAP 1.2 fault reaches onError as a SoapFault12. Its
			// message is the fault's Reason text.
			assertTrue(fault.got.get(1) instanceof SoapFault12);
			assertEquals("除数不能为0", ((Throwable) fault.got.get(1)).getMessage());
			assertTrue(reply.onMain && fault.onMain);
		} finally {
			service.stop(0);
		}
	}

	@Test
	public void customDialogsShowTheirItemsAndReportTheChoice() {
		Activity activity = start(UpRefreshList.class, null);
		List<String> clicks = new ArrayList<String>();
		CustomDialog.sureOrCancelDialog(activity, "提示", "确定删除吗?", (d, w) -> clicks.add("确定"), (d, w) -> clicks.add("取消"));
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除吗?", shadowOf(sure).getMessage().toString());
		// The cancel listener sits on the neutral button, so clicking it records 取消. The idle lets
		// the posted click reach the listener.
		sure.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		String[] items = { "一", "二", "三", "四" };
		CustomDialog.chooseOneDialog(activity, "单选", items, (d, which) -> clicks.add(items[which]));
		// clickOnItem(1) picks the second item, so 二 is recorded.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		CustomDialog.chooseMoreDialog(activity, "多选", items, (d, which, checked) -> clicks.add(items[which] + checked), (d, w) -> clicks.add("确定"));
		AlertDialog more = ShadowAlertDialog.getLatestAlertDialog();
		// Checking item 3 reports 四 with checked true, and the positive button then records 确定,
		// which gives the final order 取消, 二, 四true, 确定.
		shadowOf(more).clickOnItem(3);
		more.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("取消", "二", "四true", "确定"), clicks);

		// Max 100 with progress 40 must show 40 on the dialog that was built.
		CustomDialog.progressDialog(activity, "下载", "请稍候", 100, 40);
		assertEquals(40, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());

		Dialog bottom = CustomDialog.showDialog(activity, new TextView(activity));
		// The bottom dialog takes the menu animation style for its window.
		assertEquals(R.style.main_menu_animstyle, bottom.getWindow().getAttributes().windowAnimations);
		bottom.show();
		// A window without the activity's token is refused on a device (BadTokenException).
		assertNotNull(bottom.getWindow().getAttributes().token);
	}

	@Test
	public void upRefreshListLoadsTenMoreWhenScrolledToTheEnd() {
		UpRefreshList screen = start(UpRefreshList.class, null);
		ListView list = (ListView) screen.findViewById(R.id.testList);
		// Ten data rows plus the footer view make 11, since the count of a ListView includes its
		// footers.
		assertEquals(11, list.getCount());
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// First 5 with 6 visible out of 11 makes index 10, the footer, the last visible row, so
		// the list is at its end.
		scroll.onScroll(list, 5, 6, 11);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
		// The main thread stays free while the footer shows the load for two seconds.
		assertEquals(11, list.getCount());
		assertEquals(View.VISIBLE, shadowOf(list).getFooterViews().get(0).getVisibility());
		// A second idle during the load adds nothing extra. After two seconds the count is 21, not
		// 31.
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// idleFor moves the main looper's clock on by two seconds, which runs the delayed load.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(21, list.getCount());
		// The new rows continue the numbering, so index 19 carries label 19.
		assertEquals("这是第 19 条数据！", ((Map<?, ?>) list.getItemAtPosition(19)).get("itemData"));
		assertEquals(View.GONE, shadowOf(list).getFooterViews().get(0).getVisibility());
	}

	/** A sliding framework as a caller writes one: three pages, a tab for each. */
	public static class ThreePages extends BaseSlidingFramework {
		public PagerAdapter getAdapter(final List<View> views) {
			return new PagerAdapter() {
				public int getCount() {
					return views.size();
				}

				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}

				public Object instantiateItem(ViewGroup container, int position) {
					// The pager keeps its own views, so instantiateItem adds the prepared view and
					// destroyItem removes the same object.
					container.addView(views.get(position));
					return views.get(position);
				}

				public void destroyItem(ViewGroup container, int position, Object object) {
					container.removeView((View) object);
				}
			};
		}

		public int[] getViewResourceID() {
			return new int[] { R.layout.up_refresh_list_item, R.layout.up_refresh_list_item, R.layout.up_refresh_list_more_data };
		}

		public ViewPager.OnPageChangeListener getPageChangeListener() {
			return new ViewPager.SimpleOnPageChangeListener() {
				public void onPageSelected(int position) {
					// Every page change, from a swipe or from a tab, starts the cursor animation
					// toward that page.
					playMenuAnimation(position);
				}
			};
		}

		public void initMenuView(LinearLayout menu) {
			for (int i = 0; i < 3; i++) {
				final int page = i;
				TextView tab = new TextView(this);
				tab.setText("第" + (i + 1) + "页");
				// A tab only sets the pager's page; the cursor moves through the page-change
				// listener above.
				tab.setOnClickListener(v -> ((ViewPager) findViewById(R.id.vPager)).setCurrentItem(page));
				menu.addView(tab);
			}
		}

		public int getBackground() {
			return R.drawable.icon;
		}

		/**
		 * No data to load, since the pages are fixed layouts.
		 */
		public void initData() {
		}
	}

	@Test
	public void slidingFrameworkTurnsThePagesAndMovesTheCursor() {
		ThreePages pages = start(ThreePages.class, null);
		ViewPager pager = (ViewPager) pages.findViewById(R.id.vPager);
		assertEquals(3, pager.getAdapter().getCount());
		int screenWidth = pages.getResources().getDisplayMetrics().widthPixels;
		// Going to page 2 and then back to 0 checks the cursor moving both forward and back.
		for (int page : new int[] { 2, 0 }) {
			((LinearLayout) pages.findViewById(R.id.menu)).getChildAt(page).performClick();
			assertEquals(page, pager.getCurrentItem());
			Animation move = pages.findViewById(R.id.cursor).getAnimation();
			// The animation must be initialized before it is sampled. The zero sizes are fine here
			// because only the absolute translation is read.
			move.initialize(0, 0, 0, 0);
			Transformation end = new Transformation();
			// Sampling at time 0 starts the animation, and sampling at 1000 reads its end matrix.
			move.getTransformation(0, end);
			move.getTransformation(1000, end);
			float[] values = new float[9];
			end.getMatrix().getValues(values);
			// The cursor ends a third of the screen per page, for example 480 px for page 2 on a
			// 720 px screen. Two pixels allow for rounding.
			assertEquals(screenWidth * page / 3f, values[Matrix.MTRANS_X], 2);
		}
	}

	@Test
	public void scaleTransformKeepsOneScaledCopyOfTheButton() {
		Activity activity = start(UpRefreshList.class, null);
		RelativeLayout layout = new RelativeLayout(activity);
		ImageButton button = new ImageButton(activity);
		button.setImageResource(R.drawable.icon);
		layout.addView(button);
		// Measuring with unspecified specs gives the button a measured width, which the copy's
		// layout width is expected to take.
		layout.measure(0, 0);
		ScaleTransformLayout scale = new ScaleTransformLayout(activity);
		scale.transformAnimation(button, layout, 1, 2, 1, 2, 300);
		// Two calls still leave two children, the button and one copy, so a repeated transform
		// reuses its copy rather than stacking more.
		scale.transformAnimation(button, layout, 1, 2, 1, 2, 300);
		assertEquals(2, layout.getChildCount());
		ImageButton copy = (ImageButton) layout.getChildAt(1);
		assertSame(button.getDrawable(), copy.getDrawable());
		assertEquals(button.getMeasuredWidth(), copy.getLayoutParams().width);
		assertTrue(copy.getAnimation() instanceof ScaleAnimation);
		assertTrue(ScaleTransformLayout.getStatusBarHeight(activity) > 0);
	}

	@Test
	public void animationSurfacePlaysTheAppsFrames() throws Exception {
		Activity activity = start(UpRefreshList.class, null);
		AnimationSurfaceView view = new AnimationSurfaceView(activity, null);
		// The shadow surface is never created on its own, so each registered callback is told it
		// was created. That starts the view's drawing thread.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(view.getHolder());
		}
		// The first frame is loaded on the view's own thread, so the test polls the private
		// frameBitmap field.
		waitFor(() -> ReflectionHelpers.getField(view, "frameBitmap") != null);
		assertEquals(8, ((Bitmap) ReflectionHelpers.getField(view, "frameBitmap")).getWidth());
	}

	@Test
	public void animationSurfaceWaitsForMissingFramesAndEndsItsThreadWithTheView() throws Exception {
		Activity activity = start(UpRefreshList.class, null);
		// A one-element array lets the anonymous subclass count run() calls from inside.
		int[] runs = { 0 };
		AnimationSurfaceView view = new AnimationSurfaceView(activity, null) {
			public void run() {
				runs[0]++;
				super.run();
			}
		};
		// No frames match this name, so the thread has nothing to draw and waits.
		view.setAnimationName("no_such_frame_");
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		for (int pass = 0; pass < 2; pass++) {
			content.addView(view);
			// The handler is fetched after each addView, so the check below watches this pass's
			// thread.
			Handler frames = ReflectionHelpers.getField(view, "mHandler");
			for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceCreated(view.getHolder());
			}
			Thread.sleep(300);
			// One more run per pass shows that each attach and surface creation starts a new
			// thread.
			assertEquals(pass + 1, runs[0]);
			content.removeView(view);
			// Removing the view must end the handler's thread. The test polls until it is dead,
			// and then attaches again.
			waitFor(() -> !frames.getLooper().getThread().isAlive());
		}
	}

	@Test
	public void numberFormatGivesTwoDecimals() {
		// A float is shown with two decimals. A padded string is trimmed and loses its leading
		// zero, and an empty string stays empty.
		assertEquals("3.50", NumberFormatUtils.format(3.5f));
		assertEquals(".25", NumberFormatUtils.format(" 0.25 "));
		assertEquals("", NumberFormatUtils.format(""));
	}

	@Test
	public void topBarShowsItsButtonsAndReportsClicks() {
		Activity activity = start(UpRefreshList.class, null);
		TopBar bar = new TopBar(activity);
		List<String> clicks = new ArrayList<String>();
		bar.setButtonText(TopBar.TITLE_VIEW, "我的订单");
		bar.setButtonText(TopBar.RIGHT_TEXT_BUTTON, "编辑");
		bar.setButtonImage(TopBar.LEFT_IMG_BUTTON, R.drawable.icon);
		bar.setRightButtonOnClickListener(v -> clicks.add("右"));
		bar.setLeftButtonOnClickListener(v -> clicks.add("左"));
		assertEquals("我的订单", ((TextView) bar.findViewById(R.id.topbar_title)).getText().toString());
		// Only an image was set for the left side, so the left text view stays gone.
		assertEquals(View.GONE, bar.findViewById(R.id.topbar_left_textview).getVisibility());
		bar.findViewById(R.id.topbar_right_textview).performClick();
		bar.getLeftButton().performClick();
		assertEquals(Arrays.asList("右", "左"), clicks);
		bar.setButtonImage(TopBar.RIGHT_TEXT_BUTTON, R.drawable.icon, TopBar.RIGHT_IMG_LOGO);
		// Index 2 of the compound drawables is the right one. Bounds with a width show that the
		// logo was sized and not just attached.
		assertTrue(((TextView) bar.findViewById(R.id.topbar_right_textview)).getCompoundDrawables()[2].getBounds().width() > 0);
	}

	@Test
	public void myImageLoaderFetchesAnImageAndKeepsItInTheCache() throws Exception {
		Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
		MyImageLoader loader = new MyImageLoader(Volley.newRequestQueue(RuntimeEnvironment.getApplication()), new ImageLoader.ImageCache() {
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
		List<Bitmap> got = new ArrayList<Bitmap>();
		ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				if (response.getBitmap() != null) {
					got.add(response.getBitmap());
				}
			}

			public void onErrorResponse(com.android.volley.VolleyError error) {
				// Any load error fails the test at once, rather than leaving the poll below to
				// time out.
				throw new AssertionError(error);
			}
		};
		// With no batching delay, the response is delivered as soon as it is ready.
		loader.setBatchedResponseDelay(0);
		String url = server.url() + "img/avatar1.png";
		loader.get(url, listener);
		waitFor(() -> got.size() == 1);
		assertEquals(1, cache.size());
		// isCached with max sizes 0 and 0 uses the same cache key as the plain get above.
		assertTrue(loader.isCached(url, 0, 0));
		loader.get(url, listener);
		// The second get is answered from the cache at once, so both responses hold the same
		// bitmap object.
		assertSame(got.get(0), got.get(1));
	}

	@Test
	public void shareScreenshotSavesWithANotificationAndShares() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		File image = new File(activity.getCacheDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			// A real 20 by 20 PNG gives the fragment a file to copy and share.
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Each pass shows a fresh fragment and clicks one of its buttons, negative first and then
		// positive. Together the two clicks produce the saved notification and the share checked
		// below.
		for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
			ShareScreenshotFragment share = ShareScreenshotFragment.newInstance(image.getPath(), "截图", "保存", "分享");
			// With the format %s, the notification text becomes the saved copy's path, which is
			// checked below to be a non-empty file.
			share.setNotification(R.drawable.icon, "截图已保存", "%s");
			share.show(activity.getSupportFragmentManager(), "share");
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("截图", shadowOf(dialog).getTitle().toString());
			dialog.getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification saved = shadowOf(notifications).getNotification(1);
		assertNotNull(saved);
		assertTrue(new File(saved.extras.getCharSequence(Notification.EXTRA_TEXT).toString()).length() > 0);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", send.getType());
		// The share sends the original image's path as its stream, with the JPEG type asserted
		// above.
		assertEquals(image.getPath(), ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void shareScreenshotKeepsItsNotificationAndIntentWhenRecreated() throws Exception {
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		File image = new File(controller.get().getCacheDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		FragmentActivity activity = null;
		for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
			ShareScreenshotFragment share = ShareScreenshotFragment.newInstance(image.getPath(), "截图", "保存", "分享");
			share.setNotification(R.drawable.icon, "截图已保存", "%s");
			share.setSharingIntent(new Intent().putExtra(Intent.EXTRA_SUBJECT, "魔盒"));
			share.show(controller.get().getSupportFragmentManager(), "share");
			shadowOf(Looper.getMainLooper()).idle();
			// The activity is recreated while the dialog is showing, so the click below reaches
			// the restored fragment. The variable then points at the new activity.
			activity = controller.recreate().get();
			shadowOf(Looper.getMainLooper()).idle();
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notifications).getNotification(1));
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The subject set on the sharing intent before recreation is still on the intent sent
		// afterwards.
		assertEquals("魔盒", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
