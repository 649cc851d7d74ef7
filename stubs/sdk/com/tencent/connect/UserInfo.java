/* Stand-in for the Tencent QQ SDK (not served): answers the nickname, figureurl_qq_2 and gender of the signed-in "box.qq.user", or an error. */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final String[] user = Tencent.qqUser();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// No request goes out here: an error comes unless the token is valid and holds the
				// named user's openId, whereas Tencent's SDK asks its server.
				if (user == null || user.length < 3 || !token.isSessionValid() || !user[0].equals(token.getOpenId())) {
					listener.onError(new UiError());
					return;
				}
				try {
					listener.onComplete(new JSONObject().put("nickname", user[1]).put("figureurl_qq_2", user[2])
							.put("gender", user.length > 3 ? user[3] : ""));
				} catch (JSONException e) {
					listener.onError(new UiError());
				}
			}
		});
	}
}
