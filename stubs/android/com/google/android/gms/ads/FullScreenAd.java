/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which needs Google Play services
 * and a network that are not here. Only the members that the app calls.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * What the interstitial and the app-open ad share: loading by unit id and showing once. A shown
 * ad reports shown and then dismissed, on the main thread; a second show fails.
 */
public abstract class FullScreenAd {

    private static final String DOMAIN = "com.google.android.gms.ads";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    public void show(Activity activity) {
        final FullScreenContentCallback callback = fullScreenContentCallback;
        final boolean again = shown;
        shown = true;
        MAIN.post(() -> {
            if (callback == null) {
                return;
            }
            if (again) {
                callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", DOMAIN));
                return;
            }
            callback.onAdShowedFullScreenContent();
            callback.onAdDismissedFullScreenContent();
        });
    }

    /** Runs loaded with a new ad when the unit id is set, else failed with a LoadAdError. */
    protected static <T> void load(String adUnitId, T ad, java.util.function.Consumer<T> loaded,
                                   java.util.function.Consumer<LoadAdError> failed) {
        MAIN.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                failed.accept(new LoadAdError(3, "No ad unit id.", DOMAIN));
            } else {
                loaded.accept(ad);
            }
        });
    }
}
