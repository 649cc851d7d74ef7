/*
 * First step of registration: collects nickname, gender, birth date, province and city, and an
 * optional avatar, then saves them to shared preferences. After it checks the nickname, it starts
 * RegisterAuthenticationActivity. Province names come from a local database through DBManager, and
 * choosing a province reloads the city spinner from the same database. The avatar uses the same
 * photo chooser flow as other screens and shows a 100×100 thumbnail. The birth date comes from
 * DfTimeDialog, which opens on today's date or on the last date picked.
 */
package com.velneria.box.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.velneria.box.R;
import com.velneria.box.base.BaseActivity;
import com.velneria.box.db.DBManager;
import com.velneria.box.util.MatchFormat;
import com.velneria.box.util.PictureUtils;
import com.velneria.box.util.SharedConfig;
import com.velneria.box.view.DfTimeDialog;
import com.telratix.android.common.util.BitmapUtils;
import com.telratix.android.common.view.NavigationView;

import java.util.Calendar;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	// 导航标题
	private NavigationView navigationView;
	// 上传头像
	private ImageView imageView;
	private EditText userNameEdit;
	private TextView birthEdit;

	// 男和女
	private RadioGroup radioGroup;
	private String sex = "f";
	private Button submit;

	private Context context;
	/**
	 * Starts as the R_girl text in initData; after that it holds the text of whichever radio
	 * button was checked.
	 */
	private String sexStr;
	// 日历年月日
	private int birthYear;
	private int birthMonth;
	private int birthDay;

	public static final int NONE = 0;
	private Dialog dialog;
	private PictureUtils pictureUtils;
	/**
	 * Defaults to avatar.jpg under SharedConfig.PATH_IMAGE and is replaced by a picked image's
	 * path; it is saved as "photoPath" either way.
	 */
	private String imgPath = null;
	private SharedPreferences.Editor edit;
	private DBManager dbManager;
	private SQLiteDatabase database;
	private Spinner provinceSpinner = null;
	private Spinner citySpinner = null;
	private ArrayAdapter<String> provinceAdapter = null;
	private ArrayAdapter<String> cityAdapter = null;
	// 存储省市名称
	private String provinceString = "北京";
	private String cityString = "北京";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set to the application context before super.onCreate, so the field is filled before any
		// later step of creation reads it.
		context = this.getApplicationContext();
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getContentView() {
		return R.layout.activity_register;
	}

	@Override
	public void initView() {
		navigationView = (NavigationView) findViewById(R.id.navigationView);
		navigationView.setNavigateItemBackground(1000, R.drawable.back);
		navigationView.setNavigateItemText(1002, "注册用户信息");
		navigationView.setNavigateItemOnClickListener(1000, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});

		// 上传头像，处理图片相关
		pictureUtils = new PictureUtils(RegisterActivity.this);
		imageView = (ImageView) findViewById(R.id.userImg);
		userNameEdit = (EditText) findViewById(R.id.registerUserName);
		birthEdit = (TextView) findViewById(R.id.registerBirth);
		provinceSpinner = (Spinner) findViewById(R.id.spin_province);
		citySpinner = (Spinner) findViewById(R.id.spin_city);
		radioGroup = (RadioGroup) findViewById(R.id.registerSex);
		submit = (Button) findViewById(R.id.registerSubmit);
		// 图片浮动框框
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_photo_choose, null);
		dialog = pictureUtils.showDialog(dialogView, R.style.transparentFrameWindowStyle, R.style.main_menu_animstyle, false);
		dialogView.findViewById(R.id.imageLibs).setOnClickListener(this);
		dialogView.findViewById(R.id.cmera).setOnClickListener(this);
		dialogView.findViewById(R.id.photoCancel).setOnClickListener(this);

		// 单选按钮监听
		radioGroup.setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				selectRadioBtn(arg0);

			}
		});
		// 监听图片上传，
		imageView.setOnClickListener(this);
		birthEdit.setOnClickListener(this);
		submit.setOnClickListener(this);
		// 取出日历当前年月日
		Calendar cal = Calendar.getInstance();
		birthYear = cal.get(Calendar.YEAR);
		birthMonth = cal.get(Calendar.MONTH);
		birthDay = cal.get(Calendar.DAY_OF_MONTH);

	}

	private void selectRadioBtn(RadioGroup arg0) {

		// The gender string is taken from the checked button's label, not from its id.
		RadioButton radioButton = (RadioButton) findViewById(arg0.getCheckedRadioButtonId());
		sexStr = radioButton.getText().toString();

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// 上传个人头像
		case R.id.userImg:
			if (!dialog.isShowing()) {
				dialog.show();
			}
			break;
		// 选择出生日期
		case R.id.registerBirth:
			chooseBirth();
			break;
		case R.id.registerSubmit:
			submitRegister();
			break;

		// ///////////////////////////////////////////////////////////////
		case R.id.imageLibs:
			Intent intent_img = new Intent(Intent.ACTION_PICK, null);
			intent_img.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PictureUtils.IMAGE_UNSPECIFIED);
			startActivityForResult(intent_img, PictureUtils.PHOTOZOOM);
			dialog.dismiss();
			break;
		case R.id.cmera:
			pictureUtils.startCamera();
			dialog.dismiss();
			break;
		case R.id.photoCancel:
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			break;
		}

	}

	/**
	 * 提交注册信息
	 */
	private void submitRegister() {
		// 获取用户昵称
		String username = userNameEdit.getText().toString().trim();
		// Stops with a prompt when the trimmed nickname is empty and differs from the
		// R_input_username text.
		if (TextUtils.isEmpty(username) && !getStringResource(R.string.R_input_username).equals(username)) {
			prompt(getStringResource(R.string.R_no_username));
			return;
		}
		// MatchFormat.isNameNo decides the allowed format; the prompt describes it as digits,
		// English letters or underscore.
		if (!MatchFormat.isNameNo(username)) {
			prompt("昵称由数字、26个英文字母或者下划线组成");
			return;
		}
		// 获取出生时间
		String birth = birthEdit.getText().toString().trim();

		// When no date was picked, "1990-01-01" is stored instead.
		if (TextUtils.isEmpty(birth)) {
			birth = "1990-01-01";

		}
		Log.i("boxdebug", "birthday = " + birth);

		// The next screen gets these values only through preferences; the Intent below has no
		// extras.
		edit.putString("Name", username);
		edit.putString("sex", sexStr);
		edit.putString("birthDay", birth);
		edit.putString("photoPath", imgPath);
		edit.putString("province", provinceString);
		edit.putString("cityOfprovince", cityString);
		// commit writes synchronously, so the values are stored before
		// RegisterAuthenticationActivity starts.
		edit.commit();

		Intent intent = new Intent(RegisterActivity.this, RegisterAuthenticationActivity.class);
		startActivity(intent);

	}

	private void chooseBirth() {
		DfTimeDialog dftimeDialog = new DfTimeDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear is 0-based, so index 0 is shown as month 1. Picked dates have no
				// zero padding, unlike the "1990-01-01" default.
				birthEdit.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
				// Kept so that reopening the dialog starts on the last date picked.
				birthYear = year;
				birthMonth = monthOfYear;
				birthDay = dayOfMonth;

			}
		}, birthYear, birthMonth, birthDay);
		dftimeDialog.show();

	}

	@Override
	public void initData() {
		sexStr = getResources().getString(R.string.R_girl);
		edit = preferences().edit();
		imgPath = SharedConfig.PATH_IMAGE + "/avatar.jpg";
		dbManager = new DBManager(context);
		// If the database does not open, no query runs, and the province array stays null.
		database = dbManager.openDatabase();
		Cursor cursor = null;

		if (database != null) {
			cursor = dbManager.queryAllProvince();
		}
		String[] array = null;
		if (cursor != null) {
			// The array is sized to the row count and filled from column 0, one province name per
			// row.
			array = new String[cursor.getCount()];
			int i = 0;
			while (cursor.moveToNext()) {
				array[i++] = cursor.getString(0);
			}
		}

		provinceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array);
		provinceSpinner.setAdapter(provinceAdapter);

		// A single placeholder city is shown until the first province selection rebuilds this
		// adapter.
		cityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[] { "北京" });
		citySpinner.setAdapter(cityAdapter);

		citySpinner.setSelection(0, true);

		provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Each province selection replaces the city adapter with that province's cities;
				// cityString then changes only through the city listener.
				provinceString = provinceSpinner.getSelectedItem().toString();
				Cursor cursor = dbManager.queryCitybyProvince(provinceString);
				String[] array = null;
				if (cursor != null) {
					array = new String[cursor.getCount()];
					int i = 0;
					while (cursor.moveToNext()) {
						array[i++] = cursor.getString(0);
					}
				}
				cityAdapter = new ArrayAdapter<String>(RegisterActivity.this, android.R.layout.simple_spinner_item, array);
				citySpinner.setAdapter(cityAdapter);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				cityString = citySpinner.getSelectedItem().toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == NONE) {
			return;
		} else {
			Bundle bundle = pictureUtils.getBitmap(requestCode, data, true);
			if (bundle != null) {
				// The path is stored before decoding, so it is kept and later saved even when no
				// thumbnail can be made.
				imgPath = bundle.getString("path");
				// A 100×100 thumbnail is only for the preview; the full image stays at imgPath.
				Bitmap bitmap = BitmapUtils.getBitmapThumbnail(imgPath, 100, 100);
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
					if (bitmap != null && !bitmap.isRecycled()) {
					}
				}
			}
			// Reached only when the result was not cancelled, because of the early return above.
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		
	}

}
