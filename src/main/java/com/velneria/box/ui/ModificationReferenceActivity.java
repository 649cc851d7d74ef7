/*
 * Edits the user's name, sex and birthday and saves them to the server. initView prefills the
 * three text views from preferences, builds the name and sex dialogs once and reuses them, and
 * wires the Save item (slot 1004) to send the values shown on screen. The click handler and the
 * date picker only change those text views; nothing reaches the server until Save is pressed. On
 * success the same values are written back to preferences under the keys initView reads, and the
 * chat nickname is updated. The request needs the queue that initData creates.
 */
package com.velneria.box.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.easemob.chat.EMChatManager;
import com.velneria.box.API;
import com.velneria.box.MyApplication;
import com.velneria.box.R;
import com.velneria.box.base.BaseActivity;
import com.velneria.box.base.BaseTabFramework;
import com.velneria.box.model.Bean;
import com.velneria.box.parser.BaseParser;
import com.velneria.box.util.PictureUtils;
import com.velneria.box.view.DfTimeDialog;
import com.telratix.android.common.view.NavigationView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 个人资料修改
 * 
 */
public class ModificationReferenceActivity extends BaseActivity implements
		View.OnClickListener {

	private NavigationView navigationView;// 导航条
	private RequestQueue queue;// volley仓库

	private TextView name;
	private TextView sex;
	private TextView brith;
	private String url = API.server + API.UPDATEMEMBERFORPHONE;

	private PictureUtils pictureUtils;

	private View namelayout;
	private Dialog nameDialog;// 姓名对话框
	private View sexlayout;
	private Dialog sexDialog;// 性别对话框
	private EditText newName;

	/**
	 * These hold the date the picker opens at. They start at today's date in initView and then
	 * follow the user's last pick; they are not parsed from the saved birthday.
	 */
	private int birthYear;
	private int birthMonth;
	private int birthDay;

	@Override
	public int getContentView() {
		return R.layout.activity_modification_reference;
	}

	@Override
	public void initView() {
		navigationView = (NavigationView) findViewById(R.id.navigationView);
		navigationView.setNavigateItemBackground(1000,
				R.drawable.back);
		// Save builds a new request on every press from whatever the three text views show at that
		// moment.
		navigationView.setNavigateItemText(1004, "保存");
		navigationView
				.setNavigateItemOnClickListener(1004,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								StringRequest request = new StringRequest(
										Request.Method.POST, url, new Response.Listener<String>() {

											@Override
											public void onResponse(
													String response) {
												BaseParser baseParse = new BaseParser();
												Bean bean = baseParse
														.doParser(response);
												// On success, the trimmed texts are written under
												// "Name", "sex" and "birthDay", the same keys
												// initView reads. The next visit therefore shows
												// what was just saved, even before any reload from
												// the server.
												if ("A".equals(bean.getLevel())) {
													SharedPreferences.Editor editor = preferences()
															.edit();
													editor.putString("Name",
															name.getText()
																	.toString()
																	.trim());
													editor.putString("sex", sex
															.getText()
															.toString().trim());
													editor.putString(
															"birthDay",
															brith.getText()
																	.toString()
																	.trim());
													editor.commit();
													prompt("保存成功！");
													// 修改 环信 昵称
													MyApplication.currentUserNick = name
															.getText()
															.toString().trim();
													EMChatManager
															.getInstance()
															.updateCurrentUserNick(
																	MyApplication.currentUserNick);
													

													finish();

												} else {
													prompt(bean.getMsgContent());
													// The expired-session path matches the other
													// screens: open login, broadcast FINISH_HOME_TAB,
													// then finish. Any other failure only shows the
													// message.
													if ("Y".equals(bean
															.getSessionTimeout())) {

														Intent intent = new Intent();
														intent.setClass(
																context,
																LoginActivity.class);
														startActivity(intent);
														sendBroadcast(new Intent(
																BaseTabFramework.FINISH_HOME_TAB));
														finish();
													}
												}
											}
										}, new Response.ErrorListener() {

											@Override
											public void onErrorResponse(
													VolleyError error) {
												// Network errors are only logged. Nothing is saved
												// locally and the screen stays open.
												Log.i("boxdebug",
														"VolleyError = "
																+ error);

											}
										}) {
									@Override
									protected Map<String, String> getParams()
											throws AuthFailureError {
										Map<String, String> map = new HashMap<String, String>();
										map.put("authId", preferences()
												.getString("authId",
														""));
										map.put("userName", name.getText()
												.toString().trim());
										// The displayed sex is turned into a one-letter code. Only
										// an exact "男" gives "m"; everything else gives "f",
										// including an empty field. Sending "m" therefore depends
										// on the R_boy text being exactly that character.
										String sexValue = sex.getText()
												.toString().trim();
										if ("男".equals(sexValue)) {
											sexValue = "m";
										} else {
											sexValue = "f";
										}
										map.put("sex", sexValue);
										// The birthday is sent as shown, for example "2000-3-5"
										// after a pick, or the stored string if nothing was
										// picked.
										map.put("birthday", brith.getText()
												.toString().trim());
										return map;
									}
								};
								queue.add(request);
							}
						});
		navigationView.setNavigateItemText(1002, getResources()
				.getString(R.string.MR_modification_infom));	
		navigationView.setNavigateItemOnClickListener(1000, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		name = (TextView) findViewById(R.id.userName);
		sex = (TextView) findViewById(R.id.userSex);
		brith = (TextView) findViewById(R.id.userBrith);
		// The fields are prefilled from preferences. A missing key shows an empty field.
		name.setText(preferences().getString("Name", ""));
		sex.setText(preferences().getString("sex", ""));
		brith.setText(preferences().getString("birthDay", ""));
		//设置监听
		name.setOnClickListener(this);
		brith.setOnClickListener(this);
		findViewById(R.id.sexLayout).setOnClickListener(this);
		// 实例化工具对象
		pictureUtils = new PictureUtils(this);
		// 修改性别dialog
		sexlayout = getLayoutInflater().inflate(R.layout.dialog_mdf_sex, null);
		// 修改昵称dialog
		namelayout = getLayoutInflater().inflate(R.layout.dialog_input_name,
				null);

		// Both dialogs are created once here and only shown or dismissed afterwards, so the name
		// dialog keeps the last text typed in it.
		sexDialog = pictureUtils.showDialog(sexlayout,
				R.style.transparentFrameWindowStyle,
				R.style.main_menu_animstyle, false);
		nameDialog = pictureUtils.showDialog(namelayout,
				R.style.transparentFrameWindowStyle, 0, true);

		sexlayout.findViewById(R.id.dialogBoy).setOnClickListener(this);
		sexlayout.findViewById(R.id.dialogGril).setOnClickListener(this);
		sexlayout.findViewById(R.id.dialogCancel).setOnClickListener(this);

		// The dialog buttons report to this activity's onClick, so their ids share one switch with
		// the screen's own views.
		namelayout.findViewById(R.id.submit).setOnClickListener(this);
		namelayout.findViewById(R.id.cancel).setOnClickListener(this);
		newName = (EditText) namelayout.findViewById(R.id.newName);

		Calendar calendar = Calendar.getInstance();
		birthYear = calendar.get(Calendar.YEAR);
		birthMonth = calendar.get(Calendar.MONTH);
		birthDay = calendar.get(Calendar.DAY_OF_MONTH);

	}

	@Override
	public void initData() {
		queue = Volley.newRequestQueue(context);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userName:// 修改昵称
			nameDialog.show();
			break;
		case R.id.submit:// 获取名字
			// The typed name is shown untrimmed. Trimming happens only when it is saved or sent.
			name.setText(newName.getText().toString());
			nameDialog.dismiss();
			break;
		case R.id.sexLayout:// 用户打开修改性别dialog
			sexDialog.show();
			break;
		case R.id.userBrith:// 修改生日
			chooseBirth();
			break;
		case R.id.cancel:
			nameDialog.dismiss();
			break;
		case R.id.dialogBoy:
			// The shown text comes from string resources, and the save path later reads it back to
			// choose the sex code.
			sex.setText(getString(R.string.R_boy));
			sexDialog.dismiss();
			break;
		case R.id.dialogGril:
			sex.setText(getString(R.string.R_girl));
			sexDialog.dismiss();
			break;
		case R.id.dialogCancel:
			sexDialog.dismiss();
			break;
		default:
			break;
		}
	}

	
	
	/**
	 * 获取生日dialog
	 */
	private void chooseBirth() {
		DfTimeDialog dfTimeDialog = new DfTimeDialog(context,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based, hence the +1. Picking 5 March 2000 gives
						// monthOfYear 2 and the text "2000-3-5", with no zero padding.
						brith.setText(year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth);
						// The picked date is kept so the next time the picker opens it starts on
						// it.
						birthYear = year;
						birthMonth = monthOfYear;
						birthDay = dayOfMonth;
					}
				}, birthYear, birthMonth, birthDay);
		dfTimeDialog.show();

	}
	
	@Override
	protected void onStop() {
		queue.cancelAll(this);//在生命周期停止的时候关闭请求
		super.onStop();
	}

}
