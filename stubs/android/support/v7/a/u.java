// Stand-in for the support library's activity base class, called here by its shrunk name, which no
// served package holds. i() runs each time the content view changes.
package android.support.v7.a;

import android.app.Activity;

public class u extends Activity
{
	@Override
	public void onContentChanged()
	{
		super.onContentChanged();
		i();
	}

	public void i()
	{
	}
}
