// Stand-in for the StartApp ad SDK, which no registry serves: it shows no ad, it only logs the call.
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.util.Log;

public class StartAppAd {

    public static void showAd(Context context) {
        Log.i("StartAppAd", "showAd from " + context.getClass().getSimpleName());
    }
}
