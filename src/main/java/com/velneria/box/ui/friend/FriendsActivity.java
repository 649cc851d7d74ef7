/*
 * Shows the signed-in member's friends in a pull-to-refresh list. Each load POSTs the paging
 * parameters through a Volley queue, and parserData appends the parsed page to the friends list
 * that backs FriendAdapter. A pull down, a successful delete, or result code 1 from
 * AddFriendsActivity resets currentPage to 1 and clears the list before reloading, because parsing
 * only ever appends. loadData needs the dialog made in initView and the queue made in initData. A
 * failed response marked as a session timeout sends the user to LoginActivity and broadcasts for
 * the home tab to close.
 */
package com.velneria.box.ui.friend;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.velneria.box.parser.BaseParser;
import com.velneria.box.parser.FriendListParser;
import com.velneria.box.ui.LoginActivity;
import com.velneria.box.view.ProcessDialog;
import com.telratix.android.common.util.StringUtils;
import com.telratix.android.common.util.TimeUtil;
import com.telratix.android.common.view.NavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的好友
 * 
 */
public class FriendsActivity extends BaseActivity implements View.OnClickListener {

	public int getContentView() {
		return R.layout.friends;
	}

	private ListView listView;
	private RequestQueue queue;
	FriendAdapter adapter;
	/**
	 * The adapter receives this list once and it is never replaced, only cleared and appended in
	 * place, so notifyDataSetChanged always redraws the same data.
	 */
	private List<Friend> friends = new ArrayList<Friend>();
	private PullToRefreshListView refreshListView;
	/**
	 * Posted with authId, ownerId, currentPage and pageSize; see loadData.
	 */
	private String url = API.server + API.MY_FRIENDS_LIST;
	private String deleteFriendURL = API.server+API.DELETEFRIENDS ;
	/** 每页显示记录数 */
	private static final int PAGE_SIZE = 100000;
	/** 当前页号 */
	private int currentPage = 1;
	/** 总页数 */
	private int sumPageCount;
	/**
	 * Shown when each request starts, and dismissed on every response and error path of both
	 * loadData and deleteFriends.
	 */
	private ProcessDialog dialog;
	private NavigationView navigationView;
	/**
	 * Made visible when a successful page has no entries, and hidden when one has entries.
	 */
	private TextView warn;

