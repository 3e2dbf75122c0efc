/*
 * Shows one contact passed in the fragment arguments, with name, email and an editable note. It
 * also offers actions to email the contact, open their LinkedIn URL, or remove them from the
 * cached contacts. Contacts are matched by email, ignoring case, both when deleting and when
 * onDestroy writes the edited note back to the cache. Deletion removes the entry before popping
 * the back stack, so the later onDestroy finds no match and does not restore it.
 */
package com.solviria.adisales.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solviria.adisales.R;
import com.solviria.adisales.activity.MainActivity;
import com.solviria.adisales.models.Contact;
import com.solviria.adisales.utils.AppGlobal;

import java.util.List;

public class ContactDetailFragment extends AdiBaseFragment {

    MainActivity parent;
    TextView title, email, delete, send, note;
    ImageView linkedinIcon;
    /**
     * Read from the "contact" argument in onViewCreated; the listeners and onDestroy all rely on
     * it.
     */
    Contact contact;

    /**
     * The bundle must hold a Serializable Contact under the key "contact".
     */
    public static ContactDetailFragment newInstance(Bundle bundle) {
        ContactDetailFragment fragment = new ContactDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_contact_detail, container, false);
        title = view.findViewById(R.id.title);
        email = view.findViewById(R.id.email);
        note = view.findViewById(R.id.note);
        send = view.findViewById(R.id.send);
        delete = view.findViewById(R.id.delete);
        linkedinIcon = view.findViewById(R.id.linkedin_icon);

        return view;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();


        //Save note before exit

        contact.setNote(note.getText().toString());
        // The edited contact replaces the cached one with the same email and is appended, so it
        // moves to the end of the cached list; if none matches, the cache is written back
        // unchanged.
        List<Contact> contacts = prefsInstance().getCachedContacts();
        for (Contact temp : contacts)
            if (temp.getEmail().equalsIgnoreCase(contact.getEmail())) {
                contacts.remove(temp);
                contacts.add(contact);
                // Breaking right after changing the list stops the for-each loop from throwing
                // ConcurrentModificationException.
                break;
            }
        prefsInstance().setCachedContacts(contacts);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        parent = (MainActivity) getActivity();
        contact = (Contact) getArguments().getSerializable("contact");

        // Shows first and last name joined by one space.
        title.setText(String.format("%s %s", contact.getFirstName(), contact.getLastName()));
        email.setText(contact.getEmail());
        note.setText(contact.getNote());

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeleteConfirmationDialog();
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AppGlobal.requestSendEmail(getActivity(), contact.getEmail());
            }
        });

        linkedinIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String url = contact.getLinkedin().trim();
                    if (!url.contains("https://") && !url.contains("http://"))
                        url = "http://" + url.trim();
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    showToast("LinkedIn is not installed");
                }
            }
        });
    }

    private void DeleteConfirmationDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title("Caution");
        builder.content("Are you sure you want to remove this note?");
        builder.positiveText("Remove");
        builder.negativeText("Cancel");
        builder.cancelable(false);

        builder.positiveColor(Color.RED);

        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {


                // Reads the whole cache, removes the first contact whose email matches ignoring
                // case, then writes the list back.
                List<Contact> contacts = prefsInstance().getCachedContacts();
                for (Contact temp : contacts) {
                    if (temp.getEmail().equalsIgnoreCase(contact.getEmail())) {
                        contacts.remove(temp);
                        break;
                    }
                }
                prefsInstance().setCachedContacts(contacts);
                // Returns to the previous screen once the contact is gone from the cache.
                parent.fragmentManager.popBackStack();


            }
        });

        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {

            }
        });
        builder.show();
    }
}
