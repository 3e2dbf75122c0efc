/*
 * Checks the leaderboard opened from the Add Contact tab by turning each shown row into one text
 * line and comparing whole lists. openBoard does the navigation, waits for the adapter to fill and
 * writes each row as "rank NAME points", or "-" for a separator row. topTenThen builds each
 * expected list by adding rows after the fixed top ten. The tests cover the user listed after a
 * separator, the user already inside the top ten, a user with no gamification account, and the
 * cached board when the server is stopped.
 */
package com.solviria.adisales;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solviria.adisales.activity.MainActivity;
import com.solviria.adisales.api.gamification.GamificationApiManager;
import com.solviria.adisales.api.gamification.model.AchievementData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The leaderboard (job 9): the board, the own user below a separator when missing, the cache offline. */
public class LeaderBoardTest extends AppTestBase {

    /**
     * These are the expected top ten lines in exactly the format openBoard produces, ordered by
     * points from highest to lowest, and every expected board starts with them.
     */
    private static final List<String> TOP_TEN = Arrays.asList("1. KIM REYES 1000", "2. LEE NOVAK 900",
            "3. ANA SILVA 800", "4. RAJ MEHTA 700", "5. EVA HOLM 600", "6. TOM BERG 500", "7. IDA LARSEN 400",
            "8. MAX WEBER 300", "9. ZOE KLEIN 200", "10. SAM ITO 100");

    /** Opens the board from the Add Contact tab; one line per row, "-" for a separator. */
    private static List<String> openBoard(MainActivity main) {
        tab(main, R.id.action_add_contact);
        view(main, R.id.leaderboard_tv).performClick();
        final RecyclerView board = (RecyclerView) view(main, R.id.leaderBoardFragmentRecyclerView);
        // Waiting for at least ten items rather than an exact count lets the same helper serve
        // boards of ten or twelve rows, and settle lets pending UI work finish before the rows are
        // read.
        waitFor(() -> board.getAdapter().getItemCount() >= 10);
        settle();
        List<String> lines = new ArrayList<>();
        // A row without a first-name view is a separator and becomes "-"; first and last name are
        // joined with no space between them, so the space in an expected name must come from the
        // name texts themselves.
        for (View row : ContactsTest.rows(board))
            lines.add(row.findViewById(R.id.leaderBoardFirstNameTextView) == null ? "-"
                    : ContactsTest.text(row, R.id.leaderBoardHexaTextView) + " "
                    + ContactsTest.text(row, R.id.leaderBoardFirstNameTextView)
                    + ContactsTest.text(row, R.id.leaderBoardLastNameTextView) + " "
                    + ContactsTest.text(row, R.id.leaderBoardPointsTextView));
        return lines;
    }

    /**
     * Copies TOP_TEN into a fresh list, because the constant from Arrays.asList is fixed-size and
     * must stay shared unchanged across tests.
     */
    private static List<String> topTenThen(String... more) {
        List<String> lines = new ArrayList<>(TOP_TEN);
        lines.addAll(Arrays.asList(more));
        return lines;
    }

    @Test
    public void boardShowsTheTopTenAndTheOwnUserBelowASeparator() {
        logInAlice();
        // The logged-in user ranks eleventh with 40 points, so the board ends with a separator and
        // then that user's row.
        assertEquals(topTenThen("-", "11. ALICE ARCHER 40"), openBoard(startMain()));
    }

    @Test
    public void ownUserOnTheBoardIsNotAddedAgainAndAnUnknownOneIsLeftOut() {
        logInAlice();
        AchievementData points = new AchievementData();
        points.setUserId("alice@example.com,Alice,Archer");
        points.setPoints(100.0);
        // Sending 100 points raises the user's score from 40 to 140.
        GamificationApiManager.sendAchievementOrContact(RuntimeEnvironment.getApplication(), points, r -> { }, e -> { });
        // The wait confirms the new score on the server before the board is opened; 140 ranks the
        // user tenth, ahead of the 100-point entry, so the board has exactly ten rows and no
        // separator.
        waitFor(() -> server.score("alice@example.com,Alice,Archer") == 140);
        MainActivity main = startMain();
        List<String> board = openBoard(main);
        assertEquals(10, board.size());
        assertEquals("10. ALICE ARCHER 140", board.get(9));

        // Bob, who has no gamification user yet; the main screen's permission request is no login's.
        while (shadowOf(main).getNextStartedActivity() != null) ;
        logIn("bob", "bob123");
        // A user with no gamification account gets no own row, so the board must equal the
        // previous one line for line.
        assertEquals(board, openBoard(startMain()));
    }

    @Test
    public void offlineTheCachedBoardIsShown() {
        logInAlice();
        MainActivity main = startMain();
        openBoard(main);
        main.onBackPressed();
        // The first open filled the cache; with the server stopped, the second open must show the
        // same lines and raise the no-response toast.
        server.stop();
        assertEquals(topTenThen("-", "11. ALICE ARCHER 40"), openBoard(main));
        assertEquals(main.getString(R.string.api_error_no_response), ShadowToast.getTextOfLatestToast());
    }
}
