/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that can't be had here. Only loading is
 * reported; a click, close or leave-application happens only when a test calls the listener.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdOpened() {}

    public void onAdClosed() {}

    public void onAdLeftApplication() {}
}
