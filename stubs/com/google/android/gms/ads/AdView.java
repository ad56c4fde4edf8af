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

	/** Loads an ad: the stand-in shows none. */
	public void a(d_2 request)
	{
	}

	/** Destroys the view's ad. */
	public void c()
	{
	}
}
