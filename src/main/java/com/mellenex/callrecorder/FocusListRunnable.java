/*
 * Tells the activity's list that it is itself a focusable view; it is posted after each content
 * change.
 */
package com.mellenex.callrecorder;

class FocusListRunnable implements Runnable
{
	final BaseListActivity activity;

	FocusListRunnable(BaseListActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
		activity.listView.focusableViewAvailable(activity.listView);
	}
}
