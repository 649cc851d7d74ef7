/*
 * Shows an about screen: the base class gets the layout from getContentView, initView sets
 * navigation item 1000 to a back drawable that closes the screen and item 1002 to the title, and a
 * text view shows the version name after a fixed label. initData loads nothing.
 */
package com.velneria.box.ui;

import android.view.View;
import android.widget.TextView;

import com.velneria.box.MyApplication;
import com.velneria.box.R;
import com.velneria.box.base.BaseActivity;
import com.telratix.android.common.view.NavigationView;

public class AboutUsActivity extends BaseActivity{
    private NavigationView navigationView;
    private TextView about_version;

    @Override
    public int getContentView() {
        return R.layout.activity_about_us;
    }

    @Override
    public void initView() {
        navigationView = (NavigationView) findViewById(R.id.navigationView);
        navigationView.setNavigateItemBackground(1000,R.drawable.back);
        navigationView.setNavigateItemText(1002,getString(R.string.about_us));

        navigationView.setNavigateItemOnClickListener(1000,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        about_version = (TextView) findViewById(R.id.about_version_name);

        // MyApplication.versionName is a static value read once here, so the label keeps whatever
        // it held when the screen was set up.
        about_version.setText("版本号："+MyApplication.versionName);
    }

    @Override
    public void initData() {

    }
}
