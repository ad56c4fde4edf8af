// Stand-in for the ads SDK's ad request and its builder (an ad service, not rebuilt here): the
// builder takes the test device and location and builds a plain request.
package com.google.android.gms.ads;

import android.location.Location;

public class AdRequest
{
	public static class Builder
	{
		public Builder addTestDevice(String device)
		{
			// Ignores the device; the real builder records it.
			return this;
		}

		public Builder setLocation(Location location)
		{
			return this;
		}

		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
