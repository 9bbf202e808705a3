/*
 * Stand-in for the Cocos2d-x engine's GL view: a GLSurfaceView with no renderer that logs the keys
 * it would hand to the engine.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.KeyEvent;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("Cocos2dxGLSurfaceView", "onKeyDown " + keyCode);
        return true;
    }
}
