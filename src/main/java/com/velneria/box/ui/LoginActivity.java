/*
 * Runs the sign-in screen, with two paths that both end in a chat-server login and then
 * MainActivity. Phone login (submitLogin) posts the account and password and parses the reply with
 * LoginParser. It stores the session in preferences, tags the device for push, saves the avatar,
 * then calls loginIM. QQ login chains loginListener, initOpenidAndToken, updateUserInfo and the
 * handler's message 1, then donwloadImg on a worker thread, saveFile, otherAuthRegister and
 * otherAuthLogin, which calls loginIM or opens AddAccountActivity. The queue, the progress dialog
 * and the editor field are shared by all of these, and initData also starts a version check.
 */
package com.velneria.box.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.android.pushservice.PushManager;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.util.EMLog;
import com.velneria.box.API;
import com.velneria.box.MyApplication;
import com.velneria.box.R;
import com.velneria.box.base.BaseActivity;
import com.velneria.box.http.QlFileHttp;
import com.velneria.box.huanxin.db.IMUserDao;
import com.velneria.box.huanxin.domain.IMUser;
import com.velneria.box.model.Bean;
import com.velneria.box.model.User;
import com.velneria.box.parser.BaseParser;
import com.velneria.box.parser.LoginParser;
import com.velneria.box.util.MatchFormat;
import com.velneria.box.util.SharedConfig;
import com.velneria.box.view.ProcessDialog;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.telratix.android.common.util.StringUtils;
import com.telratix.android.common.view.NavigationView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{
	private EditText userNameEdit,passWordEdit;
	private Button loginSubmit;
	private CheckBox remberPwd;
	private TextView register,forgetPassWord;
	/**
	 * Created in initData, and every Volley request on this screen is added to it, so no request
	 * may be sent before initData has run.
	 */
	private RequestQueue queue;
	private String url=API.server+API.LOGIN;
	private String register_url=API.server+API.REGISTER;
	/**
	 * A separate "magicBox" preferences file, used here only for the "First" flag that the update
	 * dialogs write.
	 */
	private SharedPreferences shared;
	private ProcessDialog dialog;
	private SharedPreferences.Editor edit;
	private NavigationView navigationView;
	
	private String account,passWord;
	/**
	 * Shared by submitLogin or otherAuthLogin, loadImage's callback and loginIM, so it must be
	 * assigned before loadImage runs; the avatar callback later commits into this same editor.
	 */
	private SharedPreferences.Editor editor;
	private boolean progressShow;
	private ImageRequest imageRequest;
	private String path=null;
	/**
	 * Receives what=1 with the QQ profile JSON and what=2 with an error text, so parsing and
	 * prompts run on the thread that created it.
	 */
	private Handler handler;
	/**
	 * Static, so one SDK instance is kept across LoginActivity instances and created only on first
	 * use.
	 */
	public static Tencent mTencent;
	public static String mAppid="YOUR_QQ_APP_ID";
	/**QQ登录初始图标*/
	private ImageView qqLogin; 
	/**openId*/
	private String openId;
	/**下载链接*/
	private String downLoadPath;
	/**
	 * Text shown as the message of both update dialogs.
	 */
	private String versionExplain;
	/**QQ用户信息*/
	private User user;
	/**获取QQ用户信息*/
	private UserInfo mInfo;
	/**用户头像File*/
	private File myCaptureFile;
	/**
	 * Filled from the QQ profile and passed to AddAccountActivity when the QQ account has no
	 * linked account yet.
	 */
	private String city,province;
	private String sex;
	/**
	 * Chat-server credentials read from memberInfo.accountor in the login reply.
	 */
	private String hxPassword, hxAccount;
	
	/**
	 * Called first in initView, so the Handler is bound to the UI thread before any QQ callback
	 * can post to it.
	 */
	private void initHandler(){
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Log.i("chenqian", "qq login :"+msg.obj.toString());
					JSONObject js = null;
					try {
						js = new JSONObject(msg.obj.toString());
						// optString yields an empty string for a missing key, so a profile without
						// a location leaves city and province empty.
						city=js.optString("city");
						province=js.optString("province");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Builds the QQ user from the nickname, the icon URL and the gender, with the
					// last three fields empty, then starts the avatar download that leads to
					// registration.
					user = new User(js.optString("nickname"), js.optString("figureurl_qq_2"),js.optString("gender"),"","","");
					donwloadImg(user.getUserIcon());
					break;
				case 2:
					prompt(msg.obj.toString());
					break;
				default:
					break;
				}
				
			}
		};
		
	};

	/**
	 * Views are looked up, then fields are filled from preferences, listeners are set and the QQ
	 * SDK and dialog are created.
	 */
	@Override
	public void initView() {
		initHandler();
		navigationView=(NavigationView) findViewById(R.id.navigationView);
		navigationView.setNavigateItemText(1002, getResources().getString(R.string.L_login));
		userNameEdit=(EditText) findViewById(R.id.usreName);
		passWordEdit=(EditText) findViewById(R.id.passWord);
		loginSubmit=(Button) findViewById(R.id.loginSubmit);
		remberPwd=(CheckBox) findViewById(R.id.remberPwd);
		register=(TextView) findViewById(R.id.register);
		forgetPassWord=(TextView) findViewById(R.id.forgetPassWord);
		qqLogin = (ImageView) findViewById(R.id.qq_login);
		
		// The password key holds a value only when "remember" was checked at the last login;
		// otherwise it is saved as an empty string.
		userNameEdit.setText(preferences().getString("account", ""));
		passWordEdit.setText(preferences().getString("password", ""));
		
		// The checkbox starts checked exactly when a saved account exists.
		if(TextUtils.isEmpty(preferences().getString("account", ""))){
			remberPwd.setChecked(false);
		}else{
			remberPwd.setChecked(true);

		}
		//设置按钮监听事件
		loginSubmit.setOnClickListener(this);
		register.setOnClickListener(this);
		forgetPassWord.setOnClickListener(this);
		qqLogin.setOnClickListener(this);
		//实例化QQ登录
		if(mTencent==null){
			mTencent = Tencent.createInstance(mAppid, LoginActivity.this);
		}
		dialog=new ProcessDialog(context);
		
		shared=getSharedPreferences("magicBox",Activity.MODE_PRIVATE);
		edit=shared.edit();
		
	}
	
	@Override 
	public void onClick(View v) {
		// Used only by the register and forgot-password branches.
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.loginSubmit:
			submitLogin();
			break;
		case R.id.register:
			intent.setClass(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.forgetPassWord:
			intent.setClass(LoginActivity.this, ForgetPassword.class);
			startActivity(intent);
			break;
		case R.id.qq_login:
			// Without a valid QQ session this starts authorization, and loginListener continues
			// the flow; with one, it logs out first.
			if (!mTencent.isSessionValid()) {
				mTencent.login(this, "all", loginListener);
				Log.d("SDKQQAgentPref", "FirstLaunch_SDK:"+SystemClock.elapsedRealtime());
			} else {
				mTencent.logout(this);
				updateUserInfo();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order: username present, mobile format, password present, password format. The
	 * first failure shows a prompt and no request is sent.
	 */
	private void submitLogin() {
		/**判断用户名*/
		account=userNameEdit.getText().toString().trim();
		/**
		 * 判断密码
		 */
		passWord=passWordEdit.getText().toString().trim();
		if(TextUtils.isEmpty(account)&&!getStringResource(R.string.L_input_username).equals(account)){
				prompt(getResources().getString(R.string.L_no_username));
		}else if (!MatchFormat.isMobileNO(account)) {
			prompt("手机格式错误");
		}else if(TextUtils.isEmpty(passWord)&&!getStringResource(R.string.L_input_password).equals(passWord)){
				prompt(getResources().getString(R.string.L_no_password));
		}else if(!MatchFormat.isPassword(passWord)){
				prompt(getResources().getString(R.string.L_right_password));
		}else{
		
		// The dialog stays up until a failure branch dismisses it or loginIM finishes.
		dialog.show();
		StringRequest request=new StringRequest(Request.Method.POST, url, 
				new Response.Listener<String>() {

					@Override
					public void onResponse(final String response) {
						BaseParser<User> loginParser=new LoginParser();
						Bean<User>bean=loginParser.doParser(response);
						String level=bean.getLevel();
						final User user=bean.getEntry();
						// Level "A" means the server accepted the credentials; any other level is
						// reported as a wrong account or password.
						if("A".equals(level)){
							try {
								JSONObject js=new JSONObject(response);
								String isMember=js.optString("isMember");
								// A reply that is not "Y" for isMember is also treated as wrong
								// credentials, even when the level is "A".
								if("Y".equals(isMember)){
									String memberInfoStr=js.optString("memberInfo");
									if(!TextUtils.isEmpty(memberInfoStr)){
										JSONObject memberInfo=new JSONObject(memberInfoStr);
										JSONObject accountor = memberInfo.optJSONObject("accountor");
										hxPassword=accountor.optString("password");
									}
								}else{
									dialog.dismiss();
									prompt("帐号或密码错误");
									return;
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
								prompt("解析数据失败！");
							}
							
							// A fresh editor is taken per login, and loadImage and loginIM later
							// write through this same field.
							editor=preferences().edit();
							editor.putString("authId", bean.getAuthId());
							Log.i("chenqian", "bean.getAuthId() = "+bean.getAuthId());
							Log.i("chenqian", "bean.getusername = "+user.getUserName());
							Log.i("chenqian", "memberId = "+bean.getMemberId());
							editor.putString("memberId", bean.getMemberId());
							editor.putString("Name", user.getUserName());
							editor.putBoolean("hasLogin", true);
							
							// The member id becomes the device's push tag.
							setTag(bean.getMemberId());
							sex=user.getSex();
							// Gender "f" maps to the girl string; anything else, including empty,
							// maps to the boy string.
							if("f".equals(sex)){
								sex=getString(R.string.R_girl);
							}else{
								sex=getString(R.string.R_boy);
							}
							editor.putString("sex", sex);
							editor.putString("birthDay", user.getBirthday());
							editor.putString("mobile", account);
							// Removes the key "passWord" with a capital W, which is a different
							// key from "password", where the remembered password is kept.
							editor.remove("passWord");
							// The icon path is relative and is prefixed with API.server; the
							// download is asynchronous and writes photoPath later.
							loadImage(API.server+user.getUserIcon());
							editor.putString("server_photoPath", user.getUserIcon());
							editor.commit();
							
							// Example: with the checkbox unchecked, "password" is saved as "", so
							// the next launch shows the account but an empty password field.
							editor.putString("account", account);
							editor.putString("password", remberPwd.isChecked() ? passWord : "");
							editor.commit();	
							// If memberInfo was empty, hxPassword stays unset, and loginIM then
							// only closes the dialog.
							loginIM(account,hxPassword,user.getUserName());
						}else{
							dialog.dismiss();
							prompt("帐号或密码错误");
						}
					}
				}, 
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Log.i("chenqian", arg0.toString());
						dialog.dismiss();
						prompt(getString(R.string.plaese_service_failure));
					}
				}){
					// An empty openId marks this as a phone login; otherAuthLogin sends the
					// reverse, with empty account and password and only the openId.
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> map=new HashMap<>();
						map.put("account", account);
						map.put("password", passWord);
						map.put("openId", "");
						return map;
					}
		};
		
		queue.add(request);
		
	}
	
	}
	/**
	 * Width and height 0 ask Volley for the full-size image decoded as RGB_565. It is saved as
	 * photo.jpg and its path is stored under two keys; failures are only logged.
	 */
	private void loadImage(String url) {
		
		imageRequest = new ImageRequest(url,
				new Response.Listener<Bitmap>() {

					@Override
					public void onResponse(Bitmap response) {
						path = SharedConfig.saveBmpToFile(response,SharedConfig.PATH_IMAGE, "photo.jpg");
						editor.putString("photoPath", path);
						editor.putString("HEADIMG_SERVICE", path);
						editor.commit();
					}
				}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Log.i("chenqian", arg0.toString());
					}
				});
		queue.add(imageRequest);
	}

	@Override
	public int getContentView() {
		return R.layout.activity_login;
	}

	/**
	 * The queue must exist before versionUpdata adds its request.
	 */
	@Override
	public void initData() {
		queue=Volley.newRequestQueue(context);
		versionUpdata();
	}
	
	/**
	 * 获取用户QQ登录信息
	 */
	private void updateUserInfo() {
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {
				}

				@Override
				public void onComplete(final Object response) {
					dialog.show();
					System.out.println("rrrrrrrrrrrrrrrrrrrrresponse:" + response);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = response;
					handler.sendMessageDelayed(msg, 500);
					
				}

				@Override
				public void onCancel() {
				}
			};
			mInfo = new UserInfo(this, mTencent.getQQToken());
			mInfo.getUserInfo(listener);

		}
	}

	
	
	
	/**
	 * QQ登录监听
	 */
	IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
			initOpenidAndToken(values);
			updateUserInfo();
		}
	};
	/**
	 * Casts every completion result to JSONObject and hands it to doComplete, which subclasses
	 * override; errors and cancels only show a prompt.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject)response);
		}
		protected void doComplete(JSONObject values) {
		}
		@Override
		public void onError(UiError e) {
			prompt("登录失败");
		}
		@Override
		public void onCancel() {
			prompt("登录取消");
		}
	}
	
	/**
	 * getString throws on a missing key, and the exception is swallowed. The token and openid go
	 * to the SDK only when all three values are non-empty, and openId keeps its old value if
	 * access_token or expires_in is missing.
	 */
	private void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
		} catch(Exception e) {
		}
	}
	
	@Override
	protected void onStop() {
		queue.cancelAll(this);
		super.onStop();
	}
	/**
	 * Posts to API.UPDATE_VERSION without the server prefix. Any mismatch between the server
	 * versionNumber and MyApplication.versionName shows a dialog, so "1.2" against "1.2.0" counts
	 * as an update.
	 */
	private void versionUpdata() {
		Log.i("versionUpdata", ""+MyApplication.versionCode);
		StringRequest request = new StringRequest(Request.Method.POST,
				API.UPDATE_VERSION, new Response.Listener<String>() {

					@SuppressWarnings("unused")
					@Override
					public void onResponse(String arg0) {
						Log.i("chenqian", "versionUpdata:"+arg0.toString());
						try {
							JSONObject js = new JSONObject(arg0);
							String level = js.optString("level");
							String msgContent = js.optString("msgContent");
							JSONArray dataList = js.optJSONArray("dataList");
							// Only the first entry of dataList is read.
							if(level.equals("A")){
								if(dataList.length()>=1){
									JSONObject jsonob = dataList.optJSONObject(0);
									if(jsonob!=null&&!jsonob.equals("null")&&!StringUtils.isEmpty(jsonob.toString())){
										downLoadPath = jsonob.optString("downLoadPath"); 
									}
									
									versionExplain = jsonob.optString("versionExplain");
									String versionNumber = jsonob.optString("versionNumber");
									
									Log.i("chenqian", "versionNumber = "+ versionNumber
											+ ", versionCode = " + MyApplication.versionName);
									if(!MyApplication.versionName.equals(versionNumber)){
										// org.json's optString returns the text "null" for a JSON
										// null, so both null and that string count as no link.
										if(downLoadPath!=null&&!downLoadPath.equals("null")){
											// isUpdate "Y" selects the dialog that cannot be
											// dismissed; any other value, or a missing link,
											// selects the optional one.
											if("Y".equals(jsonob.optString("isUpdate"))){
												dialogShowY();
											}else{
												dialogShow();
											}
										}else{
											dialogShow();
										}
									}
								}
							}
							
							
						    } catch (JSONException e) {
								e.printStackTrace();
							}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Log.i("aaaaa_chenqian", arg0.toString());
						dialog.dismiss();
						prompt(getString(R.string.plaese_service_failure));
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Sends no form parameters.
				return super.getParams();
			}
		};
		queue.add(request);
	}
	
	private AlertDialog dialogShow() {
		AlertDialog ad = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.update_warn))
				.setMessage(versionExplain)
				.setPositiveButton(getString(R.string.update_str),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if(downLoadPath.contains("http://") || downLoadPath.contains("https://")){
									Uri uri = Uri.parse(downLoadPath);
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(intent);
									edit.putBoolean("First",true );
									edit.commit();
								}else{
									prompt(getString(R.string.download_error));
								}
								
							}
						})
				.setNeutralButton(getString(R.string.LC_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						})
				.create();
		ad.show();
		return ad;
	}
	
	/**
	 * This dialog is forced: it cannot be cancelled and has only the update button, which opens
	 * the link without checking the scheme.
	 */
	private AlertDialog dialogShowY() {
		AlertDialog ad = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.update_warn))
				.setMessage(versionExplain)
				.setPositiveButton(getString(R.string.update_str),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								
								Uri uri = Uri.parse(downLoadPath);
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
								edit.putBoolean("First",true );
								edit.commit();
							}
				})
				.create();
		ad.setCancelable(false);
		ad.show();
		return ad;
	}
	/**
	 * Logs in by openId alone. On success the chat account from memberInfo.accountor replaces
	 * account and is stored as mobile and account, and isAddAccount then decides between the chat
	 * login and account linking.
	 */
	private void otherAuthLogin() {
		StringRequest request=new StringRequest(Request.Method.POST, url, 
				new Response.Listener<String>() {

					@Override
					public void onResponse(final String response) {
						BaseParser<User> loginParser = new LoginParser();
						Bean<User>bean=loginParser.doParser(response);
						String level=bean.getLevel();
						final User user=bean.getEntry();
						if("A".equals(level)){
							JSONObject js;
							try {
								js = new JSONObject(response);
								// Here memberInfo is read as a nested object, while submitLogin
								// reads it as a string and parses it again.
								JSONObject memberInfo = js.optJSONObject("memberInfo");
								JSONObject accountor = memberInfo.optJSONObject("accountor");
								hxPassword=accountor.optString("password");
								hxAccount=accountor.optString("account");
								account=hxAccount;
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							editor=preferences().edit();
							editor.putString("authId", bean.getAuthId());
							editor.putString("memberId", bean.getMemberId());
							editor.putString("Name", user.getUserName());
							setTag(bean.getMemberId());
							sex=user.getSex();
							if("f".equals(sex)){
								sex=getString(R.string.R_girl);
							}else{
								sex=getString(R.string.R_boy);
							}
							editor.putString("sex", sex);
							editor.putString("birthDay", user.getBirthday());
							editor.putString("mobile", account);
							editor.remove("passWord");
							loadImage(API.server+user.getUserIcon());
							
							editor.putString("server_photoPath", user.getUserIcon());
							
							editor.putString("account", account);
							editor.putString("password", remberPwd.isChecked() ? passWord : "");
							editor.commit();
							Log.i("chenqian", "isAddAccount :"+user.getIsAddAccount());
							//登录环信
							if(user.getIsAddAccount()!=null&&!StringUtils.isEmpty(user.getIsAddAccount())
									&&user.getIsAddAccount().equals("Y")){
								Log.i("chenqian", "环信登录....................");
								loginIM(hxAccount,hxPassword,user.getUserName());
							}else{
								dialog.dismiss();
								Intent intent=new Intent(LoginActivity.this , AddAccountActivity.class);
								intent.putExtra("province", province);
								intent.putExtra("city", city);
								startActivityForResult(intent, 10);
							}
						}else{
							dialog.dismiss();
							// The failure text comes from the server's msgContent rather than a
							// fixed message.
							prompt(bean.getMsgContent());
						}
					}
				}, 
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Log.i("chenqian", arg0.toString());
						dialog.dismiss();
						prompt(getString(R.string.plaese_service_failure));
					}
				}){
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Log.d("chenqian", "openId:"+openId);
						Map<String, String> map=new HashMap<>();
						map.put("account", "");
						map.put("password", "");
						map.put("openId", openId );
						return map;
					}

		};
		
		queue.add(request);
	}
	/**
	 * Registers the QQ user with name, sex and openId, attaching the saved avatar only if saveFile
	 * produced one. Level "A" proceeds to otherAuthLogin; any other reply posts what=2 so the
	 * prompt is shown through the handler, and a transport failure only closes the dialog.
	 */
	private void otherAuthRegister(final User user) {
		ArrayList<NameValuePair> nvs=new ArrayList<NameValuePair>();
		nvs.add(new BasicNameValuePair("name", user.getUserName()));
		nvs.add(new BasicNameValuePair("sex", user.getSex()));
		nvs.add(new BasicNameValuePair("account", ""));
		nvs.add(new BasicNameValuePair("password", ""));
		nvs.add(new BasicNameValuePair("birthday", ""));
		nvs.add(new BasicNameValuePair("openId", openId));
		Map<String, File> mapFiles=new HashMap<String, File>();
		if(myCaptureFile!=null){
			mapFiles.put("file", myCaptureFile);
		}else{
			Log.i("chenqian", "myCaptureFile = "+myCaptureFile);
		}
		QlFileHttp http=new QlFileHttp(register_url, nvs, mapFiles, new QlFileHttp.RequstSuccess() {
				
				@Override
				public void success(String arg0) {
					Log.i("chenqian", "arg0 = "+arg0);
					dialog.dismiss();
					BaseParser<String>baseParse=new BaseParser<String>();
					Bean<String> bean = baseParse.doParser(arg0);
					if("A".equals(bean.getLevel())){
						otherAuthLogin();
					}else {
						dialog.dismiss();
						Message msg=new Message();
						msg.what=2;
						msg.obj=bean.getMsgContent();
						handler.sendMessage(msg);
					}
				}
			}, new QlFileHttp.RequstFailure() {

				@Override
				public void failure(String arg0, int arg1) {
					Log.i("chenqian", "arg0 = "+arg0);
					dialog.dismiss();
					
				}
			});
			http.start();
	}
	
	/**
	 * Runs on a new thread because the HTTP call blocks. The image comes from user.getUserIcon(),
	 * and registration follows whatever the outcome, so a failed download means registering
	 * without a new avatar file.
	 */
	private void donwloadImg(final String url) {
		new Thread(){
			@Override
			public void run() {
				HttpGet httpRequest=new HttpGet(user.getUserIcon());
	        	HttpClient httpclient=new DefaultHttpClient();
	        	try{
	        		HttpResponse httpResponse=httpclient.execute(httpRequest);
	        		// Only a 200 response is decoded and saved; other statuses skip straight to
	        		// registration.
	        		if(httpResponse.getStatusLine().getStatusCode()==200){
	        			HttpEntity httpEntity=httpResponse.getEntity();
	        			InputStream is=httpEntity.getContent();
	        			System.out.println(is.available());
	        			System.out.println("Get, Yes!");
	        			Bitmap bitmap=BitmapFactory.decodeStream(is);
	        			is.close();
	        			saveFile(bitmap);
	        		}
	        		
	        	}catch(ClientProtocolException e){
	        		e.printStackTrace();
	        	}catch(IOException e){
	        		e.printStackTrace();
	        	}
				otherAuthRegister(user);
			}
		}.start();
	}
	/**
	 * Creates the share directory if needed, writes the bitmap as JPEG at quality 80 to PATH_SHARE
	 * plus PATH_HEAD_IMG and records it in myCaptureFile for registration.
	 */
	public void saveFile(Bitmap bm) throws IOException {
		File dirFile = new File(SharedConfig.PATH_SHARE);
		if(!dirFile.exists()){
			dirFile.mkdirs();
		}
		myCaptureFile = new File(SharedConfig.PATH_SHARE + SharedConfig.PATH_HEAD_IMG);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Replaces the device's push tags with one tag, the member id, which lets pushes target this
	 * member.
	 */
	private void setTag(String id){
		List<String> tags=new ArrayList<String>();
		tags.add(id);
		PushManager.setTags(this, tags);
	}

	/**
	 * Needs a non-empty user name and password; otherwise it only closes the dialog and the screen
	 * stays open. On success the screen opens MainActivity and finishes; on error it prompts.
	 */
	private void loginIM(String userName, String password,final String nick) {
		Log.i("chenqian", "password set:"+!TextUtils.isEmpty(password));
		Log.i("chenqian", "userName:"+userName);
		MyApplication.currentUserNick = nick;
		
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
			Log.i("chenqian", "登录环信服务器....");
			final long start = System.currentTimeMillis();
			EMChatManager.getInstance().login(userName, password,new EMCallBack() {
				@Override
				public void onSuccess() {
					Log.d("chenqian", "环信登录成功");
					
					MyApplication.getInstance().setUserName(userName);
					MyApplication.getInstance().setPassword(password);
					// These values are not committed here; the same keys were already committed
					// before loginIM was called.
					editor.putString("account", account);
					editor.putString("password", remberPwd.isChecked() ? passWord : "");
					// Failures while loading groups, conversations or contacts are caught, so the
					// nickname update and navigation still happen.
					try {
						EMGroupManager.getInstance().loadAllGroups();
						EMChatManager.getInstance().loadAllConversations();
						List<String> usernames = EMContactManager.getInstance().getContactUserNames();
						EMLog.d("roster", "contacts size: " + usernames.size());
						Map<String, IMUser> userlist = new HashMap<String, IMUser>();
						for (String username : usernames) {
							IMUser contact = new IMUser();
							contact.setUsername(username);
							userlist.put(username, contact);
						}
						// Adds a pseudo-contact keyed "item_new_friends" so the contact list
						// always has an entry for requests and notices.
						IMUser newFriends = new IMUser();
						newFriends.setUsername("item_new_friends");
						newFriends.setNick("申请与通知");
						newFriends.setHeader("");
						userlist.put("item_new_friends", newFriends);
						MyApplication.getInstance().setContactList(userlist);
						IMUserDao dao = new IMUserDao(LoginActivity.this);
						List<IMUser> users = new ArrayList<IMUser>(userlist.values());
						dao.saveContactList(users);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A failed nickname update is only logged and does not block entering
					// MainActivity.
					boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
							MyApplication.currentUserNick);
					if (!updatenick) {
						EMLog.e("LoginActivity", "update current user nick fail");
					}
					dialog.dismiss();
					startActivity(new Intent(LoginActivity.this, MainActivity.class));
					finish();
				}

				@Override
				public void onProgress(int progress, String status) {
					
				}

				@Override
				public void onError(int code, String message) {
					dialog.dismiss();
					Log.d("chenqian", "环信:"+getResources().getString(R.string.L_login_failure));
					prompt(getString(R.string.L_login_failure));
				}
			});
		} else {
			dialog.dismiss();
			Log.d("chenqian", "未登录环信服务器...........");
		}
		
	}
	
}
