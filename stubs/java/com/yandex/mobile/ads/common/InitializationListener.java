// Stand-in for Yandex Mobile Ads, which Maven Central does not serve: told when MobileAds.initialize
// is done.
package com.yandex.mobile.ads.common;

public interface InitializationListener {
    void onInitializationCompleted();
}
