/*
 * Binds a mobile-number account and password for the current session, then signs the user into
 * chat. initView wires the form, and initData fills the province and city spinners from a local
 * database, preselecting the region passed in the Intent. Tapping the code button posts the number
 * for an SMS code and locks the button for sixty seconds. Submit validates the fields and posts
 * them with the stored authId; on a level "A" reply it saves the credentials and calls loginIM,
 * which loads contacts and opens MainActivity. The shared dialog is shown before submit and
 * dismissed by whichever callback ends the flow.
 */
package com.velneria.box.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.util.EMLog;
import com.velneria.box.API;
import com.velneria.box.MyApplication;
import com.velneria.box.R;
import com.velneria.box.base.BaseActivity;
import com.velneria.box.db.DBManager;
import com.velneria.box.huanxin.db.IMUserDao;
import com.velneria.box.huanxin.domain.IMUser;
import com.velneria.box.model.Bean;
import com.velneria.box.parser.BaseParser;
import com.velneria.box.util.MatchFormat;
import com.velneria.box.util.MyUtil;
import com.velneria.box.view.ProcessDialog;
import com.telratix.android.common.view.NavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAccountActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    private Button add_Submit;
    private EditText add_usreName;
    private EditText add_passWord;
    private NavigationView navigationView;
    private EditText inputPhoneAuth;
    private TextView getPhoneAuth;
    /**
     * Gate for the SMS code button: cleared when a code request goes out and set again only in the
     * timer's onFinish, so taps during the countdown do nothing.
     */
    private boolean isClick = true;
    private String phoneAuthUrl = API.server + API.SENDPHONEAUTHFORREGISTER;
    /**
     * Chat password read from the submit reply and handed to loginIM, which only logs in when it
     * is non-empty.
     */
    private String hxPassword = null;
    /**
     * Bound to the looper of the thread that builds the activity; what 0 shows the login-failure
     * toast from the chat error callback, and what 3 restores the code button's background, colour
     * and label after the countdown.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    MyUtil.Tosi(context, AddAccountActivity.this.getResources().getString(
                            R.string.L_login_failure));
                    break;
                case 3:
                    getPhoneAuth.setBackgroundResource(R.drawable.draw_button_bg);
                    getPhoneAuth.setTextColor(getResources().getColor(
                            R.color.ColorWhite));
                    getPhoneAuth.setText("获取短信验证");
                    break;
            }
        }
    };
    private DBManager dbManager;
    private SQLiteDatabase database;
    private Spinner provinceSpinner = null;
    private Spinner citySpinner = null;
    private ArrayAdapter<String> provinceAdapter = null;
    private ArrayAdapter<String> cityAdapter = null;
    private ProcessDialog dialog;
    private String account;
    private String passWord;
    private RequestQueue queue;
    private String authMessage;
    /**
     * Positions of provinceString and cityString in the loaded lists, used for the first spinner
     * selections; they stay 0 when no row matches.
     */
    private int provinceIndex;
    private int cityIndex;
    /**
     * Default region, replaced in initView by non-empty Intent extras and later by spinner picks;
     * both values are sent with the submit request.
     */
    private String provinceString = "北京";
    private String cityString = "北京";

    @Override
    public void initView() {
        String province = getIntent().getStringExtra("province");
        String city = getIntent().getStringExtra("city");
        // A missing or blank extra keeps the default rather than clearing it.
        if (!TextUtils.isEmpty(province)) {
            provinceString = province;
        }
        if (!TextUtils.isEmpty(city)) {
            cityString = city;
        }
        // The dialog and queue are created here because updatePassword and getPhoneAuth both use
        // them.
        dialog = new ProcessDialog(context);
        queue = Volley.newRequestQueue(context);
        add_usreName = (EditText) findViewById(R.id.add_usreName);
        add_passWord = (EditText) findViewById(R.id.add_passWord);
        inputPhoneAuth = (EditText) findViewById(R.id.inputPhoneAuth);
        getPhoneAuth = (TextView) findViewById(R.id.getPhoneAuth);
        provinceSpinner = (Spinner) findViewById(R.id.spin_province);
        citySpinner = (Spinner) findViewById(R.id.spin_city);
        add_Submit = (Button) findViewById(R.id.add_Submit);
        navigationView = (NavigationView) findViewById(R.id.navigationView);
        navigationView.setNavigateItemBackground(1000,R.drawable.back);
        navigationView.setNavigateItemText(1002, getResources().getString(R.string.add_accountAndPassword));

        navigationView.setNavigateItemOnClickListener(1000,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        setEvent();
    }

    private void setEvent() {
        add_Submit.setOnClickListener(this);
        getPhoneAuth.setOnClickListener(this);
        add_usreName.setOnFocusChangeListener(this);
        add_passWord.setOnFocusChangeListener(this);
        inputPhoneAuth.setOnFocusChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getPhoneAuth:
                // Taps while the countdown runs fall through to break and are ignored.
                if (isClick) {
                    String phone = add_usreName.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)
                            && !getStringResource(R.string.R_input_mobile).equals(
                            phone)) {
                        prompt(getStringResource(R.string.R_no_mobile));
                    } else if (!MatchFormat.isMobileNO(phone)) {
                        prompt(getStringResource(R.string.R_mobile_error));
                    } else {
                        // The button greys out and the request is queued before the timer starts;
                        // the timer does not wait for the reply, so it runs even if the request
                        // fails.
                        getPhoneAuth
                                .setBackgroundResource(R.drawable.draw_button_bg_grey);
                        getPhoneAuth(phone);

                        isClick = false;
                        // Counts 60000 ms in 1000 ms ticks; the label shows whole seconds left,
                        // e.g. 59999 ms shows 59 because the long division truncates.
                        CountDownTimer timer = new CountDownTimer(60000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                getPhoneAuth.setText("请等待..."
                                        + millisUntilFinished
                                        / 1000);
                                getPhoneAuth.setTextColor(getResources().getColor(
                                        R.color.title_color));
                            }

                            @Override
                            public void onFinish() {
                                // Taps are re-enabled here, and message 3 then resets the button's
                                // look through the handler.
                                isClick = true;
                                getPhoneAuth.setText("请等待..." + "0");
                                getPhoneAuth.setTextColor(getResources().getColor(
                                        R.color.title_color));
                                handler.sendEmptyMessage(3);
                            }
                        };
                        timer.start();
                    }
                }
                break;
            case R.id.add_Submit:
                updatePassword();
                break;
        }
    }

    @Override
    public int getContentView() {

        return R.layout.activity_add_account;
    }

    @Override
    public void initData() {
        dbManager = new DBManager(context);
        // The database must be open before any query; if it is null no provinces are read.
        database = dbManager.openDatabase();
        Cursor cursor = null;
        if (database != null) {
            cursor = dbManager.queryAllProvince();
        }
        String[] province = null;

        // Names are stored in cursor order and the index of the one equal to provinceString is
        // kept; e.g. if it is the third row, provinceIndex becomes 2.
        if (cursor != null) {
            province = new String[cursor.getCount()];
            int j = 0;
            while (cursor.moveToNext()) {
                String pro = cursor.getString(0);
                if (pro.equals(provinceString)) {
                    provinceIndex = j;
                }
                province[j] = pro;
                j++;
            }
        }
        provinceAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, province);
        provinceSpinner.setAdapter(provinceAdapter);
        provinceSpinner.setSelection(provinceIndex, true);

        // getCity also sets cityIndex, so it has to run before the city selection on the next
        // lines.
        cityAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getCity(provinceString));
        citySpinner.setAdapter(cityAdapter);
        citySpinner.setSelection(cityIndex, true);
        // 添加联动
        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {
                // Each province change rebuilds the city list from the database for the newly
                // selected name; cityString changes only through the city listener below.
                provinceString = provinceSpinner.getSelectedItem().toString();
                cityAdapter = new ArrayAdapter<String>(AddAccountActivity.this,
                        android.R.layout.simple_spinner_item, getCity(provinceString));
                citySpinner.setAdapter(cityAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {
                cityString = citySpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Returns the given province's city names in cursor order, or null when the cursor is null. It
     * also sets cityIndex to the position equal to cityString and leaves it unchanged when no name
     * matches.
     */
    private String[] getCity(String provinceString) {
        Cursor cursor = dbManager.queryCitybyProvince(provinceString);
        String[] city = null;
        if (cursor != null) {
            city = new String[cursor.getCount()];
            int j = 0;
            while (cursor.moveToNext()) {
                String cityName = cursor.getString(0);
                if (cityName.equals(cityString)) {
                    cityIndex = j;
                }
                city[j] = cityName;
                j++;
            }
        }
        return city;
    }

    /**
     * Reads and trims the three fields, checks them in order (mobile present and well formed, code
     * present, password present and well formed) and stops with a prompt at the first failure;
     * only then is the form posted to API.ADDCOUNTANDPASS.
     */
    void updatePassword() {
        account = add_usreName.getText().toString().trim();
        passWord = add_passWord.getText().toString().trim();
        authMessage = inputPhoneAuth.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            prompt(getResources().getString(R.string.R_no_mobile));
            return;
        } else {
            if (!MatchFormat.isMobileNO(account)) {
                prompt(getStringResource(R.string.R_mobile_error));
                return;
            }
        }

        if (TextUtils.isEmpty(authMessage)) {
            prompt("请输入验证码");
            return;
        }

        if (TextUtils.isEmpty(passWord)) {
            prompt(getResources().getString(R.string.L_no_password));
            return;
        } else {
            if (!MatchFormat.isPassword(passWord)) {
                prompt(getResources().getString(R.string.L_right_password));
                return;
            }
        }

        StringRequest request = new StringRequest(Request.Method.POST, API.ADDCOUNTANDPASS, new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                Log.d("AddAccount", "arg0:" + arg0);
                BaseParser baseParse = new BaseParser<Bean>();
                // The reply is read twice: BaseParser yields the level code, and the raw JSON
                // below yields the chat password.
                Bean bean = baseParse.doParser(arg0);
                // Level A is success and leaves the dialog open for loginIM to close; level C
                // means the account is already bound; any other level is a failure.
                if ("A".equals(bean.getLevel())) {
                    SharedPreferences.Editor editor = preferences().edit();
                    editor.putString("mobile", account);
                    editor.putString("account", account);
                    editor.putString("password", passWord);
                    // The values are committed before the call below, which reads "mobile" back
                    // from the same preferences.
                    editor.commit();
                    prompt(getString(R.string.operation_success));
                    try {
                        JSONObject obj = new JSONObject(arg0);
                        JSONObject jsonObject = obj.optJSONObject("memberInfo").optJSONObject("accountor");
                        hxPassword = jsonObject.optString("password");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The nick passed on comes from the stored "Name" preference and is empty when
                    // it was never set.
                    loginIM(preferences().getString("mobile", ""), hxPassword, preferences().getString("Name", ""));
                }else if ("C".equals(bean.getLevel())) {
                    dialog.dismiss();
                    prompt("该账号已被绑定!");
                }else {
                    dialog.dismiss();
                    prompt("操作失败!");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // A network error only closes the dialog and logs the error; no message is shown.
                Log.i("AddAccount", "VolleyError = " + arg0);
                dialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("authId", preferences().getString("authId", ""));
                map.put("account", account);
                map.put("password", passWord);
                map.put("province", provinceString);
                map.put("city", cityString);
                map.put("authNum", authMessage);
                return map;
            }
        };

        // The dialog is shown before queuing so that every response path has a dialog to dismiss.
        dialog.show();
        queue.add(request);
    }

    /**
     * Posts only the phone number to phoneAuthUrl; the reply is only logged and errors are
     * ignored, so the countdown is the only feedback the user gets.
     */
    private void getPhoneAuth(final String phone) {

        StringRequest request = new StringRequest(Request.Method.POST, phoneAuthUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                Log.i("AddAccount", "response = " + arg0);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("phone", phone);
                return map;
            }
        };

        queue.add(request);
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.add_usreName:
                if (hasFocus) {
                    add_usreName.setHint("");
                } else {
                    add_usreName.setHint(R.string.R_input_mobile);
                }
                break;
            case R.id.inputPhoneAuth:
                if (hasFocus) {
                    inputPhoneAuth.setHint("");
                } else {
                    inputPhoneAuth.setHint("请输入短信验证码");
                }
                break;
            case R.id.add_passWord:
                if (hasFocus) {
                    add_passWord.setHint("");
                } else {
                    add_passWord.setHint(R.string.R_set_password);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Signs into chat only when both name and password are non-empty; the nick is stored in
     * MyApplication first so the success path can send it with updateCurrentUserNick.
     */
    private void loginIM(final String userName, final String password,final String nick) {
        Log.d("AddAccount", "userName:" + userName);
        MyApplication.currentUserNick = nick;
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
        	EMChatManager.getInstance().login(userName, password, new EMCallBack() {

				@Override
				public void onSuccess() {
					// The credentials are kept in the application object only after the chat login
					// succeeds.
					MyApplication.getInstance().setUserName(userName);
					MyApplication.getInstance().setPassword(password);
					
					// load groups, conversations and the contact list
					try{
						// Groups and conversations load first; every contact becomes an IMUser
						// keyed by name, plus a fixed item_new_friends entry, and the map is
						// stored in the application and saved through IMUserDao. Any exception
						// here is only printed, and the flow still goes on to MainActivity.
						EMGroupManager.getInstance().loadAllGroups();
						EMChatManager.getInstance().loadAllConversations();
						List<String> usernames = EMContactManager.getInstance().getContactUserNames();
						EMLog.d("roster", "contacts size: " + usernames.size());
						Map<String, IMUser> userlist = new HashMap<String, IMUser>();
						for (String username : usernames) {
							IMUser contact = new IMUser();
								contact.setUsername(username);
								userlist.put(username, contact);
						}
						IMUser newFriends = new IMUser();
						newFriends.setUsername("item_new_friends");
						newFriends.setNick("申请与通知");
						newFriends.setHeader("");
						userlist.put("item_new_friends", newFriends);
						MyApplication.getInstance().setContactList(userlist);

						IMUserDao dao = new IMUserDao(AddAccountActivity.this);
						List<IMUser> users = new ArrayList<IMUser>(userlist.values());
						dao.saveContactList(users);
						
					}catch(Exception e){
					    e.printStackTrace();
					}
					
					// update current user's display name
					boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(MyApplication.currentUserNick);
					// A failed nick update is only logged and does not stop the login.
					if (!updatenick) {
						EMLog.e("LoginActivity", "update current user nick fail");
					}
					
					
					dialog.dismiss();
					startActivity(new Intent(AddAccountActivity.this,MainActivity.class));
					// finish removes this screen from the back stack, so pressing back from
					// MainActivity does not return to the form.
					finish();

				}
				
				@Override
				public void onProgress(int progress, String status) {
				}
				
				@Override
				public void onError(int code, String message) {
					// The failure toast is raised through handler message 0 rather than shown
					// directly from this callback.
					dialog.dismiss();
					Log.d("AddAccount", AddAccountActivity.this.getResources().getString(
							R.string.L_login_failure));
					handler.sendEmptyMessage(0);

				}
			});
        }
    }
}
