/*
 * Lets page script open a URL with whatever activity handles ACTION_VIEW, started from the main
 * activity; each call is logged with its URL first.
 */
package net.mivofen.common.jsinterface;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import net.mivofen.common.OOMainActivity;
import net.mivofen.common.utils.LogUtil;

public class Browser {

    private static final String TAG = Browser.class.getSimpleName();

    /**
     * Opens the URL in the device's browser.
     */
    @JavascriptInterface
    public void show(String url) {
        LogUtil.d(TAG, LogUtil.getMethodName(), " ", url);
        OOMainActivity.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
