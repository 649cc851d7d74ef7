/*
 * Shows the signed-in member's own feelings in a pull-to-refresh list, loaded 10 per page by POST.
 * It also lets the member delete a feeling, reply to a feeling, or reply to a reply. initView
 * wires adapter callbacks that record which item is targeted in feelingid, toMemberId and
 * replyMode; the send button reads those fields to choose reviewFeeling or reviewFeelingChild.
 * loadData sends currentPage, and parserData appends the returned page and stores the total page
 * count. A successful delete or reply, and any return from the publish screen, resets currentPage
 * to 1, clears the list and reloads. Requests need the queue and dialog that initData creates.
 */
package com.velneria.box.ui.feeling;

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
import com.velneria.box.adapter.MyFeelingAdapter;
import com.velneria.box.base.BaseActivity;
import com.velneria.box.base.BaseTabFramework;
import com.velneria.box.model.Bean;
import com.velneria.box.model.Feeling;
import com.velneria.box.model.PageBean;
import com.velneria.box.parser.BaseParser;
import com.velneria.box.parser.FeelingParser;
import com.velneria.box.ui.LoginActivity;
import com.velneria.box.util.MatchFormat;
import com.velneria.box.view.ProcessDialog;
import com.telratix.android.common.util.StringUtils;
import com.telratix.android.common.util.TimeUtil;
import com.telratix.android.common.view.NavigationView;

import java.util.HashMap;
import java.util.Map;

public class MyFeelingActivity extends BaseActivity {
	/**
	 * currentPage is the 1-based page cursor shared by both pull gestures, the error rollback and
	 * every reload.
	 */
	private int currentPage = 1;
	/**
	 * sumPageCount stays 0 until a reply carries a PageBean. Before that, a pull-up moves
	 * currentPage to 2, and since 2 <= 0 fails, it only shows the last-page prompt.
	 */
	private int sumPageCount;
	/**
	 * Sent as pageSize and also used in parserData to work out the scroll position.
	 */
	private static final int PAGE_SIZE = 10;
	private TextView warn;
	
	private NavigationView navigationView;
	private LinearLayout inputLayout;
	private EditText inputFeelingReview;
	private TextView sendFeelingReview;
	private RequestQueue queue;
	/**
	 * Each endpoint URL is built once per instance from API.server plus a path constant.
	 */
	private String moodUrl = API.server + API.MOODSLIST;
	private String deleteFeelingUrl = API.server + API.DELETEFEELING;
	private String saveFeelingReply = API.server + API.SAVEFEELINGREPLY;
	private String saveFeelingReplyChild = API.server + API.SAVEFEELINGREPLYCHILD;
	private PullToRefreshListView refreshListView;
	private MyFeelingAdapter moodAdapter;
	private ListView listView;
	private ProcessDialog dialog;
	/**
	 * feelingid holds a feeling id when replyMode is 1 and a reply id when replyMode is 2. toMemberId is
	 * only set by answerReview.
	 */
	private String feelingid, toMemberId;
	// 1 = reply to a feeling, 2 = reply to a reply
	private int replyMode = 0;
	public int getContentView() 
	{
		return R.layout.activity_my_mood;
	}

