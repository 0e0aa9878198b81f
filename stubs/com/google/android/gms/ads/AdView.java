// Stand-in for Google Mobile Ads' banner view, an ad service that is not rebuilt here: an empty view
// that keeps its unit id and size and logs each call under the tag "Ads". No network, no drawing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View
{
	private String adUnitId;
	private AdSize adSize;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public AdSize getAdSize() {
		return adSize;
	}

	public void loadAd(AdRequest request) {
		Log.i("Ads", "loadAd " + adUnitId);
	}

	public void resume() {
		Log.i("Ads", "resume");
	}

	public void pause() {
		Log.i("Ads", "pause");
	}

	public void destroy() {
		Log.i("Ads", "destroy");
	}
}
