/*
 * Shows a friend's profile from the launching Intent's extras and offers to send them a message or
 * choose a gift for them. The photo is fetched from the server. Whether the fetch succeeds or
 * fails, the handler puts currentBmp into the round avatar and a blurred version into the
 * background, then stops the loading animation. initView preloads currentBmp from the locally
 * stored avatar thumbnail, so a failed fetch shows that image instead. The mobile number appears
 * only if it matches an entry in the device's contacts.
 */
package com.velneria.box.ui.friend;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.velneria.box.API;
import com.velneria.box.R;
import com.velneria.box.base.BaseActivity;
import com.velneria.box.ui.gift.GiftChooseActivity;
import com.velneria.box.ui.message.IMMessageDetailActivity;
import com.velneria.box.util.BitmapCache;
import com.velneria.box.util.SharedConfig;
import com.velneria.box.util.StackBlurManager;
import com.velneria.box.view.CircleImageView;
import com.telratix.android.common.util.BitmapUtils;
import com.telratix.android.common.view.NavigationView;

@SuppressLint("NewApi")
public class FriendReferenceActivity extends BaseActivity implements View.OnClickListener {
	private NavigationView navigationView;
	private TextView name;
	private TextView sex;
	private TextView birthday;
	private TextView mobile;
	private RequestQueue queue;
	private  CircleImageView  friendPhoto;
	private ImageLoader mImageLoader;
	private LinearLayout friendReference;
	private Bitmap  currentBmp;
	private ImageView  friendBg;
	private TextView   linear_sendMessage;
	private TextView lienar_frientPresent;

