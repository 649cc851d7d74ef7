/*
 * Both the success callback and the error callback call next, so the screen moves on whether or
 * not the request works, and next closes the splash behind it.
 */
package com.velneria.box.ui;

import android.content.Intent;
import android.util.DisplayMetrics;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velneria.box.API;
import com.velneria.box.R;
import com.velneria.box.base.BaseActivity;
import com.velneria.box.util.SharedConfig;

/**
 * The start screen: keeps the trade list and the ad pager's height for the home tab, then opens
 * the tabs for a member who is logged in, else the login screen.
 */
public class SplashActivity extends BaseActivity {

	@Override
	public int getContentView() {
		return R.layout.activity_splash;
	}

	@Override
	public void initView() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Half the screen width becomes the stored height, so a 1080 px wide screen stores 540;
		// commit writes it synchronously.
		preferences().edit().putInt("viewPagerHeight", metrics.widthPixels / 2).commit();
	}

	@Override
	public void initData() {
		StringRequest request = new StringRequest(Request.Method.POST, API.server + API.FINDHTMLTRADELIST,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The raw response string is handed to SharedConfig unparsed, and next
						// runs only after that call returns.
						new SharedConfig(context).saveTradeList(response);
						next();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure nothing is saved here, so any trade list stored earlier is
						// not overwritten, and the app still moves on.
						next();
					}
				});
		Volley.newRequestQueue(context).add(request);
	}

	private void next() {
		boolean hasLogin = preferences().getBoolean("hasLogin", false);
		// hasLogin defaults to false, so a fresh install goes to the login screen, and finish
		// removes the splash from the back stack.
		startActivity(new Intent(this, hasLogin ? MainActivity.class : LoginActivity.class));
		finish();
	}
}
