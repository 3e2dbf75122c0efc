package com.solviria.adisales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solviria.adisales.activity.MainActivity;
import com.solviria.adisales.fragments.AgendaDetailFragment;
import com.solviria.adisales.fragments.AgendaFragment;
import com.solviria.adisales.models.Agenda;
import com.solviria.adisales.utils.MySharedPreferences;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

/** The agenda tab: one day at a time, arrows through the days, sorted rows, tap -> detail. */
public class AgendaTest extends AppTestBase {

    /** The date_tv text of the day offset days from today. */
    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("EEEE, MMM dd", Locale.getDefault()).format(c.getTime());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Row i of the list on screen, laid out so that it exists. */
    static View row(MainActivity main, int i) {
        RecyclerView list = (RecyclerView) view(main, R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The names of the rows on screen, top to bottom. */
    static List<String> names(MainActivity main) {
        settle();
        List<String> names = new ArrayList<>();
        RecyclerView list = (RecyclerView) view(main, R.id.recyclerView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) names.add(text(row(main, i), R.id.name_tv));
        return names;
    }

    /** Steps through the agenda days with the next arrow and taps the session's row. */
    static AgendaDetailFragment openSession(MainActivity main, String name) {
        for (int i = 0; i < 3 && !names(main).contains(name); i++) view(main, R.id.next_iv).performClick();
        row(main, names(main).indexOf(name)).findViewById(R.id.childLayout).performClick();
        settle();
        return (AgendaDetailFragment) current(main);
    }

    private static void assertDay(MainActivity main, int offset, float backAlpha, float nextAlpha, String... rows) {
        assertEquals(day(offset), text(current(main).getView(), R.id.date_tv));
        assertEquals(Arrays.asList(rows), names(main));
        assertEquals(backAlpha, view(main, R.id.back_iv).getAlpha(), 0);
        assertEquals(nextAlpha, view(main, R.id.next_iv).getAlpha(), 0);
    }

    /** Drops the agenda's inventory, as the server leaves it out for a session without seats. */
    static void noInventory(Agenda agenda) {
        try {
            Field field = Agenda.class.getDeclaredField("agendaItemInventory");
            field.setAccessible(true);
            field.set(agenda, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the fetches of a logged-in start: the agenda (background and the tab's own), the schedule. */
    static void startFetchesDone(final MainActivity main) {
        waitFor(() -> !main.myProgressDialog.isShowing() && new MySharedPreferences(main).getCachedSchedule().size() == 2);
    }

    @Test
    public void arrowsStepThroughTheDaysAndARowOpensItsDetail() {
        MainActivity main = startMain(); // logged out, the cache empty: the tab fetches the agenda
        assertTrue(current(main) instanceof AgendaFragment);
        assertDay(main, -1, .5f, 1f, "Welcome Keynote", "Partner Panel");
        view(main, R.id.back_iv).performClick();
        assertDay(main, -1, .5f, 1f, "Welcome Keynote", "Partner Panel");
        view(main, R.id.next_iv).performClick();
        assertDay(main, 0, 1f, 1f, "Product Roadmap", "Pricing Clinic");
        view(main, R.id.next_iv).performClick();
        assertDay(main, 1, 1f, .5f, "Converter Workshop", "Executive Roundtable");
        view(main, R.id.next_iv).performClick();
        assertDay(main, 1, 1f, .5f, "Converter Workshop", "Executive Roundtable");

        row(main, 1).findViewById(R.id.childLayout).performClick();
        settle();
        assertTrue(current(main) instanceof AgendaDetailFragment);
        assertEquals("Executive Roundtable", text(current(main).getView(), R.id.name_tv));
        assertEquals(main.getString(R.string.title_detail).toUpperCase(), main.getSupportActionBar().getTitle());
    }

    @Test
    public void aDayGoneFromTheCacheOnReturnShowsTheLastDayLeft() {
        MainActivity main = startMain();
        view(main, R.id.next_iv).performClick();
        view(main, R.id.next_iv).performClick();
        assertDay(main, 1, 1f, .5f, "Converter Workshop", "Executive Roundtable");
        List<Agenda> firstDay = new ArrayList<>();
        for (Agenda agenda : prefs().getCachedAgendas()) if (agenda.getActivityCode().startsWith("S1")) firstDay.add(agenda);
        prefs().setCachedAgendas(firstDay);
        tab(main, R.id.action_more);
        tab(main, R.id.action_agenda);
        assertDay(main, -1, .5f, .5f, "Welcome Keynote", "Partner Panel");
    }

    @Test
    public void rowsAreSortedByClockAndSeatsNeverShowBelowZero() {
        final MainActivity main = startMain();
        waitFor(() -> !main.myProgressDialog.isShowing());
        // The cache in reverse order, the one-seat S302 overbooked by two, S101 without inventory.
        List<Agenda> cached = prefs().getCachedAgendas();
        Collections.reverse(cached);
        for (Agenda agenda : cached)
            if (agenda.getActivityCode().equals("S302")) agenda.getAgendaItemInventory().setNumberRegistered(3);
            else if (agenda.getActivityCode().equals("S101")) noInventory(agenda);
        prefs().setCachedAgendas(cached);
        tab(main, R.id.action_more);
        tab(main, R.id.action_agenda);

        // "02:00 PM" sorts before "09:00 AM" as text: the order must follow the clock.
        assertDay(main, -1, .5f, 1f, "Welcome Keynote", "Partner Panel");
        // A row without inventory hides its seats; the next row bound to the same view shows them.
        RecyclerView list = (RecyclerView) view(main, R.id.recyclerView);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 0);
        assertEquals(View.INVISIBLE, holder.itemView.findViewById(R.id.seats_tv).getVisibility());
        list.getAdapter().bindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.seats_tv).getVisibility());
        view(main, R.id.next_iv).performClick();
        view(main, R.id.next_iv).performClick();
        assertDay(main, 1, 1f, .5f, "Converter Workshop", "Executive Roundtable");
        String none = "0 " + main.getString(R.string.remaining_seats);
        assertEquals(none, text(row(main, 1), R.id.seats_tv));
        assertEquals(none, text(openSession(main, "Executive Roundtable").getView(), R.id.seats_tv));
    }
}
