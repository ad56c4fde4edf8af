// Stand-in for the ads SDK's interstitial ad (an ad service, not rebuilt here): it counts as loaded
// once a request was loaded, so the app's show path runs; showing it displays nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class j
{
	private boolean loaded;

	public j(Context context)
	{
	}

	/** Sets the ad unit id. */
	public void a(String adUnitId)
	{
	}

	/** Loads an ad. */
	public void a(d_2 request)
	{
		loaded = true;
	}

	public boolean a()
	{
		return loaded;
	}

	/** Shows the ad. */
	public void b()
	{
		loaded = false;
	}
}
