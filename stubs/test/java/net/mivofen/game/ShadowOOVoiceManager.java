/*
 * Stand-in for the game's native library (C++): the native method of OOVoiceManager logs its call
 * under the tag "game".
 */
package net.mivofen.game;

import android.util.Log;

import net.mivofen.common.OOVoiceManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(OOVoiceManager.class)
public class ShadowOOVoiceManager {

    @Implementation
    protected void finishCallback() {
        Log.d("game", "finishCallback");
    }
}
