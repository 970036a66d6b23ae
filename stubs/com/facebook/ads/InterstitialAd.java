// Stand-in for Facebook Audience Network's InterstitialAd (the SDK is not served here): never
// loads, so isAdLoaded() is false and show() shows nothing. loadAd reports an AdError to the
// listener on the next main-loop turn, after loadAd has returned, as the SDK does.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    /**
     * Context and placement id are ignored, unlike the SDK, which uses them to request an ad.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(InterstitialAd.this, new AdError());
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }

    /** Lets the ad go: the listener is dropped and gets no further calls. */
    public void destroy() {
        listener = null;
    }
}
