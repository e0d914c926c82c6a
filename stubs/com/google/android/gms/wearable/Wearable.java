package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' Wearable API, which these machines lack: a small in-process
 * data layer in place of the paired watch. Each created WearableListenerService is a node, and so
 * is each client that adds a MessageApi.MessageListener.
 */
public class Wearable {
    public static final Api API = new Api();
    public static final NodeApi NodeApi = new NodeApi();
    public static final MessageApi MessageApi = new MessageApi();

    private static final Map<String, MessageApi.MessageListener> nodes = new LinkedHashMap<>();
    private static int lastNodeId = 0;

    static synchronized String addNode(MessageApi.MessageListener receiver) {
        String id = "node" + (++lastNodeId);
        nodes.put(id, receiver);
        return id;
    }

    public static synchronized void removeNode(String id) {
        nodes.remove(id);
    }

    static synchronized Map<String, MessageApi.MessageListener> getNodes() {
        return new LinkedHashMap<>(nodes);
    }

    /** The node a client speaks as: its own, or that of the listener service it belongs to. */
    static String ownNode(GoogleApiClient client) {
        if (client.nodeId == null && client.getContext() instanceof WearableListenerService)
            return ((WearableListenerService) client.getContext()).nodeId;
        return client.nodeId;
    }
}
