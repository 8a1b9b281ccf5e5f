// Stand-in for Yandex Mobile Ads, which Maven Central does not serve: an ad request with no options.
package com.yandex.mobile.ads.common;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
