// Stand-in for the support library's AppCompatActivity. The real one (appcompat-v7, an AAR) runs
// only under its AppCompat theme and compiled resources, which would change the app's Holo look.
// onSupportContentChanged() runs each time the content view changes.
package android.support.v7.app;

import android.app.Activity;

/**
 * Extends Activity here; the real class extends FragmentActivity.
 */
public class AppCompatActivity extends Activity
{
	@Override
	public void onContentChanged()
	{
		super.onContentChanged();
		onSupportContentChanged();
	}

	public void onSupportContentChanged()
	{
	}
}
