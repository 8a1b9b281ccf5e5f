// Stand-in for Yandex Mobile Ads, which Maven Central does not serve: there is no ad service to set
// up, so initialize only reports completion on the main looper.
package com.yandex.mobile.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {

    public static void initialize(Context context, InitializationListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onInitializationCompleted);
        }
    }
}
