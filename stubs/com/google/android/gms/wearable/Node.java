package com.google.android.gms.wearable;

/**
 * Stand-in for a node of Google Play services' data layer.
 */
public class Node {
    private final String id;

    Node(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
