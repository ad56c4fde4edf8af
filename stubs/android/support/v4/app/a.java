// Stand-in for the support library's activity permission helper, called here by its shrunk name,
// which no served package holds. Hands on to the platform's Activity calls.
package android.support.v4.app;

import android.app.Activity;

public class a
{
	public static void a(Activity activity, String[] permissions, int requestCode)
	{
		activity.requestPermissions(permissions, requestCode);
	}

	/** True when a rationale should be shown before asking for the permission. */
	public static boolean a(Activity activity, String permission)
	{
		return activity.shouldShowRequestPermissionRationale(permission);
	}
}
