/*
 * Stores the names of locked recordings in the "locks" table of calls.db at schema version 1.
 * Names are read back as a sorted set and changed one name at a time.
 */
package com.mellenex.callrecorder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.TreeSet;

public class ProtectedFiles extends SQLiteOpenHelper
{
	public ProtectedFiles(Context context)
	{
		super(context, "calls.db", null, 1);
	}
	
	public final TreeSet<String> getLockedFiles()
	{
		TreeSet<String> files = new TreeSet<String>();

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("locks", new String[] {"file_name"}, null, null, null, null, null);

		while (cursor.moveToNext())
		{
			// TreeSet sorts the names and collapses repeats.
			files.add(cursor.getString(0));
		}

		cursor.close();

		return files;
	}
	public final void lockFile(String fileName)
	{
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("file_name", fileName);
		// No uniqueness rule exists, so locking a name twice adds two rows; unlockFile deletes
		// every matching row at once.
		db.insert("locks", null, values);
	}
	public final void unlockFile(String fileName)
	{
		SQLiteDatabase db = getWritableDatabase();
		db.delete("locks", "file_name=?", new String[] {fileName});
	}
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Runs only when the database is first created.
		db.execSQL("CREATE TABLE locks (_id INTEGER PRIMARY KEY AUTOINCREMENT, file_name TEXT NOT NULL);");
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