	/**
	 * Built with no Looper argument, so it handles messages on the thread that creates the
	 * activity. handleMessage clears currentBmp after use, so a later message needs a new bitmap
	 * set first.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==1){
				friendPhoto.setImageBitmap(currentBmp);
				StackBlurManager mgr = new StackBlurManager(currentBmp);
		        // Radius 30; the blurred result goes to the background while friendPhoto keeps the
		        // sharp currentBmp.
		        mgr.process(30);
		        friendBg.setImageBitmap(mgr.returnBlurredImage());
		        bar.setVisibility(ImageView.GONE);
		        animationDrawable.stop();
		        currentBmp=null;
			}
		};
	};
	
	
	@Override
	public int getContentView() {
		return R.layout.activity_friend_reference;
	}
	AnimationDrawable animationDrawable;
	private ImageView bar;
	@Override
	public void initView() {
		navigationView=(NavigationView)findViewById(R.id.navigationView);
		navigationView.setNavigateItemBackground(1000, R.drawable.back);
		navigationView.setNavigateItemText(1002, "好友资料");
		navigationView.setNavigateItemOnClickListener(1000, new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	     name=(TextView)findViewById(R.id.friendName);
	     sex=(TextView)findViewById(R.id.friendSex);
	     birthday=(TextView)findViewById(R.id.friendBrith);
	     mobile=(TextView)findViewById(R.id.friendMobile);
	     friendReference=(LinearLayout)findViewById(R.id.friendReference);
	     friendBg=(ImageView)findViewById(R.id.friendBg);
	     friendPhoto=(CircleImageView)findViewById(R.id.friendPhoto);
	     linear_sendMessage=(TextView) findViewById(R.id.linear_sendMessage);
	     lienar_frientPresent=(TextView)findViewById(R.id.lienar_frientPresent);
	      
	     String   path=SharedConfig.PATH_IMAGE+"/avatar.jpg";
        // Decoded within 800 by 800 bounds; the error path displays this bitmap when the server
        // photo cannot be fetched.
        currentBmp=  BitmapUtils.getBitmapThumbnail(path, 800, 800);
	     
	     bar=(ImageView)findViewById(R.id.bar);
	     // The animation started here runs until the handler hides the bar and stops it.
	     bar.setImageResource(R.anim.loading_animation);
	     animationDrawable=(AnimationDrawable) bar.getDrawable();
	     animationDrawable.start();
	      setEevnt();
	}

	private void setEevnt() {
		linear_sendMessage.setOnClickListener(this);
		lienar_frientPresent.setOnClickListener(this);
	}

	@Override
	public void initData() {
		queue = Volley.newRequestQueue(context);
		mImageLoader = new ImageLoader(queue, new BitmapCache());
		
	    // photoPath is a path relative to API.server; width and height 0 keep the full decoded
	    // size.
	    ImageRequest  imageRequest = new ImageRequest(API.server+getIntent().getStringExtra("photoPath"), new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				currentBmp=bitmap;
				handler.sendEmptyMessage(1);
				// The profile block becomes visible once the photo has loaded or failed.
				friendReference.setVisibility(LinearLayout.VISIBLE);
				
			}
		}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// Sends the same message as the success path without replacing currentBmp, so the
				// preloaded thumbnail is shown.
				handler.sendEmptyMessage(1);
				friendReference.setVisibility(LinearLayout.VISIBLE);
			}
		});
	    
	    queue.add(imageRequest);
	    
		name.setText(getIntent().getStringExtra("Name"));
		
		String   genderStr=getIntent().getStringExtra("sex");
		// Only "m" and "f" map to localized labels; any other value, including null, is shown as
		// received.
		if("m".equals(genderStr)){
			genderStr = getString(R.string.R_boy);
		}else if("f".equals(genderStr)){
			genderStr = getString(R.string.R_girl);
		}
		sex.setText(genderStr);
		
		birthday.setText(getIntent().getStringExtra("birthDay"));
		String number = getIntent().getStringExtra("mobile");
		// When the number is not among the contacts, the field keeps the text it had from the
		// layout.
		if(isContactByNumber(number)){
			mobile.setText(number);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lienar_frientPresent:
			SharedPreferences.Editor  editor  =  preferences().edit();
			// Stores a single entry in the form memberId:Name followed by a comma, so memberId 42
			// with Name X gives "42:X,", and it overwrites any earlier value under friends.
			editor.putString("friends", getIntent().getStringExtra("memberId")+":"+getIntent().getStringExtra("Name")+",");
			editor.commit();
			startActivity(new Intent(this, GiftChooseActivity.class));
			break;
		case R.id.linear_sendMessage:
			Intent  intent=new Intent(this,IMMessageDetailActivity.class);
            // The chat screen receives the friend's mobile number under FRIEND_NAME, with message
            // source 0.
            intent.putExtra(SharedConfig.FRIEND_NAME, getIntent().getStringExtra("mobile"));
            intent.putExtra(SharedConfig.IM_MESSAGEFROM, 0);
            intent.putExtra(SharedConfig.IM_NICK, getIntent().getStringExtra("Name"));
            intent.putExtra(SharedConfig.IM_HEADIMGPAHT, getIntent().getStringExtra("photoPath"));
            startActivity(intent);
		default:
			break;
		}
	}
	@Override
	public  void  onStop() {
		 super.onStop();
		 queue.cancelAll(this);
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The queue is created by this activity in initData, so its dispatchers are stopped when
		// the activity is destroyed.
		queue.stop();
	}
	
   public boolean isContactByNumber(String phoneNum) {
   		boolean isContant = false;
   		// The contacts provider's phone filter matches rows whose number agrees with phoneNum
   		// under its own number-matching rules. Only whether a first row exists matters; the
   		// display_name column is never read.
   		Uri uri = Uri.parse("content://com.android.contacts/data/phones/filter/" + phoneNum);
       	ContentResolver contentResolver = context.getContentResolver();
       	Cursor cursor = contentResolver.query(uri, new String[]{"display_name"} ,null, null, null);
   		if(cursor.moveToNext()) {
   			isContant = true;
   			cursor.close();
   		} else {
   			cursor.close();
   		}
   		return isContant;
    }
	
	
}
