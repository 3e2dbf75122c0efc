/*
 * Lists the cached agendas that carry a note, sorted by name, and lets the user edit, delete or
 * export those notes. onViewCreated filters the cache once into agendaNotesList, which backs the
 * adapter. Tapping a row opens showAddNoteDialog, whose input is written both through
 * prefsInstance().updateAgendaNotes and onto the Agenda object itself. Delete goes through a
 * second confirmation dialog that clears the stored note, drops the row from agendaNotesList, and
 * falls back to the empty layout once no rows remain. The options menu item writes every cached
 * note to a file, reading the cache again rather than the list on screen.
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
import com.solviria.adisales.adapters.AgendaListAdapter;
import com.solviria.adisales.models.Agenda;
import com.solviria.adisales.utils.AppGlobal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AgendaNotesFragment extends AdiBaseFragment {


    /**
     * Made visible only when no agenda has a note; tapping it leads to the agenda tab.
     */
    LinearLayout errorLayout;
    TextView errorText;
    ImageView errorImage;
    RecyclerView recyclerView;
    MainActivity parent;
    /**
     * Agendas whose notes are non-null and non-empty; backs the adapter, so it is edited in place
     * rather than replaced.
     */
    private List<Agenda> agendaNotesList = new ArrayList<>();
    private AgendaListAdapter agendaListAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to run, which adds the export action.
        setHasOptionsMenu(true);

    }

    public static AgendaNotesFragment newInstance() {
        AgendaNotesFragment fragment = new AgendaNotesFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_achievements, container, false); //It has same layout_file so no need to create new
        errorLayout = view.findViewById(R.id.error_layout);
        errorText = view.findViewById(R.id.error_text);
        errorImage = view.findViewById(R.id.error_image);

        recyclerView = view.findViewById(R.id.achievementsFragmentRecyclerView);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires MainActivity, whose fragment manager, bottom navigation and navigation
        // method the error layout uses.
        parent = (MainActivity) getActivity();

        List<Agenda> list = prefsInstance().getCachedAgendas();
        // Cleared first so a recreated view does not append the same agendas a second time.
        agendaNotesList.clear();


        for (Agenda item : list) {

            if (item.getNotes() != null && item.getNotes().length() > 0) {

                agendaNotesList.add(item);
            }
        }
        if (agendaNotesList.size() > 0) {
            // The adapter is only created when there are rows; with none, the empty layout is
            // shown instead.
            agendaListAdapter = new AgendaListAdapter(this, agendaNotesList);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);

            recyclerView.setAdapter(agendaListAdapter);
            agendaListAdapter.setOnClickedListener(new AgendaListAdapter.CallBack() {
                @Override
                public void onItemClick(Agenda agenda) {
                    showAddNoteDialog(agenda);
                }
            });


            // Sorts by name in place on the same list instance the adapter was just given.
            Collections.sort(agendaNotesList, new Comparator<Agenda>() {
                @Override
                public int compare(Agenda o1, Agenda o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });
        } else {
            showEmptyLayout();
        }


        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Remove current fragment from backstack
                parent.fragmentManager.popBackStack();
                // Checks the agenda tab in the bottom bar so it matches the fragment opened next.
                parent.bottomNavigationView.getMenu().findItem(R.id.action_agenda).setChecked(true);
                parent.NavigationFragments(1, getString(R.string.item_agenda), null, false);
            }
        });
    }

    /**
     * The size check lets this run after any deletion while acting only once the last row is gone.
     */
    void showEmptyLayout() {
        if (agendaNotesList.size() == 0) {
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(getString(R.string.error_text_agenda));
            errorImage.setImageResource(R.drawable.agenda_notes);
        }
    }

    private void showAddNoteDialog(final Agenda agenda) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.positiveText("Save");
        builder.negativeText("Cancel");
        // Not cancelable and no auto-dismiss, so the dialog closes only through its button
        // handlers, each of which dismisses it explicitly.
        builder.cancelable(false);
        builder.autoDismiss(false);
        // Delete is offered only when the agenda already has a note.
        if (agenda.getNotes() != null && agenda.getNotes().length() > 0) {
            builder.neutralText("Delete");
        }

        builder.neutralColor(Color.RED);
        builder.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        // Input must be 1 to 2000 characters; a length outside that range is marked in red.
        builder.inputRangeRes(1, 2000, R.color.red);

        String agendaNote = agenda.getNotes();
        builder.input(getString(R.string.add_note_detail),
                agendaNote != null ? agendaNote : "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // Saves to the cache keyed by activity code, and also updates the
                        // in-memory Agenda so the row holds the new text without a reload.
                        prefsInstance().updateAgendaNotes(agenda.getActivityCode(), input.toString());
                        agenda.setNotes(input.toString());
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
                // The note dialog stays open behind the confirmation, which dismisses it only if
                // removal is confirmed.
                DeleteConfirmationDialog(dialog, agenda);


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


    private void DeleteConfirmationDialog(final MaterialDialog noteDialog, final Agenda agendaItem) {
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
                noteDialog.dismiss();

                // The note is cleared to an empty string, which the non-empty filters in this
                // class then skip.
                prefsInstance().updateAgendaNotes(agendaItem.getActivityCode(), "");
                for (Agenda temp : agendaNotesList) {
                    // Rows are matched by activity code, ignoring case.
                    if (temp.getActivityCode().equalsIgnoreCase(agendaItem.getActivityCode())) {
                        agendaNotesList.remove(temp);
                        // Leaving the loop right after remove stops iterating a list that was just
                        // changed, which would throw ConcurrentModificationException.
                        break;
                    }
                }
                agendaListAdapter.notifyDataSetChanged();

                // Switches to the empty layout if that deletion removed the last row.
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
                List<String> li = new ArrayList<>();
                // Each note adds two entries, the name plus a space and then the note plus a line
                // break, so it reads as one "name note" line in the file.
                for (Agenda agenda : prefsInstance().getCachedAgendas()) {
                    if (agenda.getNotes() != null && agenda.getNotes().length() > 0) {
                        li.add(agenda.getName() + " ");
                        li.add(agenda.getNotes() + "\n");
                    }
                }

                // With no notes, nothing is written and a toast says so.
                if (li.size() > 0)
                    AppGlobal.WriteFile(getActivity(), li, "agenda_notes");
                else
                    AppGlobal.Toast(getActivity(), "Note is empty");
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
