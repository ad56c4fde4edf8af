/*
 * Shows the recordings list and acts on it: a tap plays a recording, and a modal multi-select
 * drives delete, share and lock actions on the checked positions. The options menu opens settings,
 * a store search or a delete-all dialog. onCreate sets the layout before the adapter so the list
 * exists. onStart reloads the adapter with lock states from the ProtectedFiles database, restores
 * the last tapped position and asks for permissions. Permission results reload the list or reset
 * its name cache, and a banner and the interstitial share the AdController's request.
 */
package com.mellenex.callrecorder;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.mellenex.callrecorder.permission.PermissionRequester;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Main extends BaseListActivity
{
	private static final String TAG = Main.class.getSimpleName();
	
	/**
	 * Set on each tap and reapplied in onStart while it still falls within the reloaded list.
	 */
	private int				selectedPosition	= 0;

	/**
	 * Opened in onCreate and closed in onDestroy; the adapter reload and lock toggling both use
	 * it.
	 */
	ProtectedFiles lockDatabase;

	private AdView adView;

	private AdController adController;
	
	private PermissionRequester permissionHelper;
	
	/**
	 * Alerta que se muestra antes de eliminar una grabación
	 */
	void showDeleteDialog(ActionMode mode)
	{
		RecordingAdapter recordingAdapter = getRecordingAdapter();
		SparseBooleanArray selectedItems = getListView().getCheckedItemPositions();

		int numLocked = 0, count = selectedItems.size();

		// getCheckedItemPositions can keep positions whose value is false, so each entry's value
		// is checked before it is counted.
		for (int i = 0; i < count; i++)
		{
			if (selectedItems.valueAt(i) && recordingAdapter.getItem(selectedItems.keyAt(i)).locked)
			{
				numLocked++;
			}
		}

		// For example, 5 checked with 2 of them locked gives a message for 3 records plus a
		// checkbox offering the 2 locked ones.
		int numNotLocked = getListView().getCheckedItemCount() - numLocked;

		Resources res = getResources();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.delete);
		builder.setMessage(String.format(res.getString(R.string.records_will_be_deleted), numNotLocked));

		CheckBox check = new CheckBox(this);

		// The checkbox is always passed to the listener but is added to the dialog only when
		// locked items are checked; with none, it stays unchecked.
		if (numLocked != 0)
		{
			check.setText(String.format(res.getString(R.string.locked_records_will_be_deleted), numLocked));
			builder.setView(check);
		}

		builder.setPositiveButton(android.R.string.ok, new DeleteSelectedListener(this, check, selectedItems, recordingAdapter, mode));
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.create().show();
	}
	
	private void playRecording(RecordingItem item)
	{
		// Stays empty in the toast if the folder lookup fails before the path is known.
		String fullName = "";

		try
		{
			File folder = RecordingUtils.getRecordingFolder(this);

			File file = new File(folder, item.fileName);
			fullName = file.getPath();
			Uri data = Uri.fromFile(file);

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(data, "audio/*");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(intent);
		}
		catch (Exception e)
		{
			Toast.makeText(this, "Can't playback file " + fullName, Toast.LENGTH_LONG).show();
		}
	}
	
	void openContact(RecordingItem item)
	{
		try
		{
			Intent intent = new Intent();
			intent.setAction("com.android.contacts.action.SHOW_OR_CREATE_CONTACT");
			// The number becomes a tel: URI so the contacts app can show a matching contact or
			// offer to create one.
			intent.setData(Uri.fromParts("tel", item.number, null));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(intent);
		}
		catch (Throwable e)
		{
			Log.e(TAG, "OpenContact", e);
		}
	}

	private void setupMultiChoice()
	{
		ListView listView = getListView();
		// Long-press enters an action mode whose callbacks go to RecordingActionListener; the
		// checked positions feed the delete, share and lock methods.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		listView.setMultiChoiceModeListener(new RecordingActionListener(this));
	}
	
	final void shareRecordings()
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.setType("audio/3gp");

			String extra = "";

			File folder = RecordingUtils.getRecordingFolder(this);
			ArrayList<Uri> list = new ArrayList<Uri>();

			SparseBooleanArray selectedItems = getListView().getCheckedItemPositions();
			RecordingAdapter recordingAdapter = getRecordingAdapter();

			int count = selectedItems.size();

			for (int i = 0; i < count; i++)
			{
				if (selectedItems.valueAt(i))
				{
					RecordingItem item = recordingAdapter.getItem(selectedItems.keyAt(i));

					// Each checked recording adds a "name number date" line to the text and its
					// file URI to the stream list.
					extra += item.contactName;
					extra += " ";
					extra += item.number;
					extra += " ";
					extra += item.date;
					extra += "\n";

					list.add(Uri.fromFile(new File(folder, item.fileName)));
				}
			}

			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
			intent.putExtra(Intent.EXTRA_TEXT, extra + "\nRecorded by AllCallRecorder");

			startActivity(intent);
		}
		catch (Throwable e)
		{
			// Any failure, for example in the folder lookup or having no app to send to, is shown
			// as a toast with the exception message.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	final void toggleLock()
	{
		RecordingAdapter recordingAdapter = getRecordingAdapter();

		SparseBooleanArray selectedItems = getListView().getCheckedItemPositions();

		int count = selectedItems.size();

		for (int i = 0; i < count; i++)
		{
			if (selectedItems.valueAt(i))
			{
				RecordingItem item = recordingAdapter.getItem(selectedItems.keyAt(i));

				// The first checked item sets the target, which is its own state inverted. For
				// example, if the first is unlocked and the others are mixed, all become locked,
				// and only items whose state differs touch the database.
				boolean lockState = !item.locked;

				// Alternar todos los bloqueos a este estado
				for (int j = 0; j < count; j++)
				{
					if (selectedItems.valueAt(j))
					{
						item = recordingAdapter.getItem(selectedItems.keyAt(j));

						if (lockState != item.locked)
						{
							if (lockState)
							{
								lockDatabase.lockFile(item.fileName);
							}
							else
							{
								lockDatabase.unlockFile(item.fileName);
							}

							item.locked = lockState;
						}
					}
				}

				// The inner loop has already handled every checked item, so the outer loop stops
				// at the first one.
				break;
			}
		}
	}
	
	/**
	 * Solicitar permisos; READ_CONTACTS solo si hay grabaciones
	 */
	private void requestPermissions()
	{
		String[] permissions = new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

		RecordingAdapter recordingAdapter = getRecordingAdapter();

		// Evitar solicitar permiso de leer contactos si no hay ninguna grabación
		if (recordingAdapter.getCount() > 0)
		{
			List< String> list = new ArrayList<String>(Arrays.asList(permissions));
			list.add(Manifest.permission.READ_CONTACTS);
			// The list has four entries, so toArray allocates a new array instead of filling the
			// three-slot one.
			permissions = list.toArray(permissions);
		}

		// Runs on each onStart and replaces the previous requester.
		permissionHelper = new PermissionRequester(this, findViewById(android.R.id.content), permissions);
		permissionHelper.checkPermissions();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		selectedPosition = position;
		playRecording(getRecordingAdapter().getItem(position));
	}
	
	@Override
	public ListAdapter getListAdapter()
	{
		return getRecordingAdapter();
	}

	public RecordingAdapter getRecordingAdapter()
	{
		// The adapter set in onCreate is a RecordingAdapter, so this cast holds.
		return (RecordingAdapter)super.getListAdapter();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must come first because it triggers onSupportContentChanged, which finds the ListView
		// that setListAdapter and setupMultiChoice use.
		setContentView(R.layout.main);
		
		RecordingUtils.startRecordingIfEnabled(getApplicationContext(), null);
		lockDatabase = new ProtectedFiles(this);
		setListAdapter(new RecordingAdapter(this));
		setupMultiChoice();

		// May show the rating prompt or start loading an interstitial; its request is reused for
		// the banner below.
		adController = new AdController(this);

		adView = (AdView)findViewById(R.id.adView);
		adView.loadAd(adController.getAdRequest());
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		// Delete is offered only when there are recordings; ids 1 to 3 are matched in
		// onOptionsItemSelected.
		if (!getRecordingAdapter().isEmpty())
		{
			menu.add(Menu.NONE, 3, Menu.NONE, R.string.delete).setIcon(android.R.drawable.ic_menu_delete);
		}

		menu.add(Menu.NONE, 1, Menu.NONE, R.string.settings).setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(Menu.NONE, 2, Menu.NONE, R.string.more).setIcon(android.R.drawable.ic_menu_help);

		return true;
	}
	@Override
	public void onDestroy()
	{
		if (adView != null) adView.destroy();
		lockDatabase.close();
		super.onDestroy();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case 1:
				startActivity(new Intent(this, SettingsActivity.class));
				// Shows the interstitial only if one has finished loading; the settings screen
				// opens either way.
				adController.showInterstitial();
				break;

			case 2:
				Uri uri = Uri.parse("market://search?q=pub:\"ExampleDev\"");
				startActivity(new Intent(Intent.ACTION_VIEW, uri));

				break;

			case 3:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle(R.string.delete);
				builder.setMessage(R.string.all_delete);

				CheckBox check = new CheckBox(this);
				check.setText(R.string.delete_locked);
				builder.setView(check);

				builder.setPositiveButton(android.R.string.ok, new DeleteConfirmListener(this, check));
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.create().show();

				break;
		}

		return false;
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		boolean reload = false;

		// Obtener permisos
		List< String> list = permissionHelper.getGrantedPermissions(requestCode, permissions, grantResults);

		for (String permission : list)
		{
			// Si se obtuvo el permiso READ_CONTACTS se deberá resetear el caché de nombres para que los contactos
			// no aparezcan como desconocidos
			if (permission.equals(Manifest.permission.READ_CONTACTS))
			{
				getRecordingAdapter().resetNameCache();
				reload = true;
				// reload is already set, so the remaining permissions need no check.
				break;
			}
			// Si se obtuvo el permiso WRITE_EXTERNAL_STORAGE se debe recargar la lista porque no se leyeron las grabaciones
			else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				reload = true;
			}
		}

		if (reload)
		{
			getRecordingAdapter().reload(lockDatabase);
		}
	}
	@Override
	public void onStart()
	{
		super.onStart();

		RecordingAdapter recordingAdapter = getRecordingAdapter();
		// Reloaded on every start so recordings made while the activity was hidden appear, with
		// lock states read from lockDatabase.
		recordingAdapter.reload(lockDatabase);

		if (selectedPosition >= 0 && selectedPosition < recordingAdapter.getCount())
		{
			setSelectedPosition(selectedPosition);
		}

		// Asked after the reload, so the contacts permission is requested only when the list
		// turned out non-empty.
		requestPermissions();
	}
}
