package com.solviria.adisales;

import static com.solviria.adisales.AgendaTest.day;
import static com.solviria.adisales.AgendaTest.openSession;
import static com.solviria.adisales.AgendaTest.startFetchesDone;
import static com.solviria.adisales.AgendaTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solviria.adisales.activity.MainActivity;
import com.solviria.adisales.fragments.AgendaDetailFragment;
import com.solviria.adisales.fragments.SpeakerDetailFragment;
import com.solviria.adisales.fragments.WebViewFragment;
import com.solviria.adisales.models.Agenda;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

/** The session detail, logged in as alice: schedule, rating, note, speakers and the map. */
public class AgendaDetailTest extends AppTestBase {

    /**
     * Both are null until open runs; icon and rate read detail.
     */
    private MainActivity main;
    private View detail;

    /** alice on the agenda tab once her schedule has flagged the cached sessions; some without inventory. */
    private void open(String name, String... withoutInventory) {
        logInAlice();
        main = startMain();
        startFetchesDone(main);
        List<Agenda> cached = prefs().getCachedAgendas();
        // Each session whose activity code is listed loses its inventory in the list read from the
        // cache, and the list is then stored again.
        for (Agenda agenda : cached) if (Arrays.asList(withoutInventory).contains(agenda.getActivityCode())) AgendaTest.noInventory(agenda);
        prefs().setCachedAgendas(cached);
        // Leaving the agenda tab and coming back shows it again after the cache was rewritten.
        tab(main, R.id.action_more);
        tab(main, R.id.action_agenda);
        // openSession presses the next arrow up to three times until the named row shows, then
        // taps it.
        detail = openSession(main, name).getView();
    }

    private int icon() {
        // The resource id the action icon's drawable was created from, so it can be compared with
        // R.drawable ids such as ic_button_schedule_add.
        return shadowOf(((ImageView) detail.findViewById(R.id.action_iv)).getDrawable()).getCreatedFromResId();
    }

    private static Dialog dialog() {
        // Settling first lets a dialog queued by the last tap show. If nothing new opened,
        // getLatestDialog returns the earlier dialog; aSessionIsRatedOnlyAfterItEnded relies on
        // that.
        settle();
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        settle();
    }

    private static String message(Dialog dialog) {
        return text(dialog.getWindow().getDecorView(), android.R.id.message);
    }

    private static EditText edit(View v) {
        // Depth-first search that returns v itself when it is an EditText, the first one found
        // among its descendants, or null when there is none.
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (edit(((ViewGroup) v).getChildAt(i)) != null) return edit(((ViewGroup) v).getChildAt(i));
        return null;
    }

    /** A user's rating: the touch that arms the flow, then the stars. */
    private void rate(float stars) {
        RatingBar bar = detail.findViewById(R.id.ratingBar);
        // The ACTION_DOWN at (10, 10) must come before setRating. aSessionIsRatedOnlyAfterItEnded
        // shows that a rating set without a touch opens no dialog.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bar.setRating(stars);
        settle();
    }

    private Agenda cached(String code) {
        // Looked up again on each call, so polling conditions see what the app has stored since
        // the last call.
        return prefs().getAgendaByActivityCode(code);
    }

    @Test
    public void addsASessionToMyScheduleAndRemovesIt() {
        open("Pricing Clinic");
        assertEquals("Room C", text(detail, R.id.location_tv));
        Agenda s202 = cached("S202");
        // day(0) gives today's date in the date_tv form, followed by the cached start and end
        // times of S202.
        assertEquals(day(0) + " " + s202.getStartTime() + " - " + s202.getEndTime(), text(detail, R.id.dateTime_tv));
        assertEquals("30 " + main.getString(R.string.remaining_seats), text(detail, R.id.seats_tv));
        assertEquals(R.drawable.ic_button_schedule_add, icon());

        // The first tap registers the session. waitFor polls until the cache flags it as
        // scheduled, since the server's answer arrives on OkHttp threads.
        detail.findViewById(R.id.action_iv).performClick();
        waitFor(() -> cached("S202").isScheduled());
        assertTrue(server.registeredActivities("REG-ALICE").contains("S202"));
        // Registering raises the cached count from 0 to 1; the later removal brings it back to 0.
        assertEquals(1, cached("S202").getAgendaItemInventory().getNumberRegistered());
        assertEquals(main.getString(R.string.schedule_added), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_button_schedule_remove, icon());

        // The second tap reverses the first: the server drops the registration and the icon
        // returns to the add drawable.
        detail.findViewById(R.id.action_iv).performClick();
        waitFor(() -> !cached("S202").isScheduled());
        assertFalse(server.registeredActivities("REG-ALICE").contains("S202"));
        assertEquals(0, cached("S202").getAgendaItemInventory().getNumberRegistered());
        assertEquals(R.drawable.ic_button_schedule_add, icon());
    }

    @Test
    public void aSessionWithoutInventoryIsAddedWithNoSeatCount() {
        open("Pricing Clinic", "S202");
        // With no inventory the seat count is hidden, yet adding still succeeds.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.seats_tv).getVisibility());
        detail.findViewById(R.id.action_iv).performClick();
        waitFor(() -> cached("S202").isScheduled());
        assertTrue(server.registeredActivities("REG-ALICE").contains("S202"));
        assertEquals(R.drawable.ic_button_schedule_remove, icon());
    }

