/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which needs Google Play services
 * and a network that are not here. Only the members that the app calls.
 */
package com.google.android.gms.ads;

/** A banner size in dp. */
public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
