// Stand-in for the ad SDK, which is not served here: a banner that is an empty strip of its
// AdSize's height, since no ad network is reached.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
        float density = context.getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (adSize.height * density)));
    }

    /**
     * Does nothing here; the real SDK requests an ad.
     */
    public void loadAd() {
    }

    public void destroy() {
    }
}
