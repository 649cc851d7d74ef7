/*
 * Shows one coupon loaded from the server by id, with the sender's name, time, message, voice clip
 * and picture when the coupon was sent, and lets the user call the store, open its map location,
 * share a screenshot, give the coupon away or redeem it with a remark. initView binds the views
 * and builds the hidden redemption dialog, and initData, which uses those views, reads the intent
 * extras, creates the Volley queue and image loader and calls loadData. Its response goes to
 * parserData, which fills the screen. The voice clip downloads on a background thread that reports
 * back through myHandler, and playMusic reuses a single MediaPlayer. Both network calls send the
 * stored authId; a failed reply whose session flag is "Y" sends the user to login and broadcasts
 * to close the home tab.
 */
package com.velneria.box.ui.coupon;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velneria.box.API;
import com.velneria.box.R;
import com.velneria.box.base.BaseActivity;
import com.velneria.box.base.BaseTabFramework;
import com.velneria.box.model.Bean;
import com.velneria.box.model.Coupon;
import com.velneria.box.parser.BaseParser;
import com.velneria.box.parser.CouponDetailParser;
import com.velneria.box.ui.LoginActivity;
import com.velneria.box.ui.store.StoreMapActivity;
import com.velneria.box.util.BitmapCache;
import com.velneria.box.util.MatchFormat;
import com.velneria.box.util.PictureUtils;
import com.velneria.box.util.SharedConfig;
import com.velneria.box.view.CircleImageView;
import com.velneria.box.view.ProcessDialog;
import com.telratix.android.common.util.TimeFormatUtil;
import com.telratix.android.common.view.NavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is the shared click listener for the phone, give and use buttons and for the two
 * redemption dialog buttons, and onClick tells them apart by view id.
 */
public class CouponDetailActivity extends BaseActivity implements OnClickListener{
   private NavigationView navigationView;
   private LinearLayout sendInfo; //赠送用户信息布局
   private LinearLayout bottomLayout; //底部布局
   private CircleImageView couDetSendPhoto; //用户头像
   private TextView couDetSendName; //用户昵称
   private TextView couDetSendTime; //赠送时间
   private TextView couDetSendContent; //赠送语
   private TextView couDetTime; //优惠券时间
   private TextView couDetTJ; 
   private TextView couDetCode; //优惠券码
   private TextView couDetTotal; 
   private ImageView couDetSendVoice; //语音
   private ImageView couDetSendPicture; //图片
   private TextView present; //赠送
   private TextView couUse; //使用
   private TextView couDetLeft;
   private TextView couDetStoreIntro;
   private ImageView couDetImg;
   private RequestQueue queue;
   private ProcessDialog dialog;
   private ImageView couStoreLogo;
   private TextView couStoreName;
   private TextView telphone;
   private TextView address;
   private TextView couponContent;
   private ImageView couponImgF;
   private Dialog useDialog;
   private View layout;
   private EditText couponsRemark;
   private RelativeLayout couponDetailLayout;
   /**
    * Read from the "couponId" extra and sent as "couponsId" in both requests and to the give
    * screen; stays null if the extra is absent.
    */
   private String couponId;    /***优惠券ID**/
   private MediaPlayer mediaPlayer;/**播放音频**/
   /**
    * Local path of the downloaded voice file; the background thread writes it and the UI thread
    * reads it, and null means no clip can be played.
    */
   private String audio; /**音频**/
   private AnimationDrawable animationDrawable;/**音频动画**/
   private String   couponDetailUrl=API.server+API.COUPON_DETAIL;
   private String   saveCouponsAccEmail=API.server+API.SAVECOUPONSACCEMAIL;
   private ImageLoader mImageLoader;
   /**
    * Set in parserData from the response; the dial handler uses whatever value it holds at click
    * time.
    */
   private String storeTelphone;
   /**
    * Compared with getCatchOrSend: CATCH hides the sender section, SEND fills it, and any other
    * value leaves sendInfo as the layout defines it.
    */
   private static final String SEND="SEND";
   private static final String CATCH="CATCH";
   private String imagePath;
   @Override
    public int getContentView() {
        return R.layout.coupon_detail;
    }

