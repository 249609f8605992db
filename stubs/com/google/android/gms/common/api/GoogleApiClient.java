// Stand-in for Google Play services (maps/places/common): not the real library; a client that connects at once, since the stand-in needs no service to bind to.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult result);
    }

    /** Client ids auto-managed on each activity; one id can be managed only once per activity. */
    private static final Map<FragmentActivity, Set<Integer>> AUTO_MANAGED = new WeakHashMap<>();

    private final List<Api> apis;
    private FragmentActivity managingActivity;
    private final int clientId;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        this.apis = new ArrayList<>(builder.apis);
        this.managingActivity = builder.managingActivity;
        this.clientId = builder.clientId;
    }

    /** Connects at once: there is no service to bind to. */
    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** connect() finishes before it returns, so a client is never left half-way. */
    public boolean isConnecting() {
        return false;
    }

    /** Ends the activity's management of this client, freeing its client id on that activity. */
    public void stopAutoManage(@NonNull FragmentActivity activity) {
        if (activity == null || activity != managingActivity) {
            return;
        }
        synchronized (AUTO_MANAGED) {
            Set<Integer> ids = AUTO_MANAGED.get(activity);
            if (ids != null) {
                ids.remove(clientId);
            }
        }
        managingActivity = null;
    }

    @Override
    public String toString() {
        return "GoogleApiClient{apis=" + apis + ", connected=" + connected + "}";
    }

    public static final class Builder {
        private final List<Api> apis = new ArrayList<>();
        private FragmentActivity managingActivity;
        private int clientId = -1;

        public Builder(@NonNull Context context) {
        }

        public Builder addApi(@NonNull Api api) {
            apis.add(api);
            return this;
        }

        /**
         * The built client is connected right away and tied to the activity under clientId.
         * Connecting never fails in the stand-in, so the failure listener is never called.
         */
        public Builder enableAutoManage(@NonNull FragmentActivity activity, int clientId,
                OnConnectionFailedListener unresolvedConnectionFailedListener) {
            // A negative clientId is accepted here, while Play services rejects it with
            // IllegalArgumentException.
            this.managingActivity = activity;
            this.clientId = clientId;
            return this;
        }

        /**
         * Builds even with no API added, while Play services' builder rejects that.
         */
        public GoogleApiClient build() {
            if (managingActivity != null) {
                synchronized (AUTO_MANAGED) {
                    Set<Integer> ids = AUTO_MANAGED.get(managingActivity);
                    if (ids == null) {
                        ids = new HashSet<>();
                        AUTO_MANAGED.put(managingActivity, ids);
                    }
                    if (!ids.add(clientId)) {
                        throw new IllegalStateException("Already managing a GoogleApiClient with id " + clientId);
                    }
                }
            }
            GoogleApiClient client = new GoogleApiClient(this);
            if (managingActivity != null) {
                client.connect();
            }
            return client;
        }
    }
}
