/*
 * Relays every list item click to the activity's onListItemClick. The cast of parent to ListView
 * holds because BaseListActivity installs this only on its ListView.
 */
package com.mellenex.callrecorder;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class ItemClickForwarder implements AdapterView.OnItemClickListener
{
	final BaseListActivity activity;

	ItemClickForwarder(BaseListActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		activity.onListItemClick((ListView)parent, v, position, id);
	}
}
