/*
 * Lists the cached users who have a stored note, sorted by first name, and lets the user edit or
 * delete each note or export all notes from the options menu. The list is built once in setViews
 * from the cached users and their notes. A deletion removes the entry from speakerNoteList and
 * then notifies the adapter. When no user has a note, an error layout is shown; tapping it pops
 * the back stack and asks the host activity to show the speaker screen. Notes are read and written
 * through the same getUsersNotes and setUsersNotes calls that the detail fragment uses.
 */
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
import com.solviria.adisales.adapters.SpeakerListAdapter;
import com.solviria.adisales.models.User;
import com.solviria.adisales.utils.AppGlobal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SpeakerNotesFragment extends AdiBaseFragment
{
    private SpeakerListAdapter speakerListAdapter;

    private List<User> speakerNoteList = new ArrayList<>();
    LinearLayout errorLayout;
    MainActivity parent;
    ImageView errorImage;
    TextView errorText;

    public SpeakerNotesFragment()
    {
    }

    public static SpeakerNotesFragment newInstance()
    {
        SpeakerNotesFragment fragment = new SpeakerNotesFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the export item never appears.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_achievements, container, false);
        return setViews(view);
    }

    private View setViews(View v)
    {
        parent = (MainActivity) getActivity();
        errorLayout = v.findViewById(R.id.error_layout);
        errorText = v.findViewById(R.id.error_text);
        errorImage = v.findViewById(R.id.error_image);

        List<User> userList = prefsInstance().getCachedUsers();
        speakerNoteList.clear();
        // A user is kept only when a note of length > 0 is stored. Notes cleared by deletion are
        // empty strings, so those users are skipped.
        for (User user : userList)
        {
            String str = prefsInstance().getUsersNotes(user.getRegistrationCode());
            if (str.length() > 0)
                speakerNoteList.add(user);
        }
        // Tapping a row reopens the note editor for that user's registration code.
        speakerListAdapter = new SpeakerListAdapter(getActivity(), speakerNoteList, new SpeakerListAdapter.SpeakerClickListener()
        {
            @Override
            public void onSpeakerClick(User user)
            {
                showAddNoteDialog(user.getRegistrationCode());
            }
        });

        RecyclerView recyclerView = v.findViewById(R.id.achievementsFragmentRecyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(speakerListAdapter);

        // Sorts with String.compareTo, which is case-sensitive: "ben" sorts after "Zoe" because
        // 'b' (98) is greater than 'Z' (90).
        Collections.sort(speakerNoteList, new Comparator<User>()
        {
            @Override
            public int compare(User obj1, User obj2)
            {
                return obj1.getFirstName().compareTo(obj2.getFirstName());
            }
        });

        // Shows the speaker-notes image and error text when the list is empty.
        showEmptyLayout();
        errorLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Pops this fragment, checks the speaker item in the bottom navigation and asks
                // the activity to open the speaker list under the speaker title.
                parent.fragmentManager.popBackStack();
                parent.bottomNavigationView.getMenu().findItem(R.id.action_apeaker).setChecked(true);
                parent.NavigationFragments(9, getString(R.string.item_speaker), null, false);
            }
        });

        return v;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Does nothing when the list has entries.
     */
    void showEmptyLayout()
    {
        if (speakerNoteList.size() == 0)
        {
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(getString(R.string.error_text_speakers));
            errorImage.setImageResource(R.drawable.speaker_notes);
        }
    }

    /**
     * Same editor as in the detail fragment, but keyed by the registration code passed in. Saving
     * writes the note without touching speakerNoteList, so the rows stay as they are.
     */
    private void showAddNoteDialog(final String usersCode)
    {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title("Speaker Note");
        builder.positiveText("Save");
        builder.negativeText("Cancel");
        builder.cancelable(false);
        builder.autoDismiss(false);
        String noteString = prefsInstance().getUsersNotes(usersCode);
        if (noteString != null && noteString.length() > 0)
            builder.neutralText("Delete");
        builder.neutralColor(Color.RED);
        builder.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        builder.inputRangeRes(1, 2000, R.color.red);
        builder.input(getString(R.string.add_note_detail), noteString == null ? "" : noteString, new MaterialDialog.InputCallback()
        {
            @Override
            public void onInput(MaterialDialog dialog, CharSequence input)
            {
                prefsInstance().setUsersNotes(usersCode, input.toString());
            }
        });
        builder.onPositive(new MaterialDialog.SingleButtonCallback()
        {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
            {
                dialog.dismiss();
            }
        });
        builder.onNeutral(new MaterialDialog.SingleButtonCallback()
        {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
            {
                DeleteConfirmationDialog(dialog, usersCode);
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback()
        {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
            {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * On Remove, closes the editor and clears the stored note. It then drops the first user whose
     * code matches ignoring case, and refreshes both the adapter and the empty-state layout.
     */
    private void DeleteConfirmationDialog(final MaterialDialog noteDialog, final String usersCode)
    {
        final MaterialDialog.Builder ad = new MaterialDialog.Builder(getActivity());
        ad.title("Caution");
        ad.content("Are you sure you want to remove this note?");
        ad.positiveText("Remove");
        ad.negativeText("Cancel");
        ad.cancelable(false);
        ad.positiveColor(Color.RED);
        ad.onPositive(new MaterialDialog.SingleButtonCallback()
        {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
            {
                noteDialog.dismiss();
                prefsInstance().setUsersNotes(usersCode, "");
                for (User user : speakerNoteList)
                {
                    if (usersCode.equalsIgnoreCase(user.getRegistrationCode()))
                    {
                        speakerNoteList.remove(user);
                        // Breaking right after the removal matters: continuing a for-each over a
                        // list that has just changed could throw ConcurrentModificationException.
                        break;
                    }
                }
                speakerListAdapter.notifyDataSetChanged();
                showEmptyLayout();
            }
        });
        ad.onNegative(new MaterialDialog.SingleButtonCallback()
        {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
            {

            }
        });
        ad.show();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_note, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id)
        {
            // Adds two entries for each user with a note: first and last name followed by a space,
            // then the note followed by a newline. Two users with notes therefore give four
            // strings. With no notes, a "Note is empty" toast is shown and no "speaker_notes" file
            // is written.
            case R.id.action_note:
                List noteList = new ArrayList<>();
                List<User> userList = prefsInstance().getCachedUsers();
                for (User user : userList)
                {
                    String str = prefsInstance().getUsersNotes(user.getRegistrationCode());
                    if (str.length() > 0)
                    {
                        noteList.add(user.getFirstName() + " " + user.getLastName() + " ");
                        noteList.add(str + "\n");
                    }
                }
                if (noteList.size() > 0)
                    AppGlobal.WriteFile(getActivity(), noteList, "speaker_notes");
                else
                    AppGlobal.Toast(getActivity(), "Note is empty");
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Returning true marks the export item as handled; every other item goes to the
        // superclass.
        return true;
    }

}
