/*
 * Lists the evaluations of one businesser, paging them in from the server with a Volley POST as
 * the user pulls the list. initData makes the queue and progress dialog and loads page 1.
 * Pull-down clears the list and reloads page 1, while pull-up asks for the next page as long as
 * currentPage stays within sumPageCount. Replies with level A are appended and refresh
 * sumPageCount; a session timeout of Y sends the user to login, broadcasts FINISH_HOME_TAB and
 * closes this screen. The businesser comes from the businesserId extra of the starting intent.
 */
package com.velneria.box.ui.store;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velneria.box.API;
import com.velneria.box.R;
import com.velneria.box.adapter.CommentAdapter;
import com.velneria.box.base.BaseActivity;
import com.velneria.box.base.BaseTabFramework;
import com.velneria.box.model.Bean;
import com.velneria.box.model.Evaluation;
import com.velneria.box.model.PageBean;
import com.velneria.box.parser.BaseParser;
import com.velneria.box.parser.StoreEvaluationParser;
import com.velneria.box.ui.LoginActivity;
import com.velneria.box.view.ProcessDialog;
import com.telratix.android.common.util.StringUtils;
import com.telratix.android.common.util.TimeUtil;
import com.telratix.android.common.view.NavigationView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentActivity extends BaseActivity {
	
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private static final int PAGE_SIZE = 10;
	private int currentPage = 1;
	private int sumPageCount;
	/**
	 * Built once from API.server and the evaluation path; every page request posts here.
	 */
	private String commentUrl = API.server + API.STORE_EVALUATION;
	private CommentAdapter commentAdapter;
	private List<Evaluation> evaluations;
	private RequestQueue queue;
	private ProcessDialog dialog;
	private NavigationView navigationView;
	
	@Override
	public int getContentView() {
		return R.layout.activity_comment;
	}

	@Override
	public void initView() {
		navigationView = (NavigationView)this.findViewById(R.id.navigationView);
		// Item 1000 gets the back drawable and closes the screen on click; item 1002 holds the
		// title text.
		navigationView.setNavigateItemBackground(1000, R.drawable.back);
		navigationView.setNavigateItemText(1002, "商家评价");
		navigationView.setNavigateItemOnClickListener(1000, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommentActivity.this.finish();
			}
		});
		refreshListView = (PullToRefreshListView) findViewById(R.id.allCommentList);
		listView = refreshListView.getRefreshableView();
		commentAdapter = new CommentAdapter(this, R.layout.comment_list_item);
		listView.setAdapter(commentAdapter);
		refreshListView.setMode(Mode.BOTH);
		refreshListView.setShowIndicator(false);
		refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(StringUtils.getString(context, R.string.last_refresh_time) + TimeUtil.getCurrentTime());
		refreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resets to page 1 and empties the adapter so the reply replaces the list.
				currentPage = 1;
				commentAdapter.getDataList().clear();
				getStoreEvaluation();
				refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新：" + TimeUtil.getCurrentTime());
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Raised before the check; when it goes past sumPageCount no request is sent and
				// it stays raised until a pull-down.
				currentPage++;
				if(currentPage <= sumPageCount) {
					getStoreEvaluation();
					refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新：" + TimeUtil.getCurrentTime());
				}
				else {
					// Ends the pull indicator after 1000 ms and prompts that this is the last
					// page.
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
		// The queue and the dialog have to exist before getStoreEvaluation runs, since it shows
		// the dialog and adds to the queue.
		queue = Volley.newRequestQueue(context);
		dialog = new ProcessDialog(context);
		getStoreEvaluation();
	}

	/** 获取商家的全部评价 */
	private void getStoreEvaluation() {
		// Shown for each request and dismissed in both branches of a parsed response and on an
		// error.
		dialog.show();
		StringRequest storeEvaluationRes = new StringRequest(Method.POST,  commentUrl,
		new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				BaseParser<Evaluation> baseParser = new StoreEvaluationParser();
				Bean<Evaluation> bean = baseParser.doParser(response);
				if("A".equals(bean.getLevel())) {
					// Kept in a field so the posted Runnable can read it.
					evaluations = bean.getList();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							commentAdapter.getDataList().addAll(evaluations);
							commentAdapter.notifyDataSetChanged();
							// Moves to the new page's rows: page 2 gives (2 - 1) * 10 + 1 = 11.
							listView.setSelection((currentPage - 1) * PAGE_SIZE + 1);
						}
					});
					// sumPageCount keeps its old value when the reply carries no page info.
					PageBean pageBean = bean.getPageBean();
					if(pageBean != null) {
						sumPageCount = pageBean.getSumPageCount();
					}
					dialog.dismiss();
				}
				else {
					dialog.dismiss();
					// Any other level without the timeout flag only dismisses the dialog and ends
					// the pull indicator.
					if("Y".equals(bean.getSessionTimeout()))
					{
						prompt("会话已过期，请重新登录!");
						Intent intent = new Intent();
						intent.setClass(context, LoginActivity.class);
						startActivity(intent);
						CommentActivity.this.sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));//发送广播
						CommentActivity.this.finish();
					}
				}
				refreshListView.onRefreshComplete();
			}
		},
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
				refreshListView.onRefreshComplete();
				// A failed later page is asked for again by the next pull up.
				if (currentPage > 1)
					currentPage--;
				prompt("请求服务器失败！");
			}
		})
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("authId",preferences().getString("authId",""));
				// Null when the starting intent has no businesserId extra.
				params.put("businesserId", CommentActivity.this.getIntent().getStringExtra("businesserId"));
				// Read when Volley sends the request, so it reflects currentPage at that moment.
				params.put("currentPage", String.valueOf(currentPage));
				params.put("pageSize", String.valueOf(PAGE_SIZE));
				return params;
			}
		};
		queue.add(storeEvaluationRes);
	}
}
