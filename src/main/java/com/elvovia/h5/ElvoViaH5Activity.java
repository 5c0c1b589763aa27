/*
 * Hosts an HTML5 game in a full-screen WebView whose start URL comes from the H5URL key of an
 * asset properties file. onCreate sets up the window and WebView, then loads that URL. The inner
 * client cancels every navigation, and only pay links go anywhere: they open a separate activity
 * with the URL as an extra. A failed main-frame load, reported by either error callback or by an
 * HTTP error, raises a dialog offering reload or process exit. The back key is replaced by an exit
 * confirmation.
 */
package com.elvovia.h5;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ElvoViaH5Activity extends Activity {
    private WebView mWebView;//默认h5游戏内容

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android throws if a window feature is
        // requested after the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_elvovia_h5);
        // The field is assigned before the client is attached, and reWebView's reload handler
        // depends on it being non-null.
        mWebView = findViewById(R.id.elvovia_h5_wv);
        //捕获网页加载事件
        mWebView.setWebViewClient(new MyClient());
        //设置WebView属性，运行执行js脚本
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // LOAD_DEFAULT uses cached resources when they are still valid and goes to the network
        // otherwise.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // Wide viewport and overview mode together make the page honour its viewport meta tag and
        // start zoomed out to fit the screen width.
        mWebView.getSettings().setUseWideViewPort(true);
        // A fixed 100 percent zoom keeps the game's text size the same whatever the system font
        // scale is.
        mWebView.getSettings().setTextZoom(100);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //开启本地dom存储
        mWebView.getSettings().setDomStorageEnabled(true);
        // The assets file is re-read on every launch. If the key is missing, getProperty gives
        // null; if the file can't be opened or parsed, the empty string is passed instead.
        mWebView.loadUrl(getH5_url(ElvoViaH5Activity.this));
    }

    /**
     * 网页加载失败时弹出重新加载提示。
     */
    private void reWebView() {

        AlertDialog.Builder builder = new AlertDialog.Builder(ElvoViaH5Activity.this);
        builder.setTitle("网页加载失败");
        builder.setMessage("请进行网络检查是否连接正常后再进行重新加载");
        // Because the dialog is cancelable, pressing back or tapping outside dismisses it without
        // reloading, and the failed page stays on screen.
        builder.setCancelable(true);
        builder.setPositiveButton("重新加载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // reload retries the URL the WebView currently holds, not a fresh read of the
                // properties file.
                mWebView.reload();
            }
        });

        builder.setNegativeButton("关闭游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // System.exit ends the whole process immediately instead of just finishing this
                // activity.
                System.exit(0);
            }
        });
        builder.show();
    }

    //读取String H5URL
    public static String getH5_url(Context context) {
        // The whole asset file is loaded on each call. The initial empty string is returned when
        // opening or parsing throws.
        Properties pro = new Properties();
        String H5URL = "";
        try {
            InputStream in = context.getAssets().open("developer_sc_h5.properties");
            pro.load(in);
            in.close();
            H5URL = pro.getProperty("H5URL");
            // Only a key that is present with an empty value is logged; a missing key yields null
            // and passes silently.
            if ("".equals(H5URL)) {
                Log.i("h5dev", "参数配置错误,appsecret获取失败");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return H5URL;
    }

    /**
     * Every navigation is consumed here: only the pay-page prefix opens ElvoViaWebPayActivity,
     * and any other link is dropped without loading.
     */
    class MyClient extends WebViewClient {

        /**
         * 监听网页加载
         *
         * @param webView 网页加载的webview
         * @param url     加载网页的url
         * @return 始终返回true，WebView不自行加载该地址
         */

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            //拦截支付页面地址的加载。
            if (url.startsWith("https://pay.sample-vendor.example/pay/toPay.do")) {
                //支付链接转到支付页面
                Intent intent = new Intent(ElvoViaH5Activity.this, ElvoViaWebPayActivity.class);
                // The URL reaches the pay activity only through this extra, so the receiving side
                // must read the same key.
                intent.putExtra("pay_url", url);
                // The game page stays on its current URL behind the new activity, because the
                // navigation is cancelled whether or not it matched.
                startActivity(intent);
            }
            return true;//返回true表示由应用处理，WebView不加载该地址。
        }

        /**
         * @param webView 网页加载的webview
         * @param errorCode 加载失败的code
         * @param description 失败描述
         * @param failingUrl  加载失败的url
         */

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            // On API 23 and later this older callback returns without showing the reload dialog;
            // the newer onReceivedError below prompts there instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
            // Unlike the two newer callbacks, this path logs and prompts with no main-frame check.
            Log.d("h5dev", "errorCode : " + errorCode + "-- description : " + description);
            reWebView();
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(webView, request, error);
            // Failures of subresources such as images or scripts are ignored, so they don't
            // interrupt the game with a dialog.
            if (request.isForMainFrame()) {
                //主页面加载失败时提示重新加载
                reWebView();
            }
        }

        /**
         * @param webView 网页加载的webview
         * @param request 加载的请求
         * @param error   加载失败返回的 error
         */
        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse error) {
            super.onReceivedHttpError(webView, request, error);
            // Every HTTP error response, meaning status 400 or above, is logged, subresources
            // included, before the main-frame filter is applied.
            Log.d("h5dev", "request.isForMainFrame() : " + request.isForMainFrame() + "--request ：" + request.toString() + " --error : " + error.toString());
            if (request.isForMainFrame()) {
                //主页面加载失败时提示重新加载
                reWebView();
            }
        }
    }

    //重写系统返回键
    @Override
    public void onBackPressed() {
        // super is never called, so the back key neither walks WebView history nor closes the
        // activity directly; leaving is only possible through the exit button.
        AlertDialog.Builder builder = new AlertDialog.Builder(ElvoViaH5Activity.this);
        builder.setMessage("亲爱的主人，您确定要退出嘛~");
        builder.setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // finish is requested first, and then System.exit terminates the whole process.
                ElvoViaH5Activity.this.finish();
                System.exit(0);
            }
        });
        // A null listener just dismisses the dialog, and with setCancelable(false) the user must
        // pick one of the two buttons.
        builder.setPositiveButton("取消", null);
        builder.setCancelable(false);
        builder.show();
    }
}
