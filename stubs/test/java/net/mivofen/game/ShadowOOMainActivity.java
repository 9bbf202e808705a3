/*
 * Stand-in for the game's native library (C++): the native methods of OOMainActivity log what they
 * receive under the tag "game".
 */
package net.mivofen.game;

import android.content.Context;
import android.util.Log;

import net.mivofen.common.OOMainActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(OOMainActivity.class)
public class ShadowOOMainActivity extends ShadowActivity {

    @Implementation
    protected static void initCricket(Context context) {
        Log.d("game", "initCricket " + context.getPackageName());
    }

    @Implementation
    protected void nativeRequestProductsResult(String s) {
        Log.d("game", "nativeRequestProductsResult " + s);
    }

    @Implementation
    protected void nativePurchasingResult(String s) {
        Log.d("game", "nativePurchasingResult " + s);
    }

    @Implementation
    protected void nativePurchasingRetryResult(int cat) {
        Log.d("game", "nativePurchasingRetryResult " + cat);
    }
}
