package net.mivofen.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import net.mivofen.common.jsinterface.Browser;
import net.mivofen.common.jsinterface.ClipBoard;
import net.mivofen.common.jsinterface.InputDialog;
import net.mivofen.common.jsinterface.WebFont;
import net.mivofen.common.utils.LogUtil;

public class OOWebView {

    static final String TAG = OOWebView.class.getSimpleName();

    private static final OOWebView instance = new OOWebView();

    /**
     * Set by displayWebView so the first page start on a new view shows no progress dialog; every
     * onPageStarted clears it.
     */
    boolean loading = false;

    LinearLayout container = null;
    /**
     * Null before displayWebView and after destroyWebView; isShow reports whether it is set.
     */
    WebView webView = null;

    /**
     * The three cookie fields are filled together by setCookie; once cookieSet is true, loadUrl
     * applies cookieString to cookieDomain before every load.
     */
    private boolean cookieSet = false;
    private String cookieString = null;
    private String cookieDomain = "";

    /**
     * Written by canBack's runnable on the UI thread and read by the waiting caller after wait
     * returns.
     */
    boolean canGoBack = false;

    private OOWebView() {
        LogUtil.d("", "construct OOWebView");
    }

    public static OOWebView getInstance() {
        return instance;
    }

    /**
     * WebView初期化
     *
     */
    public void initOOWebView() {
        // Must run before displayWebView, which adds the WebView into container.
        OOMainActivity activity = OOMainActivity.getActivity();
        // container
        container = new LinearLayout(activity);
        activity.addContentView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // removing cookies for a fresh start
        CookieSyncManager.createInstance(activity);
        CookieSyncManager.getInstance().startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();
    }

