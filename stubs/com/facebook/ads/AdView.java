// Stand-in for the Facebook Audience Network banner view; the SDK is not served here: nothing is ever loaded or shown.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        // No ad is ever served, so the view takes no space.
        setVisibility(GONE);
    }

    public void loadAd() {
    }
}
