/*
 * Shows the signed-in member's friends as a paged pull-to-refresh list, and closes the screen on
 * the first tap of a row. initData creates the Volley queue and the progress dialog, then fetches
 * page 1. Each pull calls loadData, which POSTs the stored authId and memberId with currentPage
 * and PAGE_SIZE. parserData then either replaces or extends the list and records the total page
 * count. currentPage and sumPageCount are shared by the pull handlers, the request parameters and
 * the parser, and getParams reads currentPage when Volley builds the request body, not when
 * loadData runs. When the intent's source extra is addFriend, the tapped friend's name and id go
 * back to the caller with code REQUEST_LIST.
 */
package com.velneria.box.ui.friend;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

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
import com.velneria.box.adapter.FriendAdapter;
import com.velneria.box.base.BaseActivity;
import com.velneria.box.base.BaseTabFramework;
import com.velneria.box.model.Bean;
import com.velneria.box.model.Friend;
import com.velneria.box.model.PageBean;
import com.velneria.box.parser.FriendListParser;
import com.velneria.box.ui.LoginActivity;
import com.velneria.box.view.ProcessDialog;
import com.telratix.android.common.util.StringUtils;
import com.telratix.android.common.util.TimeUtil;
import com.telratix.android.common.view.NavigationView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 好友选择界面
 */
public class FriendsChooseActivity2 extends BaseActivity {

    private NavigationView navigationView;
    private EditText edit;
    private Button sure;
    private PullToRefreshListView refreshListView;
    private ListView list;
    /**
     * Rows shown by adapter; null until the first successful page arrives, then page 1's list,
     * with later pages appended to it.
     */
    private List<Friend> friends;
    private FriendAdapter adapter;

    /**
     * Passed to setResult as the result code, so the caller receives it as resultCode, not as its
     * request code.
     */
    private static final int REQUEST_LIST = 1;
    /**
     * Intent extra key, and the value that marks a launch from the add-friend screen; only that
     * launch makes a tap return a result.
     */
    private static final String SOURCE = "source";
    private static final String ADDFRIEND = "addFriend";
    private static final int PAGE_SIZE = 10;

    /**
     * 1-based page number sent to the server: pull-down resets it to 1, pull-up raises it, and a
     * failed request lowers it again.
     */
    private int currentPage = 1;
    private String friendsUrl = API.server + API.MY_FRIENDS_LIST;
    private ProcessDialog dialog;
    private RequestQueue queue;
    /**
     * Total pages last reported by the server; it stays 0 until a response with page info arrives.
     */
    private int sumPageCount;

    @Override
    public int getContentView() {
        return R.layout.activity_friends_choose;
    }

    @Override
    public void initView() {
        navigationView = (NavigationView) findViewById(R.id.navigationView);
        // Item 1000 gets the back image and closes the screen; item 1002 gets the title.
        navigationView.setNavigateItemBackground(1000,
                R.drawable.back);
        navigationView.setNavigateItemText(1002, getResources()
                .getString(R.string.FC_choose_friends));
        navigationView.setNavigateItemOnClickListener(1000,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        edit = (EditText) findViewById(R.id.edit);
        // The text field and the submit button in this layout are hidden, because one tap both
        // picks the friend and closes the screen.
        edit.setVisibility(View.GONE);
        refreshListView = (PullToRefreshListView) findViewById(R.id.friendsList);
        list = refreshListView.getRefreshableView();
        sure = (Button) findViewById(R.id.submit);
        sure.setVisibility(View.GONE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The row's tag is the adapter's ViewHolder. Its check box is toggled and stored
                // in the static FriendAdapter.isSelected map under a key one below the list
                // position.
                FriendAdapter.ViewHolder vHollder = (FriendAdapter.ViewHolder) view.getTag();
                vHollder.check.toggle(); // 改变CheckBox的状态
                FriendAdapter.isSelected.put(position - 1,
                        vHollder.check.isChecked()); // 将CheckBox的选中状况记录下来
                // getItemAtPosition resolves the raw position through the list's own adapter,
                // unlike the isSelected key.
                Friend friend = (Friend) parent.getItemAtPosition(position);
                Intent i = new Intent();
                String source = getIntent().getStringExtra(SOURCE);
                // 从添加好友界面过来的
                if (source != null && source.equals(ADDFRIEND)) {
                    i.putExtra("friendName", friend.getName());
                    i.putExtra("friendId", friend.getId());
                    // Without the addFriend source no result is set, so the caller gets the
                    // default cancelled result.
                    setResult(REQUEST_LIST, i);
                }
                finish();
            }
        });

