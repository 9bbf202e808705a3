/*
 * Tests OOWebView and the four script interfaces it installs, on a web view that setUp places at
 * 10, 20 with a size of 300 by 400. Calls the game makes from its GL thread go through
 * fromGlThread, which keeps the main looper running while it waits, because some of those calls
 * wait for work posted to the UI thread. Other calls only post their work, so each check follows
 * an idleMainLooper that runs it. External browser openings are read back with nextBrowserUrl.
 */
package net.mivofen.common;

import static net.mivofen.common.AppTest.log;
import static net.mivofen.host.Launcher.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import net.mivofen.common.jsinterface.Browser;
import net.mivofen.common.jsinterface.ClipBoard;
import net.mivofen.common.jsinterface.InputDialog;
import net.mivofen.common.jsinterface.WebFont;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    private OOMainActivity activity;

    private OOWebView oo;

    private WebView webView;

    /** Calls as the game does, from its GL thread, while the main looper runs. */
    private static <T> T fromGlThread(Callable<T> call) throws Exception {
        // The task runs on its own thread while this thread, the main looper's, runs posted work
        // every millisecond; waiting with get alone would block the looper that the call needs.
        // get rethrows a failure of the call wrapped in an ExecutionException.
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        while (!task.isDone()) {
            idleMainLooper();
            Thread.sleep(1);
        }
        return task.get();
    }

    @Before
    public void setUp() throws Exception {
        activity = launch(null).get();
        oo = OOWebView.getInstance();
        fromGlThread(() -> {
            oo.displayWebView(10, 20, 300, 400);
            return null;
        });
        // Read only after display has created the view.
        webView = oo.getView();
    }

    private String nextBrowserUrl() {
        // Consumes the next started activity, so each call checks a different opening.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void displayPlacesAHiddenWebViewWithItsInterfacesAndClients() {
        ShadowWebView shadow = shadowOf(webView);
        // A displayed view stays hidden until setVisible(true).
        assertEquals(View.GONE, webView.getVisibility());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) webView.getLayoutParams();
        // The margins and size are the arguments given to displayWebView.
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(300, params.width);
        assertEquals(400, params.height);
        assertTrue(shadow.getJavascriptInterface("InputDialog") instanceof InputDialog);
        assertTrue(shadow.getJavascriptInterface("Browser") instanceof Browser);
        assertTrue(shadow.getJavascriptInterface("ClipBoard") instanceof ClipBoard);
        assertTrue(shadow.getJavascriptInterface("WebFont") instanceof WebFont);
        assertTrue(shadow.getWebViewClient() instanceof OOWebView.OOWebViewClient);
        assertTrue(shadow.getWebChromeClient() instanceof OOWebChromeClient);

        oo.setVisible(true);
        oo.setBackgroundTransparent(true);
        // setVisible and setBackgroundTransparent post their work, so nothing changes until the
        // looper idles; a transparent background is color 0.
        idleMainLooper();
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(0, shadow.getBackgroundColor());

        oo.removeWebView();
        idleMainLooper();
        assertFalse(OOWebView.isShow());
        // Removal clears the shown state and destroys the web view.
        assertTrue(shadow.wasDestroyCalled());
    }

    @Test
    public void updateUrlLoadsPagesAssetsBrowserAndNativeCalls() {
        oo.setCookie("sid", "42", "example.com");
        // Mode 1 loads the URL in the web view, and the cookie set for example.com reads back as
        // sid=42.
        oo.updateURL("https://example.com/news", 1);
        idleMainLooper();
        assertEquals("https://example.com/news", shadowOf(webView).getLastLoadedUrl());
        assertEquals("sid=42", CookieManager.getInstance().getCookie("example.com"));

        oo.updateURL("help/index.html", 4);
        idleMainLooper();
        assertEquals("file:///android_asset/help/index.html", shadowOf(webView).getLastLoadedUrl());

        // Mode 2 opens the external browser at once, with no idle needed.
        oo.updateURL("https://example.com/outside", 2);
        assertEquals("https://example.com/outside", nextBrowserUrl());

        oo.updateURL("native://close", 1);
        idleMainLooper();
        assertTrue(log("game").contains("invokeNative close"));
        assertEquals("file:///android_asset/help/index.html", shadowOf(webView).getLastLoadedUrl());

        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/next"));
        assertEquals("https://example.com/next", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "browser://show/https://example.com/shop"));
        assertEquals("https://example.com/shop", nextBrowserUrl());
    }

    @Test
    public void pageLoadShowsProgressAndReportsItsEnd() {
        OOWebView.OOWebViewClient client = (OOWebView.OOWebViewClient) shadowOf(webView).getWebViewClient();
        // The first page start shows no dialog; a later one shows a progress dialog that finishing
        // hides.
        client.onPageStarted(webView, "https://example.com/", null);
        assertNull(ShadowDialog.getLatestDialog());
        client.onPageStarted(webView, "https://example.com/next", null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        client.onPageFinished(webView, "https://example.com/next");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        client.onPageStarted(webView, "https://example.com/broken", null);
        // An error also hides the dialog and reports a finished load, so callbackLoadFinish is
        // logged twice: once for the finish and once for the error.
        client.onReceivedError(webView, -2, "host lookup", "https://example.com/broken");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, log("game").stream().filter("callbackLoadFinish"::equals).count());

        OOWebChromeClient chrome = (OOWebChromeClient) shadowOf(webView).getWebChromeClient();
        // The progress bar is the view's first child, matches the view's visibility and is removed
        // at 100.
        chrome.onProgressChanged(webView, 40);
        ProgressBar bar = (ProgressBar) webView.getChildAt(0);
        assertEquals(40, bar.getProgress());
        assertEquals(webView.getVisibility(), bar.getVisibility());
        chrome.onProgressChanged(webView, 100);
        assertEquals(0, webView.getChildCount());
    }

    @Test
    public void navigationAndTheBackKey() throws Exception {
        shadowOf(webView).pushEntryToHistory("https://example.com/1");
        shadowOf(webView).pushEntryToHistory("https://example.com/2");
        // canBack waits for the UI thread, so it is called through fromGlThread.
        assertTrue(fromGlThread(oo::canBack));
        oo.back();
        idleMainLooper();
        assertFalse(fromGlThread(oo::canBack));
        // forward, reload and stopLoading only post their work; the join would never end if they
        // waited on the main looper, which runs only after the join.
        Thread gl = new Thread(() -> {
            oo.forward();
            oo.reload();
            oo.stopLoading();
        });
        gl.start();
        gl.join();
        idleMainLooper();
        assertEquals(1, shadowOf(webView).getGoForwardInvocations());
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The back press goes back in the page history and consumes the key; together with the
        // earlier back() that makes two goBack calls.
        assertEquals(2, shadowOf(webView).getGoBackInvocations());
        assertFalse(log("Cocos2dxGLSurfaceView").contains("onKeyDown 4"));
        // With no history left, the key still reports handled but reaches the engine view instead,
        // logged as key code 4, KEYCODE_BACK.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, shadowOf(webView).getGoBackInvocations());
        assertTrue(log("Cocos2dxGLSurfaceView").contains("onKeyDown 4"));
    }

    @Test
    public void urlSchemeOpensTheAppOnlyWhenInstalled() {
        // With the package not installed, the fallback URL opens in the browser.
        oo.updateURLScheme("game://open", "https://example.com/game", "com.example.game");
        assertEquals("https://example.com/game", nextBrowserUrl());

        // Registering a launcher activity for the package makes the scheme URL itself open.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = shadowOf(activity.getPackageManager())
                .addActivityIfNotPresent(new ComponentName("com.example.game", "com.example.game.Main"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.game"), launcher);
        oo.updateURLScheme("game://open", "https://example.com/game", "com.example.game");
        assertEquals("game://open", nextBrowserUrl());
    }

    @Test
    public void javascriptInterfacesAsThePageCallsThem() {
        // Interfaces are called directly on the test thread, as page script would call them.
        ShadowWebView shadow = shadowOf(webView);
        ((Browser) shadow.getJavascriptInterface("Browser")).show("https://example.com/help");
        assertEquals("https://example.com/help", nextBrowserUrl());

        ClipBoard clipBoard = (ClipBoard) shadow.getJavascriptInterface("ClipBoard");
        clipBoard.setText("code 123");
        assertEquals("code 123", clipBoard.getText());

        ((WebFont) shadow.getJavascriptInterface("WebFont")).setFontSize(22);
        // runOnUiThread runs at once when called on the main thread, so the size is set with no
        // idle.
        assertEquals(22, webView.getSettings().getDefaultFontSize());

        InputDialog input = (InputDialog) shadow.getJavascriptInterface("InputDialog");
        input.show("onName");
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Mivo \"the\" 1st");
        // The dialog's view is its text field; OK quotes the text, so the inner quotes arrive
        // escaped in the call to onName.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        assertEquals("onName(\"Mivo \\\"the\\\" 1st\")", shadow.getLastEvaluatedJavascript());

        input.show("onCancel");
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        idleMainLooper();
        // Cancel closes the dialog with no callback, so the last evaluated script is still the
        // earlier one.
        assertEquals("onName(\"Mivo \\\"the\\\" 1st\")", shadow.getLastEvaluatedJavascript());
    }
}
