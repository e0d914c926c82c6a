package com.google.android.gms.common.api;

/**
 * Stand-in for a Google Play services API handle, as GoogleApiClient.Builder.addApi takes it.
 */
public class Api {
}
