/* Stand-in for the Tencent QQ sign-in SDK (not served): no built-in account; login() reports the user the system property "box.qq.user" names ("openId,nickname,figureurl[,gender]"), else onCancel. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

	private final QQToken token = new QQToken();

	/**
	 * appId and context are ignored and each call makes a new, signed-out instance; Tencent's SDK
	 * ties the instance to the app's ID.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** The user "box.qq.user" names, split into openId, nickname, figureurl and optional gender, or null. */
	public static String[] qqUser() {
		String setting = System.getProperty("box.qq.user");
		return setting == null ? null : setting.split(",", 4);
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		final String[] user = qqUser();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (user == null) {
					listener.onCancel();
					return;
				}
				try {
					listener.onComplete(new JSONObject().put("openid", user[0]).put("access_token", UUID.randomUUID().toString())
							.put("expires_in", "7776000"));
				} catch (JSONException e) {
					listener.onError(new UiError());
				}
			}
		});
		return 0;
	}

	public void logout(Context context) {
		token.setAccessToken(null, "0");
		token.setOpenId(null);
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public QQToken getQQToken() {
		return token;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken, expiresIn);
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}
}
