/*
 * Lets page script set the OOWebView's default font size; the change is run on the UI thread
 * because interface calls arrive on another thread and WebView settings belong to the UI thread.
 */
package net.mivofen.common.jsinterface;

import android.webkit.JavascriptInterface;

import net.mivofen.common.OOMainActivity;
import net.mivofen.common.OOWebView;

public class WebFont {

    /**
     * Sets the web view's default font size.
     */
    @JavascriptInterface
    public void setFontSize(final int size) {
        OOMainActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OOWebView.getInstance().getView().getSettings().setDefaultFontSize(size);
            }
        });
    }
}