    /**
     * Cookie設定
     * @param name
     * @param value
     * @param domain
     *
     */
    public void setCookie(String name, String value, String domain) {
        LogUtil.d(TAG, LogUtil.getMethodName(), " name=", name, " value=", value, " domain=", domain);
        // For example, ("sid", "1", "d") gives "sid=1; domain=d;".
        cookieString = name + "=" + value + "; domain=" + domain + ";";
        cookieDomain = domain;
        cookieSet = true;
    }
    /**
     * webviewを表示する
     *
     * @param x
     * @param y
     * @param width
     * @param height
     */
    public void displayWebView(final int x, final int y, final int width, final int height) {
        LogUtil.d(TAG, LogUtil.getMethodName());
        // Read by the client's onPageStarted to skip the dialog for this view's first load.
        loading = true;

        final OOMainActivity activity = OOMainActivity.getActivity();

        Runnable r = new Runnable() {

            @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
            @Override
            public void run() {
                // Destroys any previous view first, so container holds only the new one.
                destroyWebView();
                LogUtil.d(TAG, LogUtil.getMethodName(), ":run");
                // Clears cookies for each new view; loadUrl re-applies the stored cookie before
                // each load.
                CookieManager.getInstance().removeAllCookie();

                webView = new WebView(activity);
                // Before API 17 every public method of a bridge, reflection included, is open to the page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    webView.addJavascriptInterface(new InputDialog(activity), InputDialog.class.getSimpleName());
                    webView.addJavascriptInterface(new Browser(), Browser.class.getSimpleName());
                    webView.addJavascriptInterface(new ClipBoard(), ClipBoard.class.getSimpleName());
                    webView.addJavascriptInterface(new WebFont(), WebFont.class.getSimpleName());
                }
                container.addView(webView);
                // setVisible only queues the GONE change on the UI thread, so it takes effect
                // after this runnable finishes.
                setVisible(false);

                // The cast holds because container is a LinearLayout, so addView gave the view
                // LinearLayout.LayoutParams.
                LayoutParams params = (LayoutParams)webView.getLayoutParams();
                params.leftMargin = x;
                params.topMargin = y;
                params.width = width;
                params.height = height;

                webView.setLayoutParams(params);
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                WebSettings settings = webView.getSettings();
                webView.setBackgroundColor(Color.WHITE);
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                settings.setAppCacheEnabled(false);
                settings.setDefaultTextEncodingName("UTF-8");

                // zoom
                settings.setLoadWithOverviewMode(true);
                settings.setUseWideViewPort(true);

                // javascript
                settings.setJavaScriptEnabled(true);
                settings.setBuiltInZoomControls(false);

                settings.setSupportZoom(true);

                // The client holds this owner so its page events can update loading and call
                // onLoadFinished.
                webView.setWebViewClient(new OOWebViewClient(OOWebView.this));
                webView.setWebChromeClient(new OOWebChromeClient());

                webView.setActivated(true);
                webView.setFocusableInTouchMode(true);
                // Here "this" is the runnable r itself, the same object displayWebView waits on,
                // so this notify wakes it.
                synchronized(this){
                    this.notify();
                }
            }
        };
        // Holding r's monitor across posting and waiting means the UI thread cannot enter its
        // synchronized block and notify until wait has released the monitor, so the signal is not
        // lost.
        synchronized(r){
            activity.runOnUiThread(r);
            try{
                r.wait();
            }catch(InterruptedException e){
                LogUtil.e(TAG,LogUtil.getMethodName(),e);
            }
        }
    }

    /**
     * Called by the client on both page finish and load error; stops the cookie sync started in
     * initOOWebView, then tells native code.
     */
    final void onLoadFinished() {
        CookieSyncManager.getInstance().stopSync();
        callbackLoadFinish();
    }

    /**
     * Opens urlScheme when the package has a launch intent and url otherwise; e.g. with the
     * package not installed, url is shown through Browser.
     */
    public void updateURLScheme(String urlScheme, String url, String packageName) {
        Context context = OOMainActivity.getActivity().getApplicationContext();
        String loadURL = urlScheme;
        PackageManager pm = context.getPackageManager();
        if (pm.getLaunchIntentForPackage(packageName) == null) {
            loadURL = url;
        }

        new Browser().show(loadURL);
    }

    public void updateURL(String url, final int loadType) {
        OOMainActivity activity = OOMainActivity.getActivity();
        final String targetUrl;

        if (loadType == 2 || (loadType == 3 && isJellyBean())) {
            new Browser().show(url);
            return;
        }

        if (loadType == 4) {
            targetUrl = "file:///android_asset/" + url;
        } else {
            targetUrl = url;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "updateURL", "run ", targetUrl);
                loadUrl(webView, targetUrl);
                LogUtil.d(TAG, "updateURL:", "call");
            }
        });
    }

    public boolean loadUrl(WebView webView, String url) {
        if (url.startsWith("native://")) {
            invokeNative(url.substring("native://".length()));
            return false;
        }

        if (cookieSet) {
            CookieManager cm = CookieManager.getInstance();
            cm.setCookie(cookieDomain, cookieString);
            CookieSyncManager.getInstance().sync();
            LogUtil.d(TAG, "setting cookie:", cm.getCookie(url));
        }

        webView.loadUrl(url);
        return true;
    }

    /**
     * webView is checked on the calling thread, while the teardown runs later on the UI thread.
     */
    public void removeWebView() {
        if (webView != null) {
            OOMainActivity activity = OOMainActivity.getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    destroyWebView();
                    LogUtil.d(TAG, LogUtil.getMethodName(), "call");
                }
            });
        }
    }

    /**
     * Runs on the UI thread, from displayWebView's runnable or removeWebView. Removing the client
     * first stops further page callbacks from reaching this owner, and the four bridges are
     * removed under the same names used when they were added. Nulling webView makes isShow false,
     * and container is emptied.
     */
    final void destroyWebView() {
        if (webView != null) {
            webView.removeAllViews();
            webView.stopLoading();
            webView.clearAnimation();
            webView.clearFocus();
            webView.setWebViewClient(null);
            webView.clearHistory();
            webView.destroyDrawingCache();
            webView.removeJavascriptInterface(InputDialog.class.getSimpleName());
            webView.removeJavascriptInterface(Browser.class.getSimpleName());
            webView.removeJavascriptInterface(ClipBoard.class.getSimpleName());
            webView.removeJavascriptInterface(WebFont.class.getSimpleName());
            webView.destroy();
            webView = null;
            container.removeAllViews();
        }
    }

    public WebView getView() {
        return webView;
    }

    public void back() {
        OOMainActivity activity = OOMainActivity.getActivity();
        // The goBack call runs later on the UI thread against whatever webView holds then.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.goBack();
                LogUtil.d(TAG, LogUtil.getMethodName(), "call");
            }
        });
    }

    /**
     * is able to back?
     * @return
     *  true:can back
     */
    public boolean canBack() {

        // canGoBack must be read on the UI thread, so this uses the same post-and-wait handshake
        // as displayWebView and hands the result back through the canGoBack field.
        OOMainActivity activity = OOMainActivity.getActivity();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                canGoBack = webView.canGoBack();
                // "this" is r, the object the caller waits on.
                synchronized(this){
                    this.notify();
                }
            }
        };

        synchronized(r){
            activity.runOnUiThread(r);
            try{
                r.wait();
            }catch(InterruptedException e){
                LogUtil.e(TAG,LogUtil.getMethodName(),e);
            }
        }
        return canGoBack;
    }

    public void forward() {
        OOMainActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike back, this checks first and does nothing when there is no forward entry.
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });
    }

    public void reload() {
        OOMainActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.reload();
            }
        });
    }

    public void stopLoading() {
        OOMainActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.stopLoading();
            }
        });
    }

    public static boolean isShow(){
        return getInstance().webView!=null;
    }

    /**
     * True only on API 16 and 17; updateURL uses it to send loadType 3 to the external browser.
     */
    public static boolean isJellyBean() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN || Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public void setVisible(final boolean visible){
        // Does nothing when no view exists; otherwise the change is applied on the UI thread.
        if(webView != null) {
            OOMainActivity.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(visible){
                        webView.setVisibility(View.VISIBLE);
                    }else{
                        webView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public void setBackgroundTransparent(final boolean isTransparent) {
        OOMainActivity activity = OOMainActivity.getActivity();
        // Switches between a transparent and a white background, posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isTransparent) {
                    webView.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    webView.setBackgroundColor(Color.WHITE);
                }
            }
        });
    }

    public native void callbackLoadFinish();

    public native void callbackStatus(int status);

    public native void invokeNative(String url);

    /**
     * Routes every navigation back through the owner instead of letting the WebView handle it.
     */
    static class OOWebViewClient extends WebViewClient {
        final OOWebView owner;

        OOWebViewClient(OOWebView owner) {
            this.owner = owner;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,String url) {
            LogUtil.d(TAG, LogUtil.getMethodName());
            return super.shouldInterceptRequest(view,url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.d(TAG, LogUtil.getMethodName());
            LogUtil.d(TAG, url);
            Uri uri = Uri.parse(url);

            String scheme = uri.getScheme();
            if (scheme.equals("browser")) {
                String host = uri.getHost();
                if (host.equals("show")) {
                    owner.updateURL(uri.getPath().substring(1), 2);
                }
            } else {
                // loadUrl loads the page itself or hands native:// to the game, so the WebView must not load it again.
                owner.loadUrl(view,url);
            }
            // Returning true in every case tells the WebView never to load the URL itself.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtil.d(TAG, LogUtil.getMethodName());
            // The progress dialog is shown only for navigations after a view's first load.
            if (!owner.loading) {
                OOMainActivity.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OOMainActivity.getActivity().showProgressDialog();
                    }
                });
            }
            owner.loading = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtil.d(TAG, LogUtil.getMethodName());
            CookieManager cm = CookieManager.getInstance();
            // The cookie is looked up here only to log it.
            String ck = cm.getCookie(url) == null ? "null" : cm.getCookie(url);
            LogUtil.d(TAG, "setting cookie:", ck);
            owner.onLoadFinished();
            OOMainActivity.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OOMainActivity.getActivity().dismissProgressDialog();
                }
            });
        }

        @Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogUtil.d(TAG, "onReceivedError errorcode:"+errorCode);
            // Treats a failed load like a finished one, so native code still gets
            // callbackLoadFinish and the progress dialog is dismissed.
            owner.onLoadFinished();
            OOMainActivity.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OOMainActivity.getActivity().dismissProgressDialog();
                }
            });
        }
    }

}
