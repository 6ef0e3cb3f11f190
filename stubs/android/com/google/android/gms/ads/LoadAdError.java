/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which needs Google Play services
 * and a network that are not here. Only the members that the app calls.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
