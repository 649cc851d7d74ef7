/*
 * Shows the member's friends as a paged pull-to-refresh list on a tab. Its Add item opens
 * AddFriendsActivity, and tapping a row opens FriendReferenceActivity with that friend's details.
 * initView builds the views and the ProcessDialog, and initData creates the Volley queue and
 * requests page 1, so initView must run first. Each pull sets currentPage and calls loadData,
 * which POSTs authId, memberId, the page and PAGE_SIZE. parserData replaces the list on page 1,
 * appends later pages, and stores the total page count; a timed-out session sends the user to
 * login and finishes the host activity.
 */
package com.velneria.box.ui.friend;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.velneria.box.base.BaseFragment;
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
 * 好友列表界面
 */
public class FriendsFragment extends BaseFragment implements View.OnClickListener {

    private NavigationView navigationView;
    private ListView listView;
    private PullToRefreshListView refreshListView;
    /**
     * Null until a successful page carries a list. The adapter then shares this list, so appended
     * rows appear after notifyDataSetChanged.
     */
    private List<Friend> friends;
    private FriendAdapter adapter;

    private static final int PAGE_SIZE = 10;
    /**
     * 1-based page sent to the server, shared by the pull handlers, getParams and parserData.
     */
    private int currentPage = 1;
    private String url = API.server + API.MY_FRIENDS_LIST;
    private RequestQueue queue;
    private ProcessDialog dialog;
    /**
     * Stays 0 until a response with page info arrives, and while it is 0 pull-up never loads.
     */
    private int sumPageCount;

    @Override
    public int getContentView() {
        return R.layout.friends;
    }

    @Override
    public void initView(View v) {
        navigationView = (NavigationView) v.findViewById(R.id.navigationView);
        // Item 1002 holds the title and item 1004 the Add action.
        navigationView.setNavigateItemText(1002, "好友");
        navigationView.setNavigateItemText(1004, "添加");
        navigationView.setNavigateItemOnClickListener(1004,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent();
                        i.setClass(context, AddFriendsActivity.class);
                        startActivity(i);

                    }
                });
        refreshListView = (PullToRefreshListView) v.findViewById(R.id.friendsList);
        listView = refreshListView.getRefreshableView();
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setShowIndicator(false);
        // 给列表增加一个下拉上拉性能
        refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                StringUtils.getString(context, R.string.last_refresh_time)
                        + TimeUtil.getCurrentTime());
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // The rows already shown stay on screen until page 1 arrives and a new adapter
                // replaces them.
                currentPage = 1;
                loadData();
                refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        "上次刷新：" + TimeUtil.getCurrentTime());
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // currentPage only goes up (back down when its page fails) until a pull-down resets
                // it. With a total of 3 pages, a pull-up on page 3 sets it to 4 and shows the
                // last-page prompt.
                currentPage++;
                if (currentPage <= sumPageCount) {// 如果所请求的页数不大于API返回的总页数
                    loadData();
                    refreshListView.getLoadingLayoutProxy()
                            .setLastUpdatedLabel(
                                    "上次刷新：" + TimeUtil.getCurrentTime());
                } else {
                    // No request is made past the last page. The delayed call closes the pull
                    // header and shows the last-page prompt.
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
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View view, int pos,
                    long id) {
                // The friend's fields go to FriendReferenceActivity as extras, and the id is sent
                // under the key memberId.
                Friend friend = (Friend) l.getItemAtPosition(pos);
                Intent i = new Intent();
                // 点击之后，获取当前Item好友名字id等等
                i.putExtra("Name", friend.getName());
                i.putExtra("sex", friend.getSex());
                i.putExtra("birthDay", friend.getBirthday());
                i.putExtra("mobile", friend.getMobile());
                i.putExtra("photoPath", friend.getPhotoPath());
                i.putExtra("memberId", friend.getId());
                i.setClass(context, FriendReferenceActivity.class);
                startActivity(i);

            }
        });
        // Created here rather than in initData, so loadData depends on initView having run.
        dialog = new ProcessDialog(context);

    }

    @Override
    public void initData() {
        queue = Volley.newRequestQueue(context);
        loadData();
    }

    private void loadData() {
        // Shown for each request, and dismissed by parserData or the error listener.
        dialog.show();
        StringRequest sr = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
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
                        // The pull header is closed on failure too, so the list can be pulled
                        // again.
                        refreshListView.onRefreshComplete();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // Missing values are sent as empty strings.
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
     * Only level A counts as success. For any other level the dialog is dismissed, and if
     * sessionTimeout is Y, login starts, FINISH_HOME_TAB is broadcast and the host activity is
     * finished.
     */
    private void parserData(String result) {
        FriendListParser parser = new FriendListParser();
        Bean<Friend> bean = parser.doParser(result);
        if ("A".equals(bean.getLevel())) {
            if (currentPage > 1 && friends != null) {
                // A later page is added below the earlier ones.
                friends.addAll(bean.getList());
                adapter.notifyDataSetChanged();
            } else {
                // A later page that arrives while friends is null also lands here and becomes the
                // whole list.
                friends = bean.getList();
                if (friends != null) {
                    // Page 1 replaces the shown list.
                    adapter = new FriendAdapter(context, friends, false);
                    listView.setAdapter(adapter);
                }
            }
            // The total is updated only when a list exists, so a response with no list leaves
            // sumPageCount as it was.
            if (friends != null) {
                PageBean page = bean.getPageBean();
                if (page != null) {
                    sumPageCount = page.getSumPageCount();
                }
            }
            dialog.dismiss();
        } else {
            dialog.dismiss();
            if ("Y".equals(bean.getSessionTimeout())) {
                prompt("会话已过期，请重新登录!");
                Intent i = new Intent();
                i.setClass(context, LoginActivity.class);
                startActivity(i);
                // context is the host activity here, so the broadcast and finish act on that
                // activity.
                context.sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
                context.finish();
            }
        }
        // Runs on success and on every other level, ending any pull in progress.
        refreshListView.onRefreshComplete();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onStop() {
        super.onStop();
        queue.cancelAll(this);
    }

}
