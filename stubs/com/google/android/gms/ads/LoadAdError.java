// Plain stand-in for the ad service (see AdRequest): its loads never fail, so nothing makes one.
package com.google.android.gms.ads;

public class LoadAdError {
}
