/*
 * Shows a web page from the "pageId" extra in a WebView with JavaScript enabled and file access
 * disabled. The progress dialog shown at start is dismissed when a page finishes loading.
 */
package com.velneria.box.ui;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velneria.box.R;
import com.velneria.box.base.BaseActivity;
import com.velneria.box.view.ProcessDialog;
import com.telratix.android.common.view.NavigationView;

/**
 * @function 显示活动网页的页面
 *
 */
public class WebPageActivity extends BaseActivity {

    private NavigationView navigationView;
    private WebView webview;
    private ProcessDialog dialog;

    @Override
    public int getContentView() {
        return R.layout.activity_web_page;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initView() {
        dialog = new ProcessDialog(context);
        dialog.show();
        navigationView = (NavigationView) findViewById(R.id.navigationView);
        navigationView.setNavigateItemBackground(1000, R.drawable.back);
        navigationView.setNavigateItemText(1002, "\u6d3b\u52a8");
        navigationView.setNavigateItemOnClickListener(1000, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webview = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(true);
        String url = getIntent().getStringExtra("pageId");

        if(!url.startsWith("http")) {
            url = "http://" + getIntent().getStringExtra("pageId");
        }

        webview.loadUrl(url);
        Log.i("boxlog", "url : " + getIntent().getStringExtra("pageId"));
        webview.setWebViewClient(new PageWebViewClient());
    }

    @Override
    public void initData() {

    }

    /**
     * Keeps every link inside this WebView, and hides the progress dialog each time a page
     * finishes.
     */
    private class PageWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link here and returning true stops the system from opening it in another
            // app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dialog.dismiss();
        }

    }

}
