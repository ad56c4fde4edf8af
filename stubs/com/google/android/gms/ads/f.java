// Stand-in for the ads SDK's ad request builder (an ad service, not rebuilt here): it takes the
// test device and location and builds a plain request.
package com.google.android.gms.ads;

import android.location.Location;

public class f
{
	/** Adds a test device. */
	public f b(String device)
	{
		return this;
	}

	/** Sets the location. */
	public f a(Location location)
	{
		return this;
	}

	/** Builds the request. */
	public d_2 a()
	{
		return new d_2();
	}
}
