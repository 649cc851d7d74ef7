/*
 * Lets the signed-in user find another member by account text and send them a friend request. A
 * search, started from the button, the Enter key or a contact picked in ContactsActivity, posts to
 * the search endpoint. The first match is then shown with its name and photo, and its id is kept
 * in friendId. The add button posts that id with the verification text from yzxx, and the reply
 * decides whether the activity finishes with a result. Both requests go through loadData, which
 * shows the shared dialog, and parserData, which dismisses it and branches on requestType.
 */
package com.velneria.box.ui.friend;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velneria.box.API;
import com.velneria.box.R;
import com.velneria.box.base.BaseActivity;
import com.velneria.box.base.BaseTabFramework;
import com.velneria.box.model.Bean;
import com.velneria.box.model.Friend;
import com.velneria.box.parser.BaseParser;
import com.velneria.box.parser.FriendListParser;
import com.velneria.box.ui.LoginActivity;
import com.velneria.box.view.CircleImageView;
import com.velneria.box.view.ProcessDialog;
import com.telratix.android.common.view.NavigationView;

import java.util.HashMap;
import java.util.Map;

public class AddFriendsActivity extends BaseActivity {

	private static final int REQUEST_CONTACT = 0;
	private  NavigationView navigationView;
	private  ImageView fromContact;
	private  EditText friendSearch;
	private  EditText yzxx;
	private  String content;
	private  String number;
	private  TextView searchButton ;
	private  Button  add_friend;
	private  RequestQueue queue;
	private  TextView  no_friends;
	private  LinearLayout friendInfo;
	private  TextView   name;
	/**
	 * selectUrl and addFriendsUrl act both as request targets and as identities: getParams tells
	 * the two requests apart by comparing its url argument to these very String objects.
	 */
	private  String selectUrl = API.server+API.SELECT_FRIEND_FOR_PHONE;
	private  String addFriendsUrl=API.server+API.APPLY_FRIENDS;
	/**
	 * Set only by a successful search with at least one match; the add request sends whatever
	 * value it holds at that moment.
	 */
	private String  friendId;
	private  CircleImageView  photo;
	private  ProcessDialog  dialog;
	@Override
	public int getContentView() {
		return R.layout.activity_add_friend;
	}

