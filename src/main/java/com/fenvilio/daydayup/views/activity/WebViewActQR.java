/*
 * Shows a web page ("weburl") in a WebView under the top bar, titled with "title"; links open in
 * the same view and the back arrow closes the screen.
 */
package com.fenvilio.daydayup.views.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.views.abstractbase.BaseActivity;

public class WebViewActQR extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_qr);
        ImageView back = (ImageView) findViewById(R.id.topbar_back_img);
        back.setOnClickListener(this);
        ((TextView) findViewById(R.id.topbar_title_txt)).setText(getIntent().getStringExtra("title"));
        webView = (WebView) findViewById(R.id.activity_web_view_qr_webview);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("weburl"));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.topbar_back_img) {
            finish();
        }
    }
}
