// Stand-in for Yandex Mobile Ads, which Maven Central does not serve: impression details; none are
// ever produced here.
package com.yandex.mobile.ads.common;

public interface ImpressionData {
}
