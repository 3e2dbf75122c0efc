/*
 * Shows one image asset, zoomable, in a WebViewFragment under an upper-cased About title, with an
 * up arrow that closes the activity. The fragment's settings travel as a JSON string giving the
 * content type, the asset name and the zoom flag.
 */
package com.solviria.adisales.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.solviria.adisales.R;
import com.solviria.adisales.fragments.WebViewFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The about page (home.jpg), the same content as More's About row. LoginFragment opens it over
 * MainActivity after the first login, so leaving it, by back or the up arrow, returns there.
 */
public class AboutActivity extends AdiBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.title_about).toUpperCase());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the fragment already shown, so adding
        // another here would put a second copy in the panel.
        if (savedInstanceState == null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("contentType", WebViewFragment.TYPE_IMAGE);
                jsonObject.put("url", "home.jpg");
                jsonObject.put("isZoomable", true);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.contentPanel, WebViewFragment.newInstance(jsonObject.toString())).commit();
            } catch (JSONException e) {
                // A JSONException here leaves the content panel empty, with only a stack trace in
                // the log.
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id the toolbar's up arrow reports.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