        // BOTH turns on pull-down, which reloads from page 1, and pull-up, which loads the next
        // page.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setShowIndicator(false);
        // 给列表增加一个下拉上拉性能
        refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                StringUtils.getString(context, R.string.last_refresh_time)
                        + TimeUtil.getCurrentTime());
        refreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Clearing first empties the screen while page 1 is fetched. parserData
                        // then builds a new adapter because currentPage is 1.
                        currentPage = 1;
                        if (friends != null) {
                            friends.clear();
                            adapter.notifyDataSetChanged();
                        }
                        loadData();
                        refreshListView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(
                                        "上次刷新：" + TimeUtil.getCurrentTime());
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // currentPage is stepped back only when its page fails. With sumPageCount
                        // 3, pulling up on page 3 makes it 4 and shows the last-page prompt; every
                        // later pull-up adds one more until a pull-down resets it to 1. Before any
                        // page info arrives, sumPageCount is 0, so pull-up never loads.
                        currentPage++;
                        if (currentPage <= sumPageCount) {// 如果所请求的页数不大于API返回的总页数
                            loadData();
                            refreshListView.getLoadingLayoutProxy()
                                    .setLastUpdatedLabel(
                                            "上次刷新："
                                                    + TimeUtil.getCurrentTime());
                        } else {
                            // Past the last page no request is sent, so the pull header is closed
                            // after a one-second delay, together with the prompt.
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
        // The queue and the dialog must exist before the first loadData call, which uses both.
        queue = Volley.newRequestQueue(context);
        dialog = new ProcessDialog(context);
        loadData();
    }

    private void loadData() {
        // Shown for every request, and dismissed in both parserData and the error listener.
        dialog.show();
        StringRequest sr = new StringRequest(Request.Method.POST, friendsUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.i("boxdev", "arg0 = " + response);
                        parserData(response);

                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("boxdev", error.toString());
                        dialog.dismiss();
                        // The page that did not come is asked for again by the next pull.
                        if (currentPage > 1) {
                            currentPage--;
                        }
                        // Ends the pull animation on failure too, so the list can be pulled again.
                        refreshListView.onRefreshComplete();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // Missing preference values are sent as empty strings; the keys are never left
                // out.
                map.put("authId", preferences().getString("authId", ""));
                map.put("ownerId", preferences().getString("memberId", ""));
                map.put("currentPage", currentPage + "");
                map.put("pageSize", PAGE_SIZE + "");
                return map;
            }

        };
        queue.add(sr);
    }

    /**
     * Level A marks success. Any other level dismisses the dialog, and when sessionTimeout is Y it
     * opens LoginActivity, broadcasts FINISH_HOME_TAB and closes this screen.
     */
    private void parserData(String result) {
        FriendListParser parser = new FriendListParser();
        Bean<Friend> bean = parser.doParser(result);
        if ("A".equals(bean.getLevel())) {
            // Page 1 replaces the list through a new adapter. A later page is added below the
            // earlier ones.
            if (currentPage > 1 && friends != null) {
                friends.addAll(bean.getList());
                adapter.notifyDataSetChanged();
            } else {
                // A later page that arrives while friends is still null also lands here, so it
                // becomes the only list shown.
                friends = bean.getList();
                if (friends != null) {
                    // The third argument is true here; the friends tab passes false.
                    adapter = new FriendAdapter(context, friends,
                            true);
                    list.setAdapter(adapter);
                }
            }
            PageBean page = bean.getPageBean();
            // A response without page info keeps the previous total, so pull-up stays blocked
            // while that total is 0.
            if (page != null) {
                sumPageCount = page.getSumPageCount();
            }

            dialog.dismiss();
        } else {
            dialog.dismiss();
            if ("Y".equals(bean.getSessionTimeout())) {
                prompt("会话已过期，请重新登录!");
                Intent i = new Intent();
                i.setClass(context, LoginActivity.class);
                startActivity(i);
                sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
                finish();
            }
        }
        // Runs for success and for every other level alike, ending any pull in progress.
        refreshListView.onRefreshComplete();
    }

    @Override
    public void onStop() {
        super.onStop();
        queue.cancelAll(this);
    }

}
