/*
 * Stand-in for Google Play services' client. The device has one player, signed out at first, who
 * signs in through the sign-in screen of a SIGN_IN_REQUIRED result. connect() reports on the main
 * looper.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    private static final String TAG = "GoogleApiClient";

    private ConnectionCallbacks connectionCallbacks;

    private OnConnectionFailedListener connectionFailedListener;

    private boolean playerSignedIn = false;

    private boolean connecting = false;

    private boolean connected = false;

    public void connect() {
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                connected = playerSignedIn;
                Log.d(TAG, "connected=" + connected);
                if (connected) {
                    connectionCallbacks.onConnected(null);
                } else {
                    connectionFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, new Runnable() {
                        @Override
                        public void run() {
                            playerSignedIn = true;
                        }
                    }));
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public interface ConnectionCallbacks {
        int CAUSE_SERVICE_DISCONNECTED = 1;
        int CAUSE_NETWORK_LOST = 2;

        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {

        private final GoogleApiClient client = new GoogleApiClient();

        /**
         * The context is ignored in this stub.
         */
        public Builder(Context context) {

        }

        /**
         * Each call replaces the single listener, while Play services keeps every listener added.
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.connectionCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.connectionFailedListener = listener;
            return this;
        }

        /**
         * The API and the scope are both ignored here, while Play services connects only the APIs
         * and scopes added.
         */
        public Builder addApi(String api) {
            return this;
        }

        public Builder addScope(String scope) {
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }
}
