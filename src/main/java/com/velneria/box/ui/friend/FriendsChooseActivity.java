/*
 * Lets the member tick friends in a pull-to-refresh list of 10 per page and submit the choice.
 * Choices are kept in the static FriendAdapter.isSelected map, keyed by row index: the item click
 * listener writes it and the submit button reads it. Ticked rows are saved to the "friends"
 * preference as "id:name," pairs. The activity then returns a result when started with source
 * "addFriend", or opens GiftChooseActivity when started with no source. A response for page 1
 * replaces the list and its adapter, while a later page is appended.
 */
package com.velneria.box.ui.friend;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velneria.box.API;
import com.velneria.box.R;
import com.velneria.box.adapter.FriendAdapter;
import com.velneria.box.base.BaseActivity;
import com.velneria.box.base.BaseTabFramework;
import com.velneria.box.model.Bean;
import com.velneria.box.model.Friend;
import com.velneria.box.model.PageBean;
import com.velneria.box.parser.FriendListParser;
import com.velneria.box.ui.LoginActivity;
import com.velneria.box.ui.gift.GiftChooseActivity;
import com.velneria.box.view.ProcessDialog;
import com.telratix.android.common.util.StringUtils;
import com.telratix.android.common.util.TimeUtil;
import com.telratix.android.common.view.NavigationView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择好友
 * 
 */
public class FriendsChooseActivity extends BaseActivity {

	public int getContentView() {
		return R.layout.activity_friends_choose;
	}

	private static final String ADDFRIEND = "addFriend";
	/**
	 * Passed to setResult as the result code when the caller asked with source "addFriend".
	 */
	private static final int REQUEST = 0;
	private static final String SOURCE = "source";
	private ListView listView;
	private RequestQueue queue;
	/**
	 * Null until the first successful response, and replaced whenever page 1 arrives.
	 */
	private List<Friend> friends;
	private FriendAdapter adapter;
	private PullToRefreshListView refreshListView;
	private String friendsUrl = API.server + API.MY_FRIENDS_LIST;
	private String selectUrl = API.server + API.SELECT_FRIEND_FOR_LIST;
	/** 每页显示记录数 */
	private static final int PAGE_SIZE = 10;
	/** 当前页号 */
	private int currentPage = 1;
	/** 总页数 */
	private int sumPageCount;
	/**
	 * Created in initData, before the first loadData call that shows it.
	 */
	private ProcessDialog dialog;
	private NavigationView navigationView;
	private TextView warn;
	private Button sure;
	private EditText edit;
	/**
	 * Sent as searchFriendByAccount only when a request targets selectUrl.
	 */
	private String content;

