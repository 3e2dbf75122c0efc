/*
 * Shows the More menu: a header that depends on the stored login flag, and a list of rows whose
 * taps all go through one onClick switch to the hosting MainActivity. onCreateView inflates the
 * layout and wires the listeners. onViewCreated then stores the activity as parent and calls
 * setContent, so parent is set before any tap can reach onClick. Some rows build a small
 * JSONObject describing a local image or HTML asset for parent to display, one opens a PDF
 * activity, and logout clears stored preferences after a confirmation dialog and restarts at the
 * login screen.
 */
package com.solviria.adisales.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solviria.adisales.R;
import com.solviria.adisales.activity.AdiPdfActivity;
import com.solviria.adisales.activity.LoginActivity;
import com.solviria.adisales.activity.MainActivity;
import com.solviria.adisales.models.Profile;
import com.solviria.adisales.utils.AppGlobal;
import com.solviria.adisales.utils.CircleTransform;
import com.bumptech.glide.Glide;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, so one handler serves every row and the view id picks
 * the action.
 */
public class MoreFragment extends AdiBaseFragment implements View.OnClickListener {
    private RelativeLayout logoutPanel_rl;
    private TextView login_tv, name_tv;
    private ImageView profilePic_iv;

    /**
     * Cast from getActivity in onViewCreated; hosting this fragment in any other activity makes
     * that cast throw ClassCastException.
     */
    private MainActivity parent;

    /**
     * Takes no arguments; what the fragment shows comes from prefsInstance rather than from a
     * Bundle.
     */
    public static MoreFragment newInstance() {
        return new MoreFragment();
    }

