/*
 * Shows one member's mood posts in a pull-to-refresh list loaded ten at a time from the server,
 * and lets the viewer reply to a post, reply to a comment, or send that member a friend request.
 * Every call goes through one Volley queue. List responses reach parserData, which appends rows to
 * the adapter and stores the server's total page count for the next pull-up. Adapter callbacks set
 * the reply target (feelingid, toMemberId, replyMode), and the send button reads it. A successful
 * reply clears the list and reloads page 1. A non-"A" level with session timeout "Y" sends the
 * user to the login screen.
 */
package com.velneria.box.ui.feeling;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.velneria.box.adapter.FriendFeelingAdapter;
import com.velneria.box.base.BaseActivity;
import com.velneria.box.base.BaseTabFramework;
import com.velneria.box.model.Bean;
import com.velneria.box.model.Feeling;
import com.velneria.box.model.PageBean;
import com.velneria.box.parser.BaseParser;
import com.velneria.box.parser.FeelingParser;
import com.velneria.box.ui.LoginActivity;
import com.velneria.box.util.MatchFormat;
import com.velneria.box.util.PictureUtils;
import com.velneria.box.view.ProcessDialog;
import com.telratix.android.common.util.StringUtils;
import com.telratix.android.common.util.TimeUtil;
import com.telratix.android.common.view.NavigationView;

import java.util.HashMap;
import java.util.Map;

/**
 * 类用途描述：好友心情<br>
 */
public class FriendFeelingAcitivity extends BaseActivity {

	private NavigationView navigationView;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private FriendFeelingAdapter moodAdapter;
	private TextView warn;

	private RequestQueue queue;
	private ProcessDialog dialog;
	/**
	 * One-based page of the next or last list request; a pull-down or a successful reply resets it
	 * to 1, and a failed list request steps it back by one.
	 */
	private int currentPage = 1;
	/**
	 * Sent as pageSize and also used in parserData to work out where a newly loaded page starts in
	 * the list.
	 */
	private static final int PAGE_SIZE = 10;
	private String moodUrl = API.server + API.MOODSLIST;
	private String saveFeelingReply = API.server + API.SAVEFEELINGREPLY; // 回复好友心情
	private String saveFeelingReplyChild = API.server
			+ API.SAVEFEELINGREPLYCHILD; // 回复评论
	private String addFriendUrl = API.server + API.APPLY_FRIENDS;

	private TextView addFriendView;

	/**
	 * Total pages as last reported in a PageBean; it stays 0 until the first response carries one,
	 * so until then every pull-up ends without a request.
	 */
	private int sumPageCount;

	private LinearLayout inputLayout;
	private EditText inputFeelingReview;
	private TextView sendFeelingReview;

	private String feelingid;
	/**
	 * 0 until an adapter callback runs, 1 after a reply to a feeling is started, 2 after a reply
	 * to a comment is started; with 0 the send button sends nothing.
	 */
	private int replyMode = 0;
	private String toMemberId;
	private Dialog fateDialog;
	private View fate_addfriend;
	private EditText yzxx;
	private TextView fateSure;
	private TextView fateCancel;

	@Override
	public int getContentView() {
		return R.layout.activity_my_mood;
	}