	@Override
	public void initView() {
		navigationView=(NavigationView)findViewById(R.id.navigationView);
		navigationView.setNavigateItemBackground(1000, R.drawable.back);
		navigationView.setNavigateItemText(1002, getResources().getString(R.string.F_add_friends));
		navigationView.setNavigateItemOnClickListener(1000, new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		fromContact=(ImageView )findViewById(R.id.fromContact);
		friendSearch =(EditText)findViewById(R.id.friendSearch);
		searchButton=(TextView )findViewById(R.id.searchButton);
		yzxx=(EditText)findViewById(R.id.yzxx);
		
		no_friends=(TextView)findViewById(R.id.no_friends);
		friendInfo=(LinearLayout  )findViewById(R.id.friendInfo);
		photo =(CircleImageView)findViewById(R.id.add_friend_photo);
		name =(TextView)findViewById(R.id.add_friend_name);
		add_friend=(Button) findViewById(R.id.add_friend);
		
		fromContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent   i=new Intent();
				i.setClass(AddFriendsActivity.this, ContactsActivity.class);
				// Request code 1 is the code onActivityResult handles.
				startActivityForResult(i, 1);
			}
		});
		friendSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
				// Clears the placeholder when the field first gains focus; the hint is not
				// restored when focus leaves.
				friendSearch.setHint("");	
				}
				
			}
		});
	
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Kept in a field because getParams reads it later, when Volley builds the request
				// body, not when the request is queued.
				content=friendSearch.getText().toString();
				loadData(selectUrl, 1);
			}
		});
		
		friendSearch.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key release starts a search, so one Enter press sends one request
				// rather than two; returning false leaves the key event to the EditText's own
				// handling.
				if(keyCode==KeyEvent.KEYCODE_ENTER &&event.getAction()==KeyEvent.ACTION_UP){
					 content=friendSearch.getText().toString();
					loadData(selectUrl, 1);
				}
				return false;
			}
		});
		
		add_friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No search text is read here; the request uses friendId from the last search and
				// the current text of yzxx.
				loadData(addFriendsUrl, 2);
			}
		});
		
	}

	@Override
	public void initData() {
		queue = Volley.newRequestQueue(context);
		 dialog=new  ProcessDialog(context);
	}

	/**
	 * The requestType picks the parser branch: 1 parses a search result, 2 parses an add request. The
	 * error listener and every parserData branch dismiss the dialog shown here.
	 */
	private void loadData(final String url,final int requestType){
		dialog.show();
		StringRequest  request=new StringRequest(Request.Method.POST, url,new Response.Listener<String>() {
			@Override
			public void onResponse(String json) {
				Log.i("AddFriends", "arg0 :"+json);
				parserData(json , requestType);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Log.i("AddFriends", arg0.toString());
				dialog.dismiss();
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map=new HashMap<String, String>();
				map.put("authId", preferences().getString("authId", ""));
				// Reference comparison matches only because loadData is called with the selectUrl
				// and addFriendsUrl fields themselves; an equal string built elsewhere would send
				// only authId.
				if(selectUrl==url){
					map.put("searchFriendByAccount", content);
				}else if(addFriendsUrl==url){
					map.put("ownerId", preferences().getString("memberId", ""));
					map.put("friendId", friendId);
					map.put("authMessage", yzxx.getText().toString());
				}
				return map;
			}
		};
		
		queue.add(request);
		
	}
	
	private void parserData(String json,int requestType){
		if(requestType==1){
			FriendListParser friendListParse = new FriendListParser();
			Bean<Friend> bean = friendListParse.doParser(json);
			// Level A marks a successful reply. A total of 0 hides the result card and shows the
			// no-match text; otherwise only the first listed friend is displayed.
			if("A".equals(bean.getLevel())){
				dialog.dismiss();
				if(bean.getTotal()==0){
					no_friends.setVisibility(View.VISIBLE);
					friendInfo.setVisibility(View.GONE);
				}else {
					no_friends.setVisibility(View.GONE);
					friendInfo.setVisibility(View.VISIBLE);
				     Friend friend = bean.getList().get(0);
				     friendId = friend.getId();
					 name.setText(friend.getName());
					 // Width and height 0 ask Volley for the full decoded size, and RGB_565 uses 2
					 // bytes per pixel instead of 4; if the image fails, the default avatar is
					 // shown.
					 ImageRequest   imageRequest=new ImageRequest(API.server+ friend.getPhotoPath(), new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap arg0) {
							photo.setImageBitmap(arg0);
						}
					}   , 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							photo.setImageResource(R.drawable.avatar);
						}
					}   );
					
					 queue.add(imageRequest);
				}
			}else{
				dialog.dismiss();
				/*会话超时*/
				if("Y".equals(bean.getSessionTimeout())){
				    prompt("会话已过期，请重新登录!");
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					startActivity(intent);
					sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
				    finish();
				   
				}
			}
			
			
		}else if(requestType==2){
			BaseParser   baseParser = new  BaseParser();
			Bean  bean  = baseParser.doParser(json);
			dialog.dismiss();
			// The result codes differ: a new request returns 1 and an existing friendship returns
			// RESULT_OK (-1). Level C (adding oneself) and any other level keep the screen open.
			if("A".equals(bean.getLevel())){
				prompt("您已成功申请添加对方为好友,正在等待对方通过...");
				setResult(1);
				finish();
			}else if("C".equals(bean.getLevel())){
				prompt("不能添加自己为好友");
			}else if("D".equals(bean.getLevel())){
				prompt("你们已经是好友了");
				setResult(RESULT_OK);
				finish();
			}else{
				prompt("添加好友失败!");
			}
		  }
		
	}
	@Override
	public  void  onStop() {
		 super.onStop();
		 queue.cancelAll(this);
	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A pick that returns no data skips both the field update and the superclass call.
		if(data!=null){
			switch (requestCode) {
			case 1:
				number= data.getStringExtra("phone");
				// Everything before the first '1' is dropped: "0086 13912345678" has its first '1'
				// at index 5, giving "13912345678". A number with no '1' leaves the search field
				// unchanged.
				int index=number.indexOf("1");
				if(index >= 0){
				friendSearch.setText(number.substring(index));
				}
				break;
			}
			
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	
	
}
