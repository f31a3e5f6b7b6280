/*
 * Reads contacts from the Android contacts provider and from the SIM phone book, turns each number
 * into an Address, and passes the whole list to app storage. It also resolves a single phone
 * number to an Address and fills an ImageView with a contact photo or a text drawable. Each bulk
 * sync builds its list in memory, closes its cursors, and then makes one insertPhoneBookContacts
 * call. A number lookup tries the phone book first, then the SIM, then stored users, and works on
 * the number after removeSplCharFromIPBXNum has cleaned it. The only shared state is the lazily
 * created singleton, and the two save methods are synchronized on it so they never overlap.
 */
package com.fenranex.aconyx.mc.controller;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.widget.ImageView;

import com.fenranex.aconyx.mc.MobileCare;
import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.util.PermissionHelper;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class MCPBController {

    public static final String TAG = "MCPBController";
    /**
     * Single shared instance. It is created on the first getInstance call and kept for the life of
     * the process.
     */
    private static MCPBController sMCPBControllerInstance;


    /**
     * Synchronized so two threads calling at the same moment both get the same instance, not two.
     */
    public static synchronized MCPBController getInstance() {
        if (sMCPBControllerInstance == null) {
            sMCPBControllerInstance = new MCPBController();
        }
        return sMCPBControllerInstance;
    }


    /**
     * Maps phone type to number for one contact id, using one row per phone entry. When two rows
     * share a type, the later row overwrites the earlier one: two TYPE_MOBILE rows keep only the
     * second. An exception is logged, and the method returns whatever it has gathered so far,
     * which may be an empty map but never null.
     */
    private Map<Integer, String> getAllPhoneNumbers(final Context context, final String pbId) {
        Map<Integer, String> numbers = new HashMap<Integer, String>();
        Cursor phones = null;
        try {
            phones = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[]{pbId}, null);

            // If the query returns null, this call throws, and the catch below turns that into an
            // empty result.
            while (phones.moveToNext()) {
                final int phoneType = phones
                        .getInt(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));

                final String number = phones
                        .getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                numbers.put(phoneType, number);
            }
        } catch (Exception e) {
            LogAdapter.trace(TAG, e);
        } finally {
            if (phones != null) {
                phones.close();
            }
        }

        return numbers;
    }


    /**
     * Method to save phone book contacts.
     *
     * @param context Application context
     */
    public synchronized void savePhoneBookContacts(final Context context) {

        // Without read-contacts permission the method returns before storage is touched, so the
        // stored phone book list stays as it was.
        if (!PermissionHelper.validateReadContacsPermission(context)) {
            return;
        }
        List<Address> contacts = new ArrayList<Address>();
        Cursor cursor = null;
        LogAdapter.debug(TAG + ".fetchPhoneBookContactsFromDB", "Refreshing PB contact list");
        try {
            final ContentResolver cr = context.getContentResolver();
            final Uri uri = ContactsContract.Contacts.CONTENT_URI;
            // Sorting by display name with localized collation means the list handed to storage is
            // ordered by name. Each contact's numbers follow in the order of its phone rows.
            final String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
            final String projection[] = new String[]{
                    ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER};
            // Only contacts flagged as having a phone number are returned. The hasPhone check
            // below applies the same test again on the parsed value.
            final String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER  + "='1'";
            cursor = cr.query(uri, projection, selection, null, sortOrder);
            String contactId = null;
            String contactName = null;
            while (cursor.moveToNext()) {
                try {
                    contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    contactName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                } catch (IllegalArgumentException ex) {
                    LogAdapter.trace(TAG, ex);
                }

                if (contactId != null) {
                    // The flag is read as a string and parsed. A non-numeric value throws
                    // NumberFormatException, which reaches the outer catch and ends the whole
                    // scan, keeping the contacts gathered so far.
                    int hasPhone =
                            Integer.parseInt(cursor.getString(
                                    cursor.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
                    if (hasPhone > 0) {
                        Cursor phones = null;
                        // A second query per contact fetches its phone rows. A failure here is
                        // caught for this contact only, so the scan moves on to the next contact.
                        try {
                            phones = context.getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                    new String[]{contactId}, null);
                            while (phones.moveToNext()) {
                                int phoneType = phones.getInt(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));

                                final String phoneNumber = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                // One Address is made per phone row, so a contact with three
                                // numbers yields three entries that share the same user id and
                                // name.
                                Address contact = new Address();
                                // A blank name falls back to the number: name "  " with number
                                // "5551234" stores last name "5551234".
                                if (contactName != null && contactName.trim().length() != 0) {
                                    contact.setLastName(contactName);
                                } else {
                                    contact.setLastName(phoneNumber);
                                }
                                contact.setPhoneNumber(phoneNumber);

                                // Only mobile, work and home get their own label. Every other
                                // type, including work mobile, gets the other label.
                                if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                                    contact.setPhoneNumberType(context.getString(R.string.mobile_colon));
                                } else if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_WORK) {
                                    contact.setPhoneNumberType(context.getString(R.string.work_colon));
                                } else if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_HOME) {
                                    contact.setPhoneNumberType(context.getString(R.string.home_colon));
                                } else {
                                    contact.setPhoneNumberType(context.getString(R.string.other_colon));
                                }
                                // The photo URI is built as the contacts URI plus the numeric id
                                // plus the photo directory. A non-numeric id makes parseLong
                                // throw, and the per-contact catch handles it.
                                final Uri uri1 = Uri.withAppendedPath(ContentUris.withAppendedId(
                                        ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)),
                                        ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

                                contact.setPhoneContactPhotoUri(uri1.toString());
                                contact.setUserId(contactId);
                                // Fixed codes 6, 6 and 0, the same values that
                                // saveSimContactsFromDB sets on SIM entries.
                                contact.setAddressType(6);
                                contact.setPhnBookType(Address.PhoneBookType.PHONE);
                                contact.setMCStatus(6);
                                contact.setSipStatus(0);
                                contacts.add(contact);
                            }
                        } catch (Exception e) {
                            LogAdapter.trace(TAG, e);
                        } finally {
                            if (phones != null)
                                phones.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogAdapter.trace(TAG + ".fetchPhoneBookContactsFromDB", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Runs even when the provider scan failed or found nothing, so storage can receive an
        // empty list. The flag is true here and false in the SIM sync.
        try {
            MobileCare.getMCStorage().insertPhoneBookContacts(contacts, true);
        } catch (UnavailableStorageException e) {
            LogAdapter.debug("fetchPhoneBookContactsFromDB", e.getMessage());
        }
    }


    /**
     * Returns null when the input is null or blank, when it is blank after cleaning, or when
     * permission is missing. Otherwise it returns a phone book match, a SIM match or a stored
     * user, in that order.
     */
    @Nullable
    public Address getAddressDetails(final Context context, final String phoneNumber) {
        Address phnContactAddress = null;
        if (phoneNumber == null || phoneNumber != null && phoneNumber.trim().isEmpty()) {
            return phnContactAddress;
        }
        // From here on the cleaned number is used for every query and is stored on the result
        // instead of the raw input.
        String number = MCController.getInstance().removeSplCharFromIPBXNum(phoneNumber);

        if (number == null || (number != null && number.trim().length() == 0)) {
            return phnContactAddress;
        }

        if (!PermissionHelper.validateReadContacsPermission(context)) {
            return phnContactAddress;
        }
        Cursor cursor = null;
        String name = null;
        String id = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            LogAdapter.verbose(TAG, "Fetching address details for contact number :: " + number);
            // PhoneLookup matches by phone number through its filter URI. The number is
            // URI-encoded so characters such as '+' or '#' survive in the path.
            cursor = contentResolver.query(
                    Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                    new String[]
                            {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID}, null, null, null);
            // A null cursor goes straight to the SIM lookup and returns its result, even null,
            // without trying the stored users below.
            if (cursor == null) {
                LogAdapter.debug(TAG, "REDIRECTING ::No record found for " + number);
                return getSimAddressDetails(context, number);
            } else {
                // Only the first matching row is used when several contacts share the number.
                if (cursor.moveToFirst()) {
                    // getColumnIndex returns -1 for a missing column, and this guard avoids
                    // reading at that index.
                    if (cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME) >= 0) {
                        name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                    }
                    if (cursor.getColumnIndex(ContactsContract.PhoneLookup._ID) >= 0) {
                        id = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                    }
                }
            }
        } catch (Exception e) {
            LogAdapter.trace(TAG, e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // A null id means no match or a failed query. Both then try the SIM, then stored users
        // with contact type "1".
        if (id == null) {
            LogAdapter.debug(TAG, "REDIRECTING TO SIM :: No contact id found for " + number);
            phnContactAddress = getSimAddressDetails(context, number);
            if (phnContactAddress == null) {
                ArrayList<Address> addressList = null;
                try {
                    addressList = MobileCare.getMCStorage().getUsersByPhoneNumber(number);
                } catch (UnavailableStorageException e) {
                    e.printStackTrace();
                }
                if (addressList != null && addressList.size() > 0) {
                    // The first stored user whose contact type is "1" is returned. If none
                    // qualifies, or the storage lookup failed, the result is null.
                    for (Address address : addressList) {
                        if (address.getContactType().equals("1")) {
                            return address;
                        }
                    }
                    return null;
                } else {
                    return null;
                }

            } else {
                return phnContactAddress;
            }
        }

        // name can be null if the display name column was missing. setNameForPBContact then stores
        // null in whichever name field the name mode selects.
        phnContactAddress = new Address();
        setNameForPBContact(phnContactAddress, name);
        phnContactAddress.setPhoneNumber(number);
        phnContactAddress.setUserId(id);
        phnContactAddress.setAddressType(6);
        phnContactAddress.setPhnBookType(Address.PhoneBookType.PHONE);
        LogAdapter.debug(TAG, "Returning with contact details :: " + phnContactAddress);
        return phnContactAddress;
    }


    /**
     * Reads the whole SIM phone book and compares each entry with the cleaned number. It returns
     * an Address for the matching entry, or null when no entry matches, the input is blank or the
     * cursor is null.
     */
    @Nullable
    private Address getSimAddressDetails(final Context context, final String phoneNumber) {
        // This local tag shadows the class constant and has the same value.
        final String TAG = "MCPBController";

        String number = phoneNumber;
        Address simPhnContactAddress = null;
        if (number == null || number != null && number.trim().isEmpty()) {
            return simPhnContactAddress;
        }

        // The number is cleaned again here because the method does not rely on its caller having
        // done it.
        number = MCController.getInstance().removeSplCharFromIPBXNum(phoneNumber);

        if (number == null || (number != null && number.trim().length() == 0)) {
            return simPhnContactAddress;
        }

        Cursor cursor = null;
        String name = null;
        String id = null;
        String phone = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            LogAdapter.verbose(TAG, "Fetching SIM address details for contact number :: " + number);
            cursor = contentResolver.query(
                    Uri.parse("content://icc/adn"), null, null, null, null);
            if (cursor == null) {
                LogAdapter.debug(TAG, "RETURNING ::No record SIM found for " + number);
                return null;
            }
            LogAdapter.verbose(TAG + ".Sim Contact", "total: " + cursor.getCount());
            // The last matching SIM entry wins
            while (cursor.moveToNext()) {
                if (cursor.getColumnIndex("name") >= 0) {
                    name = cursor.getString(cursor.getColumnIndex("name"));
                }

                if (cursor.getColumnIndex("_id") >= 0) {
                    id = cursor.getString(cursor.getColumnIndex("_id"));
                }
                if (cursor.getColumnIndex("number") >= 0) {
                    phone = cursor.getString(cursor.getColumnIndex("number"));
                }
                if (phone != null) {
                    // Every non-digit is removed: "+1 (555) 123-4567" becomes "15551234567".
                    phone = phone.replaceAll("\\D", "");
                    phone = phone.replaceAll("&", "");
                }

                if (name != null) {
                    // Pipe characters are removed from the SIM name before it is stored.
                    name = name.replace("|", "");
                }

                // A match needs exact string equality with the cleaned input. If that cleaning
                // keeps a '+', an entry such as "+15551234567" can never equal the digit-only SIM
                // value.
                if (id == null || phone == null || !phone.equals(number)) {
                    continue;
                }
                LogAdapter.debug(TAG, "Found details for id :: " + id + " number :: " + phone + " name :: "
                        + name);
                // A fresh Address is built for each match and replaces any earlier one.
                simPhnContactAddress = new Address();
                setNameForPBContact(simPhnContactAddress, name);
                simPhnContactAddress.setPhoneNumber(number);
                simPhnContactAddress.setUserId(id);
                simPhnContactAddress.setAddressType(6);
                simPhnContactAddress.setPhnBookType(Address.PhoneBookType.SIM);
            }
        } catch (Exception e) {
            // If a row throws, the result is the last match built before the failure, or null.
            LogAdapter.trace(TAG + "Exception while parsing sim addr details!", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {

                cursor.close();
            }
        }

        LogAdapter.debug(TAG, "Returning with contact details :: " + simPhnContactAddress);

        return simPhnContactAddress;
    }

    /**
     * Name mode 1 puts the whole name in the last name and clears the first name. Any other mode
     * does the reverse. The unused field gets "" rather than null.
     */
    private void setNameForPBContact(final Address contact, final String name) {
        if (MobileCare.getAppUser().getNameMode() == 1) {
            contact.setLastName(name);
            contact.setFirstName("");
        } else {
            contact.setLastName("");
            contact.setFirstName(name);
        }
    }

    /**
     * Method to save SIM contacts.
     *
     * @param context Application context
     */
    public synchronized void saveSimContactsFromDB(final Context context) {
        // Unlike the phone book sync, there is no permission check here. A null cursor or any
        // exception still leads to an insert, with whatever list was built, possibly empty.
        Cursor cursor = null;
        List<Address> contacts = new ArrayList<Address>();
        LogAdapter.debug(TAG + ".getSimContacts", "Refreshing SIM contact list");
        try {
            final Uri uri = Uri.parse("content://icc/adn");
            // Sorts SIM entries by name with localized collation, so the stored SIM list comes out
            // ordered by name.
            final String sortOrder = "name COLLATE LOCALIZED ASC";
            cursor = context.getContentResolver().query(uri, null, null, null, sortOrder);
            if (cursor != null) {
                String name = null;
                String phone = null;
                String id = null;
                while (cursor.moveToNext()) {
                    if (cursor.getColumnIndex("name") >= 0) {
                        name = cursor.getString(cursor.getColumnIndex("name"));
                    }

                    if (cursor.getColumnIndex("_id") >= 0) {
                        id = cursor.getString(cursor.getColumnIndex("_id"));
                    }
                    if (cursor.getColumnIndex("number") >= 0) {
                        phone = cursor.getString(cursor.getColumnIndex("number"));
                    }
                    if (phone != null) {
                        // Same digit stripping as the single-number SIM lookup, so stored SIM
                        // numbers are digits only.
                        phone = phone.replaceAll("\\D", "");
                        phone = phone.replaceAll("&", "");
                    }

                    if (name != null) {
                        name = name.replace("|", "");
                    }

                    // Entries with no id or no number are skipped. A null name is allowed, and
                    // getNewContact then uses the number as the name.
                    if (id != null && phone != null) {
                        final Address contact = getNewContact(name, phone, id);
                        contact.setPhoneContactPhotoUri(null); // SIM contacts carry no photo
                        contact.setMCStatus(6);
                        contact.setSipStatus(0);

                        contacts.add(contact);
                    }

                }
            }
        } catch (Exception e) {
            LogAdapter.trace(TAG + ".getSimContacts", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogAdapter.debug(TAG + ".getSimContacts", "Sim contact list size :: " + contacts.size());
        try {
            // The flag is false for SIM entries and true for the phone book sync above.
            MobileCare.getMCStorage().insertPhoneBookContacts(contacts, false);
        } catch (UnavailableStorageException e) {
            LogAdapter.debug("fetchPhoneBookContactsFromDB", e.getMessage());
        }
    }


    /**
     * Builds a SIM phone book contact; the number is used as name when no name is given.
     *
     * @param name  contact name
     * @param phone contact number
     * @param id    SIM entry id
     * @return the new contact
     */
    private Address getNewContact(final String name, final String phone, final String id) {
        // Blank or null names fall back to the number, as in the phone book sync. Unlike that
        // path, no type label is set here.
        final Address contact = new Address();
        if (name != null && name.trim().length() != 0) {
            contact.setLastName(name);
        } else {
            contact.setLastName(phone);
        }
        contact.setPhoneNumber(phone);
        contact.setUserId(id);
        contact.setAddressType(6);
        contact.setPhnBookType(Address.PhoneBookType.SIM);
        return contact;
    }

    /**
     * Method to check whether a search string present in any token of a name.
     *
     * @param field1 : Name field one value.
     * @param field2 : Name field two value.
     * @param search : Search string.
     * @return : returns true is searched string is prsent in any token, else return false.
     */
    public boolean isSearchStringPresentInName(final String field1, final String field2, final String search) {
        // Returns false whenever search is null or empty.
        if (search != null && !search.isEmpty()) {
            // field1 is compared case-sensitively as a prefix, while field2 is compared ignoring
            // case. With search "an", field1 "Anna" fails but field2 "anna" passes.
            if (field1 != null && !field1.isEmpty() && field1.startsWith(search)) {
                return true;
            }
            if (field2 == null || field2.isEmpty()) {
                return false;
            }

            // Checks whether the whole field2 starts with search, which covers a single-word
            // field2 before any tokenizing.
            if (field2.toLowerCase().startsWith(search.toLowerCase())) {
                return true;
            } else if (field2.trim().contains(" ")) {
                // StringTokenizer drops empty tokens, so repeated spaces do not produce empty
                // words.
                StringTokenizer st = new StringTokenizer(field2, " ");
                while (st.hasMoreElements()) {
                    if (st.nextElement().toString().toLowerCase().startsWith(search.toLowerCase())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }


    /**
     * Method to fetch contact with specified phone number type.
     *
     * @param numbers phone numbers keyed by phone type
     * @param name    contact name
     * @return the contact, or null when there are no numbers
     */
    private Address getContactWithNumber(final Map<Integer, String> numbers, final String name) {
        // Picks one number by preference: mobile, then work mobile, work, home, other. If none of
        // those is present, it takes the first value the HashMap iterator gives. An empty map
        // returns null. For {HOME: "111", WORK: "222"} the result is "222".
        Address contact = null;
        if (numbers.size() > 0) {
            contact = new Address();
            // The last name is set straight from name, with no blank check or fallback to the
            // number.
            contact.setLastName(name);
            if (numbers.containsKey(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)) {
                contact.setPhoneNumber(numbers.get(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE));
            } else if (numbers.containsKey(ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE)) {
                contact.setPhoneNumber(numbers.get(ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE));
            } else if (numbers.containsKey(ContactsContract.CommonDataKinds.Phone.TYPE_WORK)) {
                contact.setPhoneNumber(numbers.get(ContactsContract.CommonDataKinds.Phone.TYPE_WORK));
            } else if (numbers.containsKey(ContactsContract.CommonDataKinds.Phone.TYPE_HOME)) {
                contact.setPhoneNumber(numbers.get(ContactsContract.CommonDataKinds.Phone.TYPE_HOME));
            } else if (numbers.containsKey(ContactsContract.CommonDataKinds.Phone.TYPE_OTHER)) {
                contact.setPhoneNumber(numbers.get(ContactsContract.CommonDataKinds.Phone.TYPE_OTHER));
            } else {
                contact.setPhoneNumber(numbers.values().iterator().next());
            }
        }

        return contact;
    }

    /**
     * SIM entries always get a text drawable built from the name. For phone book entries, a
     * missing permission returns and leaves the ImageView unchanged. Otherwise the photo is loaded
     * through the contact id, rounded, and replaced by a text drawable on any failure.
     */
    public void loadContactPhoto(final Context context, final long id, final Address.PhoneBookType phnBookType, final ImageView imageView, final String name) {

        if (phnBookType.compareTo(Address.PhoneBookType.SIM) == 0) {
            imageView.setImageDrawable(MCUtil.getTextDrawable(context, name));
        } else {
            if (!PermissionHelper.validateReadContacsPermission(context)) {
                return;
            }


            final Uri uri = Uri.withAppendedPath(
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id),
                    ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            try {
                if (uri != null) {
                    // getBitmap throws when the contact has no photo, and that sends control to
                    // the text drawable fallback.
                    imageView.setImageDrawable(MCUtil.roundImage(MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(uri.toString()))));
                }
            } catch (Exception ex) {
                try {
                    // The inner catch repeats the same call, so a throwing text drawable call
                    // leaves this method by its exception.
                    imageView.setImageDrawable(MCUtil.getTextDrawable(context, name));
                } catch (Exception e) {
                    imageView.setImageDrawable(MCUtil.getTextDrawable(context, name));
                    return;
                }
            }
            try {
                // Covers a load that did not throw but left no drawable, for example when the
                // rounding step returned null.
                if (imageView.getDrawable() == null) {
                    imageView.setImageDrawable(MCUtil.getTextDrawable(context, name));
                }
            } catch (Exception e) {
                imageView.setImageDrawable(MCUtil.getTextDrawable(context, name));
            }
        }
    }


    /**
     * Uses a stored photo URI string and does no permission check. A null URI, a null rounded
     * image or any exception all fall back to the text drawable.
     */
    public void loadContactPhoto(final Context context, final Address.PhoneBookType phnBookType, final String photoUri, final ImageView imageView, final String name) {
        if (phnBookType.compareTo(Address.PhoneBookType.SIM) == 0) {
            imageView.setImageDrawable(MCUtil.getTextDrawable(context, name));
        } else {
            try {
                if (photoUri != null) {
                    final RoundedBitmapDrawable originalImage = MCUtil.roundImage(MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(photoUri)));
                    if (originalImage == null) {
                        imageView.setImageDrawable(MCUtil.getTextDrawable(context, name));
                    } else {
                        imageView.setImageDrawable(originalImage);
                    }
                } else {
                    imageView.setImageDrawable(MCUtil.getTextDrawable(context, name));
                }
            } catch (final Exception ee) {
                imageView.setImageDrawable(MCUtil.getTextDrawable(context, name));
            }
        }
    }


    /**
     * Gets the photo URI stored for pbId. Unavailable storage counts as no URI, which shows the
     * text drawable.
     */
    public void loadContactPhoto(final Context context, final String pbId, final ImageView imageView, final String name) {
        String phnPhotoUri = null;
        try {
            phnPhotoUri = MobileCare.getMCStorage().fetchContactPhotoUri(pbId);
        } catch (UnavailableStorageException e) {
            e.printStackTrace();
        }

        if (phnPhotoUri == null) {
            imageView.setImageDrawable(MCUtil.getTextDrawable(context, name));
        } else {
            try {
                imageView.setImageDrawable(MCUtil.roundImage(MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(phnPhotoUri))));
            } catch (final Exception ex) {
                // On a load failure the text drawable is set only if the view has no drawable yet,
                // so an image already in the view stays.
                if (imageView.getDrawable() == null) {
                    imageView.setImageDrawable(MCUtil.getTextDrawable(context, name));
                }
            }
        }
    }


    /**
     * Follows the same steps as the pbId overload of loadContactPhoto: look up the stored URI,
     * load and round the bitmap, and fall back to the text drawable.
     */
    public void loadNativeContactPhoto(final Context context, final String pbId, final ImageView imageView, final String name) {
        String phnPhotoUri = null;
        try {
            phnPhotoUri = MobileCare.getMCStorage().fetchContactPhotoUri(pbId);
        } catch (UnavailableStorageException e) {
            e.printStackTrace();
        }

        if (phnPhotoUri == null) {
            imageView.setImageDrawable(MCUtil.getTextDrawable(context, name));
        } else {
            try {
                imageView.setImageDrawable(MCUtil.roundImage(MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(phnPhotoUri))));
            } catch (final Exception ex) {
                // As in that overload, a failed load replaces the image only when the view
                // currently shows nothing.
                if (imageView.getDrawable() == null) {
                    imageView.setImageDrawable(MCUtil.getTextDrawable(context, name));
                }
            }
        }
    }

}
