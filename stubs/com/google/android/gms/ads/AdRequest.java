// Stand-in for the Google Mobile Ads SDK, which no registry here serves: an ad request carries
// nothing, since no ad server is reached.
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		/**
		 * Builds an empty request; the SDK's builder can add targeting.
		 */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
