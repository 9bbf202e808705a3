/*
 * Stand-in for Google Play services' ConnectionResult: an error code and, for SIGN_IN_REQUIRED, the
 * sign-in screen as its resolution.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {

    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;

    private final Runnable signIn;

    /**
     * @param signIn what the sign-in screen does when it is shown, or null for no resolution
     */
    public ConnectionResult(int errorCode, Runnable signIn) {
        this.errorCode = errorCode;
        this.signIn = signIn;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return signIn != null;
    }

    /**
     * Starts the sign-in screen for requestCode; the screen signs the player in.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (signIn == null) {
            throw new IntentSender.SendIntentException("no resolution");
        }
        activity.startActivityForResult(new Intent("com.google.android.gms.games.SIGN_IN"), requestCode);
        signIn.run();
    }
}
