// Stand-in for the ad network SDK (com.google.android.gms.ads), which no registry serves here:
// no ad network, only what Ads calls.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
