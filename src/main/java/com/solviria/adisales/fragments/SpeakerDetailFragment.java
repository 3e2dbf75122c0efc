/*
 * Shows one speaker's name, description and photo, all taken from a User passed in the fragment
 * arguments under "speaker". It also lets the user add, edit or delete a text note stored under
 * that speaker's registration code. Views are looked up in onCreateView, and content is bound only
 * in onViewCreated, once the arguments and host activity have been read. Tapping the note cell
 * opens an edit dialog. Its Delete button opens a second confirmation dialog, which clears the
 * note and resets the cell label. The label reads "View Note" whenever a non-empty note is stored.
 */
package com.solviria.adisales.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solviria.adisales.R;
import com.solviria.adisales.activity.MainActivity;
import com.solviria.adisales.models.User;
import com.solviria.adisales.utils.CircleTransform;
import com.solviria.adisales.utils.MySharedPreferences;
import com.bumptech.glide.Glide;

public class SpeakerDetailFragment extends AdiBaseFragment
{
    private TextView name_tv, detail_tv, addNote_tv;
    private ImageView profilePic_iv;
    private User speaker;
    private LinearLayout addNote, mainLayout;

    MainActivity parent;

    public SpeakerDetailFragment()
    {
    }

    /**
     * The Bundle is expected to carry a serialized User under the key "speaker", which
     * onViewCreated reads back.
     */
    public static SpeakerDetailFragment newInstance(Bundle args)
    {
        SpeakerDetailFragment fragment = new SpeakerDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_speaker_detail, container, false);
        return setViews(view);
    }

    private View setViews(View v)
    {
        name_tv = v.findViewById(R.id.name_tv);
        detail_tv = v.findViewById(R.id.detail_tv);
        profilePic_iv = v.findViewById(R.id.profilePic_iv);
        addNote_tv = v.findViewById(R.id.add_note_text);
        addNote = v.findViewById(R.id.add_note_cell);
        mainLayout = v.findViewById(R.id.main_layout);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The stored Serializable must be a User, or this cast fails.
        speaker = (User) getArguments().getSerializable("speaker");
        parent = (MainActivity) getActivity();
        setContent();
    }

    private void setContent()
    {
        if (speaker != null)
        {
            name_tv.setText(String.format("%s %s", speaker.getFirstName(), speaker.getLastName()));
            // A null answer falls back to the fixed "No Description" text.
            detail_tv.setText(speaker.getAnswer() != null ? speaker.getAnswer() : "No Description");
            // The avatar drawable shows while the image loads and replaces it if loading fails.
            // The image is centre-cropped and then passed through CircleTransform.
            Glide.with(this).load(speaker.getPhoto()).placeholder(R.drawable.avatar).error(R.drawable.avatar).centerCrop().bitmapTransform(new CircleTransform(getActivity())).into(profilePic_iv);
        }

        // Null and an empty string are treated alike: either one keeps the default label from the
        // layout.
        String str = MySharedPreferences.getInstance(getActivity()).getUsersNotes(speaker.getRegistrationCode());
        if (str != null && str.length() > 0)
            addNote_tv.setText("View Note");

        addNote.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showAddNoteDialog();
            }
        });
    }

    /**
     * Builds the note editor. The text field is prefilled with any stored note, and Delete appears
     * only when a note exists. Because autoDismiss(false) stops the buttons from closing the
     * dialog, Save and Cancel dismiss it explicitly, and Delete leaves it open behind the
     * confirmation.
     */
    private void showAddNoteDialog()
    {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title("Speaker Note");
        builder.positiveText("Save");
        builder.negativeText("Cancel");
        builder.cancelable(false);
        builder.autoDismiss(false);
        String noteString = prefsInstance().getUsersNotes(speaker.getRegistrationCode());
        if (noteString != null && noteString.length() > 0)
            builder.neutralText("Delete");
        builder.neutralColor(Color.RED);
        builder.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // Accepts input of 1 to 2000 characters, using the red colour for input outside that
        // range.
        builder.inputRangeRes(1, 2000, R.color.red);
        // The library calls this callback when Save is pressed, before onPositive. The note is
        // therefore written and the label switched before the dialog closes.
        builder.input(getString(R.string.add_note_detail), noteString == null ? "" : noteString, new MaterialDialog.InputCallback()
        {
            @Override
            public void onInput(MaterialDialog dialog, CharSequence input)
            {
                prefsInstance().setUsersNotes(speaker.getRegistrationCode(), input.toString());
                addNote_tv.setText("View Note");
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
                DeleteConfirmationDialog(dialog);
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
     * Receives the note dialog so that Remove can close both dialogs. Cancel only closes this
     * confirmation, through its default dismiss, and leaves the editor open.
     */
    private void DeleteConfirmationDialog(final MaterialDialog noteDialog)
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
                // Stores an empty string instead of removing the entry. Readers test length > 0,
                // so an empty note counts as no note.
                prefsInstance().setUsersNotes(speaker.getRegistrationCode(), "");
                addNote_tv.setText("Add Note");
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
}
