/*
 * Connects the app to the Wearable data layer through one GoogleApiClient built for the given
 * activity. connect() starts an asynchronous connection, and onConnected then registers this
 * object as message listener; disconnect() unregisters it and closes the client. Requests go to
 * every connected node as message paths (GetProjects, GetBookings, SetBooking;<id>) from
 * background threads. Replies arrive in onMessageReceived, which hands "[Bookings]:" and
 * "[Projects]:" texts to the activity on its UI thread.
 */
package de.zentedex.workingbuddy;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

public class ConnectionManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, MessageApi.MessageListener {

    GoogleApiClient googleApiClient;
    MainActivity activity;

    public ConnectionManager(MainActivity activity) {
        this.activity = activity;

        // The client reports connection events back to this object, so the callbacks below run
        // only after connect() has been called.
        googleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    public void connect() {
        googleApiClient.connect();
    }

    public void disconnect() {
        // The listener is only removed from a connected client. Disconnecting also cancels a
        // connection that is still pending, so onConnected does not add the listener later.
        if(isConnectToGoogleApi()) {
            Wearable.MessageApi.removeListener(googleApiClient, this);
        }
        googleApiClient.disconnect();
    }

    public boolean isConnectToGoogleApi() {
        return googleApiClient != null && googleApiClient.isConnected();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Runs each time a connection is established, so after a reconnect the listener is added
        // again; messages are delivered to this object only from here on.
        Wearable.MessageApi.addListener(googleApiClient, this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // The whole payload travels in the message path and the data bytes are not read, which
        // matches the senders below, since they pass null data.
        final String message = messageEvent.getPath();
        // The activity setters are run through runOnUiThread so they execute on the UI thread
        // whatever thread delivers the message; a message with neither prefix is ignored.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (message.startsWith("[Bookings]:")) {
                    activity.setBookings(message);
                } else if (message.startsWith("[Projects]:")) {
                    activity.setProjects(message);
                }
            }
        });
    }

    public void RequestProjects() {
        // await() blocks, so the node lookup and sends run on a new thread. Each call starts its
        // own thread and sends one GetProjects message to every connected node, or none if no node
        // is connected.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleApiClient).await();
                for (Node node : nodes.getNodes()) {
                    Wearable.MessageApi.sendMessage(googleApiClient, node.getId(), "GetProjects", null).await();
                }
            }
        }).start();
    }

    public void RequestBookings() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Same pattern as RequestProjects but with the GetBookings path; the answer comes
                // back through onMessageReceived as a "[Bookings]:" message.
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleApiClient).await();
                for (Node node : nodes.getNodes()) {
                    Wearable.MessageApi.sendMessage(googleApiClient, node.getId(), "GetBookings", null).await();
                }
            }
        }).start();
    }

    public void setBooking(final String projectId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleApiClient).await();
                // The project id follows a semicolon, so id 3 gives the path "SetBooking;3"; the
                // command is built once and sent to each node.
                String setBookingCommand = "SetBooking;" + projectId;
                for (Node node : nodes.getNodes()) {
                    Wearable.MessageApi.sendMessage(googleApiClient, node.getId(), setBookingCommand, null).await();
                }
            }
        }).start();
    }
}