	public void initView() {
		dialog = new ProcessDialog(context);
		navigationView = (NavigationView) findViewById(R.id.navigationView);
		navigationView.setNavigateItemBackground(
				1000, R.drawable.back);
		navigationView.setNavigateItemText(
				1002, "好友");
		navigationView.setNavigateItemBackground(
				1004,
				R.drawable.friend_add);
		navigationView
				.setNavigateItemOnClickListener(
						1004,
						new View.OnClickListener() {
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(context,
										AddFriendsActivity.class);
								// onActivityResult reloads on result code 1 and ignores this
								// request code.
								startActivityForResult(intent, 1);
							}
						});
		navigationView.setNavigateItemOnClickListener(
				1000,
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						FriendsActivity.this.finish();
					}
				});

		warn = (TextView) findViewById(R.id.friendWarn);
		refreshListView = (PullToRefreshListView) findViewById(R.id.friendsList);
		listView = refreshListView.getRefreshableView();
		// The adapter wraps the same friends list, so clear/addAll followed by
		// notifyDataSetChanged is enough to refresh the rows.
		adapter = new FriendAdapter(context, friends,false);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reading the item through parent lets the ListView map the position, instead of
				// indexing friends directly.
				Friend friend = (Friend) parent.getItemAtPosition(position);
				dialogShow(friend.getId());
				// Returning true consumes the long press, so the item click does not also open the
				// friend's details.
				return true;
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
				// After a one-second delay the list is emptied and page 1 is requested. The
				// refresh indicator stays until parserData or the error listener calls
				// onRefreshComplete.
				refreshView.postDelayed(new Runnable() {

					@Override
					public void run() {
						currentPage = 1;
						friends.clear();
						adapter.notifyDataSetChanged();
						loadData();
						refreshListView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(
										"上次刷新：" + TimeUtil.getCurrentTime());
					}
				}, 1000);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase refreshView) {
				// Example: with sumPageCount 1, a pull up makes currentPage 2, which is greater
				// than 1, so only the last-page prompt appears. sumPageCount is 0 until a response
				// carries a page bean.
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
					loadData();
					refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
							"上次刷新：" + TimeUtil.getCurrentTime());
				}
			}
		});
		// Tapping a row opens the friend's details, with the fields passed as extras under these
		// keys.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Friend friend = (Friend) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.putExtra("Name", friend.getName());
				intent.putExtra("sex", friend.getSex());
				intent.putExtra("birthDay", friend.getBirthday());
				intent.putExtra("mobile", friend.getMobile());
				intent.putExtra("photoPath", friend.getPhotoPath());
				intent.putExtra("memberId", friend.getId());
				intent.setClass(context, FriendReferenceActivity.class);
				startActivity(intent);
			}
		});

	}

	public void initData() {
		queue = Volley.newRequestQueue(context);
		loadData();
	}

	/**
	 * Each call posts the current page number. The response is appended rather than replacing the
	 * list, so callers that want a fresh list clear friends first.
	 */
	private void loadData() {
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
						refreshListView.onRefreshComplete();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// Credentials are read from preferences when the request is sent, and an empty
				// string is sent if a value is missing.
				map.put("authId", preferences().getString("authId", ""));
				map.put("ownerId", preferences().getString("memberId", ""));
				map.put("currentPage", String.valueOf(currentPage));
				map.put("pageSize", String.valueOf(PAGE_SIZE));
				return map;
			}
		};
		queue.add(request);
	}

	/**
	 * On level "A" with entries, the page is appended and the list jumps to (currentPage - 1) *
	 * PAGE_SIZE + 1. For page 2 that is 100001.
	 */
	private void parserData(String jsonData) {
		FriendListParser friendListParser = new FriendListParser();
		Bean<Friend> bean = friendListParser.doParser(jsonData);
		if ("A".equals(bean.getLevel())) {
			List<Friend> ser_friends = bean.getList();
			if (ser_friends != null && ser_friends.size() > 0) {
				warn.setVisibility(View.GONE);
				friends.addAll(ser_friends);
				adapter.notifyDataSetChanged();
				listView.setSelection((currentPage - 1) * PAGE_SIZE + 1);
				PageBean pageBean = bean.getPageBean();
				// sumPageCount keeps its previous value when the response has no page bean.
				if (pageBean != null)
					sumPageCount = pageBean.getSumPageCount();

			} else {
				warn.setVisibility(View.VISIBLE);
			}
			dialog.dismiss();
		} else {
			dialog.dismiss();
			// A failure that is not a session timeout only closes the dialog; the list is left as
			// it was.
			if ("Y".equals(bean.getSessionTimeout())) {
				prompt("会话已过期，请重新登录!");
				Intent intent = new Intent();
				intent.setClass(context, LoginActivity.class);
				startActivity(intent);
				sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
				finish();
			}
		}
		// Ends the pull gesture after every parsed response, whatever its level.
		refreshListView.onRefreshComplete();
	}

	@Override
	public void onClick(View v) {

	}

	protected void onDestroy() {
		super.onDestroy();
		// Runs after the base class teardown, and stops the queue's dispatchers.
		queue.cancelAll(this);
		queue.stop();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the result code is checked, so any child that returns 1 causes a full reload from
		// page 1.
		if (resultCode == 1) {
			currentPage = 1;
			friends.clear();
			adapter.notifyDataSetChanged();
			loadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Confirmation dialog: the positive button deletes the friend, and the neutral button only
	 * closes the dialog.
	 */
	private AlertDialog dialogShow(final String friendId) {
		AlertDialog ad = new AlertDialog.Builder(this)
				.setTitle("确定删除该好友?")
				.setPositiveButton("删除",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								deleteFriends(friendId);
							}
						})
				.setNeutralButton(getString(R.string.LC_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();
		ad.show();
		return ad;
	}

	private void deleteFriends(final String friendId) {
		dialog.show();
		StringRequest request = new StringRequest(Method.POST,
				deleteFriendURL, new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						Log.i("chenqian", "arg0 = " + arg0);
						BaseParser baseParser = new BaseParser();
						// On level "A" the list is rebuilt from page 1 so that the removed friend
						// disappears. Any other level leaves the list unchanged.
						if ("A".equals(baseParser.doParser(arg0).getLevel())) {
							currentPage = 1;
							friends.clear();
							adapter.notifyDataSetChanged();
							loadData();
						}
						dialog.dismiss();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Log.i("chenqian", arg0.toString());
						dialog.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				Log.i("chenqian",
						"ownerId" + preferences().getString("memberId", ""));
				Log.i("chenqian", "friendId" + friendId);
				map.put("authId", preferences().getString("authId", ""));
				map.put("ownerId", preferences().getString("memberId", ""));
				// friendId comes from the long-pressed row's Friend.getId().
				map.put("friendId", friendId);
				return map;
			}
		};
		queue.add(request);
	}
}