	public void initView() {
		navigationView = (NavigationView) findViewById(R.id.navigationView);
		navigationView.setNavigateItemBackground(
				1000, R.drawable.back);
		navigationView.setNavigateItemText(
				1002, getResources()
						.getString(R.string.FC_choose_friends));
		navigationView
				.setNavigateItemOnClickListener(
						1000,
						new View.OnClickListener() {
							public void onClick(View v) {
								FriendsChooseActivity.this.finish();
							}
						});

		edit = (EditText) findViewById(R.id.edit);
		warn = (TextView) findViewById(R.id.warn);
		refreshListView = (PullToRefreshListView) findViewById(R.id.friendsList);
		listView = refreshListView.getRefreshableView();
		sure = (Button) findViewById(R.id.submit);
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				StringBuilder builder = new StringBuilder();
				// FriendAdapter.isSelected is static and indexed like friends; a row it holds no
				// entry for (one of a later page) is not chosen.
				for (int i = 0; friends != null && i < friends.size(); i++) {
					if (Boolean.TRUE.equals(FriendAdapter.isSelected.get(i))) {
						String friendId = friends.get(i).getId();
						String name = friends.get(i).getName();
						// Example: ticked friends with ids 7 and 9 and names A and B give
						// "7:A,9:B,". The trailing comma is kept in the stored string.
						builder.append(friendId + ":" + name + ",");

					}
				}
				String str = builder.toString();
				if (str.length() > 0) {
					SharedPreferences.Editor editor = preferences().edit();
					editor.putString("friends", str);
					editor.commit();
					// With no source the member continues to gift selection. With source
					// "addFriend" a result is set. With any other source the activity just
					// finishes.
					String source = getIntent().getStringExtra(SOURCE);
					if (source != null) {
						if (source.equals(ADDFRIEND)) {
							setResult(REQUEST, intent);
						}
					} else {

						intent.setClass(context, GiftChooseActivity.class);
						startActivity(intent);
					}
					FriendsChooseActivity.this.finish();
				} else {
					prompt("请选择要赠送礼物的好友");
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's ViewHolder, taken from the view tag, holds the check box, so a tap
				// flips the visible box and records its new state.
				final FriendAdapter.ViewHolder vHollder = (FriendAdapter.ViewHolder) view.getTag();
				vHollder.check.toggle();
				// the pull-to-refresh header takes list position 0
				FriendAdapter.isSelected.put(position - 1,
						vHollder.check.isChecked());
			}
		});
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.setShowIndicator(false);
		refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
				StringUtils.getString(context, R.string.last_refresh_time)
						+ TimeUtil.getCurrentTime());
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase refreshView) {
				// Unlike a pull up, a pull down reloads at once with no delay. When friends is
				// still null it skips the clear and only requests page 1.
				currentPage = 1;
				if (friends != null) {
					friends.clear();
					adapter.notifyDataSetChanged();
				}
				loadData(friendsUrl);
				refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
						"上次刷新：" + TimeUtil.getCurrentTime());
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase refreshView) {
				// Example: with sumPageCount 3, pulling up on page 3 makes currentPage 4, so only
				// the last-page prompt appears and no request is sent.
				currentPage++;
				if (currentPage > sumPageCount) {
					refreshView.postDelayed(new Runnable() {

						@Override
						public void run() {
							refreshListView.onRefreshComplete();
							prompt("最后一页了");
						}
					}, 1000);
				} else {
					loadData(friendsUrl);
					refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
							"上次刷新：" + TimeUtil.getCurrentTime());
				}
			}
		});

	}

	public void initData() {
		queue = Volley.newRequestQueue(context);
		dialog = new ProcessDialog(context);
		loadData(friendsUrl);
	}

	/**
	 * The url must be passed as the friendsUrl or selectUrl field itself, because getParams picks
	 * the parameters by reference identity.
	 */
	private void loadData(final String url) {
		dialog.show();
		StringRequest request = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						Log.i("chenqian", "arg0 = " + arg0);
						parserData(arg0);

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Log.i("chenqian", arg0.toString());
						dialog.dismiss();
						// The page that did not come is asked for again by the next pull.
						if (currentPage > 1) {
							currentPage--;
						}
						refreshListView.onRefreshComplete();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("authId", preferences().getString("authId", ""));
				map.put("ownerId", preferences().getString("memberId", ""));
				// Identity comparison is used here: a string with equal content that is not the
				// same field object gets neither branch and sends only the credentials.
				if (friendsUrl == url) {
					map.put("currentPage", String.valueOf(currentPage));
					map.put("pageSize", String.valueOf(PAGE_SIZE));
				} else if (selectUrl == url) {
					map.put("searchFriendByAccount", content);
				}
				return map;
			}
		};
		queue.add(request);
	}

	/**
	 * On level "A", the list jumps to (currentPage - 1) * PAGE_SIZE + 1. For page 2 that is row
	 * 11, the first row of the new page.
	 */
	private void parserData(String jsonData) {
		FriendListParser friendListParser = new FriendListParser();
		Bean<Friend> bean = friendListParser.doParser(jsonData);
		if ("A".equals(bean.getLevel())) {
			// Page 1 replaces friends and installs a new adapter. A later page is added below the
			// earlier ones, whose choices the adapter keeps.
			if (currentPage > 1 && friends != null) {
				friends.addAll(bean.getList());
				adapter.notifyDataSetChanged();
			} else {
				// A null list from the parser leaves the old adapter in place and shows warn.
				friends = bean.getList();
				if (friends != null) {
					adapter = new FriendAdapter(context, friends,true);
					listView.setAdapter(adapter);
				}
			}
			if (friends != null && friends.size() > 0) {
				warn.setVisibility(View.GONE);
				listView.setSelection((currentPage - 1) * PAGE_SIZE + 1);
			} else {
				warn.setVisibility(View.VISIBLE);
			}
			PageBean pageBean = bean.getPageBean();
			if (pageBean != null)
				sumPageCount = pageBean.getSumPageCount();
			dialog.dismiss();
		} else {
			dialog.dismiss();
			if ("Y".equals(bean.getSessionTimeout())) {
				prompt("会话已过期，请重新登录!");
				Intent intent = new Intent();
				intent.setClass(context, LoginActivity.class);
				startActivity(intent);
				sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
				finish();
			}
		}
		refreshListView.onRefreshComplete();
	}

	/**
	 * Runs on every stop, not only at destruction, and the queue itself is left running.
	 */
	public void onStop() {
		super.onStop();
		queue.cancelAll(this);
	}

}