    @Override
    public void initView() {
    	imagePath=new File(getFilesDir(), "me.jpg").getAbsolutePath();
    	System.out.print("imagePath:"+imagePath);
    	navigationView=(NavigationView) findViewById(R.id.navigationView);
        // Navigation items are addressed by numeric id: 1000 gets the back icon and finishes, 1004
        // gets the share icon and calls showShare, and 1002 gets the title text.
        navigationView.setNavigateItemBackground(1000,R.drawable.back);
        navigationView.setNavigateItemBackground(1004,R.drawable.share_selector);
        navigationView.setNavigateItemText(1002, getStringResource(R.string.my_coupons));
	      navigationView.setNavigateItemOnClickListener(1000, new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
	      });
	      
	      navigationView.setNavigateItemOnClickListener(1004, new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showShare();
				}
	      });
	      
	      couponDetailLayout=(RelativeLayout)findViewById(R.id.couponDetailLayout);
        sendInfo=(LinearLayout)findViewById(R.id.sendInfo);
        couDetSendPhoto=(CircleImageView)findViewById(R.id.couDetSendPhoto);
        couDetSendPicture=(ImageView)findViewById(R.id.couDetSendPicture);
        couDetImg=(ImageView)findViewById(R.id.couDetImg);
        couDetSendVoice=(ImageView)findViewById(R.id.couDetSendVoice);
        couDetSendName=(TextView)findViewById(R.id.couDetSendName);
        couDetSendTime=(TextView)findViewById(R.id.couDetSendTime);
        couDetSendContent=(TextView)findViewById(R.id.couDetSendContent);
        present=(TextView)findViewById(R.id.couDetSend);
        couUse=(TextView)findViewById(R.id.couUse);
        bottomLayout=(LinearLayout)findViewById(R.id.bottomLayout);
        couponImgF=(ImageView)findViewById(R.id.couponImgF);
        couStoreLogo=(ImageView)findViewById(R.id.couStoreLogo);
        couStoreName=(TextView)findViewById(R.id.couStoreName);
        telphone=(TextView)findViewById(R.id.telephone);
        address=(TextView)findViewById(R.id.address);
        couponContent=(TextView)findViewById(R.id.couponContent);
        
        // The redemption dialog is built once from dialog_coupon_use and kept in useDialog; its
        // confirm and cancel buttons route to this activity's onClick, and useCoupon later reads
        // the remark field.
        PictureUtils pictureUtils=new PictureUtils(CouponDetailActivity.this);
        layout=getLayoutInflater().inflate(R.layout.dialog_coupon_use, null);
        useDialog=pictureUtils.showDialog(layout, R.style.transparentFrameWindowStyle, 0, true);
        layout.findViewById(R.id.remarkLayout).setVisibility(View.VISIBLE);
        couponsRemark=(EditText)layout.findViewById(R.id.couponsRemark);
        layout.findViewById(R.id.useSure).setOnClickListener(this);
        TextView useCancel=(TextView)layout.findViewById(R.id.useCancel);
        useCancel.setVisibility(View.VISIBLE);
        useCancel.setOnClickListener(this);
        
        telphone.setOnClickListener(this);
        // onClick has no case for the address id, so until parserData replaces this listener with
        // the map one, taps on the address do nothing.
        address.setOnClickListener(this);
        present.setOnClickListener(this);
        couUse.setOnClickListener(this);
        
    }
    
    /**分享app*/
    private void showShare() {
		 // The screenshot is written before the share is configured so that setImagePath points at
		 // a freshly saved file; if saveScreen writes nothing, the share uses whatever file
		 // already sits at that path.
		 ShareSDK.initSDK(context);
		 saveScreen(couponDetailLayout);
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle("城市魔盒");
		oks.setTitleUrl("http://www.sharepage.example/qrc_scan_download.html");
		oks.setUrl("http://www.sharepage.example/qrc_scan_download.html");
		oks.setText("我在城市魔盒中抓到了惊喜，快来体验吧");
		oks.setSiteUrl("http://www.sharepage.example/qrc_scan_download.html");
		oks.setImagePath(SharedConfig.PATH_SHARE + SharedConfig.PATH_SHARE_FILENAME);
		oks.show(context);
	}
    
    @Override
    public void initData() {
    	// When the extra is missing it defaults to false, which hides the give and use buttons and
    	// the bottom bar and leaves a view-only screen.
    	if(!getIntent().getBooleanExtra("isPresent", false)){
    	    present.setVisibility(View.GONE);
    	    couUse.setVisibility(View.GONE);
    	    bottomLayout.setVisibility(View.GONE);
    	}
    	
    	couponId=getIntent().getStringExtra("couponId");
    	// One queue serves the detail request, the redemption request and every image load through
    	// mImageLoader, which caches bitmaps in BitmapCache; onDestroy stops it.
    	queue=Volley.newRequestQueue(context);
    	mImageLoader=new ImageLoader(queue,new BitmapCache());
    	dialog=new ProcessDialog(context);
    	loadData();
    }

    @Override
    protected void onDestroy() {
    	// Stopping the queue halts its dispatchers so queued detail, redemption and image requests
    	// are no longer processed after the activity goes away.
    	queue.stop();
    	super.onDestroy();
    }

	 /**
	  * Shows the progress dialog and posts authId and couponsId; the success path leaves dismissal
	  * to parserData, while the error path only dismisses and logs, so the detail layout stays as
	  * it was.
	  */
	 private void loadData(){
		    dialog.show();
		    StringRequest stringRequest=new StringRequest(Request.Method.POST, couponDetailUrl,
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
		                  }
		            }){
		                @Override
		                protected Map<String, String> getParams() throws AuthFailureError {
		                      Map<String,String> params=new HashMap<String,String>();
		                      // Falls back to an empty string when no authId is stored.
		                      params.put("authId", preferences().getString("authId", ""));
		                      params.put("couponsId", couponId);
		                       return params;
		                }
		            };
		     queue.add(stringRequest);
		  }
	 
	 private void parserData(String jsonData){
		  BaseParser<Coupon> couponParser=new CouponDetailParser();
         Bean<Coupon> bean = couponParser.doParser(jsonData);
         // Level "A" is the only path that fills the screen; any other level acts only when the
         // session flag is "Y", and otherwise the progress dialog just closes with nothing shown.
         if("A".equals(bean.getLevel())){
         	couponDetailLayout.setVisibility(View.VISIBLE);
         	Coupon coupon=bean.getEntry();
         	if(CATCH.equals(coupon.getCatchOrSend())){
         		sendInfo.setVisibility(View.GONE);
         	}else if(SEND.equals(coupon.getCatchOrSend())){
         		 sendInfo.setVisibility(View.VISIBLE);
                 couDetSendName.setText(coupon.getSendName());
                 Log.i("devlog", "time = " + coupon.getShowCatchTime());
                 // The catch time is formatted with TimeFormatUtil.getTime using the given pattern
                 // and the result is read as a long; Long.parseLong throws NumberFormatException
                 // unless that result is all digits, and the exception would end parserData here.
                 couDetSendTime.setText(TimeFormatUtil.getQuLiangTime(Long.parseLong(TimeFormatUtil.getTime(coupon.getShowCatchTime(), "yyyy-MM-dd HH:mm:s"))));
                 if (!TextUtils.isEmpty(coupon.getSendMessage())) {
                     // The message goes through MatchFormat.unicode2string before display; an
                     // empty or null message leaves the view's layout text unchanged.
                     couDetSendContent.setText(MatchFormat.unicode2string(coupon.getSendMessage()));
                 }
                 if (!TextUtils.isEmpty(coupon.getSendVoice())) {
                     // 后台下载语音文件，完成后通知界面显示语音按钮
                     new Thread() {
                         public void run() {
                             super.run();
                             audio = SharedConfig.downLoadFile(API.server + coupon.getSendVoice(), SharedConfig.PATH_AUDIO, "audio" + TimeFormatUtil.getTime(coupon.getShowCatchTime(), "yyyy-MM-dd HH:mm:s"));
                             myHandler.sendEmptyMessage(1);
                         }
                     }.start();
                     // The listener is attached right away, but it plays only once the download
                     // has returned a non-null path; it swaps in the voice animation drawable,
                     // starts it and then plays the file.
                     couDetSendVoice.setOnClickListener(new OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             if (audio != null) {
                                 couDetSendVoice.setImageResource(R.anim.voice_animation);
                                 animationDrawable = (AnimationDrawable) couDetSendVoice.getDrawable();
                                 animationDrawable.start();
                                 playMusic(audio, couDetSendVoice);
                             }
                         }
                     });
                 } else {
                     couDetSendVoice.setVisibility(View.GONE);
                 }
                  // default_icon serves as both the placeholder while loading and the image on
                  // error, for the sender avatar and the sender picture alike.
                  ImageListener listener1 = ImageLoader.getImageListener(couDetSendPhoto, R.drawable.default_icon, R.drawable.default_icon);
                  mImageLoader.get(API.server+coupon.getSendPhotoPath(), listener1);
                  ImageListener listener2 = ImageLoader.getImageListener(couDetSendPicture, R.drawable.default_icon, R.drawable.default_icon);
                  
                  // When the sender sent no picture, the coupon's pathF image is shown in its
                  // place.
                  if(coupon.getSendImagePath()!=null){
                  mImageLoader.get(API.server+coupon.getSendImagePath(), listener2);
                  }else{
                	  mImageLoader.get(API.server+coupon.getPathF(), listener2);
                  }
         	}
        	// From here the coupon images, store details and description are filled whether the
        	// coupon was caught or sent.
        	ImageListener listener4 = ImageLoader.getImageListener(couponImgF, R.drawable.default_icon, R.drawable.default_icon);
            mImageLoader.get(API.server+coupon.getPathF(), listener4);
            
            ImageListener listener5 = ImageLoader.getImageListener(couStoreLogo, R.drawable.default_icon, R.drawable.default_icon);
            mImageLoader.get(API.server+coupon.getStoreLogo(), listener5);
            
            ImageListener listener3 = ImageLoader.getImageListener(couDetImg, R.drawable.default_icon, R.drawable.default_icon);
            mImageLoader.get(API.server+coupon.getPath(), listener3);
            
            couStoreName.setText(coupon.getStoreName());
            // Kept so the phone handler in onClick can dial it later.
            storeTelphone=coupon.getStorePhone();
            telphone.setText(storeTelphone);
            address.setText(coupon.getStoreAddress());
            
            // This replaces the address listener from initView. At tap time AddressX is parsed as
            // longitude and AddressY as latitude; Double.parseDouble throws if either is null or
            // not numeric.
            address.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent();
					intent.setClass(context, StoreMapActivity.class);
					intent.putExtra("longitude", Double.parseDouble(coupon.getAddressX()));
				    intent.putExtra("latitude", Double.parseDouble(coupon.getAddressY()));
					startActivity(intent);
				}
			});
            
            couponContent.setText(coupon.getCouponsExplain());
            
            // The progress dialog is dismissed only after every field and image request has been
            // set up.
            dialog.dismiss();
         }else{
             dialog.dismiss();
                // On session expiry the user is prompted, sent to LoginActivity, and
                // FINISH_HOME_TAB is broadcast before this screen finishes.
                if("Y".equals(bean.getSessionTimeout())){
                   prompt("会话已过期，请重新登录!");
                   Intent intent=new Intent();
              	   intent.setClass(context, LoginActivity.class);
              	   startActivity(intent);
              	   CouponDetailActivity.this.sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
                   finish();
                }
              
         }
	 }
	 
	  /***
	    * 截屏
	    * */
	 public static void saveScreen(View v) {  
         v.setDrawingCacheEnabled(true);  
         v.buildDrawingCache();  
         Bitmap bp = v.getDrawingCache();  
         if (bp != null) {  
               File file = new File(SharedConfig.PATH_SHARE);  
               if (!file.exists()) {  
                     file.mkdirs();  
               }  
               File file1 = new File(SharedConfig.PATH_SHARE
            		       + SharedConfig.PATH_SHARE_FILENAME);  
               FileOutputStream fo = null;  
               try {  
                     fo = new FileOutputStream(file1);  
                     bp.compress(Bitmap.CompressFormat.PNG, 100, fo);  
               } catch (Exception e) {  
                     e.printStackTrace();  
               }  
               System.out.println("bp:" + bp);  
         }  
     }  
	 
	  
	   /**
	    * Handles only message 1, which the voice thread sends; it shows the voice button when the
	    * download returned a path and hides it otherwise.
	    */
	   private Handler myHandler = new Handler() {
		 @Override
		 public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (audio != null) {// 显示语音
					couDetSendVoice.setVisibility(View.VISIBLE);
				} else {
					couDetSendVoice.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		  };
	    };
	    
	    /**播放语音**/
		private void playMusic(String path, ImageView mIvMusic) {
			try {
				if (mediaPlayer == null) {
					mediaPlayer = new MediaPlayer();
				}
				mediaPlayer.reset();
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepare();
				mediaPlayer.start();
				mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer arg0) {
						animationDrawable.selectDrawable(0);
						animationDrawable.stop();
					}
				});
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onClick(View v) {
			// Dispatches clicks from the buttons and dialog buttons registered in initView.
			switch (v.getId()) {
			case R.id.telephone: //拨打店家电话
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call itself.
				String  number = "tel://" + storeTelphone;
				Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse(number));
				startActivity(call);

				break;
				
			// Hands the coupon id to CouponPresentActivity, sets result 1 for the caller and
			// closes this screen.
			case R.id.couDetSend: //赠送
				Intent intent=new Intent();
				intent.setClass(context, CouponPresentActivity.class);
				intent.putExtra("couponsId", couponId);
				startActivity(intent);
				setResult(1);
				finish();
				break;
			case R.id.couUse: //使用
				// The use button only opens the dialog; redemption starts from its confirm button,
				// and cancel closes it.
				useDialog.show();
				break;
			case R.id.useSure: //确定使用
				useCoupon();
				break;
			case R.id.useCancel: //取消使用
				useDialog.dismiss();
				break;

			default:
				break;
			}
			
		}
			 
		
		/**使用优惠券**/
		private void useCoupon(){
			dialog.show();
		    StringRequest stringRequest=new StringRequest(Request.Method.POST, saveCouponsAccEmail,
		            new Response.Listener<String>() {
		                  @Override
		                  public void onResponse(String arg0) {
		                       Log.i("devlog", "arg0 = " + arg0);
		                       BaseParser<Object> couponParser=new BaseParser<Object>();
		                         Bean<Object> bean = couponParser.doParser(arg0);
		                         if("A".equals(bean.getLevel())){
		                        	    dialog.dismiss();
		                        	    useDialog.dismiss();
		                         	    setResult(1);
		                         	    finish();
		                         }else{
		                        	    dialog.dismiss();
		                        	  if("Y".equals(bean.getSessionTimeout())){
				                             prompt("会话已过期，请重新登录!");
				                             Intent intent=new Intent();
				                        	 intent.setClass(context, LoginActivity.class);
				                        	 startActivity(intent);
				                        	 CouponDetailActivity.this.sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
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
		            }){
		                @Override
		                protected Map<String, String> getParams() throws AuthFailureError {
		                      Map<String,String> params=new HashMap<String,String>();
		                      params.put("authId", preferences().getString("authId", ""));
		                      params.put("memberId", preferences().getString("memberId", ""));
		                      params.put("couponsId", couponId);
		                      // The remark is sent exactly as typed, so an untouched field sends
		                      // an empty string.
		                      if(couponsRemark.getText()!=null){
		                         params.put("couponsRemark", couponsRemark.getText().toString());
		                      }
		                      return params;
		               }
		            };
		     queue.add(stringRequest);
		
		}
		
}
