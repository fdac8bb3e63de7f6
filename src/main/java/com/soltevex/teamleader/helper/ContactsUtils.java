/*
 * Mirrors the app's contacts into the system contacts provider. insertContacts builds one list of
 * provider operations, a raw contact for each contact followed by its data rows, and applies it as
 * one batch. deleteContacts removes all raw contacts of the given account. Every uri is marked as
 * coming from a sync adapter, and the permission helpers let a fragment check for or request
 * WRITE_CONTACTS before either is called.
 */
package com.soltevex.teamleader.helper;

import android.Manifest;
import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.soltevex.teamleader.model.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies the app's contacts into the phone's address book as raw contacts of the sync account,
 * and removes them again.
 */
public class ContactsUtils {

    /**
     * True when the app may already write contacts. Otherwise the permission is asked for, and the
     * answer arrives in the fragment's onRequestPermissionsResult under requestCode.
     */
    public static boolean requestWritePermission(Fragment fragment, int requestCode) {
        if (ContextCompat.checkSelfPermission(fragment.requireContext(),
                Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        fragment.requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, requestCode);
        return false;
    }

    /**
     * Only the first result is checked, which fits the single permission requested above. An empty
     * array gives false.
     */
    public static boolean isPermissionGranted(int[] grantResults) {
        return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Removes every raw contact of the account for good (as a sync adapter, so nothing is kept
     * marked as deleted).
     */
    public static void deleteContacts(ContentResolver resolver, Account account) {
        // Matches on both account name and account type, passed as selection arguments.
        resolver.delete(asSyncAdapter(RawContacts.CONTENT_URI),
                RawContacts.ACCOUNT_NAME + " = ? AND " + RawContacts.ACCOUNT_TYPE + " = ?",
                new String[]{account.name, account.type});
    }

    /**
     * Writes one raw contact per contact, with its name, phones, email, and the organization with
     * the contact's title.
     */
    public static void insertContacts(ContentResolver resolver, Account account, List<Contact> contacts,
                                      String organization) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (Contact contact : contacts) {
            // The index the raw contact insert will have in the batch, which its data rows refer
            // back to. For example, if the first contact queues five operations (raw contact,
            // name, phone, email, organization), the second contact's raw contact is at index 5.
            int rawContact = operations.size();
            // A yield point per contact keeps a long list within the provider's batch limit.
            operations.add(ContentProviderOperation.newInsert(asSyncAdapter(RawContacts.CONTENT_URI))
                    .withValue(RawContacts.ACCOUNT_NAME, account.name)
                    .withValue(RawContacts.ACCOUNT_TYPE, account.type)
                    .withValue(RawContacts.SOURCE_ID, Long.toString(contact.contactId))
                    .withYieldAllowed(true)
                    .build());
            // The name row is always added, even when both name parts are empty.
            operations.add(data(rawContact, StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.GIVEN_NAME, contact.firstName)
                    .withValue(StructuredName.FAMILY_NAME, contact.lastName)
                    .build());
            // An empty or null phone, alt phone or email is skipped, so no blank rows are written.
            if (!TextUtils.isEmpty(contact.phone)) {
                operations.add(data(rawContact, Phone.CONTENT_ITEM_TYPE)
                        .withValue(Phone.NUMBER, contact.phone)
                        .withValue(Phone.TYPE, Phone.TYPE_MOBILE)
                        .build());
            }
            if (!TextUtils.isEmpty(contact.altPhone)) {
                operations.add(data(rawContact, Phone.CONTENT_ITEM_TYPE)
                        .withValue(Phone.NUMBER, contact.altPhone)
                        .withValue(Phone.TYPE, Phone.TYPE_OTHER)
                        .build());
            }
            if (!TextUtils.isEmpty(contact.email)) {
                operations.add(data(rawContact, Email.CONTENT_ITEM_TYPE)
                        .withValue(Email.ADDRESS, contact.email)
                        .withValue(Email.TYPE, Email.TYPE_WORK)
                        .build());
            }
            // The organization row is always added, with the same company for every contact and
            // that contact's own title.
            operations.add(data(rawContact, Organization.CONTENT_ITEM_TYPE)
                    .withValue(Organization.COMPANY, organization)
                    .withValue(Organization.TITLE, contact.title)
                    .build());
        }
        try {
            // All contacts are written by this one call.
            resolver.applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (RemoteException | OperationApplicationException e) {
            // Failures are only logged. The caller gets no result or exception to tell it that the
            // write failed.
            Log.e("TeamLeader", "unable to write contacts", e);
        }
    }

    private static ContentProviderOperation.Builder data(int rawContact, String mimeType) {
        // Each data row takes its RAW_CONTACT_ID from the result of the operation at index
        // rawContact, which is the id the provider assigned to that raw contact's insert.
        return ContentProviderOperation.newInsert(asSyncAdapter(Data.CONTENT_URI))
                .withValueBackReference(Data.RAW_CONTACT_ID, rawContact)
                .withValue(Data.MIMETYPE, mimeType);
    }

    private static Uri asSyncAdapter(Uri uri) {
        // Adds the caller-is-sync-adapter query flag to any uri. Every insert and the delete here
        // go through it.
        return uri.buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                .build();
    }
}
