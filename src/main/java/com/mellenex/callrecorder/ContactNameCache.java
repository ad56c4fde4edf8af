/*
 * Memoizes number-to-contact-name lookups in a per-instance map, so each number is looked up at
 * most once per cache.
 */
package com.mellenex.callrecorder;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ContactNameCache {

    private final ContactNameLookup contactLookup = new ContactNameLookup();
    private final Map<String, String> nameMap = new HashMap<>();

    public String getContactName(Context context, String phoneNumber) {
        String name = nameMap.get(phoneNumber);
        // A null here means not cached yet; if the lookup itself returned null, the number is
        // queried again next time.
        if (name == null) {
            name = contactLookup.lookupContactName(context, phoneNumber);
            nameMap.put(phoneNumber, name);
        }
        return name;
    }
}