	public void initView() 
	{
		navigationView = (NavigationView) findViewById(R.id.navigationView);
		navigationView.setNavigateItemBackground(1000, R.drawable.back);
		navigationView.setNavigateItemText(1002, "我的心情");
		navigationView.setNavigateItemOnClickListener(1000, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		navigationView.setNavigateItemBackground(1004, R.drawable.publish_feeling);
		navigationView.setNavigateItemOnClickListener(1004, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, PublishFeelingActivity.class);
				// Request code 0; onActivityResult reloads without checking either code.
				startActivityForResult(intent, 0);
			}
		});
		warn = (TextView) findViewById(R.id.moodWarn);
		refreshListView = (PullToRefreshListView) findViewById(R.id.myMoodList);
		listView = refreshListView.getRefreshableView();
		inputLayout = (LinearLayout) findViewById(R.id.inputLayout);
		inputFeelingReview = (EditText) findViewById(R.id.inputFeelingReview);
		sendFeelingReview = (TextView) findViewById(R.id.sendFeelingReview);
		moodAdapter = new MyFeelingAdapter(this, R.layout.my_feeling_list_item);
		listView.setAdapter(moodAdapter);
		// The adapter hands back the id of the feeling to delete, which goes straight to
		// deleteFeeling.
		moodAdapter.deleteFeeling(new MyFeelingAdapter.DeleteFeel() {
			
			@Override
			public void response(String feelingId) {
				Log.i("devtag", "feelingId = "+feelingId);
				deleteFeeling(feelingId);
			}
		});
		
		// Replying to a feeling records its id and replyMode 1, then shows the input bar with the
		// friend's name in the hint and focuses it. toggleSoftInput flips the keyboard's current
		// state rather than forcing it open.
		moodAdapter.reviewFeeling(new MyFeelingAdapter.ReviewFeel() {
			
			@Override
			public void response(String feelingId, String friendName) {
				feelingid = feelingId;
				inputLayout.setVisibility(View.VISIBLE);
				inputFeelingReview.setHint("回复"+friendName+":");
				inputFeelingReview.setFocusable(true);
				inputFeelingReview.setFocusableInTouchMode(true);
				inputFeelingReview.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				replyMode = 1;
			}
		});
		
	
		sendFeelingReview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content = inputFeelingReview.getText().toString();
				// Empty text sends nothing. Text made only of spaces is not trimmed and is sent.
				// While replyMode is still 0, neither branch runs.
				if(content!=null && !"".equals(content)){
					// replyMode picks the endpoint. feelingid is sent as "feeling" or as
					// "feelingReplyId" to match.
					if(replyMode == 1){
						reviewFeeling(feelingid, content);
					}else if(replyMode == 2){
						reviewFeelingChild(feelingid, content);
					}
						
				}
			}
		});
		// Replying to a reply records the reply id in feelingid, the target member in toMemberId,
		// and replyMode 2. reviewFeelingChild later sends all of these.
		moodAdapter.answerReview(new MyFeelingAdapter.AnswerReview() {
			
			@Override
			public void response(String feelingId, String friendName, String toMember) {
				feelingid = feelingId;
				toMemberId = toMember;
				inputLayout.setVisibility(View.VISIBLE);
				inputFeelingReview.setHint("回复"+friendName+":");
				inputFeelingReview.setFocusable(true);
				inputFeelingReview.setFocusableInTouchMode(true);
				inputFeelingReview.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				replyMode = 2;
			}
		});
		// Any touch on the list hides the keyboard and the input bar.
		listView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imeManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				inputLayout.setVisibility(View.GONE);
				inputFeelingReview.setHint("");
				// Returning false lets the list still scroll and handle clicks. Hiding the bar
				// does not reset replyMode or feelingid.
				return false;
			}
		});
		// BOTH turns on pull-down for a full refresh and pull-up for the next page.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.setShowIndicator(false);

		refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(StringUtils.getString(context, R.string.last_refresh_time) + TimeUtil.getCurrentTime());
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing before loadData matters because parserData appends. Without the clear,
				// page 1 would be added after the rows already shown.
				currentPage = 1;
				moodAdapter.getDataList().clear();
				moodAdapter.notifyDataSetChanged();
				loadData();
				refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新：" + TimeUtil.getCurrentTime());
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With sumPageCount 3, a pull-up from page 2 asks for page 3. A pull-up from page
				// 3 moves currentPage to 4, sends no request, and ends the gesture 1000 ms later
				// with a last-page prompt.
				currentPage +=1;
				if (currentPage <= sumPageCount) {
					loadData();
					refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新：" + TimeUtil.getCurrentTime());
				} else {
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

	public void initData() 
	{
		// The queue and dialog must exist before loadData, deleteFeeling or either reply method
		// runs, since each uses both.
		queue = Volley.newRequestQueue(context);
		dialog = new ProcessDialog(context);
		loadData();
	}

	private void loadData()
	{
		// The dialog is dismissed in parserData on both the success and failure branches, and in
		// the error listener.
		dialog.show();
		StringRequest request = new StringRequest(Request.Method.POST, moodUrl, new Response.Listener<String>() {
			@Override 
			public void onResponse(String arg0) {
				Log.i("devtag", "arg0 = "+arg0);
				parserData(arg0);
			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError arg0) {
				dialog.dismiss();
				Log.i("devtag", arg0.toString());
				// The page that did not come is asked for again by the next pull.
				if(currentPage>1){
					currentPage--;
				}
				refreshListView.onRefreshComplete();
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// Missing preferences are sent as empty strings.
				map.put("authId", preferences().getString("authId", ""));
				map.put("memberId", preferences().getString("memberId", ""));
				map.put("currentPage", currentPage+"");
				map.put("pageSize", PAGE_SIZE+"");
				return map;
			}
		};
		queue.add(request);
	}
	
	private void parserData(String jsonData)
	{
		BaseParser<Feeling> parser = new FeelingParser();
		Bean<Feeling> bean = parser.doParser(jsonData);
		// A level of "A" counts as success. With a total above 0 but a null list, nothing is added
		// and the warning view is left as it was.
		if("A".equals(bean.getLevel())){
			if(bean.getTotal()>0){
				if(bean.getList()!=null){
					warn.setVisibility(View.GONE);
					moodAdapter.getDataList().addAll(bean.getList());
	            	moodAdapter.notifyDataSetChanged();
	            	// Scrolls to the first rows of the newly appended page. Page 1 gives
	            	// (1-1)*10+1 = 1, and page 3 gives (3-1)*10+1 = 21.
	            	listView.setSelection((currentPage-1)*PAGE_SIZE+1);
				}
			}else{
				warn.setVisibility(View.VISIBLE);
			}
			dialog.dismiss();
		}
		else{
			// On failure the server message is shown. A session timeout of "Y" also opens the
			// login screen, broadcasts FINISH_HOME_TAB and closes this activity.
			dialog.dismiss();
			prompt(bean.getMsgContent());
			if("Y".equals(bean.getSessionTimeout())){
				Intent intent = new Intent();
    			intent.setClass(context, LoginActivity.class);
    			startActivity(intent);
    			sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
    			finish();
			}
		}
		// The page count is taken from any reply that has a PageBean, including a failed one.
		PageBean pageBean = bean.getPageBean();
		if(pageBean!=null){
			sumPageCount = pageBean.getSumPageCount();
		}
		// Ends the pull gesture on every parsed reply; the error listener ends it too.
		refreshListView.onRefreshComplete();
	}
	
	/**
	 * Deletes one feeling by id. On success the list is rebuilt from page 1. On a network error
	 * only the dialog is closed and the list stays as it is.
	 */
	private void deleteFeeling(final String feelingId)
	{
		dialog.show();
		StringRequest request = new StringRequest(Request.Method.POST, deleteFeelingUrl, new Response.Listener<String>() {
			@Override 
			public void onResponse(String arg0) {
				Log.i("devtag", "arg0 = "+arg0);
				
				BaseParser<Object> parser = new BaseParser<Object>();
				
				Bean<Object> bean = parser.doParser(arg0);
				if("A".equals(bean.getLevel())){
					currentPage = 1;
					moodAdapter.getDataList().clear();
					moodAdapter.notifyDataSetChanged();
					loadData();
					dialog.dismiss();
				}
				else{
					dialog.dismiss();
					prompt(bean.getMsgContent());
					if("Y".equals(bean.getSessionTimeout())){
						Intent intent = new Intent();
		    			intent.setClass(context, LoginActivity.class);
		    			startActivity(intent);
		    			sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
		    			finish();
					}
				}
				
			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError arg0) {
				dialog.dismiss();
				Log.i("devtag", arg0.toString());
				
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("authId", preferences().getString("authId", ""));
				map.put("feelingId", feelingId);
				return map;
			}
		};
		queue.add(request);
	}
	
	
	/**
	 * Posts a reply to a feeling. The content passes through MatchFormat.string2unicode and is
	 * sent with the member id as fromMember.
	 */
	private void reviewFeeling(final String feelingId, final String content)
	{
		dialog.show();
		StringRequest request = new StringRequest(Request.Method.POST, saveFeelingReply, new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				Log.i("devtag", "arg0 = "+arg0);
				BaseParser<Object> parser = new BaseParser<Object>();
				Bean<Object> bean = parser.doParser(arg0);
				if("A".equals(bean.getLevel())){
					inputFeelingReview.setText("");
					inputLayout.setVisibility(View.GONE);
					InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imeManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					currentPage = 1;
	    			moodAdapter.getDataList().clear();
	    			moodAdapter.notifyDataSetChanged();
					loadData();
					dialog.dismiss();
				}else{
					dialog.dismiss();
					if("Y".equals(bean.getSessionTimeout())){
						prompt("会话已过期，请重新登录!");
						Intent intent = new Intent();
		    			intent.setClass(context, LoginActivity.class);
		    			startActivity(intent);
		    			sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
		    			finish();
					}
				}
			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError arg0) {
				dialog.dismiss();
				Log.i("devtag", arg0.toString());
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("authId", preferences().getString("authId", ""));
				map.put("fromMember", preferences().getString("memberId", ""));
				map.put("feeling", feelingId);
				map.put("replyContent", MatchFormat.string2unicode(content));
				return map;
			}
		};
		queue.add(request);
	}
	
	/**
	 * Posts a reply to a reply. feelingId here carries the reply id sent as feelingReplyId, and
	 * toMember comes from the toMemberId field set by the answerReview callback.
	 */
	private void reviewFeelingChild(final String feelingId, final String content)
	{
		dialog.show();
		StringRequest request = new StringRequest(Request.Method.POST, saveFeelingReplyChild, new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				Log.i("devtag", "arg0 = "+arg0);
				BaseParser<Object> parser = new BaseParser<Object>();
				Bean<Object> bean = parser.doParser(arg0);
				if("A".equals(bean.getLevel())){
					inputFeelingReview.setText("");
					inputLayout.setVisibility(View.GONE);
					InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imeManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					currentPage = 1;
					moodAdapter.getDataList().clear();
					moodAdapter.notifyDataSetChanged();
					loadData();
					dialog.dismiss();
				}else{
					dialog.dismiss();
					if("Y".equals(bean.getSessionTimeout())){
						prompt("会话已过期，请重新登录!");
						Intent intent = new Intent();
		    			intent.setClass(context, LoginActivity.class);
		    			startActivity(intent);
		    			sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
		    			finish();
					}
				}
			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError arg0) {
				dialog.dismiss();
				Log.i("devtag", arg0.toString());
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("authId", preferences().getString("authId", ""));
				map.put("fromMember", preferences().getString("memberId", ""));
				map.put("toMember", toMemberId);
				map.put("feelingReplyId", feelingId);
				map.put("replyChildContent", MatchFormat.string2unicode(content));
				return map;
			}
		};
		queue.add(request);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for every result, including a cancelled publish, so the list is always reloaded
		// from page 1.
		currentPage = 1;
		moodAdapter.getDataList().clear();
		moodAdapter.notifyDataSetChanged();
		loadData();
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
