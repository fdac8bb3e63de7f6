/*
 * Builds implicit intents for contact actions and fires each one through start on the stored
 * context, which logs ActivityNotFoundException and swallows it. Phone, SMS and mail targets are
 * put into opaque URIs with Uri.fromParts, which encodes the number or address. The map methods
 * format coordinates with a fixed US locale, so the decimal separator is always a dot.
 */
package com.soltevex.teamleader.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.soltevex.teamleader.model.Contact;

import java.util.Locale;

/**
 * Hands a job over to another app (dialler, messaging, mail, maps, contacts) through an implicit
 * intent. When no app can take it, the failure is logged and nothing else happens.
 */
public class IntentLauncher {

    private final Context context;

    public IntentLauncher(Context context) {
        this.context = context;
    }

    private void start(Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("TL", "Activity not found", e);
        }
    }

    public void composeEmail(String to, String subject, String body) {
        // SENDTO with a mailto URI limits the choice to mail apps; EXTRA_EMAIL repeats the address
        // for apps that read the extra instead of the URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        start(intent);
    }

    /**
     * Opens the dialler with the number filled in; the user still places the call.
     */
    public void dialNumber(String number) {
        start(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
    }

    public void composeSms(String number) {
        // The smsto scheme opens a new message to that number, with no body set.
        start(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number, null)));
    }

    /**
     * WhatsApp's click-to-chat link takes the number as digits only, so "+1 (202) 555-0123"
     * becomes wa.me/12025550123.
     */
    public void openWhatsAppChat(String number) {
        // Every character except the ASCII digits is dropped, the plus sign included, so a number
        // without a country code is passed on without one.
        String digits = number.replaceAll("[^0-9]", "");
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/" + digits)));
    }

    /**
     * Opens the phone's "new contact" form filled with the contact's name, title, numbers and
     * email address.
     */
    public void addContact(Contact contact) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, contact.firstName + " " + contact.lastName);
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, contact.title);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, contact.phone);
        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, contact.altPhone);
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, contact.email);
        start(intent);
    }

    /**
     * Shows a labelled pin in whichever maps app takes geo: links.
     */
    public void showLocation(String name, double latitude, double longitude) {
        // %f prints six decimals with a dot under Locale.US, so 52.5 and 13.4 give
        // "52.500000,13.400000"; a locale that uses a comma for decimals would break the pair
        // apart.
        String point = String.format(Locale.US, "%f,%f", latitude, longitude);
        // The q parameter repeats the point with the name in parentheses as the pin's label;
        // Uri.encode escapes the label text, such as spaces in the name.
        start(new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:" + point + "?q=" + Uri.encode(point + "(" + name + ")"))));
    }

    /**
     * Opens Google Maps directions to the point (in the app, or the browser without it).
     */
    public void openDirections(String name, double latitude, double longitude) {
        String point = String.format(Locale.US, "%f,%f", latitude, longitude);
        // Only a destination is given; Uri.encode turns the comma between the coordinates into
        // %2C.
        start(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.google.com/maps/dir/?api=1&destination=" + Uri.encode(point))));
    }
}
