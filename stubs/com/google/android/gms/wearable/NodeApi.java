package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' node API: lists the other nodes of the in-process data
 * layer.
 */
public class NodeApi {

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        String own = Wearable.ownNode(client);
        List<Node> nodes = new ArrayList<>();
        // Lists every other node of the in-process map, while Play services lists the paired
        // devices.
        for (String id : Wearable.getNodes().keySet())
            if (!id.equals(own))
                nodes.add(new Node(id));
        return new PendingResult<>(new GetConnectedNodesResult(nodes));
    }

    public static class GetConnectedNodesResult {
        private final List<Node> nodes;

        GetConnectedNodesResult(List<Node> nodes) {
            this.nodes = nodes;
        }

        public List<Node> getNodes() {
            return nodes;
        }
    }
}
