package com.google.android.gms.wearable;

/**
 * Stand-in for a message of Google Play services' data layer.
 */
public class MessageEvent {
    private final String path;

    MessageEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
