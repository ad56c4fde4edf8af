/*
 * Builds one AdRequest per activity, adding the last passive location when permitted, and uses it
 * for the caller's banner and for an interstitial. Construction runs a gate: a rating prompt is
 * offered once, after the install is at least three days old. The interstitial check runs only
 * when that prompt was already asked on an earlier run. An interstitial is loaded only if the
 * install is older than six days and more than a day has passed since showInterstitial last
 * recorded a display under "lda".
 */
package com.mellenex.callrecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mellenex.callrecorder.permission.Permissions;

import java.io.File;

public class AdController
{
	static final String TAG = AdController.class.getSimpleName();
	
	final Activity activity;
	
	private final AdRequest adRequest;
	
	private InterstitialAd interstitial;
	
	public AdController(Activity activity)
	{
		this.activity = activity;

		// Crear anuncio
		AdRequest.Builder builder = new AdRequest.Builder();
		builder.addTestDevice("B6D24C93A47601B58B3D4E3D46175A1A");

		// getLastKnownLocation throws SecurityException when the permission is missing at call
		// time, so the check alone is not relied on; a failure just leaves the request without a
		// location.
		try
		{
			// Establecer ubicación en caso que se tenga permiso
			if (Permissions.hasLocationPermission(activity))
			{
				LocationManager manager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
				Location location = manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
				// The passive provider returns null when no fix is cached, and then no location is
				// set.
				if (location != null) builder.setLocation(location);
			}
		}
		catch (SecurityException e)
		{
			Log.e(TAG, "Location", e);
		}

		adRequest = builder.build();

		// maybeAskForRate returns true only when "rateAlreadyAsked" was set on an earlier run, so
		// the run that shows the dialog never also loads an interstitial.
		if (maybeAskForRate())
		{
			maybeShowInterstitial();
		}
	}

	/**
	 * Preguntar al usuario si puede puntuar la app
	 */
	private boolean maybeAskForRate()
	{
		try
		{
			long installTime = getTimeSinceInstall();
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			
			if (prefs.getBoolean("rateAlreadyAsked", false))
			{
				return true;
			}
			
			// Menos de 3 días
			if (installTime < DateUtils.DAY_IN_MILLIS * 3)
			{
				return false;
			}

			// Stored before the dialog is shown, so the prompt appears at most once whatever the
			// user picks.
			prefs.edit().putBoolean("rateAlreadyAsked", true).apply();

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.market);
			builder.setMessage(R.string.please_rate);
			builder.setPositiveButton(R.string.rate, new RateClickListener(this));
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.create().show();
		}
		catch (Throwable t)
		{
			Log.e(TAG, "askForRate", t);
		}

		// Also reached after any thrown error, which counts the same as not yet asked.
		return false;
	}

	/**
	 * Cargar un anuncio intersticial si es apropiado: más de 6 días desde la instalación
	 * y más de un día desde el último anuncio mostrado
	 */
	private void maybeShowInterstitial()
	{
		long installTime = getTimeSinceInstall();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

		// Default 0 makes diffDisplay roughly the current epoch time, so an ad that was never
		// shown passes the one-day test.
		long lastAdTime = prefs.getLong("lda", 0);
		long diffDisplay = System.currentTimeMillis() - lastAdTime;

		// Más de 6 días
		if (installTime > DateUtils.DAY_IN_MILLIS * 6 && diffDisplay > DateUtils.DAY_IN_MILLIS)
		{
			interstitial = new InterstitialAd(activity);
			interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			interstitial.loadAd(adRequest);
		}
	}
	
	/**
	 * Obtener los milisegundos desde que se instaló la aplicación
	 */
	private long getTimeSinceInstall()
	{
		// Stays 0 if the package lookup fails, which makes both the three-day and six-day checks
		// fail.
		long mls = 0;

		try
		{
			String packageName = activity.getPackageName();
			PackageManager manager = activity.getPackageManager();
			ApplicationInfo info = manager.getApplicationInfo(packageName, 0);

			File file = new File(info.sourceDir);
			// Age is measured from the APK file's modification time. For example, a file touched
			// four days ago gives 345600000 ms, which is above the 259200000 ms three-day
			// threshold.
			mls = System.currentTimeMillis() - file.lastModified();
		}
		catch (Throwable t)
		{
			Log.e(TAG, "getTimeFromInstall", t);
		}

		return mls;
	}
	
	public AdRequest getAdRequest()
	{
		return adRequest;
	}
	
	public void showInterstitial()
	{
		if (interstitial != null && interstitial.isLoaded())
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			// The display time is written only when an ad is loaded and actually shown, which
			// restarts the one-day wait in maybeShowInterstitial.
			prefs.edit().putLong("lda", System.currentTimeMillis()).apply();
			interstitial.show();
		}
	}
}