	@Override
	public void initView() {
		navigationView = (NavigationView) findViewById(R.id.navigationView);
		navigationView.setNavigateItemBackground(1000, R.drawable.back);
		navigationView.setNavigateItemText(1002, "心情");
		navigationView.setNavigateItemOnClickListener(1000,
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		addFriendView = (TextView) findViewById(R.id.addFriend);
		warn = (TextView) findViewById(R.id.moodWarn);

		refreshListView = (PullToRefreshListView) findViewById(R.id.myMoodList);
		listView = refreshListView.getRefreshableView();

		inputLayout = (LinearLayout) findViewById(R.id.inputLayout);
		inputFeelingReview = (EditText) findViewById(R.id.inputFeelingReview);
		sendFeelingReview = (TextView) findViewById(R.id.sendFeelingReview);

		PictureUtils pictureUtils = new PictureUtils(this);
		// The add-friend dialog is built once here and only shown or dismissed later, so yzxx
		// keeps whatever text is left in it between openings.
		fate_addfriend = getLayoutInflater().inflate(
				R.layout.dialog_fate_addfriend, null);
		fateDialog = pictureUtils.showDialog(fate_addfriend,
				R.style.transparentFrameWindowStyle, 0, true);
		yzxx = (EditText) fate_addfriend.findViewById(R.id.yzxx);
		fateSure = (TextView) fate_addfriend.findViewById(R.id.fate_sure);
		fateCancel = (TextView) fate_addfriend.findViewById(R.id.fate_cancel);

		moodAdapter = new FriendFeelingAdapter(this,
				R.layout.friend_feeling_list_item);
		listView.setAdapter(moodAdapter);

		MyClick myClick = new MyClick();
		fateSure.setOnClickListener(myClick);
		fateCancel.setOnClickListener(myClick);
		addFriendView.setOnClickListener(myClick);
		sendFeelingReview.setOnClickListener(myClick);

		// Reply to a feeling: feelingid holds the feeling's id and is sent as the feeling
		// parameter by reviewFeeling.
		moodAdapter.reviewFeeling(new FriendFeelingAdapter.ReviewFeel() {

			@Override
			public void response(String feelingId, String memberName) {
				feelingid = feelingId;
				inputLayout.setVisibility(View.VISIBLE);
				inputFeelingReview.setHint("回复" + memberName + ":");
				inputFeelingReview.setFocusable(true);
				inputFeelingReview.setFocusableInTouchMode(true);
				inputFeelingReview.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput flips the keyboard state rather than forcing it open, so it
				// opens only if it was closed.
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				replyMode = 1;
			}
		});

		// Reply to a comment: the id given here is sent as feelingReplyId, and toMemberId names
		// the member being answered; only this callback sets toMemberId.
		moodAdapter.answerReview(new FriendFeelingAdapter.AnswerReview() {

			@Override
			public void response(String feelingId, String memberName,
					String toMember) {
				feelingid = feelingId;
				toMemberId = toMember;
				Log.i("devlog", "toMember = " + toMember);
				inputFeelingReview.setHint("回复" + memberName + ":");
				inputLayout.setVisibility(View.VISIBLE);
				inputFeelingReview.setFocusable(true);
				inputFeelingReview.setFocusableInTouchMode(true);
				inputFeelingReview.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager
						.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				replyMode = 2;
			}
		});

		// Touching the list hides the keyboard and the input row, but feelingid, toMemberId and
		// replyMode are kept, so a later send still goes to the last chosen target.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imeManager.hideSoftInputFromWindow(getWindow().getDecorView()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				inputLayout.setVisibility(View.GONE);
				inputFeelingReview.setHint("");
				// Returning false leaves the touch to the list, so scrolling and pull-to-refresh
				// still work.
				return false;
			}
		});
		// BOTH lets the list pull down to reload from page 1 and pull up to fetch the next page.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.setShowIndicator(false);
		// 加载时间设置
		refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
				StringUtils.getString(context, R.string.last_refresh_time)
						+ TimeUtil.getCurrentTime());
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// parserData appends, so page 1 is loaded into an emptied list.
				currentPage = 1;
				moodAdapter.getDataList().clear();
				moodAdapter.notifyDataSetChanged();
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// For example, with sumPageCount 3 and currentPage 2, the page goes to 3 and is
				// loaded; at currentPage 3 no request is made.
				if (currentPage < sumPageCount) {
					currentPage++;
					loadData();
				} else {
					// Nothing is asked for past the last page, so the pull is closed here.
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
		// loadData needs both the queue and the progress dialog, so they are created before the
		// first loadData call.
		queue = Volley.newRequestQueue(context);
		dialog = new ProcessDialog(context);
		loadData();
	}

	/**
	 * Posts a request for the page in currentPage. A response goes to parserData, which appends
	 * rows, so the caller must clear the adapter first whenever it wants page 1 alone.
	 */
	private void loadData() {
		dialog.show();
		StringRequest sRequest = new StringRequest(Request.Method.POST, moodUrl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						Log.i("devlog", "arg0 = " + arg0);
						parserData(arg0);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						dialog.dismiss();
						Log.i("devlog", arg0.toString());
						// The page that did not come is asked for again by the next pull.
						if (currentPage > 1) {
							currentPage--;
						}
						// The refresh spinner is stopped here because parserData, which stops it
						// on success, never runs on a network error.
						refreshListView.onRefreshComplete();
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("authId", preferences().getString("authId", ""));
				// ownerId is the logged-in member from preferences, and memberId is the friendId
				// extra, the member whose posts are listed.
				map.put("ownerId", preferences().getString("memberId", ""));
				map.put("memberId",
						getIntent().getStringExtra("friendId"));
				map.put("currentPage", String.valueOf(currentPage));
				map.put("pageSize", PAGE_SIZE + "");
				return map;
			}
		};
		queue.add(sRequest);
	}

	/**
	 * Handles one page of the list response. The add-friend button, the empty-list warning and the
	 * rows all depend on level "A". The page count and the end of the refresh are handled on both
	 * branches.
	 */
	private void parserData(String jsonData) {
		BaseParser<Feeling> parser = new FeelingParser();
		Bean<Feeling> bean = parser.doParser(jsonData);

		if ("A".equals(bean.getLevel())) {
			// The add-friend button appears only when the server reports no friendship and the
			// listed member is not the logged-in user; it is never hidden again here.
			if ("N".equals(bean.getIsFriend())
					&& !preferences().getString("memberId", "").equals(
							getIntent().getStringExtra("friendId"))) {
				addFriendView.setVisibility(View.VISIBLE);
			}
			// A total of 0 shows the empty warning. A positive total with a null list changes
			// neither the warning nor the rows.
			if (bean.getTotal() > 0) {
				if (bean.getList() != null) {
					warn.setVisibility(View.GONE);
					moodAdapter.getDataList().addAll(bean.getList());
					moodAdapter.notifyDataSetChanged();
					// For page 3, the new rows start at index (3-1)*10 = 20 in the adapter, and
					// the selection is set to 21, one position past that.
					listView.setSelection((currentPage - 1) * PAGE_SIZE + 1);
				}
			} else {
				warn.setVisibility(View.VISIBLE);
			}
			dialog.dismiss();
		} else {
			dialog.dismiss();
			prompt("操作失败!");
			// On session timeout the login screen is opened, the tab host is told to finish via
			// broadcast, and this screen closes.
			if ("Y".equals(bean.getSessionTimeout())) {// 判断是否是sessionTimeout
				Intent intent = new Intent();
				intent.setClass(context, LoginActivity.class);
				startActivity(intent);
				sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
				finish();
			}
		}

		// Updated after either branch, so even a failed level can change the page limit used by
		// pull-up.
		PageBean pageBean = bean.getPageBean();
		if (pageBean != null) {
			sumPageCount = pageBean.getSumPageCount();
		}
		refreshListView.onRefreshComplete();

	}

	/**
	 * 回复心情
	 */
	private void reviewFeeling(final String feelingId, final String feelingMood) {
		// Sends a reply to a feeling. On level "A" the input is cleared and hidden and the list
		// reloads from page 1. Any other level shows the server's message and may force a new
		// login.
		dialog.show();
		StringRequest sRequest = new StringRequest(Request.Method.POST, saveFeelingReply,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						Log.i("devlog", "arg0 = " + arg0);
						BaseParser<String> parser = new BaseParser<String>();
						Bean<String> bean = parser.doParser(arg0);
						if ("A".equals(bean.getLevel())) {
							inputFeelingReview.setText("");
							inputLayout.setVisibility(View.GONE);
							InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imeManager
									.hideSoftInputFromWindow(getWindow()
											.getDecorView().getWindowToken(),
											InputMethodManager.HIDE_NOT_ALWAYS);
							// loadData appends to the adapter list, so it is cleared first to stop
							// the reloaded rows from being added twice, and page 1 is loaded again.
							currentPage = 1;
							moodAdapter.getDataList().clear();
							moodAdapter.notifyDataSetChanged();
							loadData();
							dialog.dismiss();
						} else {
							dialog.dismiss();
							prompt(bean.getMsgContent());
							if ("Y".equals(bean.getSessionTimeout())) {// 判断是否是sessionTimeout
								Intent intent = new Intent();
								intent.setClass(context, LoginActivity.class);
								startActivity(intent);
								sendBroadcast(new Intent(
										BaseTabFramework.FINISH_HOME_TAB));
								finish();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						dialog.dismiss();
						Log.i("devlog", arg0.toString());
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("authId", preferences().getString("authId", ""));
				// fromMember is the logged-in member; no toMember is sent for a reply to a feeling
				// itself.
				map.put("fromMember",
						preferences().getString("memberId", ""));
				map.put("feeling", feelingId);
				map.put("replyContent", MatchFormat.string2unicode(feelingMood));
				return map;
			}
		};
		queue.add(sRequest);
	}

	/**
	 * One listener serves all four clickable views; the view is told apart by reference against
	 * the stored fields.
	 */
	class MyClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == addFriendView) {
				fateDialog.show();
			} else if (v == sendFeelingReview) {
				String feelingMood = inputFeelingReview.getText().toString();
				// Empty text sends nothing, and nothing tells the user why.
				if (feelingMood != null && !"".equals(feelingMood)) {
					if (replyMode == 1) {
						reviewFeeling(feelingid, feelingMood);
					} else if (replyMode == 2) {
						reviewFeelingChild(feelingid, feelingMood);
					}
				}
			} else if (v == fateCancel) {
				fateDialog.dismiss();
			} else if (v == fateSure) {
				// addFriendRequest reads yzxx before it returns, so clearing the field right after
				// does not empty the message being sent.
				addFriendRequest(getIntent().getStringExtra("friendId"));
				yzxx.setText("");
				fateDialog.dismiss();
			}
		}

	}

	/**
	 * 申请加好友
	 * 
	 * @param id 好友id
	 */
	private void addFriendRequest(final String id) {
		// Read here, at call time, because the field is cleared straight after this method
		// returns.
		final String authMessage = yzxx.getText().toString();
		dialog.show();
		// The outcome is only shown as a prompt; the add-friend button stays visible either way.
		StringRequest sRequest = new StringRequest(Request.Method.POST, addFriendUrl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						Log.i("devlog", arg0);
						dialog.dismiss();
						// Only level "A" means the request went out.
						prompt("A".equals(new BaseParser<String>().doParser(arg0).getLevel())
								? "申请添加好友成功，正在等待对方验证......" : "添加好友失败!");
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Log.i("devlog", arg0.toString());
						dialog.dismiss();
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("authId", preferences().getString("authId", ""));
				map.put("ownerId", preferences().getString("memberId", ""));
				map.put("friendId", id);
				map.put("authMessage", authMessage);
				return map;
			}
		};
		queue.add(sRequest);
	}

	/**
	 * 评论回复
	 */
	private void reviewFeelingChild(final String feelingId,
			final String feelingMood) {
		// Same flow as reviewFeeling, but it posts to the comment-reply endpoint and also sends
		// toMemberId, so it relies on the answerReview callback having set both ids.
		dialog.show();
		StringRequest sRequest = new StringRequest(Request.Method.POST,
				saveFeelingReplyChild, new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						Log.i("devlog", "arg0 = " + arg0);
						BaseParser<String> parser = new BaseParser<String>();
						Bean<String> bean = parser.doParser(arg0);
						if ("A".equals(bean.getLevel())) {
							inputFeelingReview.setText("");
							inputLayout.setVisibility(View.GONE);
							InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imeManager
									.hideSoftInputFromWindow(getWindow()
											.getDecorView().getWindowToken(),
											InputMethodManager.HIDE_NOT_ALWAYS);
							// The adapter list is cleared and page 1 is loaded again so the new
							// reply shows up in its comment thread without rows being duplicated.
							currentPage = 1;
							moodAdapter.getDataList().clear();
							moodAdapter.notifyDataSetChanged();
							loadData();
							dialog.dismiss();
						} else {
							dialog.dismiss();
							prompt(bean.getMsgContent());
							if ("Y".equals(bean.getSessionTimeout())) {// 判断是否是sessionTimeout
								Intent intent = new Intent();
								intent.setClass(context, LoginActivity.class);
								startActivity(intent);
								sendBroadcast(new Intent(
										BaseTabFramework.FINISH_HOME_TAB));
								finish();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						dialog.dismiss();
						Log.i("devlog", arg0.toString());
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("authId", preferences().getString("authId", ""));
				map.put("fromMember",
						preferences().getString("memberId", ""));
				// toMemberId stays null until a comment-reply callback has run.
				map.put("toMember", toMemberId);
				// In this mode feelingid holds the id passed by answerReview and goes out as
				// feelingReplyId, not as a feeling id.
				map.put("feelingReplyId", feelingId);
				map.put("replyChildContent",
						MatchFormat.string2unicode(feelingMood));
				return map;
			}
		};
		queue.add(sRequest);
	}
}
