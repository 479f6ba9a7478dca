// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members the game
// calls. No ad server or renderer is here, so nothing is ever shown.
package com.google.android.gms.ads;

public class LoadAdError {
}
