// Stand-in for the Google Mobile Ads native express view that a layout names; the SDK is not served here: nothing is ever loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeExpressAdView extends View {

    public NativeExpressAdView(Context context) {
        super(context);
        // No ad is ever served, so the view takes no space.
        setVisibility(GONE);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No ad is ever served, so the view takes no space.
        setVisibility(GONE);
    }

    public void loadAd(AdRequest request) {
    }
}
