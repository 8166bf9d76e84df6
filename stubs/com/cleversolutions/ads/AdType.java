/*
 * Stand-in for the ad SDK's AdType (the SDK is not served here): the kinds of ad the app enables.
 */
package com.cleversolutions.ads;

public enum AdType {
    Banner
}
