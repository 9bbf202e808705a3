/*
 * Lets page script set and read clipboard text by passing each call straight to OOMainActivity's
 * static clipboard methods.
 */
package net.mivofen.common.jsinterface;

import android.webkit.JavascriptInterface;

import net.mivofen.common.OOMainActivity;

public class ClipBoard {

    @JavascriptInterface
    public void setText(String text) {
        OOMainActivity.setClipboardText(text);
    }

    @JavascriptInterface
    public String getText() {
        return OOMainActivity.getClipboardText();
    }
}
