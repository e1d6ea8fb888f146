// Stand-in for the mobile ads initialisation that login calls, which can't be had here: it shows
// no ads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
