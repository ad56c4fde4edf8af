/*
 * Opens the store listing for the app's own package when the rating dialog's positive button is
 * pressed, and logs any failure, such as no app handling the market: scheme.
 */
package com.mellenex.callrecorder;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

class RateClickListener implements DialogInterface.OnClickListener
{
	final AdController owner;
	
	RateClickListener(AdController owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		try
		{
			Uri uri = Uri.parse("market://details?id=" + owner.activity.getPackageName());
			owner.activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
		catch (Throwable t)
		{
			Log.e(AdController.TAG, "askForRate", t);
		}
	}
	
}
