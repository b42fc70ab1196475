// Stand-in for the Facebook Audience Network error type; the SDK is not served here, so none is ever made.
package com.facebook.ads;

public class AdError {
}
