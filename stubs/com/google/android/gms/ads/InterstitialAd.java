// Stand-in for the ads SDK's interstitial ad (an ad service, not rebuilt here): it counts as loaded
// once a request was loaded, so the app's show path runs; showing it displays nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
	private boolean loaded;

	public InterstitialAd(Context context)
	{
	}

	public void setAdUnitId(String adUnitId)
	{
	}

	public void loadAd(AdRequest request)
	{
		// Set at once, unlike the SDK, which loads asynchronously.
		loaded = true;
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public void show()
	{
		loaded = false;
	}
}
