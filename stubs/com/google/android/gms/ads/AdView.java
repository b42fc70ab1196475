// Stand-in for the Google Mobile Ads banner view; the SDK is not served here: nothing is ever loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
        // No ad is ever served, so the view takes no space.
        setVisibility(GONE);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }
}
