// Stand-in for the AdMob SDK's com.google.android.gms.ads.AdListener: the ad events; only
// onAdFailedToLoad is ever reported here.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
