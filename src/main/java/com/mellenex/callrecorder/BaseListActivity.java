/*
 * Supplies list plumbing for activities whose layout holds a ListView with id android.R.id.list.
 * Each content change rebinds the list, its empty view and a shared click forwarder, reattaches
 * the current adapter after the first change, and posts a focus request. The adapter and list sit
 * in protected fields that subclasses and the helper runnables read directly.
 */
package com.mellenex.callrecorder;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List host that finds android.R.id.list in onSupportContentChanged() and forwards item clicks to
 * onListItemClick.
 */
public class BaseListActivity extends AppCompatActivity
{
	private Handler handler = new Handler();

	/**
	 * False until the first content change, so the first setContentView does not reattach an
	 * adapter; later changes reattach listAdapter to the new ListView.
	 */
	private boolean listShown = false;
	protected ListAdapter listAdapter;
	protected ListView listView;
	
	private Runnable focusRunnable;
	
	private AdapterView.OnItemClickListener itemClickListener;
	
	public BaseListActivity()
	{
		focusRunnable = new FocusListRunnable(this);
		itemClickListener = new ItemClickForwarder(this);
	}
	
	private void checkListView()
	{
		if (listView != null) return;
	}
	
	public void setListAdapter(ListAdapter adapter)
	{
		synchronized (this)
		{
			checkListView();
			listAdapter = adapter;
			// listView is assigned in onSupportContentChanged(), so calling this earlier throws.
			listView.setAdapter(adapter);
		}
	}
	
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
	}
	
	public void setSelectedPosition(int position)
	{
		// Needs listView, which is assigned only once the content view has been set.
		listView.setSelection(position);
	}
	
	/**
	 * Busca la lista y la vista vacía en el contenido y las configura
	 */
	@Override
	public void onSupportContentChanged()
	{
		super.onSupportContentChanged();

		View emptyView = findViewById(android.R.id.empty);
		listView = (ListView)findViewById(android.R.id.list);

		if (listView == null)
		{
			throw new RuntimeException("Your content must have a ListView whose id attribute is 'android.R.id.list'");
		}

		if (emptyView != null)
		{
			listView.setEmptyView(emptyView);
		}

		listView.setOnItemClickListener(itemClickListener);

		if (listShown)
		{
			setListAdapter(listAdapter);
		}

		// Posted to the handler rather than run directly, so focusableViewAvailable runs after
		// this call returns; onDestroy removes it so it cannot run on a destroyed activity.
		handler.post(focusRunnable);

		listShown = true;
	}
	
	public ListView getListView()
	{
		checkListView();
		return listView;
	}
	
	public ListAdapter getListAdapter()
	{
		return listAdapter;
	}
	
	@Override
	protected void onDestroy()
	{
		handler.removeCallbacks(focusRunnable);

		super.onDestroy();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		checkListView();
		super.onRestoreInstanceState(state);
	}
}
