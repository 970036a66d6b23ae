// Stand-in for Facebook Audience Network's AdError (the SDK is not served here): the error the
// stand-in InterstitialAd reports, as it never loads an ad.
package com.facebook.ads;

/**
 * Carries no code or message, unlike the SDK's AdError, which gives getErrorCode() and
 * getErrorMessage().
 */
public class AdError {
}
