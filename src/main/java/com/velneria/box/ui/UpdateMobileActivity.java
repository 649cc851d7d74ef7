/*
 * Changes the account's phone number in two steps. First an SMS code is requested for the new
 * number, then the number, the code and the stored authId are posted. A 60-second countdown
 * guarded by isClick blocks repeat code requests, and the Handler restores the button when it
 * ends. The queue and pDialog come from initData, which both requests depend on. On success the
 * new number replaces "mobile" and "account" in preferences(); on a session timeout the user is
 * sent to the login screen.
 */
package com.velneria.box.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import com.velneria.box.util.MatchFormat;
import com.velneria.box.view.ProcessDialog;
import com.telratix.android.common.view.NavigationView;

import java.util.HashMap;
import java.util.Map;

/**
 * @function 修改手机号码
 *
 */
public class UpdateMobileActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private NavigationView navigationView;
    private EditText newMobile;
    /**
     * Written both by the code-request tap and by updateMobile. getParams reads it when the
     * request body is built, so it holds the last value stored there.
     */
    private String mobile;
    private RequestQueue queue;
    private ProcessDialog pDialog;
    private EditText inputPhoneAuth; // 输入验证码
    private TextView getPhoneAuth;
    /**
     * True when a code may be requested; false for the whole 60-second countdown after a request.
     */
    private boolean isClick = true;
    private String url = API.server + API.UPDATEMEMBERFORPHONE;

    private String phoneAuthUrl = API.server + API.SENDPHONEAUTH;

    /**
     * Trimmed code text from updateMobile, read later by getParams.
     */
    private String authMessage; // 验证码
    /**
     * Turns message codes into UI actions: 3 resets the code button's background, color and label
     * after the countdown, and 1, 4, 5 and 6 show fixed prompts.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:

                    prompt(getString(R.string.plaese_service_failure));
                    break;

                case 3:
                    getPhoneAuth.setBackgroundResource(R.drawable.draw_button_bg);
                    getPhoneAuth.setTextColor(getResources().getColor(R.color.ColorWhite));
                    getPhoneAuth.setText("\u83b7\u53d6\u77ed\u4fe1\u9a8c\u8bc1");
                    break;

                case 4:

                    prompt("\u8bf7\u91cd\u65b0\u8f93\u5165\u7535\u8bdd\uff0c\u6b64\u5e10\u6237\u5df2\u88ab\u6ce8\u518c\uff01");
                    break;

                case 5:
                    prompt("\u9a8c\u8bc1\u7801\u9519\u8bef\uff01");
                    break;

                case 6:
                    prompt("\u8bf7\u5148\u83b7\u53d6\u9a8c\u8bc1\u7801");
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public int getContentView() {

        return R.layout.activity_update_mobile;
    }

    @Override
    public void initView() {
        navigationView = (NavigationView) findViewById(R.id.navigationView);
        navigationView.setNavigateItemBackground(1000, R.drawable.back);
        navigationView.setNavigateItemText(1002, getResources().getString(R.string.modification_mobile));
        navigationView.setNavigateItemOnClickListener(1000, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        newMobile = (EditText) findViewById(R.id.newMobile);
        inputPhoneAuth = (EditText) findViewById(R.id.inputPhoneAuth);
        getPhoneAuth = (TextView) findViewById(R.id.getPhoneAuth);

        newMobile.setOnFocusChangeListener(this);
        inputPhoneAuth.setOnFocusChangeListener(this);
        getPhoneAuth.setOnClickListener(this);
        findViewById(R.id.updateMblSubmit).setOnClickListener(this);
    }

    private void updateMobile() {

        // The checks run in order: empty number, bad number format, then empty code. The first one
        // that fails shows its prompt and nothing is sent.
        mobile = newMobile.getText().toString().trim();
        authMessage = inputPhoneAuth.getText().toString().trim();
        if(TextUtils.isEmpty(mobile)) {
            prompt(getStringResource(R.string.R_no_mobile));

        } else if(!MatchFormat.isMobileNO(mobile)) {
            prompt(getStringResource(R.string.R_mobile_error));
        } else if(TextUtils.isEmpty(authMessage)) {
            prompt("\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801");
        } else {

            pDialog.show();
            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String arg0) {

                    Log.i("boxlog", "arg0 = " + arg0);
                    pDialog.dismiss();

                    BaseParser baseParse = new BaseParser();
                    Bean bean = baseParse.doParser(arg0);

                    // Putting the constant first means a null level simply fails the test.
                    if("A".equals(bean.getLevel())) {
                        prompt("\u4fee\u6539\u6210\u529f!");
                        // 修改对应的account和mobile
                        SharedPreferences.Editor editor = preferences().edit();
                        editor.putString("mobile", mobile);
                        editor.putString("account", mobile);
                        editor.commit();
                        finish();
                    } else {
                        prompt(bean.getMsgContent());
                        // A timed-out session returns to login: the login screen starts,
                        // FINISH_HOME_TAB is broadcast, and this screen closes.
                        if("Y".equals(bean.getSessionTimeout())) {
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
                public void onErrorResponse(VolleyError arg0) {
                    // A network failure only dismisses the progress dialog; no message is shown.
                    Log.i("boxlog", "VolleyError = " + arg0);
                    pDialog.dismiss();

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> map = new HashMap<String, String>();
                    // authId comes from preferences(), or an empty string when it is missing.
                    map.put("authId", preferences().getString("authId", ""));
                    map.put("account", mobile);
                    map.put("authNum", authMessage);
                    return map;
                }

            };
            queue.add(request);
        }
    }

    @Override
    public void initData() {
        queue = Volley.newRequestQueue(context);
        pDialog = new ProcessDialog(this);
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()) {
            case R.id.getPhoneAuth:

                // While the countdown runs, taps on the code button do nothing.
                if(isClick) {
                    mobile = newMobile.getText().toString().trim();
                    if(TextUtils.isEmpty(mobile)) {
                        prompt(getStringResource(R.string.R_no_mobile));
                        return;
                    }
                    if(!MatchFormat.isMobileNO(mobile)) {
                        prompt(getStringResource(R.string.R_mobile_error));
                        return;
                    }

                    // The button is greyed and the request queued before isClick is cleared. The
                    // countdown starts whatever the server answers.
                    getPhoneAuth.setBackgroundResource(R.drawable.draw_button_bg_grey);

                    getPhoneAuth(mobile);
                    isClick = false;

                    // Runs for 60000 ms and ticks every 1000 ms. The label shows whole seconds by
                    // integer division, so 45500 ms remaining shows 45.
                    new CountDownTimer(60 * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                            getPhoneAuth.setText("\u8bf7\u7b49\u5f85..." + millisUntilFinished / 1000);
                            getPhoneAuth.setTextColor(getResources().getColor(R.color.title_color));
                        }

                        @Override
                        public void onFinish() {
                            // isClick is reset first, so the button works again before message 3
                            // restores its look.
                            isClick = true;
                            getPhoneAuth.setText("\u8bf7\u7b49\u5f85...0");
                            getPhoneAuth.setTextColor(getResources().getColor(R.color.title_color));
                            myHandler.sendEmptyMessage(3);

                        }
                    }.start();

                }

                break;

            case R.id.updateMblSubmit:
                updateMobile();
                break;

            default:
                break;
        }
    }

    /**
     * Posts only the phone number. The reply is just logged and errors are ignored, so a failed
     * send still starts the countdown.
     */
    private void getPhoneAuth(final String phone) {
        StringRequest request = new StringRequest(Request.Method.POST, phoneAuthUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("boxlog", "response = " + response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", phone);
                return params;
            }
        };
        queue.add(request);

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch(v.getId()) {
            case R.id.inputPhoneAuth:
                if(hasFocus) {
                    inputPhoneAuth.setHint("");
                } else {
                    inputPhoneAuth.setHint("\u8bf7\u8f93\u5165\u77ed\u4fe1\u9a8c\u8bc1\u7801");
                }
                break;

            case R.id.newMobile:
                if(hasFocus) {
                    newMobile.setHint("");
                } else {
                    newMobile.setHint(R.string.R_input_mobile);
                }
                break;
            default:
                break;
        }

    }
}
