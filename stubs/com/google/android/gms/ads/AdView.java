// Stand-in for the Google Mobile Ads SDK: a banner view that layouts can hold. No ad server is
// reached, so it stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Does nothing here; the SDK would fetch and show a banner.
	 */
	public void loadAd(AdRequest request) {
	}
}
