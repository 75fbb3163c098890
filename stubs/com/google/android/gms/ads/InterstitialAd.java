/*
 * Stand-in for the Google Mobile Ads SDK (see AdListener): a full-screen ad that reports each load
 * as loaded on the main thread; show() only counts.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    public AdListener adListener;
    public int showCount;
    private boolean loaded;

    public InterstitialAd(Context context) {}

    /**
     * The ID is dropped here and loadAd never checks it, whereas the real ad throws when loading
     * without one.
     */
    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) adListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        showCount++;
    }
}
