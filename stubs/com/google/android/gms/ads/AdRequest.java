// Stand-in for Google Mobile Ads' AdRequest (the SDK is not served here): an empty request that
// the stand-in loaders accept and never send anywhere.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    /**
     * Offers only build(), unlike the SDK's Builder, which also takes keywords and test devices.
     */
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
