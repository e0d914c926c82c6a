/*
 * Asks the system connectivity service for the active network and reports true only when one
 * exists and is connected.
 */
package de.zentedex.workingbuddy.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class InternetAccess {

	public static boolean exists(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// A null active network counts as offline.
		return network != null && network.isConnected();
	}
}