    @Test
    public void aFullSessionIsRefusedAndItsSpeakersOpenTheirDetail() {
        open("Executive Roundtable");
        // S302 has no seats left, so the tap is refused with a dialog before anything is sent.
        assertEquals("0 " + main.getString(R.string.remaining_seats), text(detail, R.id.seats_tv));
        detail.findViewById(R.id.action_iv).performClick();
        assertTrue(message(dialog()).contains("fully booked"));
        // The progress dialog is gone after the refusal, and neither the cache nor the server
        // holds the session.
        assertFalse(main.myProgressDialog.isShowing());
        assertFalse(cached("S302").isScheduled());
        assertFalse(server.registeredActivities("REG-ALICE").contains("S302"));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);

        // Speaker cells follow the title, each followed by a divider: Victor, then Nora.
        LinearLayout speakers = detail.findViewById(R.id.speakerPanel);
        // Five children: the title, two speaker cells and two dividers, which puts Nora at index
        // 3.
        assertEquals(5, speakers.getChildCount());
        speakers.getChildAt(3).performClick();
        settle();
        assertTrue(current(main) instanceof SpeakerDetailFragment);
        assertEquals("Nora Quinn", text(current(main).getView(), R.id.name_tv));
    }

    @Test
    public void anEndedSessionIsRatedWithAndWithoutAComment() {
        open("Product Roadmap");
        // Product Roadmap (S201) has ended, so the rating bar is shown.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ratingBar).getVisibility());

        rate(4);
        click(dialog(), DialogInterface.BUTTON_POSITIVE); // "Yes": a comment
        Dialog comment = dialog();
        // The surrounding spaces are trimmed before saving, as the checks on the server and the
        // cache show.
        edit(comment.getWindow().getDecorView()).setText(" Clear and useful ");
        click(comment, DialogInterface.BUTTON_POSITIVE); // Save
        waitFor(() -> cached("S201").getRatingByUser() != null);
        StandInServer.StoredRating stored = server.rating("REG-ALICE", "S201");
        assertEquals(4, stored.rating);
        assertEquals("Clear and useful", stored.comment);
        assertEquals("Clear and useful", cached("S201").getRatingByUser().getComment());
        assertEquals(main.getString(R.string.thanks), ShadowToast.getTextOfLatestToast());

        // A second rating replaces the first. "Just rate" stores an empty comment, which
        // overwrites the earlier one on the server.
        rate(2);
        click(dialog(), DialogInterface.BUTTON_NEGATIVE); // "Just rate"
        waitFor(() -> cached("S201").getRatingByUser().getRating() == 2);
        assertEquals(2, server.rating("REG-ALICE", "S201").rating);
        assertEquals("", server.rating("REG-ALICE", "S201").comment);
    }

    @Test
    public void aSessionIsRatedOnlyAfterItEnded() {
        open("Converter Workshop"); // scheduled, tomorrow
        RatingBar bar = detail.findViewById(R.id.ratingBar);
        // S301 has not ended, so the bar is GONE.
        assertEquals(View.GONE, bar.getVisibility());
        Dialog before = ShadowDialog.getLatestDialog();
        bar.setRating(5); // not from a touch: nothing happens
        // The same dialog object as before means the programmatic setRating opened none.
        assertEquals(before, dialog());

        // A touch does arm the flow, but only to show the refusal; after it is confirmed the bar
        // is back at 0 and nothing is stored.
        rate(3);
        Dialog refused = dialog();
        assertTrue(message(refused).startsWith("Rating will be enabled"));
        click(refused, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, bar.getRating(), 0);
        assertNull(server.rating("REG-ALICE", "S301"));
        assertNull(cached("S301").getRatingByUser());
    }

    @Test
    public void aNoteIsAddedViewedEditedAndDeletedAndTheMapOpens() {
        open("Pricing Clinic");
        View cell = detail.findViewById(R.id.add_note_cell);
        cell.performClick();
        MaterialDialog note = (MaterialDialog) dialog();
        note.getInputEditText().setText("Bring the hardest quote");
        note.getActionButton(DialogAction.POSITIVE).performClick();
        // Saving writes the note to the cache at once, with no server round trip to wait for, and
        // the cell's label turns to View Note.
        assertEquals("Bring the hardest quote", cached("S202").getNotes());
        assertEquals("View Note", text(detail, R.id.add_note_text));

        cell.performClick();
        note = (MaterialDialog) dialog();
        // Reopening the dialog prefills the saved note for editing.
        assertEquals("Bring the hardest quote", note.getInputEditText().getText().toString());
        note.getInputEditText().setText("Bring two quotes");
        note.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Bring two quotes", cached("S202").getNotes());

        cell.performClick();
        note = (MaterialDialog) dialog();
        // Delete opens a second dialog to confirm; pressing Remove there also closes the note
        // dialog.
        note.getActionButton(DialogAction.NEUTRAL).performClick(); // Delete
        ((MaterialDialog) dialog()).getActionButton(DialogAction.POSITIVE).performClick(); // Remove
        settle();
        assertFalse(note.isShowing());
        // A deleted note is stored as an empty string, and the label goes back to Add Note.
        assertEquals("", cached("S202").getNotes());
        assertEquals("Add Note", text(detail, R.id.add_note_text));

        // The location icon opens the venue map in a WebViewFragment.
        detail.findViewById(R.id.locationIcon_iv).performClick();
        settle();
        WebViewFragment map = (WebViewFragment) current(main);
        WebView web = map.getView().findViewById(R.id.webView);
        // The map is loaded as HTML through loadDataWithBaseURL, so the check looks for the asset
        // image path inside that data.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("file:///android_asset/layout.jpg"));
    }
}
