/*
 * Resets a forgotten password by phone. The user first asks for an SMS code for a number, then
 * submits the number and code to the find-password endpoint. Code requests are gated by isClick,
 * which stays false for the 60-second CountDownTimer so the code button cannot send again. The
 * timer's onFinish re-enables the button and posts message 3 to myHandler to restore its look. On
 * a level "A" reply a dialog reports the reset and offers to open LoginActivity. Both requests go
 * through the Volley queue created in initData.
 */
package com.velneria.box.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velneria.box.API;
import com.velneria.box.R;
import com.velneria.box.base.BaseActivity;
import com.velneria.box.model.Bean;
import com.velneria.box.parser.BaseParser;
import com.velneria.box.util.MatchFormat;
import com.velneria.box.view.ProcessDialog;
import com.telratix.android.common.view.NavigationView;

import java.util.HashMap;
import java.util.Map;

public class ForgetPassword extends BaseActivity implements View.OnClickListener{
	private NavigationView navigationView;
	private EditText mobileEdit;
	private EditText inputPhoneAuth;
	private TextView getPhoneAuth;
	private Button submit;
	private RequestQueue queue;
	private String phoneAuthUrl = API.server+API.SENDPHONEAUTH;
	private String forgetPasswordUrl = API.server+API.FINDPASSWORD;
	private ProcessDialog pDialog;
	private String phone,authMessage;
	/**
	 * False from the moment a code is requested until the countdown ends; clicks on the code
	 * button in that window do nothing.
	 */
	private boolean isClick = true;
	/**
	 * Within this class only message 3 is sent, from the timer's onFinish; the other cases only
	 * show prompts.
	 */
	private Handler myHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				prompt(getString(R.string.plaese_service_failure));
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
			default:
                break;
			}
			
		}};
	@Override
	public int getContentView() {
		
		return R.layout.activity_forget_password;
	}

	@Override
	public void initView() {
		//初始化头部
		navigationView = (NavigationView) findViewById(R.id.navigationView);
		navigationView.setNavigateItemText(1002, "忘记密码");
		navigationView.setNavigateItemBackground(1000, R.drawable.back);
		navigationView.setNavigateItemOnClickListener(1000, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();	
			}
		});
		//初始化组件
		mobileEdit = (EditText) findViewById(R.id.registerPhone);
		inputPhoneAuth = (EditText) findViewById(R.id.inputPhoneAuth);
		getPhoneAuth = (TextView) findViewById(R.id.getPhoneAuth);
		submit = (Button) findViewById(R.id.submit);
		
		//设置组件事件
		getPhoneAuth.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// The queue and pDialog are built here, and both click paths assume they already exist.
		queue = Volley.newRequestQueue(context);
		pDialog = new ProcessDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getPhoneAuth:
			if (isClick) {
				phone = mobileEdit.getText().toString().trim();
				// The first branch needs both an empty number and a mismatch with R_input_mobile.
				// Any number rejected by MatchFormat.isMobileNO gets R_mobile_error.
				if (TextUtils.isEmpty(phone)
						&& !getStringResource(R.string.R_input_mobile).equals(
								phone)) {
					prompt(getStringResource(R.string.R_no_mobile));
				} else if (!MatchFormat.isMobileNO(phone)) {
					prompt(getStringResource(R.string.R_mobile_error));
				} else {
					// The button is greyed and the request queued before isClick is cleared and
					// the countdown starts.
					getPhoneAuth
							.setBackgroundResource(R.drawable.draw_button_bg_grey);
					getPhoneAuth(phone);
					isClick = false;
					// Ticks every 1000 ms for 60000 ms and shows whole seconds left by integer
					// division. For example, 59500 ms remaining displays 59.
					new CountDownTimer(60000, 1000) {

						@Override
						public void onTick(long millisUntilFinished) {
							getPhoneAuth.setText("请等待..."+ millisUntilFinished / 1000);
							getPhoneAuth.setTextColor(getResources().getColor(
									R.color.title_color));
						}

						@Override
						public void onFinish() {
							isClick = true;
							// The 0 shown here is replaced when myHandler handles message 3 on a
							// later pass of the message loop.
							getPhoneAuth.setText("请等待..." + 0);
							getPhoneAuth.setTextColor(getResources().getColor(
									R.color.title_color));
							myHandler.sendEmptyMessage(3);
						}

					}.start();
				}

			}
			break;
		case R.id.submit:
			next();
			break;
		default:
			break;
		}
	
		
	}
    
	
	
	/**
	 * Checks, in order, that the number is present, that its format is valid, and that a code was
	 * entered, and shows the first failing prompt. Only a fully valid form shows pDialog and posts
	 * phone and authNum.
	 */
	void next(){
		phone = mobileEdit.getText().toString().trim();
		authMessage = inputPhoneAuth.getText().toString().trim();
		if(TextUtils.isEmpty(phone)) {
			prompt( this.getResources().getString(R.string.R_no_mobile));
		} else if(!MatchFormat.isMobileNO(phone)) {
				prompt(this.getStringResource(R.string.R_mobile_error));
		} else if(TextUtils.isEmpty(authMessage)){
			prompt("请输入验证码");
		} else {
			pDialog.show();
			StringRequest request = new StringRequest(
					Request.Method.POST, forgetPasswordUrl,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String arg0) {
							Log.d("magicBox", "arg0:"+arg0);
							pDialog.dismiss();
							BaseParser baseParse = new BaseParser<Bean>();
							Bean bean = baseParse.doParser(arg0);
							// Levels "C" and "D" mean a missing code and a wrong code; any other
							// level apart from "A" gets the generic failure prompt.
							if("A".equals(bean.getLevel())){
								dialogShow();
							}else if("C".equals(bean.getLevel())){
								prompt("没有获取验证码");
							}else if("D".equals(bean.getLevel())){
								prompt("验证码错误！");
							}else {
								prompt("操作失败!");
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							Log.i("boxdev", "VolleyError = " + arg0);
							pDialog.dismiss();
							prompt(getString(R.string.plaese_service_failure));
				        }
				    }){
				                @Override
				                protected Map<String, String> getParams() throws AuthFailureError {
				                    Map<String, String> map = new HashMap<String, String>();
				                    map.put("phone", phone);
				                    map.put("authNum", authMessage);
				                    return map;
				                }
				            };
				    queue.add(request);
		}
	}
	
	/**
	 * The login button opens LoginActivity and closes this screen; the neutral button only
	 * dismisses the dialog.
	 */
	private AlertDialog dialogShow(){
		AlertDialog ad = new AlertDialog.Builder(this)
		.setTitle("忘记密码")
		.setMessage("系统已自动将您的密码重置为【123456】，请您尽快登录设置新的密码")
		.setPositiveButton("登录", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent intent = new Intent();
				intent.setClass(context, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		})
		.setNeutralButton(getString(R.string.LC_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
					}
				}).create();
		ad.show();
		return ad;
	}
	
	/**
	 * Sends only the phone number. The reply is only logged and the error listener does nothing,
	 * so the countdown started in onClick runs whatever the outcome.
	 */
	private void getPhoneAuth(final String phone){
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST, phoneAuthUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						Log.i("boxdev","response = "+arg0);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
			        }
			    }){
			                @Override
			                protected Map<String, String> getParams() throws AuthFailureError {
			                    Map<String, String> map = new HashMap<String, String>();
			                    map.put("phone", phone);
			                    return map;
			                }
			            };
			    queue.add(stringRequest);
	}
	
}
