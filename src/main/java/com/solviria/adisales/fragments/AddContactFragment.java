/*
 * Turns a scanned QR text into a device contact and reports each handled scan to a gamification
 * service. proceedQrCodeData stores the text and checks the write-contacts permission, and
 * addContact asks whether to save when the text contains "@", otherwise showing an error and
 * restarting the scan. saveContact splits the comma-separated text, writes a raw contact with its
 * name, country, email and website rows in one batch, reports the scan, and opens a prefilled
 * dialog. That dialog's Add button sends a contact request and updates the cached contact list.
 * Scans that cannot be reported are queued as offline data in preferences.
 */
package com.solviria.adisales.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.solviria.adisales.R;
import com.solviria.adisales.api.APIs;
import com.solviria.adisales.api.AdiSalesApiClient;
import com.solviria.adisales.api.gamification.GamificationApiManager;
import com.solviria.adisales.api.gamification.GamificationApiResponseListeners;
import com.solviria.adisales.api.gamification.model.AchievementData;
import com.solviria.adisales.models.Contact;
import com.solviria.adisales.models.Profile;
import com.solviria.adisales.models.request.ContactRequest;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddContactFragment extends QrCodeScanFragment {

    /**
     * Lets onRequestPermissionsResult tell this fragment's write-contacts request apart from other
     * results it receives.
     */
    private static final int WRITE_CONTACT_PERMISSION_REQUEST_CODE = 10214;
    private static final String CONTACT_QR_TEXT_SPLIT_DELIMITER = ",";
    /**
     * Only a text containing this character somewhere is treated as a contact; anything else gets
     * the error dialog in addContact.
     */
    public static final String CONTACT_QR_TEXT_MARKER = "@";

    /**
     * Set by saveContact from the last scan and passed on to DialogAddContact; saveContact resets
     * them before each parse.
     */
    String email = "";
    String webSite = "";
    String country = "";
    String firstName;
    String lastName;

    public static AddContactFragment newInstance() {
        return new AddContactFragment();
    }

    @Override
    public boolean isInvertedScan() {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == WRITE_CONTACT_PERMISSION_REQUEST_CODE) {
            // Only one permission is requested with this code, so only the first result is
            // checked; an interrupted request has none and counts as a denial. On denial,
            // scanning restarts once the dialog is tapped.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showInformationDialog(getString(R.string.add_contact_permission_error_title),
                        getString(R.string.add_contact_permission_error_msg),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                compoundBarcodeView.decodeSingle(barcodeCallback);
                                dialog.dismiss();
                            }
                        });
            } else
                addContact(contactQrCodeText);
        }
    }

    @Override
    public void proceedQrCodeData(String contactQrCodeText) {
        this.contactQrCodeText = contactQrCodeText;
        if (handlePermission(Manifest.permission.WRITE_CONTACTS, WRITE_CONTACT_PERMISSION_REQUEST_CODE)) addContact(this.contactQrCodeText);
    }

    @Override
    public void sendQRCodeToApi(final String qrCodeText) {
        String userId = prefsInstance().getGamificationUserId();
        if (userId != null) {
            final AchievementData achievementData = new AchievementData();
            achievementData.setPoints(50.0);
            achievementData.setQrText(qrCodeText);
            achievementData.setQrCode("unknown");
            achievementData.setUserId(userId);

            GamificationApiManager.sendAchievementOrContact(getContext(), achievementData, new GamificationApiResponseListeners.onSuccessListener<String>() {
                @Override
                public void onResponse(String response) {

                }
            }, new GamificationApiResponseListeners.onFailureListener<String>() {

                @Override
                public void onResponse(String error) {
                    prefsInstance().addOfflineDataList(qrCodeText);
                }
            });
        } else {
            prefsInstance().addOfflineDataList(qrCodeText);
            showToast(getResources().getString(R.string.api_error_no_response));
        }
    }

    /**
     * A null text only re-arms the scanner. "Yes" saves the contact and then pauses the scanner,
     * after saveContact has already re-armed decodeSingle. "No" reports the scan without saving a
     * contact and resumes scanning.
     */
    private void addContact(final String contactQrCodeText) {
        if (contactQrCodeText != null) {
            if (contactQrCodeText.contains(CONTACT_QR_TEXT_MARKER)) {
                showInformationDialog(getString(R.string.add_contact_adding_contact_title),
                        getString(R.string.add_contact_adding_contact_msg), getString(R.string.yes),
                        getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                saveContact(contactQrCodeText);
                                compoundBarcodeView.pause();

                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                sendQRCodeToApi(contactQrCodeText);
                                compoundBarcodeView.decodeSingle(barcodeCallback);
                                compoundBarcodeView.resume();
                            }
                        });
            } else {
                showInformationDialog(getString(R.string.add_contact_error_title),
                        getString(R.string.add_contact_error_msg),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                compoundBarcodeView.decodeSingle(barcodeCallback);
                            }
                        });
            }
        }else {
            compoundBarcodeView.decodeSingle(barcodeCallback);
        }

    }


    /**
     * Fields are taken by position and all but the country are lowercased. For a four-part text
     * the website stays empty, so the dialog's last field shows the country instead. The stored
     * scan text is cleared at the end, whether the batch succeeds or fails.
     */
    private void saveContact(String qrText) {
        Log.i("qr code", "-->"+qrText);

        // QR text layout: first name, last name, email, country, website
        String [] qrParts = qrText.split(CONTACT_QR_TEXT_SPLIT_DELIMITER);
        List<String> qrLst = new ArrayList<>(Arrays.asList(qrParts));

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation> ();

        // This insert sits at index 0 of the batch. Every later row back-references index 0 to
        // attach to the new raw contact, so it must stay first. Null account type and name create
        // a contact that belongs to no account.
        ops.add(ContentProviderOperation.newInsert(
                ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        // A field the text lacks must not keep its value from the previous scan.
        firstName = lastName = null;
        email = country = webSite = "";
        if (!qrLst.isEmpty()) {
            Log.i("qr length", "-->"+qrLst.size());
            if (qrLst.size() > 0) {
                firstName = qrLst.get(0).toLowerCase();
            }
            if (qrLst.size() > 1) {
                lastName = qrLst.get(1).toLowerCase();
            }
            if (qrLst.size() > 2) {
                email = qrLst.get(2).toLowerCase();
            }
            if (qrLst.size() > 3) {
                country = qrLst.get(3);
            }
            if (qrLst.size() > 4) {
                webSite = qrLst.get(4).toLowerCase();
            }
        }

        // A one-part text has no last name, so no name row is written at all.
        if (firstName != null && lastName != null) {
            // For example, "JANE" becomes "jane" and then "Jane". An empty name stays empty.
            if (!firstName.isEmpty()) firstName = firstName.substring(0, 1).toUpperCase() + firstName.substring(1);
            if (!lastName.isEmpty()) lastName = lastName.substring(0, 1).toUpperCase() + lastName.substring(1);
            ops.add(ContentProviderOperation.newInsert(
                    ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstName)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastName)
                    .build());
        }

        // The country row is skipped when the country is empty. The email and website are never
        // null after the reset, so their rows are always added, even with empty strings.
        if (country != null && country.length() > 0) {
            ops.add(ContentProviderOperation.
                    newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference
                            (ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, country)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                            ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK).build());
        }

        if (email != null) {
            ops.add(ContentProviderOperation.
                    newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference
                            (ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, email)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE,
                            ContactsContract.CommonDataKinds.Email.TYPE_WORK).build());
        }

        if (webSite != null) {
            ops.add(ContentProviderOperation.
                    newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference
                            (ContactsContract.CommonDataKinds.Website.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Website.DATA, webSite)
                    .withValue(ContactsContract.CommonDataKinds.Website.TYPE,
                            ContactsContract.CommonDataKinds.Website.TYPE_PROFILE).build());
        }

        try {
            // If the batch throws, the scan is not reported, no dialog opens and scanning simply
            // restarts.
            getContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            sendQRCodeToApi(qrText);
            compoundBarcodeView.decodeSingle(barcodeCallback);
            DialogAddContact(firstName, lastName, email, webSite.length()>0 ? webSite : country);
        } catch (RemoteException | OperationApplicationException e) {
            compoundBarcodeView.decodeSingle(barcodeCallback);
        }

        contactQrCodeText = null;
    }


    /**
     * The fields stay editable. Add sends the possibly edited email to the server and stores the
     * edited values in the contact cache. Cancel only closes the dialog, and the device contact
     * written by saveContact remains.
     */
    private void DialogAddContact(String firstNameText, String lastNameText, String emailText, String linkedinText) {
        View view = getLayoutInflater().inflate(R.layout.prompt, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setTitle(getString(R.string.item_scan_contact));
        alertDialogBuilder.setView(view);

        final EditText firstName = view.findViewById(R.id.first_name);
        final EditText lastName = view.findViewById(R.id.last_name);
        final EditText emailEditText = view.findViewById(R.id.email);
        final EditText linkedinEditText = view.findViewById(R.id.linkedin);
        final EditText note = view.findViewById(R.id.note);


        firstName.setText(firstNameText);
        lastName.setText(lastNameText);
        emailEditText.setText(emailText);
        linkedinEditText.setText(linkedinText);

        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        requestContactSave(emailEditText.getText().toString());
                        Contact contact = new Contact(firstName.getText().toString(), lastName.getText().toString(), emailEditText.getText().toString(), linkedinEditText.getText().toString(), note.getText().toString());
                        ArrayList<Contact> contactList = new ArrayList<>();

                        // Any cached contact with the same email, ignoring case, is dropped before
                        // the new one is appended. For example, a cached contact with the same
                        // email in upper case is replaced rather than kept twice.
                        for(Contact savedContact : prefsInstance().getCachedContacts()) {
                            if(!contact.getEmail().equalsIgnoreCase(savedContact.getEmail())) contactList.add(savedContact);
                        }
                        contactList.add(contact);
                        prefsInstance().setCachedContacts(contactList);
                        // Leaves this screen after saving, through the parent's fragment manager.
                        parent.fragmentManager.popBackStack();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }


    private void requestContactSave(String contactEmail) {
        // The cached user profile's details are sent along with the contact's email; without one
        // (a guest) there is no sender, so nothing is sent.
        final Profile userProfile = prefsInstance().getUserProfile();
        if (userProfile == null) return;
        ContactRequest request = new ContactRequest(userProfile.getEmail(), userProfile.getFirstName(), userProfile.getLastName(), contactEmail);
        // The client is built with the stored token, and the full endpoint URL is passed per call
        // instead of coming from the client's base URL.
        Call<JsonObject> call = AdiSalesApiClient.retrofitForToken(prefsInstance().getToken()).create(APIs.ContactService.class).sendRequest("https://contacts-api.example/dev/contacts", request);
        // The request is fire-and-forget. A response body is only logged, and failures only print
        // a stack trace, so the dialog never waits on or reports the outcome.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    JsonObject responseBody = response.body();
                    if (responseBody != null) {
                        Log.i("requestContactSave", "-->" + responseBody.toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

}
