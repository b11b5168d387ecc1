// Plain stand-in for the ad service (com.google.android.gms.ads), which is not served here and is
// not rebuilt: it lets the adapters run and shows no ads.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
