/*
 * Settings screen that opens the feedback and about screens, checks for a new app version and logs
 * the user out. The version check posts to the update endpoint and stores the download link and
 * version text in fields. The two update dialogs then read those fields, so they are only reached
 * after a response with level "A". Both dialogs and the logout path write flags through the single
 * "magicBox" preferences editor created in initView.
 */
package com.velneria.box.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.android.pushservice.PushManager;
import com.velneria.box.API;
import com.velneria.box.MyApplication;
import com.velneria.box.R;
import com.velneria.box.base.BaseActivity;
import com.velneria.box.base.BaseTabFramework;
import com.velneria.box.view.ProcessDialog;
import com.telratix.android.common.view.NavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function 设置的主界面
 *
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private NavigationView navigationView;
    private LinearLayout feedbook;
    private LinearLayout aboutUs;
    private Button exit;
    private LinearLayout checkUpdate;
    private RequestQueue queue;
    private ProcessDialog dialog;

    /**
     * Set only in the level "A" branch of versionUpdata, and read later by the click handlers of
     * both update dialogs.
     */
    private String downLoadPath;

    /**
     * Opened once in initView; edit is reused for the "First" and "hasLogin" flags, and each write
     * is followed by commit.
     */
    private SharedPreferences shared;
    private SharedPreferences.Editor edit;
    /**
     * Dialog message for both update prompts, filled from the same response as downLoadPath.
     */
    private String versionExplain;

    @Override
    public int getContentView() {

        return R.layout.activity_setting;
    }

    @Override
    public void initView() {
        // The queue and progress dialog must exist before the check-update row can be tapped,
        // because versionUpdata uses both at once.
        queue = Volley.newRequestQueue(context);
        dialog = new ProcessDialog(context);
        navigationView = (NavigationView) findViewById(R.id.navigationView);
        navigationView.setNavigateItemBackground(1000, R.drawable.back);
        navigationView.setNavigateItemText(1002, getString(R.string.setting_str));
        navigationView.setNavigateItemOnClickListener(1000, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        feedbook = (LinearLayout) findViewById(R.id.layout1);
        checkUpdate = (LinearLayout) findViewById(R.id.layout2);
        aboutUs = (LinearLayout) findViewById(R.id.layout3);
        exit = (Button) findViewById(R.id.exit);
        feedbook.setOnClickListener(this);
        aboutUs.setOnClickListener(this);
        exit.setOnClickListener(this);
        checkUpdate.setOnClickListener(this);

        // This private "magicBox" file is separate from preferences(), which the logout path reads
        // for memberId.
        shared = getSharedPreferences("magicBox", MODE_PRIVATE);
        edit = shared.edit();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // One Intent serves every branch, but only the feedback and about branches give it a
        // target class.
        Intent intent = new Intent();
        switch(v.getId()) {
            case R.id.layout1:
                intent.setClass(context, FeedBookActivity.class);
                startActivity(intent);
                break;
            case R.id.layout2:

                versionUpdata();
                break;
            case R.id.layout3:
                intent.setClass(context, AboutUsActivity.class);
                startActivity(intent);
                break;

            case R.id.exit:

                outLoginDialog();
                break;

            default:
                break;
        }

    }

    // 版本更新
    private void versionUpdata() {
        // The progress dialog is shown before sending, and the success and error listeners both
        // dismiss it.
        dialog.show();
        Log.i("versionUpdata", MyApplication.versionCode + "");
        StringRequest request = new StringRequest(Request.Method.POST, API.UPDATE_VERSION, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("boxlog", response.toString());
                dialog.dismiss();

                try {
                    JSONObject js = new JSONObject(response);

                    // optString returns an empty string for a missing key, so the equals call
                    // below works even when "level" is absent.
                    String level = js.optString("level");
                    String msgContent = js.optString("msgContent");

                    JSONArray dataList = js.optJSONArray("dataList");
                    // Only level "A" counts as success, and then the first dataList entry holds
                    // the version data. Any other level, for example "B", just shows msgContent.
                    if(level.equals("A")) {
                        JSONObject jsonob = dataList.optJSONObject(0);
                        downLoadPath = jsonob.optString("downLoadPath");
                        versionExplain = jsonob.optString("versionExplain");
                        String versionNumber = jsonob.optString("versionNumber");
                        String isUpdate = jsonob.optString("isUpdate");

                        // This compares the strings for equality, not order. Installed "1.2"
                        // against server "1.3" offers an update, and "1.3" against "1.2" would
                        // offer one too.
                        if(!MyApplication.versionName.equals(versionNumber)) {
                            // isUpdate "Y" picks the forced dialog; any other value, including the
                            // empty string for a missing key, picks the normal one.
                            if(isUpdate != null) {
                                if(isUpdate.equals("Y")) {
                                    dialogShowY();

                                } else {

                                    dialogShow();
                                }

                            } else {

                                dialogShow();
                            }

                        } else {

                            prompt("\u5f53\u524d\u5df2\u662f\u6700\u65b0\u7248\u672c");
                        }

                    } else {
                        prompt(msgContent);
                    }
                } catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                Log.i("boxlog", arg0.toString());
                dialog.dismiss();
                prompt(getString(R.string.plaese_service_failure));
            }
        }) {
            // No form parameters of its own are added, so the request sends no version fields from
            // the client.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                return super.getParams();
            }
        };

        queue.add(request);
    }

    /**
     * 正常更新的提示框
     */
    private void dialogShow() {
        // On the update button, the stored link opens through ACTION_VIEW in whatever app handles
        // it; the cancel button just closes the dialog.
        AlertDialog ad = new AlertDialog.Builder(this).setTitle(getString(R.string.update_warn)).setMessage(versionExplain).setPositiveButton(getString(R.string.update_str), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if(downLoadPath.contains("http://") || downLoadPath.contains("https://")) {
                    Uri uri = Uri.parse(downLoadPath);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    // The "First" flag is only set after the link has been handed off.
                    edit.putBoolean("First", true);
                    edit.commit();
                } else {

                    prompt(getString(R.string.download_error));
                }
            }
        }).setNeutralButton(getString(R.string.LC_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        }).create();

        ad.show();
    }

    /**
     * 强制更新的提示框
     */
    private void dialogShowY() {

        // The forced variant has no cancel button, and it opens the link without the scheme check
        // used in dialogShow.
        AlertDialog ad = new AlertDialog.Builder(this).setTitle(getString(R.string.update_warn)).setMessage(versionExplain).setPositiveButton(getString(R.string.update_str), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Uri uri = Uri.parse(downLoadPath);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                edit.putBoolean("First", true);
                edit.commit();
            }
        }).create();
        // Without this, the back key or an outside tap could close the forced prompt without
        // updating.
        ad.setCancelable(false);
        ad.show();

    }

    /**
     * Asks for confirmation; only the yes button logs out, and no just closes the dialog.
     */
    private void outLoginDialog() {
        AlertDialog dia = new AlertDialog.Builder(this).setMessage(getString(R.string.setting_exit_login)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The list holds one tag, the stored memberId, or an empty string when none is
                // stored.
                List<String> lists = new ArrayList<String>();
                lists.add(preferences().getString("memberId", ""));
                // 删除tag
                PushManager.delTags(getApplicationContext(), lists);
                // Steps run in this order: drop the push tag, log out at application level, open
                // the login screen, broadcast FINISH_HOME_TAB to its receivers, clear "hasLogin",
                // then close this screen.
                MyApplication.getInstance().logout();
                startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
                edit.putBoolean("hasLogin", false).commit();
                finish();
            }
        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create();
        dia.show();

    }

}
