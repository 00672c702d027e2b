package mivovik.androidapps.smart.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Contact lookups for the call and SMS announcers.
 */
public class ContactChecker {

    /**
     * Returns the display name of the contact with this number, or null when the number is null,
     * nothing matches, the lookup URI rejects it or contacts cannot be read.
     */
    public static String getContactName(Context context, String number) {
        if (number == null || number.length() == 0)
            return null;
        try {
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));
            String[] projection = {ContactsContract.PhoneLookup.DISPLAY_NAME};
            Cursor cur = context.getContentResolver().query(lookupUri, projection, null, null,
                    null);
            try {
                if (cur != null && cur.moveToFirst()) {
                    return cur.getString(cur
                            .getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
                }
                return null;
            } finally {
                if (cur != null)
                    cur.close();
            }
        } catch (IllegalArgumentException e) {
            return null;
        } catch (SecurityException e) {
            // no READ_CONTACTS permission
            return null;
        }
    }

    /**
     * s is the SMS sender as the notification shows it: a contact name (or an alphanumeric sender
     * id) when the sender is known, otherwise the bare number. Returns true when s holds a letter,
     * so it can be spoken as one phrase and counts as a contact for "announce contacts only".
     * Returns false for a bare number such as "+1 555-0100", which the caller reads out one
     * character at a time, and for null.
     */
    public static boolean isValidPhoneNumber(String s) {
        if (s == null)
            return false;
        for (int i = 0; i < s.length(); i++) {
            if (Character.isLetter(s.charAt(i)))
                return true;
        }
        return false;
    }
}
