/*
 * Shows a web page inside the app: the page of the "url" extra in a WebView under the top bar, whose
 * title follows the page's own title. Links open in the same view; the back arrow closes the screen.
 * Without a url the page stays blank.
 */
package com.fenvilio.daydayup.views.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.utils.StringUtil;
import com.fenvilio.daydayup.views.abstractbase.BaseActivity;

public class WebViewAct extends BaseActivity {
    private WebView webView;
    private TextView title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        title = (TextView) findViewById(R.id.topbar_title_txt);
        ImageView back = (ImageView) findViewById(R.id.topbar_back_img);
        back.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.activity_web_view_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                title.setText(pageTitle);
            }
        });
        String url = getIntent().getStringExtra("url");
        if (!StringUtil.isStrEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.topbar_back_img) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
