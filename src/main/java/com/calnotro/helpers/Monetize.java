package com.calnotro.helpers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Monetize {

    public interface AdWorker {
        void show();
    }

    public static AdWorker loadBanner(final Activity activity, final String name, int adUnit, final LinearLayout container) {
        final AdView banner = new AdView(activity);
        banner.setAdSize(AdSize.SMART_BANNER);
        banner.setAdUnitId(activity.getString(adUnit));
        container.addView(banner);
        return new AdWorker() {
            @Override
            public void show() {
                if (Application.isNetworkAvailable(activity)) {
                    banner.loadAd(new AdRequest.Builder().build());
                    Analytics.trackEvent(activity, "banner", name);
                }
            }
        };
    }

    public static AdWorker loadInterstitial(final Activity activity, final String name, final int delay, int adUnit) {
        final InterstitialAd interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId(activity.getString(adUnit));
        if (Application.isNetworkAvailable(activity)) {
            interstitial.loadAd(new AdRequest.Builder().build());
        }
        return new AdWorker() {
            @Override
            public void show() {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (interstitial.isLoaded()) {
                            interstitial.show();
                            Analytics.trackEvent(activity, "interstitial", name);
                            interstitial.loadAd(new AdRequest.Builder().build());
                        }
                    }
                }, delay * 1000);
            }
        };
    }
}
