/*
 * Stand-in for the game's native library (C++): the native methods of OOWebView log what they
 * receive under the tag "game".
 */
package net.mivofen.game;

import android.util.Log;

import net.mivofen.common.OOWebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(OOWebView.class)
public class ShadowOOWebView {

    @Implementation
    protected void callbackLoadFinish() {
        Log.d("game", "callbackLoadFinish");
    }

    @Implementation
    protected void invokeNative(String url) {
        Log.d("game", "invokeNative " + url);
    }
}
