// Stand-in for Play services' GoogleApiClient: the real Play services artifacts are not on this
// class path. connect() always succeeds: onConnected is posted on the main looper, unless
// disconnect() comes first.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private static final String TAG = "GoogleApiClientStub";

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private final List<Object> apisAndScopes = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            apisAndScopes.add(api);
            return this;
        }

        public Builder addScope(Scope scope) {
            apisAndScopes.add(scope);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final List<ConnectionCallbacks> callbacks;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private boolean connecting;
    private int generation;

    private GoogleApiClient(Builder b) {
        // Only the connection callbacks are kept. The failure listeners are dropped, and the APIs
        // and scopes are only logged, so onConnectionFailed and onConnectionSuspended are never
        // called here, unlike Play services, where a failed or lost connection reaches them.
        this.callbacks = new ArrayList<>(b.callbacks);
        Log.d(TAG, "built with " + b.apisAndScopes);
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        final int myGeneration = ++generation;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting || generation != myGeneration) {
                    return; // disconnected before the connection was reported
                }
                connecting = false;
                connected = true;
                for (ConnectionCallbacks c : new ArrayList<>(callbacks)) {
                    c.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
        connecting = false;
        generation++;
    }

    public boolean isConnected() {
        return connected;
    }
}
