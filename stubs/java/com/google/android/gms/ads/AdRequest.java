// Stand-in for the ad network SDK (com.google.android.gms.ads), which no registry serves here:
// no ad network, only what Ads calls.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
