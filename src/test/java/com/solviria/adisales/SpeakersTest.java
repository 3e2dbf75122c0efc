/*
 * Tests the speakers tab. It fetches speakers into the user cache and lists them by name in a
 * fast-scroll RecyclerView, with one section per first letter. Tapping a row opens a speaker
 * detail, whose note is added, edited and deleted through MaterialDialog prompts. The helpers lay
 * the list out at screen size so its rows exist to read, and press dialog buttons then settle. Two
 * more tests check that an empty cache is fetched again after a failed fetch and that a stale
 * cache is replaced.
 */
package com.solviria.adisales;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solviria.adisales.activity.MainActivity;
import com.solviria.adisales.fragments.SpeakerDetailFragment;
import com.solviria.adisales.models.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The speakers tab: confirmed speakers from the server, sorted, and the speaker detail with its note. */
public class SpeakersTest extends AppTestBase {

    private List<String> openSpeakersTab(final MainActivity main) {
        tab(main, R.id.action_apeaker);
        // Waits until three speakers are cached and the progress dialog has closed. The settle
        // after it lets the adapter show them.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return prefs().getCachedUsers().size() == 3 && !main.myProgressDialog.isShowing();
            }
        });
        settle();
        RecyclerView list = (RecyclerView) view(main, R.id.fast_scroller_recycler);
        // RecyclerView creates view holders only when laid out; without this,
        // findViewHolderForAdapterPosition returns null.
        layOut(list);
        List<String> names = new ArrayList<>();
        // Reads every adapter position. This works only while all rows fit in the 1920 px height,
        // because rows that were not laid out have no view holder.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            names.add(rowText(list, i, R.id.name_tv));
        return names;
    }

    static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** The note dialog open on screen: types the text and presses the button. */
    static void answerNote(String text, DialogAction button) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // A null text leaves the input as it is, for buttons that do not save text.
        if (text != null) dialog.getInputEditText().setText(text);
        dialog.getActionButton(button).performClick();
        settle();
    }

    /** Delete in the note dialog, then Remove in the confirmation. */
    static void deleteNote() {
        MaterialDialog note = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The neutral button of the note dialog asks to delete. The positive button of the
        // confirmation that follows removes the note, and the note dialog must be closed
        // afterwards.
        answerNote(null, DialogAction.NEUTRAL);
        answerNote(null, DialogAction.POSITIVE);
        assertTrue(!note.isShowing());
    }

    @Test
    public void speakersTabListsConfirmedSpeakersAndTheDetailKeepsANote() {
        MainActivity main = startMain();
        assertEquals(Arrays.asList("Maya Ortiz", "Nora Quinn", "Victor Lang"), openSpeakersTab(main));
        RecyclerView list = (RecyclerView) view(main, R.id.fast_scroller_recycler);
        SectionIndexer index = (SectionIndexer) list.getAdapter();
        // The sections are the first letters M, N and V. Section 2 (V) starts at position 2,
        // Victor Lang.
        assertArrayEquals(new Object[]{"M", "N", "V"}, index.getSections());
        assertEquals(2, index.getPositionForSection(2));

        // Row 1 is Nora Quinn in the sorted list.
        row(list, 1).performClick();
        settle();
        assertTrue(current(main) instanceof SpeakerDetailFragment);
        assertEquals("Nora Quinn", ((TextView) view(main, R.id.name_tv)).getText().toString());
        assertTrue(((TextView) view(main, R.id.detail_tv)).getText().toString().startsWith("Nora leads field sales"));
        TextView label = (TextView) view(main, R.id.add_note_text);
        View cell = view(main, R.id.add_note_cell);

        cell.performClick();
        answerNote("Ask about partner programs", DialogAction.POSITIVE);
        // The note is stored under the speaker's registration code SPK-NORA. The label changes
        // from Add Note to View Note once a note exists.
        assertEquals("Ask about partner programs", prefs().getUsersNotes("SPK-NORA"));
        assertEquals("View Note", label.getText().toString());

        cell.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Reopening shows the stored note, and saving new text overwrites it.
        assertEquals("Ask about partner programs", dialog.getInputEditText().getText().toString());
        answerNote("Ask about the roadmap", DialogAction.POSITIVE);
        assertEquals("Ask about the roadmap", prefs().getUsersNotes("SPK-NORA"));

        cell.performClick();
        deleteNote();
        // After deletion the stored note is the empty string and the label is back to Add Note.
        assertEquals("", prefs().getUsersNotes("SPK-NORA"));
        assertEquals("Add Note", label.getText().toString());
    }

    @Test
    public void anEmptyCacheIsFetchedAgainAfterAFailedFetch() {
        final MainActivity main = startMain();
        System.setProperty("adisales.server", "http://127.0.0.1:1"); // nothing listens there
        tab(main, R.id.action_apeaker);
        // The failed fetch leaves the user cache empty. Once the URL is restored, opening the tab
        // again has to fetch once more.
        waitFor(() -> !main.myProgressDialog.isShowing());
        System.setProperty("adisales.server", server.url());
        // Moving to another tab first, so that the next opening of the speakers tab is a fresh
        // one.
        tab(main, R.id.action_more);
        assertEquals(Arrays.asList("Maya Ortiz", "Nora Quinn", "Victor Lang"), openSpeakersTab(main));
    }

    @Test
    public void aRefreshReplacesAStaleCache() {
        User gone = new User();
        gone.setRegistrationCode("SPK-GONE");
        gone.setFirstName("Adam");
        gone.setLastName("Gone");
        // The only cached speaker, SPK-GONE, is not on the server. A list of just the three server
        // speakers shows the refresh replaced the cache instead of adding to it.
        prefs().setCachedUsers(Collections.singletonList(gone));
        MainActivity main = startMain();
        assertEquals(Arrays.asList("Maya Ortiz", "Nora Quinn", "Victor Lang"), openSpeakersTab(main));
    }
}
