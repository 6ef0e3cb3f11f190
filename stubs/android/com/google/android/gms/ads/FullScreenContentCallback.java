/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which needs Google Play services
 * and a network that are not here. Only the members that the app calls.
 */
package com.google.android.gms.ads;

/** Hears what happens to a full-screen ad once it is shown. */
public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
