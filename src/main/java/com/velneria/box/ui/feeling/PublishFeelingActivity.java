/*
 * Screen for writing and posting a mood. initView wires the back item, the hint toggle, a live
 * character count and the submit button. initData creates the request queue and progress dialog
 * and reads the cached location. publishFeeling shows the dialog and posts the text with that
 * position, then either returns to the nearby-mood AR screen, reports a result, sends the user to
 * login or shows the server's message.
 */
package com.velneria.box.ui.feeling;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velneria.box.API;
import com.velneria.box.MyApplication;
import com.velneria.box.R;
import com.velneria.box.base.BaseActivity;
import com.velneria.box.base.BaseTabFramework;
import com.velneria.box.model.Bean;
import com.velneria.box.parser.BaseParser;
import com.velneria.box.ui.LoginActivity;
import com.velneria.box.util.MatchFormat;
import com.velneria.box.view.ProcessDialog;
import com.telratix.android.common.view.NavigationView;

import java.util.HashMap;
import java.util.Map;

/**
 * 发表心情页面
 */

public class PublishFeelingActivity extends BaseActivity {

	private NavigationView navigationView;
	private RequestQueue queue;
	private String savefeeling = API.server
			+ API.SAVEFEELING;
	private EditText inputFeeling;
	private TextView inputNum;
	private Button submit;
	private ProcessDialog dialog;
	private String longitude;
	private String latitude;

	@Override
	public int getContentView() {
		return R.layout.activity_publish_feeling;
	}

	@Override
	public void initView() {
		navigationView = (NavigationView) findViewById(R.id.navigationView);
		// Item 1000 is the back control and item 1002 carries the title text.
		navigationView.setNavigateItemBackground(
				1000, R.drawable.back);
		navigationView.setNavigateItemText(
				1002, "发表心情");
		navigationView.setNavigateItemOnClickListener(
				1000, new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						finish();
					}
				});
		inputFeeling = (EditText) findViewById(R.id.inputFeeling);
		inputNum = (TextView) findViewById(R.id.inputNum);
		submit = (Button) findViewById(R.id.submit);
		// 如果文本输入框得到焦点的话，输入框中的提示文本消失；否则，提示文本出现
		inputFeeling.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean status) {
				if (status) {
					inputFeeling.setHint("");
				} else {
					inputFeeling.setHint("你现在心情如何呢，分享一下哦！");
				}
			}
		});
		//文本框绑定Watcher，当监听到输入框输入后，更新输入的字数
		inputFeeling.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Shows the current length against 100, e.g. "12/100"; nothing here stops input
				// past 100.
				inputNum.setText(String.valueOf(editable.length()) + "/100");
			}
		});
		//添加按钮 监听器
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only an empty string is blocked; text of spaces alone is still posted.
				String content = inputFeeling.getText().toString();
				if (content != null && !"".equals(content)) {
					publishFeeling(content);
				}
			}
		});
	}

	@Override
	public void initData() {
		// publishFeeling relies on this queue and dialog, so a submit that comes before this
		// method would fail.
		queue = Volley.newRequestQueue(context);
		dialog = new ProcessDialog(context);

		// The position is read once when the screen opens, and that is what gets posted. Both stay
		// null when no location has been cached yet.
		if (MyApplication.locData != null) {
			longitude = String.valueOf(MyApplication.locData.getLongitude());
			latitude = String.valueOf(MyApplication.locData.getLatitude());
		}
	}

	/**
	 * Shows the dialog before posting. The position sent is the one read in initData, not one read
	 * at submit time.
	 */
	private void publishFeeling(final String content) {
		dialog.show();
		StringRequest postRequest = new StringRequest(Method.POST, savefeeling,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						Log.i("devtag", "arg0 = " + arg0);
						BaseParser baseParser = new BaseParser();
						Bean bean = baseParser.doParser(arg0);
						// Level "A" is success, and the isfeeling extra set by
						// NearFeelingArActivity decides whether to reopen that screen; a session
						// timeout goes to login; any other level keeps the user here with the
						// server's message.
						if ("A".equals(bean.getLevel())) {
							prompt("发表成功！");
							// 从AR心情页面进入时发表后跳回AR心情页面，否则结束并返回父级Activity
							if (getIntent().getBooleanExtra("isfeeling", false)) {
								Intent intent = new Intent();
								intent.setClass(PublishFeelingActivity.this,
										NearFeelingArActivity.class);
								startActivity(intent);
							} else {
								// Result code 0 is Activity.RESULT_CANCELED, so a caller sees a
								// cancelled result even after a successful post.
								setResult(0);
							}
							finish();
						} else if ("Y".equals(bean.getSessionTimeout())) {
							prompt("会话已过期，请重新登录!");
							Intent intent = new Intent();
							intent.setClass(context, LoginActivity.class);
							startActivity(intent);
							sendBroadcast(new Intent(
									BaseTabFramework.FINISH_HOME_TAB));
							finish();
						} else {
							dialog.dismiss();
							prompt(bean.getMsgContent());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// A refused post and the error path dismiss the dialog here; the other
						// outcomes finish the activity instead.
						dialog.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("authId", preferences().getString("authId", ""));
				map.put("memberId", preferences().getString("memberId", ""));
				// Encoded with string2unicode; NearFeelingArActivity decodes the content with
				// unicode2string before drawing it.
				map.put("feelingContent", MatchFormat.string2unicode(content));
				map.put("feelingX", PublishFeelingActivity.this.longitude);
				map.put("feelingY", PublishFeelingActivity.this.latitude);
				return map;
			}
		};
		queue.add(postRequest);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The dialog is dismissed on pause unless the activity is finishing, in which case it is
		// left as it is.
		if (dialog != null && !isFinishing()) {
			dialog.dismiss();
		}
	}
}
