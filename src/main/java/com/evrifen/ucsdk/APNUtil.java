/*
 * Reports whether the device has an active network that is connected; a null active network counts
 * as unavailable.
 */
package com.evrifen.ucsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class APNUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMan.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
