// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), written from the project's calls.
package com.google.android.gms.ads;

/**
 * A banner's size; SMART_BANNER spans the screen's width.
 */
public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int mWidth;
    private final int mHeight;

    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
