/*
 * Loads a banner ad into the view ad_container_view of a given activity, keeping that view and a
 * main-thread handler in static fields shared by all callers. showBanner finds the view and sets
 * its unit id and an adaptive size. When the is_pro preference is false, it then posts postBanner
 * to run two seconds later, and postBanner attaches a logging listener and starts the load.
 * destroyBanner releases the view, clears the handler's pending work and resets both fields, so a
 * later showBanner starts from scratch.
 */
package ru.calbero.videos.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

import ru.calbero.videos.R;

public class Ads {

    public static final String YANDEX_MOBILE_ADS_TAG = "YandexMobileAds";

    public static BannerAdView mAdView;

    public static Handler mAdHandler;

    /**
     * Returns early with an error log when the layout has no banner view, and swallows any
     * exception later in setup or scheduling, so the screen then simply shows no ad.
     */
    public static void showBanner(Context context, Activity act) {
        mAdView = act.findViewById(R.id.ad_container_view);

        if (mAdView == null) {
            Log.e(YANDEX_MOBILE_ADS_TAG, "BannerAdView не найден в макете.");
            return;
        }
        try {
            // Укажите ID рекламного блока в кабинете Яндекс Рекламы
            mAdView.setAdUnitId("YOUR_AD_UNIT_ID");

            // Установка размера баннера, который адаптируется к ширине
            final BannerAdSize adSize = getAdSize(context);
            mAdView.setAdSize(adSize);

            if (!AppController.getInstance().isPro()) {
                // The handler is created lazily on the main looper, so postBanner touches the view
                // on the UI thread; each call here queues one more delayed load.
                if (mAdHandler == null) mAdHandler = new Handler(Looper.getMainLooper());
                mAdHandler.postDelayed(postBanner, 2000);
            }
        } catch (Throwable ignored) {
        }
    }

    // Определение оптимального размера баннера
    private static BannerAdSize getAdSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Before layout a view's width is 0, which the next branch replaces with the full screen
        // width.
        int adWidthPixels = mAdView.getWidth(); // Попытка получить ширину из макета

        // Если ширина в макете не установлена или равна 0, используйте ширину экрана
        if (adWidthPixels == 0) {
            adWidthPixels = metrics.widthPixels;
        }
        // Converts pixels to density-independent units: a 1080-pixel width at density 2.75 gives
        // 1080 / 2.75 = 392.7, rounded to 393 dp, the width passed to the sticky size.
        int adWidth = Math.round(adWidthPixels / metrics.density);
        return BannerAdSize.stickySize(context, adWidth); // Используем "липкий" размер (адаптивный)
    }

    public static final Runnable postBanner = new Runnable() {
        @Override
        public void run() {
            // mAdView is null here if a later showBanner found no view in its layout, because
            // showBanner assigns the field before checking it; failures while loading are ignored.
            if (mAdView != null) {
                try {
                    // Установка слушателя событий баннера
                    mAdView.setBannerAdEventListener(new BannerAdEventListener() {
                        @Override
                        public void onAdLoaded() {
                            Log.d(YANDEX_MOBILE_ADS_TAG, "Banner loaded");
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
                            Log.d(YANDEX_MOBILE_ADS_TAG, String.valueOf(adRequestError));
                        }

                        @Override
                        public void onAdClicked() {
                            // Баннер был нажат
                        }

                        @Override
                        public void onLeftApplication() {
                            // Пользователь покинул приложение
                        }

                        @Override
                        public void onReturnedToApplication() {
                            // Пользователь вернулся в приложение
                        }

                        @Override
                        public void onImpression(ImpressionData impressionData) {

                        }
                    });

                    final AdRequest adRequest = new AdRequest.Builder().build();

                    // Загрузка баннера
                    mAdView.loadAd(adRequest);
                } catch (Throwable ignored) {
                }
            }
        }
    };

    /**
     * Destroys the view before dropping its listener and the static reference, then removes every
     * pending callback and message, including a queued postBanner, so no load starts after
     * teardown.
     */
    public static void destroyBanner() {
        if (mAdView != null) {
            mAdView.destroy();
            mAdView.setBannerAdEventListener(null);
            mAdView = null;
        }
        if (mAdHandler != null) {
            mAdHandler.removeCallbacksAndMessages(null);
            mAdHandler = null;
        }
    }
}
