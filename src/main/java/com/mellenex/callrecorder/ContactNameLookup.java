/*
 * Resolves a phone number to a contact display name through the contacts PhoneLookup filter URI.
 * It returns the first match's name, or the system unknown-name string when nothing matches or the
 * query fails.
 */
package com.mellenex.callrecorder;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

public class ContactNameLookup {

    private static final String TAG = ContactNameLookup.class.getSimpleName();
    private static final String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};

    public String lookupContactName(Context context, String phoneNumber) {
        try {
            // The number is URI-encoded so characters such as '+' or '#' stay inside one path
            // segment.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            ContentResolver cr = context.getContentResolver();

            Cursor cursor = cr.query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    // Only the first matching row is used, and the finally block closes the cursor
                    // even on this early return.
                    if (cursor.moveToNext()) {
                        return cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Throwable t) {
            Log.e(TAG, "Number2Name", t);
        }
        // Reached on a null cursor, an empty result or any thrown error.
        return context.getString(android.R.string.unknownName);
    }
}
