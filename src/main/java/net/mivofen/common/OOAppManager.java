/*
 * Keeps one instance, created on the first call to initOOAppManager; each call is logged, and
 * later calls leave the existing instance in place.
 */
package net.mivofen.common;

import net.mivofen.common.utils.LogUtil;

public class OOAppManager {

    private static final String TAG = OOAppManager.class.getSimpleName();

    private static OOAppManager instance = null;

    private OOAppManager() {

    }

    public static void initOOAppManager() {
        LogUtil.d(TAG, LogUtil.getMethodName());
        if (instance == null) {
            instance = new OOAppManager();
        }
    }
}
