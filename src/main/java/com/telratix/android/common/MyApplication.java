/*
 * Application subclass that holds two static Apache HTTP objects, null until other code assigns
 * them. onCreate adds nothing to the default.
 */
package com.telratix.android.common;

import android.app.Application;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class MyApplication extends Application{

	public static HttpPost httpPost=null;
	public static DefaultHttpClient httpClient=null;
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		
	}

	
}
