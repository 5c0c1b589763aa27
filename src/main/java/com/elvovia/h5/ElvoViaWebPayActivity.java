package com.elvovia.h5;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Pay screen: shows the pay link that ElvoViaH5Activity hands on under "pay_url". Back closes it
 * and returns to the game.
 */
public class ElvoViaWebPayActivity extends Activity {
    private WebView mWebView;//支付页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);
        //支付页面自身的跳转留在此WebView中
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(getIntent().getStringExtra("pay_url"));
    }
}
