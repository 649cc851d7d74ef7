/*
 * Runs phone-number sign-up: it sends an SMS code request, checks the typed phone, code and
 * password, and then posts a multipart registration built from profile values that earlier screens
 * left in shared preferences, plus an optional photo. A successful registration chains into an
 * HTTP login with the same credentials, which saves the session and profile to preferences,
 * fetches the avatar and then signs in to the chat server before opening MainActivity. The fields
 * account, passWord and phoneAuth are filled by next() and read later by the asynchronous
 * callbacks. The queue, pDialog and edit fields are created in initData, so clicks rely on it
 * having run. pDialog is shown once per submit and dismissed on every branch that ends the flow.
 */
package com.velneria.box.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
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
import com.telratix.android.common.view.NavigationView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
* 类说明:		注册界面
*
*/
public class RegisterAuthenticationActivity extends BaseActivity implements View.OnClickListener,View.OnFocusChangeListener{

	private NavigationView navigationView;
	/**
	 * Shared editor: login success replaces it, and the later loadImage and loginIM callbacks
	 * write through whichever editor the field holds when they fire.
	 */
	private SharedPreferences.Editor edit;
	private Button submit;
	private TextView getPhoneAuth;
	private EditText mobileEdit,inputPhoneAuth;
	private EditText passwordEdit;

	private String account;
	private String passWord;

	private ImageRequest imageRequest;
	private String path = null;
	private String phoneAuth;
	private String phoneAuthUrl = API.server+API.SENDPHONEAUTHFORREGISTER;
	private String url = API.server + API.REGISTER;
	private RequestQueue queue;
	private String sex;
	private ProcessDialog pDialog;
	private String loginUrl = API.server + API.LOGIN;
	/**
	 * Read from memberInfo.accountor.password in the login response; if memberInfo is absent it
	 * keeps its previous value, which starts out null, and loginIM then skips the chat sign-in.
	 */
	private String hxPassword;	//环信密码
	@Override
	public int getContentView() {
		return R.layout.activity_register_authentication;
	}

	@Override
	public void initView() {
		navigationView = (NavigationView)findViewById(R.id.navigationView);
		navigationView.setNavigateItemText(1002, getResources().getString(R.string.R_register));
		navigationView.setNavigateItemBackground(1000, R.drawable.back);
		navigationView.setNavigateItemOnClickListener(1000, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mobileEdit = (EditText)findViewById(R.id.registerPhone);
		inputPhoneAuth = (EditText)findViewById(R.id.inputPhoneAuth);
		passwordEdit = (EditText)findViewById(R.id.registerPassWord);
		getPhoneAuth = (TextView)findViewById(R.id.getPhoneAuth);
		submit = (Button)findViewById(R.id.registerNext);

		mobileEdit.setOnFocusChangeListener(this);
		inputPhoneAuth.setOnFocusChangeListener(this);
		passwordEdit.setOnFocusChangeListener(this);

		getPhoneAuth.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// The code request, the login request and the avatar download all go through this one
		// queue.
		queue = Volley.newRequestQueue(context);
		pDialog = new ProcessDialog(this);
		edit = preferences().edit();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.getPhoneAuth:
				// isClick stays false for the whole 60 second countdown, so taps made while the
				// timer runs are ignored.
				if(isClick){
					account = mobileEdit.getText().toString().trim();
					if(!TextUtils.isEmpty(account) || getStringResource(R.string.R_input_mobile).equals(account)){
						if(MatchFormat.isMobileNO(account)){

							getPhoneAuth.setBackgroundResource(R.drawable.draw_button_bg_grey);
							// The request is sent before the timer starts, and the countdown runs
							// whatever the server answers.
							getPhoneAuth(account);
							isClick = false;
							// Ticks every 1000 ms out of 60000, and integer division gives whole
							// seconds: about 45300 ms left shows 45.
							new CountDownTimer(60000,1000){

								@Override
								public void onTick(long millisUntilFinished) {
									getPhoneAuth.setText("请等待..."+millisUntilFinished/1000);
									getPhoneAuth.setTextColor(getResources().getColor(R.color.title_color));
								}
								@Override
								public void onFinish() {
									isClick = true;
									getPhoneAuth.setText("请等待...0");
									getPhoneAuth.setTextColor(getResources().getColor(R.color.title_color));
									// Message 3 hands the button reset to myHandler, which
									// restores its background, white text and label.
									myHandler.sendEmptyMessage(3);
								}
								
							}.start();
						}else{
							prompt(getStringResource(R.string.R_mobile_error));
						}
					}else{
						prompt(getStringResource(R.string.R_no_mobile));
					}
					
				}
				break;
			case R.id.registerNext:
				next();
				break;
		}

	}
	
