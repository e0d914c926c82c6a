package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Google Play services' listener service: while created it is a node of the
 * in-process data layer, and messages sent to it reach onMessageReceived.
 */
public class WearableListenerService extends Service {
    String nodeId;

    @Override
    public void onCreate() {
        super.onCreate();
        nodeId = Wearable.addNode(new MessageApi.MessageListener() {
            @Override
            public void onMessageReceived(MessageEvent messageEvent) {
                WearableListenerService.this.onMessageReceived(messageEvent);
            }
        });
    }

    @Override
    public void onDestroy() {
        Wearable.removeNode(nodeId);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }
}
