/*
 * Reports network state in two ways. As a broadcast receiver it passes a connected flag to the one
 * static listener. Its static isConnected lets screens check before a network action, and it shows
 * a "No Internet" Snackbar when offline.
 */
package com.quavevel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.util.Log;

/**
 * Check Network Status
 */

public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * One listener is shared by the whole process; while it is null, broadcasts are received but
     * ignored.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    @Override
    public void onReceive(Context context, Intent arg1) {


        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Here a network that is still connecting counts as connected, unlike in isConnected
        // below, which requires a fully connected one.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();

        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected);
        }


    }

    public static boolean isConnected(Context c){

        ConnectivityManager cm =
                (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        if(isConnected)
        {
            return true;
        }
        else
        {
            try {
                // The cast needs an Activity context; with any other context it throws, the error
                // is logged and false is still returned.
                Snackbar.make(((Activity) c).findViewById(android.R.id.content), "No Internet", Snackbar.LENGTH_LONG).show();
            } catch (Exception e) {
                Log.i("QuaveVel",e.toString());
            }
            return false;
        }

    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
