/* Stand-in for the Tencent QQ SDK (not served): the signed-in QQ user's openId and access token. */
package com.tencent.connect.auth;

public class QQToken {

	private String accessToken;
	private String openId;
	private long expireTime;

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expireTime;
	}

	/** @param expiresIn seconds the token stays valid */
	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		expireTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}
}
