// Stand-in for the mobile ads SDK, which is not served: there is no ad service here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /** Accepts the app id; there is nothing to set up. */
    public static void initialize(Context context, String applicationCode) {
    }
}
