package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

/**
 * Stand-in for Google Play services' message API: hands a message to the receiving node's
 * listener or service on the sender's thread.
 */
public class MessageApi {

    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        MessageListener receiver = Wearable.getNodes().get(nodeId);
        if (receiver != null)
            receiver.onMessageReceived(new MessageEvent(path));
        return new PendingResult<>(new SendMessageResult());
    }

    /** Makes the client a node of its own, whose messages go to the listener. */
    public void addListener(GoogleApiClient client, MessageListener listener) {
        client.nodeId = Wearable.addNode(listener);
    }

    public static class SendMessageResult {
    }
}
