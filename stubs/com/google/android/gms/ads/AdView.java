// Stand-in for the ads SDK's banner view (an ad service, not rebuilt here): a plain, empty view.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** The stand-in shows no ad. */
	public void loadAd(AdRequest request)
	{
	}

	/**
	 * Frees nothing, unlike the SDK's destroy.
	 */
	public void destroy()
	{
	}
}
