/*
 * Hosts every screen in one content panel. Callers pass a numeric tag to NavigationFragments,
 * which picks or builds a fragment and hands it to ReplaceFragment with the upper-cased title,
 * used as both fragment tag and back stack name. A back stack listener reads those tags back to
 * set the title, up arrow, bottom bar and QR menu item. The shared enableBackPress flag decides
 * whether Back pops or asks to exit. On creation a background agenda fetch fills the cache, may
 * chain a schedule fetch and sets an alarm for each upcoming scheduled session.
 */
package com.solviria.adisales.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.solviria.adisales.R;
import com.solviria.adisales.api.APIs;
import com.solviria.adisales.api.AdiSalesApiClient;
import com.solviria.adisales.api.offlinedatasync.OfflineDataSyncJobService;
import com.solviria.adisales.fragments.AddContactFragment;
import com.solviria.adisales.fragments.AgendaDetailFragment;
import com.solviria.adisales.fragments.AgendaFragment;
import com.solviria.adisales.fragments.AgendaNotesFragment;
import com.solviria.adisales.fragments.ContactDetailFragment;
import com.solviria.adisales.fragments.ContactFragment;
import com.solviria.adisales.fragments.FAQFragment;
import com.solviria.adisales.fragments.LeaderBoardFragment;
import com.solviria.adisales.fragments.LocationFragment;
import com.solviria.adisales.fragments.LoginFragment;
import com.solviria.adisales.fragments.MoreFragment;
import com.solviria.adisales.fragments.ScheduleFragment;
import com.solviria.adisales.fragments.SpeakerDetailFragment;
import com.solviria.adisales.fragments.SpeakerNotesFragment;
import com.solviria.adisales.fragments.UsersFragment;
import com.solviria.adisales.fragments.WebViewFragment;
import com.solviria.adisales.interfaces.ProgressListener;
import com.solviria.adisales.models.Agenda;
import com.solviria.adisales.models.Contact;
import com.solviria.adisales.models.Schedule;
import com.solviria.adisales.models.User;
import com.solviria.adisales.utils.AlarmReceiver;
import com.solviria.adisales.utils.AppGlobal;
import com.solviria.adisales.utils.BottomNavigationViewHelper;
import com.solviria.adisales.widgets.MyProgressDialog;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AdiBaseActivity {

    public static int CONTENT_TYPE_SCHEDULE = 0;
    public static int CONTENT_TYPE_AGENDA = 1;

    public FragmentManager fragmentManager;
    public MyProgressDialog myProgressDialog;

    private Menu actionBarMenu;
    /**
     * The agenda, map, FAQ and speaker screens are built once and reused while this activity
     * lives; the other fields are overwritten with a new instance on each visit.
     */
    private Fragment speakerFragment, addContactFragment, speakerNotesFragment, agendaFragment, homeFragment, scheduleFragment, mapFragment, moreFragment, faqFragment, leaderBoardFragment, agendaNotesFragment;
    public BottomNavigationView bottomNavigationView;
    /**
     * Static, so the last chosen tab outlives a recreated activity in the same process and is
     * clicked again when nothing is stacked.
     */
    private static int NAV_SELECTED_ITEM_ID = View.NO_ID;
    private boolean enableBackPress;
    public boolean refreshSpeakers = true;

    /*Handle all Fragments attached in mainActivity stack*/
    private FragmentManager.OnBackStackChangedListener mOnBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            // Back is allowed only while something is stacked; at the tab level it opens the exit
            // dialog instead, and the bottom bar shows only then.
            int count = fragmentManager.getBackStackEntryCount();
            AppGlobal.Log("backStack", "count= " + count);
            enableBackPress = count > 0;
            if (getSupportActionBar() != null)
                getSupportActionBar().setDisplayHomeAsUpEnabled(enableBackPress);
            bottomNavigationView.setVisibility(enableBackPress ? View.GONE : View.VISIBLE);
            for (int i = 0; i < fragmentManager.getFragments().size(); i++) {
                try {
                    // Tags are the upper-cased titles set in ReplaceFragment, hence the
                    // case-insensitive compares; e.g. a tab titled "Schedule" carries the tag
                    // "SCHEDULE".
                    if (fragmentManager.getFragments().get(i).getTag() != null) {
                        if (getSupportFragmentManager().getFragments().get(i).isVisible()) {
                            String title = fragmentManager.getFragments().get(i).getTag();
                            getSupportActionBar().setTitle(title);
                            if (title.equalsIgnoreCase(getString(R.string.item_schedule))) {
                                // The schedule screen is resumed by hand so it can refresh when it
                                // becomes visible again after a pop.
                                fragmentManager.getFragments().get(i).onResume();
                            } else if (title.equalsIgnoreCase(getString(R.string.item_add_contact)) && qrCodeMenuItem != null) {
                                qrCodeMenuItem.setVisible(true);
                            }
                            // The login screen runs without an action bar, and any other visible
                            // screen brings it back.
                            if (title.equalsIgnoreCase(getString(R.string.title_login)))
                                getSupportActionBar().hide();
                            else
                                getSupportActionBar().show();
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Asks for storage access on every start; the answer comes through the base class
        // callback.
        hasPermission(REQUEST_STORAGE_PERMISSION);
        myProgressDialog = new MyProgressDialog(this);
        fragmentManager = getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(mOnBackStackChangedListener);
        setViews();
        // No listener is passed, so for a logged-in user the agenda fetch chains a schedule fetch
        // and then sets the session alarms.
        requestGetData(CONTENT_TYPE_AGENDA, null);
        FirebaseMessaging.getInstance().subscribeToTopic("adisales-global");
        // Runs on every start; scheduling again with the same job id replaces the pending job
        // instead of adding another.
        scheduleOfflineDataSyncJob();
        Agenda agenda = (Agenda)getIntent().getSerializableExtra("agenda");
        // When the launching intent carries an agenda item, its detail screen is stacked above the
        // first tab screen, so Back returns to the tab.
        if(agenda != null)
            NavigationFragments(6, getString(R.string.title_detail), agenda, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar_menu, menu);
        // Kept so NavigationFragments can find and toggle the QR item; before inflation that
        // lookup is skipped.
        actionBarMenu = menu;
        return super.onCreateOptionsMenu(actionBarMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_bar_menu_qr_code_item:
                // The scan screen is stacked, so Back returns to the contact list.
                NavigationFragments(10, getString(R.string.item_scan_contact), null, true);
                return true;
            case android.R.id.home:
                // The up arrow goes through onBackPressed, so the same stack-or-exit rule applies.
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void setViews() {
        setToolbar();
        setBottomNavigationView();
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setHomeButtonEnabled(false);
    }

    private void setBottomNavigationView() {
        bottomNavigationView = findViewById(R.id.bottomNavigationView);
        BottomNavigationViewHelper.disableShiftMode(bottomNavigationView);

        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Tab screens replace the panel without stacking, so enableBackPress becomes false
                // and Back on a tab asks to exit.
                NAV_SELECTED_ITEM_ID = item.getItemId();
                switch (item.getItemId()) {
                    case R.id.action_add_contact:
                        NavigationFragments(16, getString(R.string.item_add_contact), null, false);
                        break;
                    case R.id.action_agenda:
                        NavigationFragments(1, getString(R.string.item_agenda), null, false);
                        break;
                    case R.id.action_apeaker:
                        NavigationFragments(9, getString(R.string.item_speaker), null, false);
                        break;
                    case R.id.action_more:
                        NavigationFragments(4, getString(R.string.item_more), null, false);
                        break;
                    case R.id.action_schedule:
                        NavigationFragments(2, getString(R.string.item_schedule), null, false);
                        break;
                }
                return true;
            }
        });
        // Clicking the item view fires the listener above and loads the first screen. A recreated
        // activity with restored stacked screens keeps them and takes up their state and title.
        int stacked = fragmentManager.getBackStackEntryCount();
        if (stacked == 0)
            bottomNavigationView.findViewById(NAV_SELECTED_ITEM_ID != View.NO_ID ? NAV_SELECTED_ITEM_ID : R.id.action_agenda).performClick();
        else {
            mOnBackStackChangedListener.onBackStackChanged();
            // The top entry's name is the upper-cased title it was stacked with, so it overrides
            // whatever title the listener picked.
            getSupportActionBar().setTitle(fragmentManager.getBackStackEntryAt(stacked - 1).getName());
        }
    }

    public void goToLoginScreen() {
        // Stacked so Back leaves login; tag 5 also hides the action bar.
        NavigationFragments(5, getString(R.string.title_login), null, true);
    }

    public void goToMapScreen(boolean addToBackStack, String title) {
        try {
            // Tag 0 passes this object as its string form to the web view screen: a zoomable image
            // named layout.jpg.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("contentType", "image");
            jsonObject.put("url", "layout.jpg");
            jsonObject.put("isZoomable", true);
            NavigationFragments(0, title, jsonObject, addToBackStack);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void NavigationFragments(int tag, String title, Object object, boolean backStack) {
        try {
            // Set first, so the title and QR item change even when the switch throws or has no
            // case for the tag.
            String titleUpperCase = title.toUpperCase();
            enableBackPress = backStack;
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(titleUpperCase);
            }
            if (actionBarMenu != null) {
                // The QR item is hidden for every screen and shown again only for tag 16 or when
                // the listener sees the add contact screen.
                qrCodeMenuItem = actionBarMenu.findItem(R.id.action_bar_menu_qr_code_item);
                qrCodeMenuItem.setVisible(false);
            }
            // Tags 6, 7 and 17 cast object to Agenda, User and Contact; a wrong type throws, is
            // caught below and no screen is committed.
            switch (tag) {
                case 0:
                    homeFragment = WebViewFragment.newInstance(object.toString());
                    ReplaceFragment(homeFragment, backStack, titleUpperCase);
                    break;
                case 1:
                    // Reused instance: a second visit re-adds the same agenda fragment instead of
                    // building a new one.
                    if (agendaFragment == null)
                        agendaFragment = AgendaFragment.newInstance();
                    ReplaceFragment(agendaFragment, backStack, titleUpperCase);
                    break;
                case 2:
                    scheduleFragment = ScheduleFragment.newInstance();
                    ReplaceFragment(scheduleFragment, backStack, titleUpperCase);
                    break;
                case 3:
                    if (mapFragment == null)
                        mapFragment = LocationFragment.newInstance();
                    ReplaceFragment(mapFragment, backStack, titleUpperCase);
                    break;
                case 4:
                    moreFragment = MoreFragment.newInstance();
                    ReplaceFragment(moreFragment, backStack, titleUpperCase);
                    break;
                case 5:
                    getSupportActionBar().hide();
                    ReplaceFragment(LoginFragment.newInstance(), backStack, titleUpperCase);
                    break;
                case 6:
                    Bundle bundle = new Bundle();
                    // The item goes in a fresh Bundle, so each detail screen gets its own
                    // arguments.
                    bundle.putSerializable("agenda", (Agenda) object);
                    ReplaceFragment(AgendaDetailFragment.newInstance(bundle), backStack, titleUpperCase);
                    break;
                case 8:
                    if (faqFragment == null)
                        faqFragment = FAQFragment.newInstance();
                    ReplaceFragment(faqFragment, backStack, titleUpperCase);
                    break;
                case 7:
                    Bundle bundleSpeaker = new Bundle();
                    bundleSpeaker.putSerializable("speaker", (User) object);
                    ReplaceFragment(SpeakerDetailFragment.newInstance(bundleSpeaker), backStack, titleUpperCase);
                    break;
                case 9:
                    if (speakerFragment == null)
                        speakerFragment = UsersFragment.newInstance();
                    ReplaceFragment(speakerFragment, backStack, titleUpperCase);
                    break;
                case 10:
                    ReplaceFragment(AddContactFragment.newInstance(), backStack, titleUpperCase);
                    break;
                case 12:
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("contentType", "image");
                    jsonObject.put("url", "home.jpg");
                    jsonObject.put("isZoomable", true);
                    homeFragment = WebViewFragment.newInstance(jsonObject.toString());
                    ReplaceFragment(homeFragment, backStack, titleUpperCase);
                    break;
                case 13:
                    leaderBoardFragment = LeaderBoardFragment.newInstance();
                    ReplaceFragment(leaderBoardFragment, backStack, titleUpperCase);
                    break;
                case 14:
                    agendaNotesFragment = AgendaNotesFragment.newInstance();
                    ReplaceFragment(agendaNotesFragment, backStack, titleUpperCase);
                    break;
                case 15:
                    speakerNotesFragment = SpeakerNotesFragment.newInstance();
                    ReplaceFragment(speakerNotesFragment, backStack, titleUpperCase);
                    break;
                // Tags 16 and 18 build the same contact screen, told apart only by the note flag,
                // false here and true in 18.
                case 16:
                    Bundle bundleAdd = new Bundle();
                    bundleAdd.putBoolean("note", false);
                    if (qrCodeMenuItem != null) qrCodeMenuItem.setVisible(true);
                    addContactFragment = ContactFragment.newInstance(bundleAdd);
                    ReplaceFragment(addContactFragment, backStack, titleUpperCase);
                    break;
                case 17:
                    Bundle bundleDetail = new Bundle();
                    bundleDetail.putSerializable("contact", (Contact) object);
                    ReplaceFragment(ContactDetailFragment.newInstance(bundleDetail), backStack, titleUpperCase);
                    break;
                case 18:
                    Bundle bundleNote = new Bundle();
                    bundleNote.putBoolean("note", true);
                    addContactFragment = ContactFragment.newInstance(bundleNote);
                    ReplaceFragment(addContactFragment, backStack, titleUpperCase);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void ReplaceFragment(Fragment fragment, boolean backStack, String tag) {
        AppGlobal.Log("replaceFragment", "TAG= " + tag);
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The back stack entry and the fragment share the tag, so the listener and
            // setBottomNavigationView both read the same title.
            if (backStack)
                fragmentTransaction.addToBackStack(tag);
            // commit is asynchronous; the back stack listener fires once the transaction runs.
            fragmentTransaction.replace(R.id.contentPanel, fragment, tag).commit();
        }
    }

    /**
     * Shared between NavigationFragments and the back stack listener; stays null until the options
     * menu exists.
     */
    MenuItem qrCodeMenuItem = null;

    public void requestGetData(final int requestType, final ProgressListener progressListener) {
        // The relative path and query map depend on requestType; an unknown type sends an empty
        // path with no parameters.
        APIs.GetJsonObject getJsonObject = AdiSalesApiClient.retrofit(null).create(APIs.GetJsonObject.class);
        String url = "";
        Map<String, String> param = new HashMap<>();
        if (requestType == CONTENT_TYPE_SCHEDULE) {
            // The schedule path ends with the saved registration code, placed after a double
            // slash.
            url = "RegistrationAgenda/usfaetraining/analogdeviceadvanced-2701//" + prefsInstance().getRegCode();
            param.put("includeList", "pkActivityId,label,description,rating,profile_details,tag,inventory");
            param.put("status", "REGISTERED");
        } else if (requestType == CONTENT_TYPE_AGENDA) {
            url = "AgendaItem/usfaetraining/analogdeviceadvanced-2701/";
            param.put("includeList", "inventory");
            param.put("isActive", "true");
        }
        getJsonObject.getObject(url, param).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, final Response<JsonObject> response) {
                final JsonObject jsonObject = response.body();
                // A missing or unparsable body reaches the listener as onCompletion with the
                // empty-list text, not as an error.
                if (jsonObject == null) {
                    if (progressListener != null)
                        progressListener.onCompletion(getString(R.string.empty_list));
                } else {
                    try {
                        if (requestType == CONTENT_TYPE_SCHEDULE) {
                            JsonArray jsonArray = jsonObject.getAsJsonArray("registrationAgendas");
                            // An empty array keeps the old cached schedule instead of clearing it.
                            if (jsonArray.size() > 0) {
                                Gson gson = new Gson();
                                List<Schedule> scheduleList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    scheduleList.add(gson.fromJson(jsonArray.get(i), Schedule.class));
                                }
                                prefsInstance().setCachedSchedule(scheduleList);
                            }
                        } else if (requestType == CONTENT_TYPE_AGENDA) {
                            // Read before the fresh list is cached, so notes typed offline are
                            // carried over.
                            List<Agenda> notesCompleteAgenda = prefsInstance().getCachedAgendas();
                            JsonArray jsonArray = jsonObject.getAsJsonArray("agendaItems");
                            if (jsonArray.size() > 0) {
                                Gson gson = new Gson();
                                List<Agenda> agendaList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    Log.i("agenda item", "--" + jsonArray.get(i).toString());
                                    agendaList.add(gson.fromJson(jsonArray.get(i), Agenda.class));
                                    // keep the notes already stored for the same agenda item
                                    for (int pos = 0; pos < notesCompleteAgenda.size(); pos++) {
                                        // Activity codes match case-insensitively; if two cached
                                        // items share a code, the later one's notes win.
                                        if (agendaList.get(i).getActivityCode().equalsIgnoreCase(notesCompleteAgenda.get(pos).getActivityCode())) {
                                            agendaList.get(i).setNotes(notesCompleteAgenda.get(pos).getNotes());
                                        }
                                    }
                                }
                                prefsInstance().setCachedAgendas(agendaList);
                                // The fresh items carry no scheduled flag: set them from the cached
                                // schedule, which a concurrent fetch may have stored already.
                                prefsInstance().updateAgendaListStatus();

                                // Chained only for a background fetch with no listener, so a
                                // screen refreshing the agenda doesn't trigger a schedule fetch
                                // too.
                                if (prefsInstance().getIsUserLogin() && progressListener == null)
                                    requestGetData(CONTENT_TYPE_SCHEDULE, null);
                            }
                        }
                        // Runs after either request type, so each successful fetch sets the alarms
                        // again from the cached schedule.
                        List<Schedule> scheduleList = prefsInstance().getCachedSchedule();
                        for(Schedule schedule : scheduleList){
                            Log.i("Schedule", "--"+ schedule.getActivityName());
                            Agenda agenda = prefsInstance().getAgendaDetails(schedule);
                            // Sessions that are unknown or already over get no alarm.
                            if(agenda != null && agenda.getEndDateInMillis() > AppGlobal.getCurrentTime() ) {
                                Log.i("Notification", agenda.getName() + "--" + agenda.getEndDateInMillis());
                                // The alarm fires five minutes after the session ends, so an end
                                // of 10:00:00 gives 10:05:00.
                                long milliseconds = agenda.getEndDateInMillis() + 5 * DateUtils.MINUTE_IN_MILLIS;
                                FiredNotification(agenda.getActivityCode(), milliseconds);
                            }

                        }
                        // Reached only if nothing above threw. After an exception, the listener
                        // gets the error instead.
                        if (progressListener != null)
                            progressListener.onCompletion(jsonObject);

                    } catch (Exception e) {
                        e.printStackTrace();
                        if (progressListener != null)
                            progressListener.onError(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                t.printStackTrace();
                if (progressListener != null)
                    progressListener.onError(t.getMessage());
            }
        });

    }


    @Override
    public void onBackPressed() {
        // enableBackPress comes from the latest NavigationFragments call or back stack change,
        // whichever ran last.
        if (enableBackPress)
            super.onBackPressed();
        else
            exitConfirmationDialog();
    }

    public void exitConfirmationDialog() {
        // Not cancellable, so only the two buttons close it; Cancel just dismisses, Exit finishes
        // the activity.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getString(R.string.title_exit))
                .setMessage(getString(R.string.message_confirmation))
                .setNegativeButton(getString(R.string.title_cancel), null)
                .setPositiveButton(getString(R.string.title_exit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create().show();
    }

    public void scheduleOfflineDataSyncJob() {
        ComponentName mServiceComponent = new ComponentName(this, OfflineDataSyncJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(1999, mServiceComponent);
        // The job may run once any network is connected; it is a one-off job, renewed only by the
        // next onCreate.
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        JobScheduler js = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        js.schedule(builder.build());
    }

    public void FiredNotification(String id, long milliseconds){
        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(MainActivity.this, AlarmReceiver.class);
        intent.putExtra("id", id);
        // one pending intent per agenda item so alarms don't replace each other
        int requestCode = id != null ? id.hashCode() : 0;
        // RTC does not wake a sleeping device; a null id uses request code 0. Setting an alarm
        // again for the same id replaces the earlier one.
        alarmManager.set(AlarmManager.RTC, milliseconds, PendingIntent.getBroadcast(MainActivity.this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }
}
