// Stand-in for the Google Mobile Ads SDK: the callbacks of an interstitial.
package com.google.android.gms.ads;

public abstract class AdListener {

	/**
	 * Only this callback exists here; the SDK class has more.
	 */
	public void onAdClosed() {
	}
}