	/**
	 * Turns numeric codes into prompts, and code 3 restores the code button; registerSubmit and
	 * its callbacks post codes 1, 4, 5 and 6 here.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				prompt("恭喜您注册成功！");
				break;
			case 1:
				prompt(getString(R.string.plaese_service_failure));
				break;
			case 2:
				prompt("欢迎进入城市魔盒！");
				break;
			case 3:
				getPhoneAuth.setBackgroundResource(R.drawable.draw_button_bg);
				getPhoneAuth.setTextColor(getResources().getColor(R.color.ColorWhite));
				getPhoneAuth.setText("获取短信验证");
				break;
			case 4:
				prompt("请重新输入电话，此帐户已被注册！");
				break;
			case 5:
				prompt("验证码错误！");
				break;
			case 6:
				prompt("请先获取验证码");
				break;
			}
		}
	};
	

	private boolean isClick = true;
	/**
	 * Posts the phone number as a form field; only a response level of "C" produces a message, and
	 * other levels show nothing.
	 */
	private void getPhoneAuth(final String phone){
		StringRequest request = new StringRequest(Method.POST, phoneAuthUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("AppDebug","response = "+response);
				BaseParser<Object> baseParser = new BaseParser<>();
				Bean<Object> bean = baseParser.doParser(response);
				String level = bean.getLevel();
				if("C".equals(level)){
					prompt("短时间内该号码提交次数过多");
				}
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				prompt("获取短信验证失败!");
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("phone", phone);
				return map;
			}
		};
		queue.add(request);
	}

	/**
	 * Checks, in this order, phone presence and format, a non-empty code, then password presence
	 * and format. The first check that fails shows its prompt and stops. For example, a valid
	 * phone with an empty code gives the code prompt and never looks at the password.
	 */
	private void next(){
		account = mobileEdit.getText().toString().trim();
		passWord = passwordEdit.getText().toString().trim();
		phoneAuth = inputPhoneAuth.getText().toString().trim();
		if(!TextUtils.isEmpty(account) || getStringResource(R.string.R_input_mobile).equals(account)){
			if(MatchFormat.isMobileNO(account)){
				if(!TextUtils.isEmpty(phoneAuth)){
					if(!TextUtils.isEmpty(passWord) || getStringResource(R.string.R_input_password).equals(passWord)){
						if(MatchFormat.isPassword(passWord)){
							registerSubmit();
						}else{
							prompt(getStringResource(R.string.R_right_password));
						}
					}else{
						prompt(getStringResource(R.string.R_no_password));
					}
				}else{
					prompt("请输入验证码");
				}
			}else{
				prompt(getStringResource(R.string.R_mobile_error));
			}
		}else{
			prompt(getStringResource(R.string.R_no_mobile));
		}
	}
	
	/**
	 * 注册请求
	 */
	private void registerSubmit() {

		// Sex is stored as the localized label and sent as "m" or "f"; any other stored value,
		// such as "", is sent unchanged.
		String sexStr = preferences().getString("sex", "");
		if(getStringResource(R.string.R_boy).equals(sexStr)){
			sexStr = "m";
		}else if(getStringResource(R.string.R_girl).equals(sexStr)){
			sexStr = "f";
		}

		// Profile values come from preference keys written elsewhere, and a missing key is sent as
		// "".
		ArrayList<NameValuePair> nvs = new ArrayList<NameValuePair>();
		nvs.add(new BasicNameValuePair("name", preferences().getString("Name", "")));
		nvs.add(new BasicNameValuePair("sex", sexStr));
		nvs.add(new BasicNameValuePair("account", account));
		nvs.add(new BasicNameValuePair("password", passWord));
		
		nvs.add(new BasicNameValuePair("birthday", preferences().getString("birthDay", "")));
		nvs.add(new BasicNameValuePair("province", preferences().getString("province", "")));
		nvs.add(new BasicNameValuePair("city", preferences().getString("cityOfprovince", "")));		
		nvs.add(new BasicNameValuePair("authNum", phoneAuth));

		// The photo goes in as the "file" part only when a path was saved; otherwise the file map
		// stays empty.
		String imgPath = preferences().getString("photoPath", "");
		Map<String,File> mapFiles = new HashMap<String, File>();
		if(!TextUtils.isEmpty(imgPath)){
			mapFiles.put("file", new File(imgPath));
		}
		// Every exit below dismisses this dialog, either directly or inside loginIM.
		pDialog.show();
		QlFileHttp fileHttp = new QlFileHttp(url, nvs, mapFiles, new QlFileHttp.RequstSuccess() {
			@Override
			public void success(String result) {
				Log.i("AppDebug","arg0 = "+result);
				final BaseParser<User> baseParser = new BaseParser<User>();
				Bean<User> b = baseParser.doParser(result);
				// The registration level chooses the next step: "A" goes on to log in, "C" posts 5
				// (wrong code), "NS" posts 6 (no code requested yet), and any other level posts 4
				// (number already registered).
				if("A".equals(b.getLevel())){
					// The login uses the account and password just registered, with an empty
					// openId.
					StringRequest request = new StringRequest(Method.POST,loginUrl, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							BaseParser<User> loginParser = new LoginParser();
							Bean<User> bean = loginParser.doParser(response);
							String level = bean.getLevel();
							User user = bean.getEntry();
							// Only level "A" stores the session; any other level dismisses the
							// dialog and reports bad credentials.
							if("A".equals(level)){
								try {
									JSONObject jsonObj = new JSONObject(response);
									
									// memberInfo is read as a string and parsed again as JSON
									// before accountor.password is taken from it.
									String memberInfoStr = jsonObj.optString("memberInfo");
									if(!TextUtils.isEmpty(memberInfoStr)){
										JSONObject memberInfo = new JSONObject(memberInfoStr);
										JSONObject accountor = memberInfo.optJSONObject("accountor");
										hxPassword = accountor.optString("password");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								// Takes a fresh editor for the session values authId and memberId,
								// the user's name and the hasLogin flag.
								edit =preferences().edit();
								edit.putString("authId", bean.getAuthId());
								Log.i("AppDebug","bean.getAuthId() = "+bean.getAuthId());
								Log.i("AppDebug","bean.getusername = "+user.getUserName());
								edit.putString("memberId", bean.getMemberId());
								edit.putString("Name", user.getUserName());		
								edit.putBoolean("hasLogin", true);
								
								// Converts the server code back into a label; any value other than
								// "f", null included, becomes the boy label.
								sex = user.getSex();
								if("f".equals(sex)){
									sex = getString(R.string.R_girl);
								}else
									sex = getString(R.string.R_boy);
								edit.putString("sex", sex);
								edit.putString("birthDay", user.getBirthday());
								edit.putString("mobile", account);
								edit.remove("passWord");
								// The download is asynchronous, so photoPath is written and
								// committed later, in loadImage's callback.
								loadImage(API.server+user.getUserIcon());
								edit.putString("server_photoPath",user.getUserIcon());
								// This first commit saves the profile; the account and password
								// that follow are saved by the second commit.
								edit.commit();
								edit.putString("account", account);
								edit.putString("password", passWord);
								edit.commit();
								
								// If hxPassword is still null, loginIM only dismisses the dialog
								// and the user stays on this screen.
								loginIM(account, hxPassword, user.getUserName());
							}else{
								pDialog.dismiss();
								prompt("帐号或密码错误");
							}
						}
					}, new Response.ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError err) {
							Log.i("AppDebug", err.toString());
							pDialog.dismiss();
							myHandler.sendEmptyMessage(1);
						}
					}){
	
						@Override
						protected Map<String, String> getParams() throws AuthFailureError {
							Map<String, String> map = new HashMap<String, String>();
							map.put("account", account);
							map.put("password", passWord);
							map.put("openId", "");
							return map;
						}
						
					};
					
					queue.add(request);
				}else if("C".equals(b.getLevel())){
					pDialog.dismiss();
					myHandler.sendEmptyMessage(5);
				}else if("NS".equals(b.getLevel())){
					pDialog.dismiss();
					myHandler.sendEmptyMessage(6);
				}else{
					pDialog.dismiss();
					myHandler.sendEmptyMessage(4);
				}
			}
		}, new QlFileHttp.RequstFailure() {
			@Override
			public void failure(String message,int code) {
				Log.i("AppDebug","arg0 = "+message);
				pDialog.dismiss();
				myHandler.sendEmptyMessage(1);
			}
		});
		fileHttp.start();		
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch(v.getId()){
			case R.id.inputPhoneAuth:
				if(hasFocus){
					inputPhoneAuth.setHint("");
				}else{
					inputPhoneAuth.setHint("请输入短信验证码");
				}
				break;
			case R.id.registerPhone:
				if(hasFocus){
					mobileEdit.setHint("");
				}else{
					mobileEdit.setHint(R.string.R_input_mobile);
				}
				break;
			case R.id.registerPassWord:
				if(hasFocus){
					passwordEdit.setHint("");
				}else{
					passwordEdit.setHint(R.string.R_set_password);
				}
				break;
		}
	}
	
	/**
	 * Function： 环信登陆
	 * @param userName 环信账号
	 * @param password 环信密码
	 * @param hxname 当前用户昵称
	 */
	private void loginIM(final String userName, final String password, String hxname) {
		
		Log.i("AppDebug", "userName:" + userName);
		
		// The nickname is set before the chat login so that onSuccess can push it to the chat
		// server.
		MyApplication.currentUserNick = hxname;

		// 调用sdk登陆方法登陆聊天服务器
		if(!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)){
			Log.i("AppDebug", "登录环信服务器....");

			// The callback ends the screen either way: success opens MainActivity, an error
			// returns to LoginActivity.
			EMChatManager.getInstance().login(userName, password, new EMCallBack() {

				@Override
				public void onSuccess() {
					Log.d("AppDebug", "环信登录成功");
					MyApplication.getInstance().setUserName(userName);
					MyApplication.getInstance().setPassword(password);
					// These values are only put on the editor here; they were already committed in
					// the login response handler.
					edit.putString("account", account);
					edit.putString("password", passWord);
					// 登陆成功，保存用户名密码
					try {
						// ** 第一次登录或者之前logout后，加载所有本地群和会话
						// ** manually load all local groups and
						// conversations in case we are auto login

						EMGroupManager.getInstance().loadAllGroups();
						EMChatManager.getInstance().loadAllConversations();

						// Builds a contact map keyed by username and adds a fixed
						// "item_new_friends" entry, then stores the map in memory and in the local
						// database. Any exception here is only logged, and navigation still goes
						// ahead.
						List<String> usernames = EMContactManager.getInstance().getContactUserNames();
						EMLog.d("roster", "contacts size: " + usernames.size());
						Map<String, IMUser> userlist = new HashMap<String, IMUser>();
						for (String username : usernames) {
							IMUser contact = new IMUser();
							contact.setUsername(username);
							userlist.put(username, contact);
						}
						// 添加user"申请与通知"
						IMUser newFriends = new IMUser();
						newFriends.setUsername("item_new_friends");
						newFriends.setNick("申请与通知");
						newFriends.setHeader("");
						userlist.put("item_new_friends", newFriends);
						// 存入内存
						MyApplication.getInstance().setContactList(userlist);
						// 存入db
						IMUserDao dao = new IMUserDao(RegisterAuthenticationActivity.this);
						List<IMUser> users = new ArrayList<IMUser>(userlist.values());
						dao.saveContactList(users);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// 更新当前用户的nickname
					boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
							MyApplication.currentUserNick);
					// A failed nickname update is only logged and does not stop navigation.
					if (!updatenick) {
						EMLog.e("LoginActivity", "update current user nick fail");
					}

					pDialog.dismiss();
					// 进入主页面
					startActivity(new Intent(RegisterAuthenticationActivity.this, MainActivity.class));
					finish();
				}

				@Override
				public void onProgress(int progress, String status) {
				
				}

				@Override
				public void onError(final int code, final String s) {
					// A failed chat login still leaves the account registered, so this goes to
					// LoginActivity with CLEAR_TOP and finishes this screen.
					pDialog.dismiss();
					Log.d("AppDebug", "环信:"+s);
					// 帐号已注册：提示后回到登录界面登录
					prompt(getString(R.string.L_login_failure));
					startActivity(new Intent(RegisterAuthenticationActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					finish();
				}
			});
		}else{
			// With no chat password or account, the dialog closes without any prompt and no screen
			// change follows.
			pDialog.dismiss();
			Log.d("AppDebug", "未登录环信服务器...........");
		}
	}
	
	/**
	* Function： 下载图像，下载完成后将其路径存入photoPath和HEADIMG_SERVICE
	* @param url 图像地址
	*/
	private void loadImage(String url){
		// With maxWidth and maxHeight at 0, Volley decodes the image at full size, and RGB_565
		// uses two bytes per pixel.
		imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
			
			@Override
			public void onResponse(Bitmap response) {
				// Always writes the same file name, photo.jpg, under PATH_IMAGE, so a new download
				// replaces the old one; the same path is stored under both preference keys.
				path = SharedConfig.saveBmpToFile(response, SharedConfig.PATH_IMAGE, "photo.jpg");
				edit.putString("photoPath", path);
				edit.putString("HEADIMG_SERVICE", path);
				edit.commit();
			}
		},0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed download is only logged and leaves photoPath unchanged.
				Log.i("AppDebug",error.toString());
			}
		});
		queue.add(imageRequest);
	}

}
