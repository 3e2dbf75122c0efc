/*
 * Covers the More tab: the profile header and logout panel, the static pages shown in a
 * WebViewFragment, the event location map, the tradeshow PDF screen, the FAQ list and the logout
 * confirmation. moreWithTheEvent runs Splash first because the location and FAQ pages read the
 * event it stores. loaded reports what the shown WebView was given, whichever of the three load
 * calls the page used. Each test opens a row, checks what was shown and, for the static pages,
 * goes back to confirm More is on top again.
 */
package com.solviria.adisales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.solviria.adisales.activity.AdiPdfActivity;
import com.solviria.adisales.activity.LoginActivity;
import com.solviria.adisales.activity.MainActivity;
import com.solviria.adisales.activity.Splash;
import com.solviria.adisales.fragments.FAQFragment;
import com.solviria.adisales.fragments.LocationFragment;
import com.solviria.adisales.fragments.MoreFragment;
import com.solviria.adisales.fragments.WebViewFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Job 10, the More tab with its pages and logout, and job 11, the FAQ. */
public class MoreTest extends AppTestBase {

    /** Starts the app from Splash until the event is stored, then opens More on the main screen. */
    private MainActivity moreWithTheEvent() {
        Robolectric.buildActivity(Splash.class).setup();
        // Splash fetches the event; Main is started only once it is in prefs, so pages that read
        // it find data.
        waitFor(() -> prefs().getEvent() != null);
        MainActivity main = startMain();
        tab(main, R.id.action_more);
        return main;
    }

    /** What the WebView of the shown WebViewFragment loaded: a URL or the data of a page. */
    private static String loaded(MainActivity main) {
        assertTrue(current(main) instanceof WebViewFragment);
        ShadowWebView web = shadowOf((WebView) view(main, R.id.webView));
        // loadDataWithBaseURL keeps the page data whole, so it is returned as is.
        if (web.getLastLoadDataWithBaseURL() != null) return web.getLastLoadDataWithBaseURL().data;
        // loadData takes the page as URL data, where a '#' ends it.
        if (web.getLastLoadData() != null) return web.getLastLoadData().data.split("#")[0];
        // When no data was loaded, the page was opened by URL, such as an asset address.
        return web.getLastLoadedUrl();
    }

    @Test
    public void loggedInMoreShowsTheProfileAndOpensTheImageAndHelpPages() {
        logInAlice();
        MainActivity main = startMain();
        tab(main, R.id.action_more);
        assertEquals("Alice Archer", ((TextView) view(main, R.id.name_tv)).getText().toString());
        assertEquals(View.VISIBLE, view(main, R.id.logoutPanel).getVisibility());
        assertEquals(View.GONE, view(main, R.id.login_tv).getVisibility());

        // rows and assets are parallel arrays: row i must open a page that refers to asset i, so
        // both must keep the same length and order.
        int[] rows = {R.id.about_rl, R.id.map_rl, R.id.localAttractions_rl, R.id.dinner_rl, R.id.help_rl};
        String[] assets = {"home.jpg", "layout.jpg", "it_zone.jpg", "dinner.jpg", "help.html"};
        for (int i = 0; i < rows.length; i++) {
            view(main, rows[i]).performClick();
            // The asset name is the failure message, so a failure shows which row broke.
            assertTrue(assets[i], loaded(main).contains("file:///android_asset/" + assets[i]));
            // Back must return to More each time, or the next row's view lookup would fail.
            main.onBackPressed();
            assertTrue(current(main) instanceof MoreFragment);
        }
    }

    @Test
    public void locationGeocodesTheEventAddressToOneMarker() {
        MainActivity main = moreWithTheEvent();
        view(main, R.id.location_rl).performClick();
        // The geocoded location is stored in prefs; waiting for it and then settling lets the
        // fragment place its marker before the map is read.
        waitFor(() -> prefs().getLocation() != null);
        settle();
        Fragment location = current(main);
        assertTrue(location instanceof LocationFragment);
        SupportMapFragment mapFragment = (SupportMapFragment) location.getChildFragmentManager()
                .findFragmentByTag("mapFragment");
        // A one-element array lets the lambda hand the map out; the checks below read map[0] right
        // after, so they need the callback to have run by then.
        GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(m -> map[0] = m);

        assertEquals(1, map[0].getMarkers().size());
        Marker marker = map[0].getMarkers().get(0);
        // Both coordinates are compared to within 1e-6 degrees.
        assertEquals(42.3471, marker.getPosition().latitude, 1e-6);
        assertEquals(-71.038, marker.getPosition().longitude, 1e-6);
        // The title joins street, city and country with " ," between them.
        assertEquals("100 Harbor Drive ,Boston ,United States", marker.getTitle());
        // The progress dialog must be closed once geocoding has finished.
        assertFalse(main.myProgressDialog.isShowing());

        view(main, R.id.satellite_rb).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map[0].getMapType());
    }

    @Test
    public void tradeshowRendersThePdfPage() {
        MainActivity main = startMain();
        tab(main, R.id.action_more);
        view(main, R.id.tradeshow_rl).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AdiPdfActivity.class.getName(), next.getComponent().getClassName());

        // The captured intent is replayed into a new AdiPdfActivity, because Robolectric only
        // records started activities and does not launch them.
        AdiPdfActivity pdf = Robolectric.buildActivity(AdiPdfActivity.class, next).setup().get();
        LinearLayout pages = pdf.findViewById(R.id.pages_layout);
        // The first rendered page must be an ImageView whose drawable holds a bitmap.
        assertTrue(pages.getChildCount() > 0);
        ImageView page = (ImageView) pages.getChildAt(0);
        assertNotNull(((BitmapDrawable) page.getDrawable()).getBitmap());
    }

    @Test
    public void faqListsTheEventQuestionsAndOpensAnAnswer() throws Exception {
        MainActivity main = moreWithTheEvent();
        view(main, R.id.faq_rl).performClick();
        assertTrue(current(main) instanceof FAQFragment);
        RecyclerView list = (RecyclerView) view(main, R.id.recyclerView);
        // The stored event supplies four questions.
        assertEquals(4, list.getAdapter().getItemCount());
        // Measuring and laying out the list at a fixed 1080x1920 creates its view holders; without
        // this, findViewHolderForAdapterPosition would find none.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Is there Wi-Fi at the venue?",
                ((TextView) row.findViewById(R.id.question_tv)).getText().toString());

        row.performClick();
        // The answer page receives its settings as a JSON string in the "parameters" argument.
        String parameters = current(main).getArguments().getString("parameters");
        assertEquals(WebViewFragment.TYPE_FAQ_ANSWER, new JSONObject(parameters).getString("contentType"));
        // The answer HTML is checked for its inline markup, not only its text.
        assertTrue(loaded(main).contains("network <i>Harbor-Guest</i>"));
    }

    @Test
    public void logoutConfirmedClearsTheLoginAndOpensLogin() {
        logInAlice();
        MainActivity main = startMain();
        tab(main, R.id.action_more);
        view(main, R.id.logout_tv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertFalse(prefs().getIsUserLogin());
        // Logging out resets the stored registration code to empty.
        assertEquals("", prefs().getRegCode());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
