/*
 * Robolectric tests of the contacts tab and the contact detail. Contacts are written to the cache
 * before the main screen starts, then the tab is opened and its list laid out so that every row
 * has a view to tap. The tests cover the list order, moving to the detail, the scanner and the
 * leaderboard, the mail and web intents, a note typed in the detail being kept on going back, and
 * deletion through a confirm dialog.
 */
package com.solviria.adisales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solviria.adisales.activity.MainActivity;
import com.solviria.adisales.fragments.AddContactFragment;
import com.solviria.adisales.fragments.ContactDetailFragment;
import com.solviria.adisales.fragments.ContactFragment;
import com.solviria.adisales.fragments.LeaderBoardFragment;
import com.solviria.adisales.models.Contact;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The Add Contact tab (job 6) and the contact detail (job 8). */
public class ContactsTest extends AppTestBase {

    /** The rows of a list as laid out on a tall screen, so that every row has a view. */
    static List<View> rows(View list) {
        RecyclerView recycler = (RecyclerView) list;
        // A 20000 px tall layout gives every row a view holder. findViewHolderForAdapterPosition
        // returns null for rows that are not laid out, which would fail the loop below.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++)
            rows.add(recycler.findViewHolderForAdapterPosition(i).itemView);
        return rows;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private MainActivity mainWithContacts(Contact... contacts) {
        // Seeded before startMain, so the main screen reads these contacts from its first start.
        prefs().setCachedContacts(Arrays.asList(contacts));
        return startMain();
    }

    private List<View> contactRows(MainActivity main) {
        tab(main, R.id.action_add_contact);
        return rows(view(main, R.id.recyclerView));
    }

    @Test
    public void addContactTabListsContactsAndOpensDetailScannerAndLeaderboard() {
        // They are given Zoe first, yet the list shows Jane Doe before Zoe Klein.
        MainActivity main = mainWithContacts(new Contact("Zoe", "Klein", "zoe@example.com", "", ""),
                new Contact("Jane", "Doe", "jane@example.com", "example.com", ""));
        List<View> rows = contactRows(main);
        assertEquals(2, rows.size());
        assertEquals("Jane Doe", text(rows.get(0), R.id.contact_name));
        assertEquals("Zoe Klein", text(rows.get(1), R.id.contact_name));
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_bar_menu_qr_code_item).isVisible());

        rows.get(0).performClick();
        assertTrue(current(main) instanceof ContactDetailFragment);
        main.onBackPressed();
        assertTrue(current(main) instanceof ContactFragment);

        // onOptionsItemSelected returns true when it handles the scanner item.
        assertTrue(main.onOptionsItemSelected(new RoboMenuItem(R.id.action_bar_menu_qr_code_item)));
        assertTrue(current(main) instanceof AddContactFragment);
        main.onBackPressed();

        view(main, R.id.leaderboard_tv).performClick();
        assertTrue(current(main) instanceof LeaderBoardFragment);
        // Lets pending looper work started by opening the leaderboard run before the test ends.
        settle();
    }

    @Test
    public void contactDetailMailsLinksKeepsTheNoteAndDeletes() {
        MainActivity main = mainWithContacts(new Contact("Jane", "Doe", "jane@example.com", "example.com", ""));
        contactRows(main).get(0).performClick();
        View detail = current(main).getView();
        assertEquals("Jane Doe", text(detail, R.id.title));
        assertEquals("jane@example.com", text(detail, R.id.email));

        // Sending mail starts an ACTION_SENDTO intent with a mailto URI holding the contact's
        // address.
        detail.findViewById(R.id.send).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("jane@example.com", mail.getData().getSchemeSpecificPart());
        detail.findViewById(R.id.linkedin_icon).performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://example.com", link.getDataString());

        ((EditText) detail.findViewById(R.id.note)).setText("met at the booth");
        // The typed note is saved when leaving the detail with back, not while typing; settle lets
        // that write finish.
        main.onBackPressed();
        settle();
        assertEquals("met at the booth", prefs().getCachedContacts().get(0).getNote());

        List<View> rows = rows(view(main, R.id.recyclerView));
        // After a note is saved, the row shows the note icon.
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.contact_note_icon).getVisibility());
        rows.get(0).performClick();
        assertEquals("met at the booth", text(current(main).getView(), R.id.note));
        view(main, R.id.delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertTrue(prefs().getCachedContacts().isEmpty());
        assertTrue(current(main) instanceof ContactFragment);
        assertEquals(0, rows(view(main, R.id.recyclerView)).size());
    }
}
