// Stand-in for Google Mobile Ads' NativeAd (the SDK is not served here): only the types the app
// names; the stand-in loader never delivers an ad.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
