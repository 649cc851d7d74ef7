/*
 * Lets the signed-in user change their password. initView wires the two password fields, the
 * show/hide toggle and the submit button, while initData creates the Volley queue that
 * updatePassword posts to, so initData must have run before any submit click. updatePassword
 * checks both fields and then POSTs authId with the old and new passwords. The response listener
 * either stores the new password and closes the screen, or shows the server message and, when the
 * session has expired, sends the user back to login.
 */
package com.velneria.box.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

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
import com.velneria.box.base.BaseTabFramework;
import com.velneria.box.model.Bean;
import com.velneria.box.parser.BaseParser;
import com.velneria.box.util.MatchFormat;
import com.telratix.android.common.view.NavigationView;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 密码修改
 * 
 */
public class ModificationPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private NavigationView navigationView;
	private EditText oldPassword, newPassword;
	/**
	 * These hold the trimmed values captured by updatePassword. getParams reads them when Volley
	 * builds the request body, not the EditTexts.
	 */
	private String oldPasswordStr, newPasswordStr;
	/**
	 * Tracks which mode the next showPassword click switches to. Each click flips it and changes
	 * both fields together, so the two fields always show the same mode.
	 */
	private boolean passwordHidden = true;// 密码可见性标记
	private String url = API.server + API.UPDATEPASSWORDFORPHONE;
	private RequestQueue queue;

	@Override
	public int getContentView() {
		return R.layout.activity_modification_password;
	}

	@Override
	public void initView() {
		navigationView = (NavigationView) findViewById(R.id.navigationView);
		// Slot 1000 gets the back drawable and a click that only finishes the screen. Slot 1002
		// carries the title text.
		navigationView.setNavigateItemBackground(1000,
				R.drawable.back);
		navigationView.setNavigateItemText(1002, getResources()
				.getString(R.string.modification_password));	
		navigationView.setNavigateItemOnClickListener(1000, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		oldPassword = (EditText) findViewById(R.id.oldPassword);
		newPassword = (EditText) findViewById(R.id.newPassword);
		findViewById(R.id.passwordSubmit).setOnClickListener(this);
		findViewById(R.id.showPassword).setOnClickListener(this);
		
		
		//编辑框焦点监听事件
		oldPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The hint is cleared while the field has focus and set back to the
				// R_right_password prompt when focus leaves.
				if(hasFocus){
					oldPassword.setHint("");
				}else{
					oldPassword.setHint(R.string.R_right_password);
				}
			}
		});
		newPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(hasFocus){
							newPassword.setHint("");
						}else{
							newPassword.setHint(R.string.R_right_password);
						}
					}
				});

	}

	@Override
	public void initData() {
		queue = Volley.newRequestQueue(context);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.passwordSubmit:
			updatePassword();
			break;
		case R.id.showPassword:
			if (passwordHidden) {
				// A null transformation shows the raw characters. Setting
				// PasswordTransformationMethod again masks them.
				oldPassword.setTransformationMethod(null);
				newPassword.setTransformationMethod(null);
				passwordHidden = false;
			} else {
				oldPassword.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				newPassword.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				passwordHidden = true;
			}
		default:
			break;
		}
	}

	void updatePassword() {
		// Both values are trimmed, so leading and trailing spaces are never sent as part of a
		// password.
		oldPasswordStr = oldPassword.getText().toString().trim();
		newPasswordStr = newPassword.getText().toString().trim();
		// The checks run in order and stop at the first one that fails: old password empty, old
		// password rejected by MatchFormat.isNameNo, new password empty, new password rejected. A
		// request is built only when all four pass.
		if (TextUtils.isEmpty(oldPasswordStr)&&!getResources().getString(R.string.R_right_password).equals(oldPasswordStr)) {
			prompt(getResources().getString(R.string.R_right_password));
		} else if (!MatchFormat.isNameNo(oldPasswordStr)) {
			prompt(getResources().getString(R.string.L_right_password));
		} else if (TextUtils.isEmpty(newPasswordStr)&&!getResources().getString(R.string.R_right_password).equals(newPasswordStr)) {
			prompt(getResources().getString(R.string.R_right_password));
		} else if (!MatchFormat.isNameNo(newPasswordStr)) {
			prompt(getResources().getString(R.string.L_right_password));
		} else {
			StringRequest request = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							BaseParser baseParse = new BaseParser();
							Bean bean = baseParse.doParser(response);
							// A level of "A" is the only case treated as success.
							if ("A".equals(bean.getLevel())) {
								prompt("密码修改成功!");
								// The stored password is replaced only when one was already saved.
								// An empty stored value stays empty, so a user with no remembered
								// password does not get one written here.
								preferences().edit()
										.putString("password", preferences().getString("password", "").isEmpty() ? "" : newPasswordStr)
										.commit();
								finish();
							} else {
								prompt(bean.getMsgContent());
								// On an expired session the login screen opens, FINISH_HOME_TAB is
								// broadcast and this screen finishes. Otherwise the user sees only
								// the server message and stays here.
								if ("Y".equals(bean.getSessionTimeout())) {

									Intent intent = new Intent();
									intent.setClass(context, LoginActivity.class);
									startActivity(intent);
									sendBroadcast(new Intent(
											BaseTabFramework.FINISH_HOME_TAB));
									finish();
								}
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// Network errors are only logged. The user gets no prompt and the
							// screen stays open.
							Log.i("boxdebug", "VolleyError = " + error);

						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					// authId falls back to an empty string when none is stored.
					map.put("authId",
							preferences().getString("authId", ""));
					map.put("oldPassword", oldPasswordStr);
					map.put("newPassword", newPasswordStr);
					return map;
				}
			};
			queue.add(request);
		}
	}
	
	@Override
	protected void onStop() {
		queue.cancelAll(this);//在生命周期停止的时候关闭请求
		super.onStop();
	}
}
