/*
 * Profile tab: shows the user's avatar from a file path saved in preferences, a blurred copy of it
 * as the header background, and the saved name and mobile number. Its rows open the user's
 * feelings, prizes, followed stores, orders, collection and gifts. initView finds the views and
 * draws the avatar, initData makes this fragment the click listener of every row, and onClick
 * launches the matching activity. The user card is opened for a result so the avatar and blur can
 * be redrawn on return, and name and number are reread on each resume.
 */
package com.velneria.box.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velneria.box.R;
import com.velneria.box.base.BaseFragment;
import com.velneria.box.ui.coupon.MyPrizeListTabActivity;
import com.velneria.box.ui.feeling.MyFeelingActivity;
import com.velneria.box.ui.gift.MyGiftActivity;
import com.velneria.box.ui.order.OrderListTabActivity;
import com.velneria.box.ui.store.FollowedStoreActivity;
import com.velneria.box.util.SharedConfig;
import com.velneria.box.util.StackBlurManager;
import com.velneria.box.view.CircleImageView;
import com.telratix.android.common.util.BitmapUtils;
import com.telratix.android.common.view.NavigationView;

public class MineFragment extends BaseFragment implements View.OnClickListener {

	private RelativeLayout mood;
	private RelativeLayout myCollect;
	private RelativeLayout myOrder;
	private RelativeLayout myPrize;
	private RelativeLayout myGift;
	private RelativeLayout followedStore;
	private CircleImageView usrImg;
	private FrameLayout user;
	private TextView userName;
	private TextView userAccount;
	private NavigationView navigationView;
	private ImageView userBgImg;

	private StackBlurManager _stackBlurManager;
	
	/**
	 * Blur radius passed to StackBlurManager.process for the header background.
	 */
	private static int RADIUS = 30;

	
	@Override
	public int getContentView() {
		return R.layout.mine;
	}

	@Override
	public void initView(View v) {
		navigationView = (NavigationView) v.findViewById(R.id.navigationView);
		navigationView.setNavigateItemText(1002, "我的");
		navigationView.setNavigateItemText(1004, "设置");
		navigationView.setNavigateItemOnClickListener(1004,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(context, SettingActivity.class);
						startActivity(intent);
					}
				});
		userBgImg = (ImageView) v.findViewById(R.id.userBgImg);
		usrImg = (CircleImageView) v.findViewById(R.id.userPicture);
		// Falls back to avatar.jpg under SharedConfig.PATH_IMAGE when no photoPath is saved; the
		// file is decoded as a thumbnail within 800 by 800.
		String imgPath = preferences().getString("photoPath", SharedConfig.PATH_IMAGE + "/" + "avatar.jpg");
		Bitmap bmp = BitmapUtils.getBitmapThumbnail(imgPath, 800, 800);
		usrImg.setImageBitmap(bmp);
		
		// Blurred copy of the avatar as header background
		_stackBlurManager = new StackBlurManager(bmp);
		
		_stackBlurManager.process(RADIUS);
		
		userBgImg.setImageBitmap(_stackBlurManager.returnBlurredImage());
	
		userName = (TextView) v.findViewById(R.id.userName);
		userAccount = (TextView) v.findViewById(R.id.userPhone);
		mood = (RelativeLayout) v.findViewById(R.id.rl_mood);
		myPrize = (RelativeLayout) v.findViewById(R.id.rl_prize);
		followedStore = (RelativeLayout) v.findViewById(R.id.rl_followed_store);
		myOrder = (RelativeLayout) v.findViewById(R.id.rl_order);
		myCollect = (RelativeLayout) v.findViewById(R.id.rl_collect);
		myGift = (RelativeLayout) v.findViewById(R.id.rl_gift);
		user = (FrameLayout) v.findViewById(R.id.user);

		mood = (RelativeLayout) v.findViewById(R.id.rl_mood);
		myPrize = (RelativeLayout) v.findViewById(R.id.rl_prize);
		followedStore = (RelativeLayout) v.findViewById(R.id.rl_followed_store);
		myOrder = (RelativeLayout) v.findViewById(R.id.rl_order);
		myCollect = (RelativeLayout) v.findViewById(R.id.rl_collect);
		myGift = (RelativeLayout) v.findViewById(R.id.rl_gift);
		user = (FrameLayout) v.findViewById(R.id.user);
	}

	@Override
	public void initData() {
		// Relies on initView having assigned every row. All rows share this fragment's onClick,
		// which tells them apart by view id.
		mood.setOnClickListener(this);
		myPrize.setOnClickListener(this);
		followedStore.setOnClickListener(this);
		myOrder.setOnClickListener(this);
		myCollect.setOnClickListener(this);
		myGift.setOnClickListener(this);
		user.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		Intent intent = new Intent();
		switch (v.getId()) {
		// The user card is the only row started for a result, and it returns early so the plain
		// startActivity below is skipped.
		case R.id.user:
			intent.setClass(context, MyReferenceActivity.class);
			startActivityForResult(intent, 0);
			return ;

		case R.id.rl_mood:
			intent.setClass(context, MyFeelingActivity.class);
			break;
		case R.id.rl_prize:
			intent.setClass(context, MyPrizeListTabActivity.class);
			break;
		case R.id.rl_followed_store:
			intent.setClass(context, FollowedStoreActivity.class);
			break;
		case R.id.rl_order:
			intent.setClass(context, OrderListTabActivity.class);
			break;
		case R.id.rl_collect:
			intent.setClass(context, MyCollecteActivity.class);
			break;
		case R.id.rl_gift:
			intent.setClass(context, MyGiftActivity.class);
			break;
		default:
			break;
		}
		// Any exception from the launch is printed and swallowed, leaving the user on this screen.
		try 
		{
			startActivity(intent);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On result code 0 the avatar is reloaded from the saved path and the blurred background
		// is rebuilt. The file is decoded twice: one bitmap for the avatar and a separate one for
		// the blur manager.
		if (resultCode == 0)
		{
			String imgPath = preferences().getString("photoPath", SharedConfig.PATH_IMAGE + "/" + "avatar.jpg");
			if (imgPath != null) 
			{
				usrImg.setImageBitmap(BitmapUtils.getBitmapThumbnail(imgPath, 800, 800));
				_stackBlurManager = new StackBlurManager(BitmapUtils.getBitmapThumbnail(imgPath, 800, 800));
				_stackBlurManager.process(RADIUS);
				userBgImg.setImageBitmap(_stackBlurManager.returnBlurredImage());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		// Name and mobile are read again on every resume, so changes saved elsewhere show when the
		// user returns; missing keys show as empty text.
		Log.d("magicbox", "username:" + preferences().getString("Name", ""));
		userName.setText(preferences().getString("Name", ""));
		userAccount.setText(preferences().getString("mobile", ""));
	}
}
