/*
 * Walks the agenda, speaker and contact notes screens reached from More through one shared script,
 * walkNotes. The script opens the screen, finds the single note row, edits the note, exports it to
 * a text file, deletes it and taps the empty state. Each test first seeds one note and passes a
 * Callable that reads the stored note back from prefs, so the one script can check three kinds of
 * storage. The list layout and note dialog helpers come from SpeakersTest, and storage permissions
 * are granted before each test so the export can write its file.
 */
package com.solviria.adisales;

import static com.solviria.adisales.SpeakersTest.answerNote;
import static com.solviria.adisales.SpeakersTest.deleteNote;
import static com.solviria.adisales.SpeakersTest.layOut;
import static com.solviria.adisales.SpeakersTest.row;
import static com.solviria.adisales.SpeakersTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.solviria.adisales.activity.MainActivity;
import com.solviria.adisales.fragments.AgendaFragment;
import com.solviria.adisales.fragments.AgendaNotesFragment;
import com.solviria.adisales.fragments.ContactFragment;
import com.solviria.adisales.fragments.SpeakerNotesFragment;
import com.solviria.adisales.fragments.UsersFragment;
import com.solviria.adisales.models.Contact;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** The notes screens of the More tab: list, edit, export, delete down to the empty state, back to the tab. */
public class NotesTest extends AppTestBase {

    @Before
    public void grantStorage() {
        // Granted before each test so the export may write to the public documents folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Opens the notes screen from its More row; expects one row named {@code name}, edits its note,
     * exports and checks the file, deletes the note and taps the empty state. Returns the tab shown.
     */
    private Fragment walkNotes(MainActivity main, int moreRow, Class<?> screen, int listId, int nameId, int tapId, String name,
                               String fileName, Callable<String> storedNote) throws Exception {
        tab(main, R.id.action_more);
        view(main, moreRow).performClick();
        settle();
        Fragment notes = current(main);
        assertTrue(screen.isInstance(notes));
        RecyclerView list = (RecyclerView) view(main, listId);
        // Laying out the list gives row 0 a real view to read and tap.
        layOut(list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(name, rowText(list, 0, nameId));

        // The tap opens the note dialog; confirming "edited note" must update the stored note,
        // which storedNote reads back.
        tap(row(list, 0), tapId);
        answerNote("edited note", DialogAction.POSITIVE);
        assertEquals("edited note", storedNote.call());

        // The note menu item exports the list and must report that it handled the selection.
        assertTrue(notes.onOptionsItemSelected(new RoboMenuItem(R.id.action_note)));
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), fileName + ".txt");
        // The export holds one line per row, the row's name, a space, the note and a newline, as
        // in "<name> edited note\n".
        assertEquals(name + " edited note\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        View empty = view(main, R.id.error_layout);
        // The empty state stays hidden while the single row exists.
        assertNotEquals(View.VISIBLE, empty.getVisibility());
        tap(row(list, 0), tapId);
        // Deleting the only note clears the stored note and leaves the list empty, so the empty
        // layout appears.
        deleteNote();
        assertEquals("", storedNote.call());
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Tapping the empty state navigates onward, and the fragment it leads to is returned for
        // the caller to check.
        empty.performClick();
        settle();
        return current(main);
    }

    private static void tap(View row, int id) {
        (id == View.NO_ID ? row : row.findViewById(id)).performClick();
    }

    @Test
    public void agendaNotes() throws Exception {
        MainActivity main = startMain();
        // Gives one session a note so the screen has exactly one row to walk.
        prefs().updateAgendaNotes("S201", "first note");
        Fragment next = walkNotes(main, R.id.agenda_notes, AgendaNotesFragment.class, R.id.achievementsFragmentRecyclerView, R.id.name_tv,
                R.id.childLayout, "Product Roadmap", "agenda_notes", new Callable<String>() {
                    @Override
                    public String call() {
                        return prefs().getAgendaByActivityCode("S201").getNotes();
                    }
                });
        assertTrue(next instanceof AgendaFragment);
        // The empty state leads back to the agenda tab with its bottom item checked.
        assertTrue(main.bottomNavigationView.getMenu().findItem(R.id.action_agenda).isChecked());
    }

    @Test
    public void speakerNotes() throws Exception {
        MainActivity main = startMain();
        tab(main, R.id.action_apeaker);
        // Waits until all three speakers are cached before their note is set and the notes screen
        // is opened.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return prefs().getCachedUsers().size() == 3;
            }
        });
        prefs().setUsersNotes("SPK-MAYA", "first note");
        Fragment next = walkNotes(main, R.id.speaker_notes, SpeakerNotesFragment.class, R.id.achievementsFragmentRecyclerView, R.id.name_tv,
                View.NO_ID, "Maya Ortiz", "speaker_notes", new Callable<String>() {
                    @Override
                    public String call() {
                        return prefs().getUsersNotes("SPK-MAYA");
                    }
                });
        assertTrue(next instanceof UsersFragment);
        assertTrue(main.bottomNavigationView.getMenu().findItem(R.id.action_apeaker).isChecked());
    }

    @Test
    public void contactNotes() throws Exception {
        prefs().setCachedContacts(Collections.singletonList(
                new Contact("Zoe", "Klein", "zoe@example.com", "", "first note")));
        MainActivity main = startMain();
        Fragment next = walkNotes(main, R.id.contact_notes, ContactFragment.class, R.id.recyclerView, R.id.contact_name,
                R.id.main_layout, "Zoe Klein", "contact_notes", new Callable<String>() {
                    @Override
                    public String call() {
                        return prefs().getCachedContacts().get(0).getNote();
                    }
                });
        assertTrue(next instanceof ContactFragment);
        // The empty state returns to the contact tab with its leaderboard link visible.
        assertEquals(View.VISIBLE, view(main, R.id.leaderboard_tv).getVisibility());
        assertTrue(main.bottomNavigationView.getMenu().findItem(R.id.action_add_contact).isChecked());
        // Deleting the note keeps the contact itself in the cache.
        assertEquals(1, prefs().getCachedContacts().size());
    }
}
