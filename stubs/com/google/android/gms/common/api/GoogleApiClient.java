package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.wearable.Wearable;

/**
 * Stand-in for Google Play services' API client, for the in-process data layer of
 * com.google.android.gms.wearable. The client of a WearableListenerService speaks as that
 * service's node; any other client becomes a node of its own when it adds a message listener.
 */
public class GoogleApiClient {
    private final Context context;
    private boolean connected;
    /** The node this client speaks as, or null. */
    public String nodeId;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        connected = true;
    }

    /** Disconnecting drops the client's own node with its listener. */
    public void disconnect() {
        connected = false;
        if (nodeId != null)
            Wearable.removeNode(nodeId);
        nodeId = null;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }
}
