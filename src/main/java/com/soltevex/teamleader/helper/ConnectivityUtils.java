/*
 * Answers whether the device currently has a connected network.
 */
package com.soltevex.teamleader.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks. They need the ACCESS_NETWORK_STATE permission.
 */
public class ConnectivityUtils {

    /**
     * @return true when there is an active network that is connected
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When there is no connectivity service, no network is reported and no exception is
        // thrown.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, gives false.
        return info != null && info.isConnected();
    }
}
