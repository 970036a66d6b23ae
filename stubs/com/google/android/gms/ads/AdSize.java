// Stand-in for Google Mobile Ads' AdSize (the SDK is not served here): only the size constants
// the app names; no ad is ever sized or shown.
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * These constants carry no width or height, unlike the SDK's sizes.
     */
    public static final AdSize LARGE_BANNER = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
