/*
 * Tests the contact scanner. The helpers open it from the Add Contact tab, hand it decoded text
 * through its private barcodeCallback, and press the dialogs it shows. A logged-in scan of
 * "first,last,email,country[,website]" writes a raw contact with its data rows, fills the add
 * prompt, and raises the user's score on the server; Add then posts and caches the contact. A
 * guest's scan is listed and queued as raw text. Text without @ is refused, and a missing website
 * leaves the country in the LinkedIn field.
 */
package com.solviria.adisales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.solviria.adisales.activity.MainActivity;
import com.solviria.adisales.fragments.AddContactFragment;
import com.solviria.adisales.fragments.ContactFragment;
import com.solviria.adisales.fragments.QrCodeScanFragment;
import com.solviria.adisales.models.Contact;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Scanning a contact (job 7) and the rules of the QR text. */
public class ScanTest extends AppTestBase {

    /** Opens the scanner from the Add Contact tab's toolbar item, camera and contacts allowed. */
    static AddContactFragment openScanner(MainActivity main) {
        // Granting both permissions up front lets the scanner open and the contact write go ahead
        // without a runtime permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_CONTACTS);
        tab(main, R.id.action_add_contact);
        // A RoboMenuItem hands the toolbar item to the activity as a tap would. The cast below
        // relies on the scanner being the current fragment afterwards.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_bar_menu_qr_code_item));
        return (AddContactFragment) current(main);
    }

    /** Delivers a decoded QR code to the scanner as the barcode view does. */
    static void scan(AddContactFragment scanner, String text) throws Exception {
        // The callback field is declared on QrCodeScanFragment, so it is looked up there and read
        // from the AddContactFragment instance. Renaming the field makes this throw
        // NoSuchFieldException.
        Field field = QrCodeScanFragment.class.getDeclaredField("barcodeCallback");
        field.setAccessible(true);
        ((BarcodeCallback) field.get(scanner)).barcodeResult(
                new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        settle();
    }

    /** Presses the positive button of the latest dialog (the support library's AlertDialog). */
    static void confirm() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settling after the click lets the dialog's handler and any request it starts finish
        // before the test reads the result.
        settle();
    }

    /** Presses a button of the contact prompt (the platform's AlertDialog): Add or Cancel. */
    private static void pressInPrompt(int button) {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        settle();
    }

    static String field(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static boolean shows(View view, String text) {
        // Searches the view tree depth first for a TextView with exactly this text; the first
        // match ends the search.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    private static List<ContentProviderOperation> contactWrites() {
        // Robolectric records batched ContentProviderOperations by authority. These are the ones
        // sent to the contacts provider.
        return shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .getContentProviderOperations(ContactsContract.AUTHORITY);
    }

    @Test
    public void scannedContactIsWrittenCachedSentAndScored() throws Exception {
        logInAlice();
        MainActivity main = startMain();
        scan(openScanner(main), "jane,doe,JANE@EXAMPLE.COM,Germany,example.com");
        confirm();

        List<ContentProviderOperation> writes = contactWrites();
        assertEquals(ContactsContract.RawContacts.CONTENT_URI, writes.get(0).getUri());
        assertEquals(5, writes.size());
        assertTrue(writes.toString().contains("Jane") && writes.toString().contains("jane@example.com"));
        String country = writes.get(2).toString();
        assertTrue(country, country.contains(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                && country.contains(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY + "=Germany"));

        android.app.AlertDialog prompt = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Jane", field(prompt, R.id.first_name));
        assertEquals("Doe", field(prompt, R.id.last_name));
        assertEquals("jane@example.com", field(prompt, R.id.email));
        assertEquals("example.com", field(prompt, R.id.linkedin));
        // The score of 90 is reached while the prompt is still open, that is, before Add is
        // pressed.
        waitFor(() -> server.score("alice@example.com,Alice,Archer") == 90);

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Add posts the contact under the logged-in user's e-mail, caches it and switches to the
        // contact list. The offline queue stays empty.
        waitFor(() -> server.contacts("alice@example.com").contains("jane@example.com"));
        Contact cached = prefs().getCachedContacts().get(0);
        assertEquals("Jane Doe jane@example.com example.com", cached.getFirstName() + " "
                + cached.getLastName() + " " + cached.getEmail() + " " + cached.getLinkedin());
        assertTrue(current(main) instanceof ContactFragment);
        assertTrue(prefs().getOfflineDataList().isEmpty());
    }

    @Test
    public void aGuestsScanIsQueuedAndListedWithNothingSentToTheContactsApi() throws Exception {
        MainActivity main = startMain();
        scan(openScanner(main), "sam,lee,sam.lee@example.com,Korea");
        confirm();
        pressInPrompt(DialogInterface.BUTTON_POSITIVE);

        assertTrue(current(main) instanceof ContactFragment);
        assertEquals("Sam Lee", ContactsTest.text(ContactsTest.rows(view(main, R.id.recyclerView)).get(0), R.id.contact_name));
        // The queue holds the scanned text as it was read, lower case included, while the list row
        // shows "Sam Lee". No contact post reaches the server.
        assertEquals("[sam,lee,sam.lee@example.com,Korea]", prefs().getOfflineDataList().toString());
        assertEquals(0, server.contactPosts());
    }

    @Test
    public void textWithoutAtIsRefusedAndCountryStandsInForAMissingWebsite() throws Exception {
        logInAlice();
        MainActivity main = startMain();
        AddContactFragment scanner = openScanner(main);
        scan(scanner, "https://example.com/jane");
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(shows(error.getWindow().getDecorView(), main.getString(R.string.add_contact_error_title)));
        confirm();
        assertTrue(contactWrites().isEmpty());
        assertTrue(prefs().getCachedContacts().isEmpty());

        // Each scan reads only its own fields: nothing is left over from a cancelled one.
        scan(scanner, "jane,doe,jane@example.com,Germany,example.com");
        confirm();
        pressInPrompt(DialogInterface.BUTTON_NEGATIVE);
        // After a cancelled scan that had a website, this four-field scan shows Spain in the
        // LinkedIn field, not the earlier example.com. Mixed case becomes "John", "Smith" and an
        // all-lowercase e-mail.
        scan(scanner, "JOHN,SMITH,John.Smith@Example.com,Spain");
        confirm();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("John", field(prompt, R.id.first_name));
        assertEquals("Smith", field(prompt, R.id.last_name));
        assertEquals("john.smith@example.com", field(prompt, R.id.email));
        assertEquals("Spain", field(prompt, R.id.linkedin));
        pressInPrompt(DialogInterface.BUTTON_NEGATIVE);

        // An empty first field stays empty and a missing country leaves LinkedIn blank. The scan
        // is still accepted because the e-mail has an @.
        scan(scanner, ",lee,lee@example.com");
        confirm();
        prompt = ShadowDialog.getLatestDialog();
        assertEquals("", field(prompt, R.id.first_name));
        assertEquals("Lee", field(prompt, R.id.last_name));
        assertEquals("", field(prompt, R.id.linkedin));
        // Waits until the server's score for Alice reaches 190 after the scans accepted in this
        // test.
        waitFor(() -> server.score("alice@example.com,Alice,Archer") == 190);
    }
}
