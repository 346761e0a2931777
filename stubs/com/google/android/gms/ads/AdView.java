// Stand-in for the AdMob SDK's com.google.android.gms.ads.AdView: a banner that never shows an ad;
// each request is logged as no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "banner: no fill");
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
