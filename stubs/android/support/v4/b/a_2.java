// Stand-in for the support library's context permission check, called here by its shrunk name,
// which no served package holds. Hands on to the platform.
package android.support.v4.b;

import android.content.Context;

public class a_2
{
	public static int a(Context context, String permission)
	{
		return context.checkSelfPermission(permission);
	}
}
