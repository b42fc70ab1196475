// Stand-in for the Facebook Audience Network ad type; the SDK is not served here, so no ad exists.
package com.facebook.ads;

public interface Ad {
}
