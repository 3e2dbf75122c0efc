package com.solviria.adisales.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solviria.adisales.R;
import com.solviria.adisales.activity.MainActivity;
import com.solviria.adisales.adapters.ContactListAdapter;
import com.solviria.adisales.models.Contact;
import com.solviria.adisales.utils.AppGlobal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the cached contacts sorted by first name. With "note" false it is the Add Contact tab:
 * tapping a row opens the contact detail, and the leaderboard row opens the leaderboard. With
 * "note" true it lists only the contacts with a non-empty note; tapping a row edits the note, and
 * the menu exports all notes to a file.
 */
public class ContactFragment extends AdiBaseFragment {

    LinearLayout errorLayout;
    TextView errorText, leaderboardText;
    ImageView errorImage;
    RecyclerView recyclerView;
    MainActivity parent;
    private boolean noteMode;
    private List<Contact> contactList = new ArrayList<>();
    private ContactListAdapter contactListAdapter;

    /**
     * The bundle must hold the boolean "note".
     */
    public static ContactFragment newInstance(Bundle bundle) {
        ContactFragment fragment = new ContactFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noteMode = getArguments().getBoolean("note");
        // Only the notes list has the export menu.
        setHasOptionsMenu(noteMode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        errorLayout = view.findViewById(R.id.error_layout);
        errorText = view.findViewById(R.id.error_text);
        errorImage = view.findViewById(R.id.error_image);
        leaderboardText = view.findViewById(R.id.leaderboard_tv);
        recyclerView = view.findViewById(R.id.recyclerView);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        parent = (MainActivity) getActivity();

        contactListAdapter = new ContactListAdapter(getActivity(), contactList, new ContactListAdapter.ContactClickListener() {
            @Override
            public void onContactClick(Contact item) {
                if (noteMode)
                    showAddNoteDialog(item);
                else
                    parent.NavigationFragments(17, getString(R.string.title_detail), item, true);
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(contactListAdapter);

        // The view is rebuilt when a screen opened from here is left, so the list is read afresh
        // each time. It is read once this transaction is done: leaving the contact detail saves
        // its note in the detail's onDestroy, which runs after this view is created.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded())
                    loadContacts();
            }
        });

        if (noteMode) {
            leaderboardText.setVisibility(View.GONE);
            // Tapping the empty state leaves this screen and switches to the Add Contact tab.
            errorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    parent.fragmentManager.popBackStack();
                    parent.bottomNavigationView.getMenu().findItem(R.id.action_add_contact).setChecked(true);
                    parent.NavigationFragments(16, getString(R.string.item_add_contact), null, false);
                }
            });
        } else {
            leaderboardText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    parent.NavigationFragments(13, getString(R.string.title_leaderboard), null, true);
                }
            });
        }
    }

    private void loadContacts() {
        contactList.clear();
        for (Contact item : prefsInstance().getCachedContacts()) {
            // A null or empty note counts as no note.
            if (!noteMode || (item.getNote() != null && item.getNote().length() > 0))
                contactList.add(item);
        }
        Collections.sort(contactList, new Comparator<Contact>() {
            @Override
            public int compare(Contact o1, Contact o2) {
                return o1.getFirstName().compareTo(o2.getFirstName());
            }
        });
        contactListAdapter.notifyDataSetChanged();
        if (noteMode)
            showEmptyLayout();
    }

    /**
     * Only shows the empty state and never hides it. It is called again after each delete, in case
     * the last note is gone.
     */
    void showEmptyLayout() {
        if (contactList.size() == 0) {
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(getString(R.string.error_text_contacts));
            errorImage.setImageResource(R.drawable.ic_tab_contact);
        }
    }

    /**
     * Stores the note on the cached contact with the same email, ignoring case, and on the listed
     * one.
     */
    private void saveNote(Contact contact, String note) {
        List<Contact> contacts = prefsInstance().getCachedContacts();
        for (Contact temp : contacts) {
            if (temp.getEmail().equalsIgnoreCase(contact.getEmail())) {
                temp.setNote(note);
                break;
            }
        }
        prefsInstance().setCachedContacts(contacts);
        contact.setNote(note);
    }

    private void showAddNoteDialog(final Contact contact) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title("Contact Note");
        builder.positiveText("Save");
        builder.negativeText("Cancel");
        builder.cancelable(false);
        // Auto-dismiss is off, so every button dismisses the dialog itself. Delete opens a
        // confirmation and keeps the editor open until the delete is confirmed.
        builder.autoDismiss(false);
        if (contact.getNote() != null && contact.getNote().length() > 0) {
            builder.neutralText("Delete");
        }
        builder.neutralColor(Color.RED);
        builder.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        builder.inputRangeRes(1, 2000, R.color.red);

        String contactNote = contact.getNote();
        builder.input(getString(R.string.add_note_detail),
                contactNote != null ? contactNote : "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        saveNote(contact, input.toString());
                    }
                });

        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.onNeutral(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                DeleteConfirmationDialog(dialog, contact);
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void DeleteConfirmationDialog(final MaterialDialog noteDialog, final Contact contact) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title("Caution");
        builder.content("Are you sure you want to remove this note?");
        builder.positiveText("Remove");
        builder.negativeText("Cancel");
        builder.cancelable(false);
        builder.positiveColor(Color.RED);

        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Closes the editor dialog as well as this confirmation.
                noteDialog.dismiss();
                // An empty note is no note: the contact stays cached and leaves this list.
                saveNote(contact, "");
                contactList.remove(contact);
                contactListAdapter.notifyDataSetChanged();
                showEmptyLayout();
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

            }
        });
        builder.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_note, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_note:
                // Reads from the cache rather than the list on screen. Each note becomes the
                // contact's name followed by the note text and a newline.
                List<String> li = new ArrayList<>();
                for (Contact contact : prefsInstance().getCachedContacts()) {
                    if (contact.getNote() != null && contact.getNote().length() > 0) {
                        li.add(contact.getFirstName() + " " + contact.getLastName() + " ");
                        li.add(contact.getNote() + "\n");
                    }
                }

                if (li.size() > 0)
                    AppGlobal.WriteFile(getActivity(), li, "contact_notes");
                else
                    AppGlobal.Toast(getActivity(), "Note is empty");
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
