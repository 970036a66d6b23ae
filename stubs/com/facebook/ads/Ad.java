// Stand-in for Facebook Audience Network's Ad (the SDK is not served here): the ad type that
// listener callbacks receive.
package com.facebook.ads;

public interface Ad {
}
