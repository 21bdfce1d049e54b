/*
 * Helpers for the alarm caller contact and the Wi-Fi settings screen. addContacts writes one raw
 * contact and then Data rows that all carry its id: a name row, plus one work phone row for each
 * number in the resources.
 */
package com.galvono.znzk.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.Settings;

import com.galvono.znzk.R;

public class Util {

    /**
     * Adds the alarm caller as one contact, so the phone shows who calls when an alarm goes off.
     */
    public static void addContacts(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // Inserting an empty raw contact creates the id that every later Data row must carry;
        // parseId reads that id from the returned URI.
        long rawContactId = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues name = new ContentValues();
        name.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        name.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        // The display name comes from a string resource, so it follows the phone's language at the
        // time of the call.
        name.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, context.getString(R.string.alarm_contact_name));
        resolver.insert(ContactsContract.Data.CONTENT_URI, name);
        // One insert per number, e.g. two numbers make four inserts in all, counting the raw
        // contact and the name. Nothing here looks for an existing contact, so each call adds
        // another one.
        for (String number : context.getResources().getStringArray(R.array.alarm_contact_numbers)) {
            ContentValues phone = new ContentValues();
            phone.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            phone.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
            phone.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
            resolver.insert(ContactsContract.Data.CONTENT_URI, phone);
        }
    }

    /**
     * Only sets the action; the caller must still start the intent to open the system Wi-Fi
     * settings.
     */
    public static void setGoSystemWiFiSetPageIntent(Intent intent) {
        intent.setAction(Settings.ACTION_WIFI_SETTINGS);
    }
}
