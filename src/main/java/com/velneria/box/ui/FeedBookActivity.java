/*
 * Collects a feedback message and optional contact text, and POSTs them through Volley to the
 * feedback endpoint along with the stored authId and memberId. The send item in the navigation bar
 * starts loadData only when the message is not empty. loadData shows the progress dialog, and
 * every reply path dismisses it. A server level of "A" means success and closes the screen. Any
 * other level, combined with a session-timeout flag of "Y", opens LoginActivity and broadcasts
 * FINISH_HOME_TAB before finishing.
 */
package com.velneria.box.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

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
import com.velneria.box.view.ProcessDialog;
import com.telratix.android.common.view.NavigationView;

import java.util.HashMap;
import java.util.Map;

public class FeedBookActivity extends BaseActivity {

	private NavigationView navigationView;
	private EditText feedbookContent;
	private EditText email;
	private RequestQueue queue;
	private String url = API.server+API.FEEDBACK;
	private ProcessDialog dialog;
	@Override
	public int getContentView() {
		return R.layout.activity_feedbook;
	}

	@Override
	public void initView() {
		// The queue is created here so that it exists before the send listener can call loadData.
		queue = Volley.newRequestQueue(context);
		
		dialog = new ProcessDialog(context);
		ImageView img = new ImageView(context);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		
		navigationView = (NavigationView) findViewById(R.id.navigationView);
		navigationView.setNavigateItemBackground(1000, R.drawable.back);
		navigationView.setNavigateItemText(1002, getString(R.string.feed_book));
		navigationView.setNavigateItemText(1004, getString(R.string.feed_book_send));
		navigationView.setNavigateItemOnClickListener(1004, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(feedbookContent.getText())) {
					loadData();
				} else {
					prompt("您还没有输入您的问题或建议");
				}
			}
		});
		
		navigationView.setNavigateItemOnClickListener(1000, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		feedbookContent = (EditText) findViewById(R.id.feedbookContent);
		email = (EditText) findViewById(R.id.email);

		/**
		 * hint自动隐藏
		 */
		feedbookContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					feedbookContent.setHint("");
				} else {
					feedbookContent.setHint("请简单描述你所遇到的问题或你的建议，我们会尽快的处理");
				}

			}

		});

		/**
		 * hint自动隐藏
		 */
		email.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					email.setHint("");
				} else {
					email.setHint("留下你的邮箱或QQ号方便我们与你联系");
				}

			}

		});

	}

	@Override
	public void initData() {
		
	}

	private void loadData() {
		dialog.show();
		// Volley delivers both listeners on the main thread, so they can dismiss dialogs and start
		// activities directly.
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				Log.i("boxdev", "response = " + s);
				BaseParser baseParser = new BaseParser<Bean>();
				Bean bean = baseParser.doParser(s);
				if ("A".equals(bean.getLevel())) {
					dialog.dismiss();
					prompt("发送成功!");
					finish();
				} else {
					dialog.dismiss();
					prompt("发送失败!");
					if ("Y".equals(bean.getSessionTimeout())) {
						Intent intent = new Intent();
						intent.setClass(context, LoginActivity.class);
						startActivity(intent);
						sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
						finish();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// A network error only hides the dialog; the user stays on the screen with the
				// typed text intact.
				dialog.dismiss();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("authId", preferences().getString("authId", ""));
				map.put("memberId", preferences().getString("memberId", ""));
				map.put("feedbackMessage", feedbookContent.getText().toString());
				map.put("contactInformation", email.getText().toString());
				return map;
			}
		};
		queue.add(stringRequest);
	}
}
