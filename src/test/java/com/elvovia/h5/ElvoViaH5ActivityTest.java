/*
 * Drives the game screen through Robolectric the way a user reaches it: the launcher opens the
 * consent window, a click on agree starts ElvoViaH5Activity, and that started intent is built into
 * the activity under test. Each test then works on the screen's WebView and the WebViewClient
 * installed on it. It calls the client's callbacks by hand and reads the results from shadows:
 * loaded URLs, started intents, reload counts and the latest alert dialog. Settings reading is
 * tested apart, with contexts whose assets are swapped for a temporary archive. Exit buttons are
 * pressed inside ExitTrap, because they end in System.exit.
 */
package com.elvovia.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ElvoViaH5ActivityTest {
    /**
     * Pay link used by the routing and pay-screen tests; the link that gets dropped later shares
     * its path but has another host and no query.
     */
    private static final String PAY = "https://pay.sample-vendor.example/pay/toPay.do?order=42&sign=ab";

    /** Launches the app and agrees, then opens the game screen that the consent window starts. */
    private static ElvoViaH5Activity startGame() {
        // Goes through the consent screen instead of building the game screen directly, so the
        // game gets exactly the intent the agree button sends.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.elvovia.h5");
        ElvoViaYinsiActivity consent = Robolectric.buildActivity(ElvoViaYinsiActivity.class, launcher).setup().get();
        consent.findViewById(R.id.sch5_activity_yinsi_tv_agree).performClick();
        // getNextStartedActivity pops the intent from the shadow's queue, so each started intent
        // can be read only once.
        Intent game = shadowOf(consent).getNextStartedActivity();
        return Robolectric.buildActivity(ElvoViaH5Activity.class, game).setup().get();
    }

    private static WebView webView(ElvoViaH5Activity game) {
        return game.findViewById(R.id.elvovia_h5_wv);
    }

    private static WebViewClient client(ElvoViaH5Activity game) {
        // Returns the WebViewClient the activity set on its WebView, so tests can call its
        // callbacks directly with no network involved.
        return shadowOf(webView(game)).getWebViewClient();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Button handlers may be posted to the main looper; idling it runs them before the
        // caller's asserts, and lets a System.exit from a handler reach ExitTrap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebResourceRequest request(boolean mainFrame) {
        // Minimal request stub: only isForMainFrame varies between calls, and that is what decides
        // whether the error handlers react; the URL is the game page.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://localhost:8080/index.html"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /** A context whose assets hold only the given settings file, or none when it is null. */
    private static Context withSettings(String settings) throws Exception {
        // A fresh AssetManager, built by reflection, has no asset paths, so without the archive
        // below the settings file is simply absent.
        AssetManager assets = AssetManager.class.getConstructor().newInstance();
        if (settings != null) {
            // The settings go into a temporary zip laid out like an APK, with the file under
            // assets/, so that addAssetPath exposes it as an asset.
            File apk = File.createTempFile("settings", ".apk");
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
                zip.putNextEntry(new ZipEntry("assets/developer_sc_h5.properties"));
                zip.write(settings.getBytes("UTF-8"));
            }
            AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        }
        // Only getAssets is overridden; everything else falls through to the application, so the
        // code under test sees the real package but the swapped settings.
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    @Test
    public void gameScreenLoadsH5UrlFullScreenWithScriptsAndStorage() {
        ElvoViaH5Activity game = startGame();
        // The window must have no title and must keep the screen on; the flag is tested by mask
        // because other window flags may be set too.
        assertTrue(game.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        WebView webView = webView(game);
        // Scripts and DOM storage must both be on; the URL comes from the packaged settings file,
        // here the local index page.
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertEquals("http://localhost:8080/index.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void emptyOrUnreadableSettingsAreConfigurationErrors() throws Exception {
        // Keys present with empty values: both getters return an empty string and each writes one
        // entry under the h5dev tag, two in all.
        Context empty = withSettings("H5URL=\nCID=\n");
        assertEquals("", ElvoViaH5Activity.getH5_url(empty));
        assertEquals("", ElvoViaYinsiActivity.getCID(empty));
        assertEquals(2, ShadowLog.getLogsForTag("h5dev").size());

        // With no settings file at all, both getters still return empty strings instead of
        // throwing; the log count is not rechecked because the earlier entries stay in ShadowLog.
        Context missing = withSettings(null);
        assertEquals("", ElvoViaH5Activity.getH5_url(missing));
        assertEquals("", ElvoViaYinsiActivity.getCID(missing));
    }

    @Test
    public void payLinksOpenThePayScreenAndOtherLinksAreDropped() {
        ElvoViaH5Activity game = startGame();
        // A pay link is consumed (true) and handed unchanged to ElvoViaWebPayActivity under the
        // pay_url extra.
        assertTrue(client(game).shouldOverrideUrlLoading(webView(game), PAY));
        Intent pay = shadowOf(game).getNextStartedActivity();
        assertEquals(ElvoViaWebPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(PAY, pay.getStringExtra("pay_url"));

        // A non-matching link is also consumed, but nothing starts and the WebView still shows the
        // game page, so such links are dropped, not followed.
        assertTrue(client(game).shouldOverrideUrlLoading(webView(game), "https://other.example/pay/toPay.do"));
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals("http://localhost:8080/index.html", shadowOf(webView(game)).getLastLoadedUrl());
    }

    @Test
    public void payScreenShowsThePayLink() {
        ElvoViaH5Activity game = startGame();
        // Goes through the real routing to get the pay intent instead of building one by hand.
        client(game).shouldOverrideUrlLoading(webView(game), PAY);
        ElvoViaWebPayActivity pay = Robolectric.buildActivity(ElvoViaWebPayActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // The pay screen sets a bare WebView as its content view, so that WebView is the first
        // child of the content frame.
        WebView page = (WebView) ((ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertEquals(PAY, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void mainFrameLoadFailureOffersReloadOrExit() {
        ElvoViaH5Activity game = startGame();
        WebResourceResponse notFound = new WebResourceResponse("text/html", "UTF-8", 404, "Not Found", null, null);
        // Failures on sub-frames, of either kind, and the older four-argument onReceivedError must
        // not raise a dialog.
        client(game).onReceivedHttpError(webView(game), request(false), notFound);
        client(game).onReceivedError(webView(game), -2, "host lookup", "http://localhost:8080/index.html");
        WebResourceError offline = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "host lookup"; }
        };
        client(game).onReceivedError(webView(game), request(false), offline);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Only a main-frame network error shows the failure dialog.
        client(game).onReceivedError(webView(game), request(true), offline);
        assertEquals("网页加载失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // An HTTP error on the main frame shows the same dialog; its positive button reloads the
        // WebView exactly once.
        client(game).onReceivedHttpError(webView(game), request(true), notFound);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网页加载失败", shadowOf(failed).getTitle());
        assertEquals("重新加载", failed.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        press(failed, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, shadowOf(webView(game)).getReloadInvocations());

        // The next failure opens a fresh dialog; its negative button must end the process through
        // System.exit.
        client(game).onReceivedHttpError(webView(game), request(true), notFound);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("关闭游戏", again.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        ExitTrap.expectExit(() -> press(again, DialogInterface.BUTTON_NEGATIVE));
    }

    @Test
    public void backAsksBeforeLeavingTheGame() {
        ElvoViaH5Activity game = startGame();
        // Back never leaves at once; it shows a dialog that cannot be cancelled, so only its
        // buttons close it.
        game.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("亲爱的主人，您确定要退出嘛~", shadowOf(ask).getMessage());
        assertFalse(shadowOf(ask).isCancelable());
        assertEquals("取消", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // The positive button is the cancel choice: it only closes the dialog, and the game keeps
        // running.
        press(ask, DialogInterface.BUTTON_POSITIVE);
        assertFalse(ask.isShowing());
        assertFalse(game.isFinishing());

        game.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出游戏", exit.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // The negative button both finishes the activity and calls System.exit, so isFinishing is
        // checked after the trapped exit.
        ExitTrap.expectExit(() -> press(exit, DialogInterface.BUTTON_NEGATIVE));
        assertTrue(game.isFinishing());
    }
}
