// Stand-in for Yandex Mobile Ads, which Maven Central does not serve: an empty view that keeps its ad
// unit id and size. No ad exists here, so every load ends in onAdFailedToLoad; nothing goes to the
// network.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;

public class BannerAdView extends FrameLayout {
    // The code the real SDK uses when it has no ad to show.
    private static final int CODE_NO_FILL = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private BannerAdSize adSize;
    private BannerAdEventListener listener;

    public BannerAdView(Context context) {
        super(context);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(BannerAdSize adSize) {
        this.adSize = adSize;
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    /**
     * Answers on the main looper with onAdFailedToLoad, to the listener set at that time.
     */
    public void loadAd(AdRequest adRequest) {
        handler.post(() -> {
            if (listener != null) {
                listener.onAdFailedToLoad(new AdRequestError(CODE_NO_FILL,
                        "Нет рекламы: в этой сборке рекламный сервис не подключён (блок " + adUnitId + ")"));
            }
        });
    }

    /**
     * Drops a pending answer and the listener.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