    public MoreFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        // Only finds views and wires listeners here; parent is still unassigned until
        // onViewCreated.
        return setViews(view);
    }

    /**
     * Keeps the views that setContent changes in fields, registers this fragment on every
     * clickable row, and returns the same view so onCreateView can hand it back directly.
     */
    private View setViews(View view) {
        logoutPanel_rl = view.findViewById(R.id.logoutPanel);
        login_tv = view.findViewById(R.id.login_tv);
        name_tv = view.findViewById(R.id.name_tv);
        profilePic_iv = view.findViewById(R.id.profilePic_iv);

        // setContent sets login_tv to GONE while logged in, and a GONE view gets no clicks, so
        // this prompt only reacts while logged out.
        login_tv.setOnClickListener(this);
        view.findViewById(R.id.about_rl).setOnClickListener(this);
        view.findViewById(R.id.map_rl).setOnClickListener(this);
        view.findViewById(R.id.location_rl).setOnClickListener(this);
        view.findViewById(R.id.localAttractions_rl).setOnClickListener(this);
        view.findViewById(R.id.tradeshow_rl).setOnClickListener(this);
        view.findViewById(R.id.dinner_rl).setOnClickListener(this);
        view.findViewById(R.id.faq_rl).setOnClickListener(this);
        view.findViewById(R.id.help_rl).setOnClickListener(this);
        view.findViewById(R.id.logout_tv).setOnClickListener(this);
        view.findViewById(R.id.agenda_notes).setOnClickListener(this);
        view.findViewById(R.id.speaker_notes).setOnClickListener(this);
        view.findViewById(R.id.contact_notes).setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before setContent and before any tap, because every onClick branch except logout
        // calls through parent.
        parent = (MainActivity) getActivity();
        setContent();
    }

    /**
     * Runs only from onViewCreated, so a login or logout elsewhere shows here only when the view
     * is created again.
     */
    private void setContent() {
        if (prefsInstance().getIsUserLogin()) {
            logoutPanel_rl.setVisibility(View.VISIBLE);
            login_tv.setVisibility(View.GONE);
            // Expects a stored profile whenever the login flag is true, since its badge name and
            // photo are read with no null check.
            Profile profile = prefsInstance().getUserProfile();
            name_tv.setText(profile.getBadgeName());
            AppGlobal.Log("photo", "url= " + profile.getPhoto());
            // Glide shows the avatar drawable while loading and when the photo fails to load,
            // center-crops the image, and then applies CircleTransform before setting it on the
            // image view.
            Glide.with(this).load(profile.getPhoto()).placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar).centerCrop()
                    .bitmapTransform(new CircleTransform(getActivity())).into(profilePic_iv);
        } else {
            logoutPanel_rl.setVisibility(View.GONE);
            login_tv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Each case maps one row id to one call on parent; an id with no case reaches default and
        // does nothing.
        switch (view.getId()) {
            case R.id.logout_tv:
                Logout();
                break;
            case R.id.login_tv:
                parent.goToLoginScreen();
                break;
            case R.id.about_rl:
                // NavigationFragments gets a screen number, a title, an optional JSON argument
                // object and a flag; rows that need no extra data pass null.
                parent.NavigationFragments(12, getString(R.string.title_about), null, true);
                break;
            case R.id.map_rl:
                parent.goToMapScreen(true, getString(R.string.item_map));
                break;
            case R.id.location_rl:
                parent.NavigationFragments(3, getString(R.string.title_location), null, true);
                break;
            case R.id.localAttractions_rl:
                // Describes a zoomable image asset, it_zone.jpg, and passes it with screen number
                // 0, the same number the dinner image and the help page use.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("contentType", "image");
                    jsonObject.put("url", "it_zone.jpg");
                    jsonObject.put("isZoomable", true);
                    parent.NavigationFragments(0, getString(R.string.title_it_zone), jsonObject, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tradeshow_rl:
                // The title is upper-cased with the device's default locale, so the text can
                // differ between locales, for example in Turkish, where i becomes a dotted
                // capital.
                AdiPdfActivity.start(getActivity(), "tradeshow.pdf", getString(R.string.title_tradeshow).toUpperCase(Locale.getDefault()));
                break;
            case R.id.dinner_rl:
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("contentType", "image");
                    jsonObject.put("url", "dinner.jpg");
                    jsonObject.put("isZoomable", true);
                    parent.NavigationFragments(0, getString(R.string.title_wednesday_dinner), jsonObject, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.faq_rl:
                parent.NavigationFragments(8, getString(R.string.title_faq), null, true);
                break;
            case R.id.help_rl:
                try {
                    JSONObject jsonObject = new JSONObject();
                    // Same shape as the image rows but with contentType html and zoom off, so
                    // screen number 0 takes both kinds of asset.
                    jsonObject.put("contentType", "html");
                    jsonObject.put("url", "help.html");
                    jsonObject.put("isZoomable", false);
                    parent.NavigationFragments(0, getString(R.string.title_help), jsonObject, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.agenda_notes:
                // These three titles are literal strings, not string resources, so they are not
                // translated.
                parent.NavigationFragments(14, "Agenda Notes", null, true);
                break;
            case R.id.speaker_notes:
                parent.NavigationFragments(15, "Speaker Notes", null, true);
                break;
            case R.id.contact_notes:
                parent.NavigationFragments(18, "Contact Notes", null, true);
                break;
            default:
                break;
        }
    }

    /**
     * The dialog is not cancelable, so it closes only through Cancel, whose null listener just
     * dismisses it, or through Logout.
     */
    public void Logout() {
        new AlertDialog.Builder(getActivity()).setCancelable(false).setTitle(getString(R.string.title_logout)).setMessage(getString(R.string.message_confirmation)).setNegativeButton(getString(R.string.title_cancel), null).setPositiveButton(getString(R.string.title_logout), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Preferences are cleared before LoginActivity starts, so the new screen starts
                // with the stored state already cleared.
                prefsInstance().clearPreferences();
                // startActivities launches the stack as a new, cleared task, and finishing the
                // current activity as well keeps Back from returning to the logged-in screens.
                TaskStackBuilder.create(getActivity())
                        .addNextIntent(new Intent(getActivity(), LoginActivity.class))
                        .startActivities();
                getActivity().finish();
            }
        }).create().show();
    }
}
