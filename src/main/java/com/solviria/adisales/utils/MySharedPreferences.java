/*
 * Persists login state, the auth token, the profile and cached lists in one private
 * SharedPreferences file, turning objects into JSON strings with Gson. Every getter rebuilds fresh
 * objects from the stored JSON, so a change to a returned agenda, schedule or list is kept only
 * when it is passed back to a setter. Cached agendas and the cached schedule are linked: writing
 * the schedule recomputes each agenda's scheduled flag, and adding or removing a schedule also
 * shifts that agenda's registered-seat count. Writes use apply, so they show in this object at
 * once while the disk write finishes in the background.
 */
package com.solviria.adisales.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solviria.adisales.api.gamification.responses.LeaderBoardUser;
import com.solviria.adisales.models.AdiSalesEvent;
import com.solviria.adisales.models.Agenda;
import com.solviria.adisales.models.Contact;
import com.solviria.adisales.models.Profile;
import com.solviria.adisales.models.Rating;
import com.solviria.adisales.models.Schedule;
import com.solviria.adisales.models.Speaker;
import com.solviria.adisales.models.User;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * SharedPreferences for App
 */

public class MySharedPreferences {
    /**
     * Handle to the preference file named by PrefName; every getter and setter below reads or
     * writes through it.
     */
    private SharedPreferences prefs;
    /**
     * Created lazily by getInstance; the context passed on the first call is the one whose
     * preference file is opened, and contexts given on later calls are ignored.
     */
    private static MySharedPreferences sInstance;

    private final static String SHOW_ABOUT_KEY = "show_about";
    private final static String EVENT_KEY = "sales_event";

    /**
     * Name of the preference file passed to getSharedPreferences.
     */
    private String PrefName = "ADISales";

    /**
     * These fields hold preference key names, not values; for example, the userId field holds the
     * key "userId" under which the id string is stored.
     */
    private String isUserLogin = "isUserLogin";
    private String userId = "userId";
    private String username = "username";
    private String regCode = "regCode";
    private String cachedAgendas = "cachedAgendas";
    private String cachedSchedule = "cachedSchedule";
    private String userProfile = "userProfile";
    private String location = "location";
    private String fullAddress = "fullAddress";
    private String cachedContacts = "cachedContacts";
    private String cachedUsers = "cachedUsers";
    private String token = "token";
    private String expiration = "expiration";
    private String leaderBoardList = "leaderBoardList";
    private String offlineDataList = "offlineDataList";

    public MySharedPreferences(Context context) {
        prefs = context.getSharedPreferences(PrefName, Context.MODE_PRIVATE);
    }

    /**
     * Returns the same object on every call once it exists; the public constructor can still make
     * separate instances.
     */
    public static MySharedPreferences getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MySharedPreferences(context);
        }
        return sInstance;
    }

    /**
     * Reads false when the key has never been written.
     */
    public Boolean getIsUserLogin() {
        return prefs.getBoolean(isUserLogin, false);
    }

    public void setIsUserLogin(Boolean isLogin) {
        prefs.edit().putBoolean(isUserLogin, isLogin).apply();
    }

    public String getUserId() {
        // "-1" is returned only when no id was ever stored; after clearPreferences the stored
        // value is "", so "" is returned instead.
        return prefs.getString(userId, "-1");
    }

    public void setUserId(String uId) {
        prefs.edit().putString(userId, uId).apply();
    }

    public String getUsername() {
        return prefs.getString(username, "");
    }

    public void setUsername(String uName) {
        prefs.edit().putString(username, uName).apply();
    }

    public String getRegCode() {
        return prefs.getString(regCode, "");
    }

    public void setRegCode(String code) {
        prefs.edit().putString(regCode, code).apply();
    }

    public void setShowAbout(boolean flag) {
        prefs.edit().putBoolean(SHOW_ABOUT_KEY, flag).apply();
    }

    public boolean showAbout() {
        // Defaults to true, so the about screen flag reads as shown until setShowAbout(false) is
        // called.
        return prefs.getBoolean(SHOW_ABOUT_KEY, true);
    }

    public void setEvent(AdiSalesEvent event) {
        // Gson writes a null event as the text "null", which getEvent turns back into null.
        prefs.edit().putString(EVENT_KEY, new Gson().toJson(event)).apply();
    }

    public AdiSalesEvent getEvent() {
        String adiSalesEvent = prefs.getString(EVENT_KEY, null);
        if (adiSalesEvent != null && !adiSalesEvent.isEmpty()) {
            Gson gson = new Gson();
            return gson.fromJson(adiSalesEvent, AdiSalesEvent.class);
        }
        return null;
    }

    /**
     * An empty stored string means no cache, and a new empty list is returned rather than null;
     * setCachedAgendas stores "" for a null list so this case holds.
     */
    public List<Agenda> getCachedAgendas() {
        List<Agenda> agenda = new ArrayList<>();
        String response = prefs.getString(cachedAgendas, "");
        if (!response.isEmpty()) {
            Gson gson = new Gson();
            Type agendaList = new TypeToken<List<Agenda>>() {
            }.getType();
            agenda = gson.fromJson(response, agendaList);
        }
        return agenda;
    }

    public void setCachedAgendas(List<Agenda> agendaList) {
        prefs.edit().putString(cachedAgendas, agendaList == null ? "" : new Gson().toJson(agendaList)).apply();
    }

    /**
     * Same empty-string rule as getCachedAgendas: no stored schedule yields a new empty list.
     */
    public List<Schedule> getCachedSchedule() {
        List<Schedule> schedule = new ArrayList<>();
        String response = prefs.getString(cachedSchedule, "");
        if (!response.isEmpty()) {
            Gson gson = new Gson();
            Type scheduleList = new TypeToken<List<Schedule>>() {
            }.getType();
            schedule = gson.fromJson(response, scheduleList);
        }
        return schedule;
    }

    public void setLeaderBoardList(ArrayList<LeaderBoardUser> leaderboard) {
        prefs.edit().putString(leaderBoardList, leaderboard == null ? "" : new Gson().toJson(leaderboard)).apply();
    }

    public ArrayList<LeaderBoardUser> getLeaderBoardList() {
        ArrayList<LeaderBoardUser> leaderboard = new ArrayList<>();
        String response = prefs.getString(leaderBoardList, "");
        if (!response.isEmpty()) {
            Gson gson = new Gson();
            // Gson builds an ArrayList for a List type by default, which lets the result be
            // assigned to the ArrayList variable.
            Type leaderboardList = new TypeToken<List<LeaderBoardUser>>() {}.getType();
            leaderboard = gson.fromJson(response, leaderboardList);
        }
        return leaderboard;
    }

    /**
     * Read, append, then write back the whole list; duplicates are kept, and the new entry goes at
     * the end.
     */
    public void addOfflineDataList(String offlineData) {
        ArrayList<String> offlineDataList = getOfflineDataList();
        offlineDataList.add(offlineData);
        prefs.edit().putString(this.offlineDataList, new Gson().toJson(offlineDataList)).apply();
    }

    public void setOfflineDataList(ArrayList<String> offlineDataList) {
        prefs.edit().putString(this.offlineDataList, offlineDataList == null ? "" : new Gson().toJson(offlineDataList)).apply();
    }

    public ArrayList<String> getOfflineDataList() {
        ArrayList<String> offlineDataList = new ArrayList<>();
        String response = prefs.getString(this.offlineDataList, "");
        if (!response.isEmpty()) {
            Gson gson = new Gson();
            Type offlineDataType = new TypeToken<List<String>>() {}.getType();
            offlineDataList = gson.fromJson(response, offlineDataType);
        }
        return offlineDataList;
    }

    /**
     * Writing the schedule always refreshes the agenda flags, so the two caches stay in step; a
     * null list clears the schedule and leaves every agenda unscheduled.
     */
    public void setCachedSchedule(List<Schedule> scheduleList) {
        prefs.edit().putString(cachedSchedule, scheduleList == null ? "" : new Gson().toJson(scheduleList)).apply();
        updateAgendaListStatus();
    }

    /**
     * Each agenda's flag is reset to false, then set true if any cached schedule shares its
     * activity code. Example: schedules [A1], agendas [A1, B2] gives A1 scheduled and B2 not.
     * Schedule activity codes must be non-null, because equals is called on them.
     */
    public void updateAgendaListStatus() {
        List<Schedule> schedules = getCachedSchedule();
        List<Agenda> agendas = getCachedAgendas();

        for (int i = 0; i < agendas.size(); i++) {
            agendas.get(i).setScheduled(false);
            for (Schedule schedule : schedules) {
                if (schedule.getActivityCode().equals(agendas.get(i).getActivityCode())) {
                    agendas.get(i).setScheduled(true);
                    break;
                }
            }
        }
        setCachedAgendas(agendas);
    }

    /**
     * There is no duplicate check, so adding a schedule already cached adds a second entry and
     * raises the seat count again.
     */
    public void addScheduleToCache(Schedule schedule) {
        List<Schedule> scheduleList = getCachedSchedule();
        scheduleList.add(schedule);
        setCachedSchedule(scheduleList);
        updateSeatsCount(schedule.getActivityCode(), true);
    }

    /**
     * Only the first schedule with the same activity code is removed. The seat count is lowered
     * only when a match is found, and false is returned with nothing written when none matches.
     */
    public boolean removeScheduleFromCache(Schedule scheduleObj) {
        List<Schedule> scheduleList = getCachedSchedule();

        for (int i = 0; i < scheduleList.size(); i++) {
            if (scheduleObj.getActivityCode().equals(scheduleList.get(i).getActivityCode())) {
                scheduleList.remove(i);
                setCachedSchedule(scheduleList);
                updateSeatsCount(scheduleObj.getActivityCode(), false);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first cached agenda whose activity code matches the schedule's, or null when
     * none does.
     */
    public Agenda getAgendaDetails(Schedule schedule) {
        Agenda agendaObj = null;
        List<Agenda> agendas = getCachedAgendas();

        for (Agenda agenda : agendas) {
            if (schedule.getActivityCode().equals(agenda.getActivityCode())) {
                agendaObj = agenda;
                break;
            }
        }
        return agendaObj;
    }

    /**
     * An agenda is added once per matching speaker, so a speaker code listed twice in one agenda
     * adds that agenda twice. Each agenda's speaker list must be non-null.
     */
    public List<Agenda> getAgendasBySpeaker(String speakerCode) {
        List<Agenda> agendas = new ArrayList<>();
        List<Agenda> agendaList = getCachedAgendas();
        for (Agenda agenda : agendaList) {
            for (Speaker speaker : agenda.getSpeakerList()) {
                if (speakerCode.equals(speaker.getSpeakerCode())) {
                    agendas.add(agenda);
                }
            }
        }
        return agendas;
    }

    public void updateSeatsCount(String activityCode, boolean incrementInventory) {
        List<Agenda> agendas = getCachedAgendas();

        for (int i = 0; i < agendas.size(); i++) {
            // Every agenda with this code has its cached registered count changed by one, when it
            // has an inventory.
            if (activityCode.equals(agendas.get(i).getActivityCode()) && agendas.get(i).getAgendaItemInventory() != null) {
                // Example: a count of 10 becomes 11 on increment or 9 on decrement. No bound is
                // applied, so decrementing 0 stores -1.
                int numberRegistered = agendas.get(i).getAgendaItemInventory().getNumberRegistered();
                if (incrementInventory) {
                    numberRegistered += 1;
                } else {
                    numberRegistered -= 1;
                }
                agendas.get(i).getAgendaItemInventory().setNumberRegistered(numberRegistered);
            }
        }
        setCachedAgendas(agendas);
    }

    /**
     * Every agenda with this activity code gets the rating, not only the first, and the whole list
     * is written back.
     */
    public void updateAgendaRatingByUser(String activityCode, Rating rating) {
        List<Agenda> agendas = getCachedAgendas();

        for (int i = 0; i < agendas.size(); i++) {
            if (activityCode.equals(agendas.get(i).getActivityCode())) {
                agendas.get(i).setRatingByUser(rating);
            }
        }
        setCachedAgendas(agendas);
    }

    /**
     * Like updateAgendaRatingByUser, every matching agenda gets the notes and the list is saved.
     */
    public void updateAgendaNotes(String activityCode, String notes) {
        List<Agenda> agendas = getCachedAgendas();

        for (int i = 0; i < agendas.size(); i++) {
            if (activityCode.equals(agendas.get(i).getActivityCode())) {
                agendas.get(i).setNotes(notes);
            }
        }
        setCachedAgendas(agendas);
    }

    /**
     * Within each agenda only the first speaker with this code is updated. Each agenda holds its
     * own speaker copies after deserialization, so every agenda that lists the speaker gets the
     * note.
     */
    public void updateSpeakerNotes(String speakerCode, String speakerNote) {
        List<Agenda> agendas = getCachedAgendas();

        for (int i = 0; i < agendas.size(); i++) {
            List<Speaker> speakers = agendas.get(i).getSpeakerList();

            for (int j = 0; j < speakers.size(); j++) {
                if (speakers.get(j).getSpeakerCode().equals(speakerCode)) {
                    speakers.get(j).setNote(speakerNote);
                    break;
                }
            }
        }
        setCachedAgendas(agendas);
    }

    /**
     * Returns the rating of the first agenda with this code. Null means either no such agenda or
     * no rating stored on it.
     */
    public Rating getAgendaRatingByUser(String activityCode) {
        List<Agenda> agendas = getCachedAgendas();

        for (int i = 0; i < agendas.size(); i++) {
            if (activityCode.equals(agendas.get(i).getActivityCode())) {
                return agendas.get(i).getRatingByUser();
            }
        }
        return null;
    }

    /**
     * The agenda returned is a fresh copy from JSON; edits to it are lost unless the full list is
     * saved with setCachedAgendas.
     */
    public Agenda getAgendaByActivityCode(String activityCode) {
        List<Agenda> agendas = getCachedAgendas();
        for (int i = 0; i < agendas.size(); i++) {
            if (activityCode.equals(agendas.get(i).getActivityCode())) {
                return agendas.get(i);
            }
        }
        return null;
    }

    public Profile getUserProfile() {
        Profile profile = null;
        String response = prefs.getString(userProfile, "");
        if (!response.isEmpty()) {
            Gson gson = new Gson();
            profile = gson.fromJson(response, Profile.class);
        }
        return profile;
    }

    public String getGamificationUserId() {
        Profile myProfile = getUserProfile();
        String gamificationUserId = null;
        if (myProfile != null) {
            gamificationUserId = myProfile.getEmail() + "," + myProfile.getFirstName() + "," + myProfile.getLastName();
        }
        return gamificationUserId;
    }

    public void setUserProfile(Profile userObj) {
        prefs.edit().putString(userProfile, userObj == null ? "" : new Gson().toJson(userObj)).apply();
    }

    /**
     * Gson rebuilds the LatLng from its latitude and longitude fields; an empty stored string
     * yields null.
     */
    public LatLng getLocation() {
        LatLng latLng = null;
        String response = prefs.getString(location, "");
        if (!response.isEmpty()) {
            Gson gson = new Gson();
            latLng = gson.fromJson(response, LatLng.class);
        }
        return latLng;
    }

    public void setLocation(LatLng latLng) {
        prefs.edit().putString(location, latLng == null ? "" : new Gson().toJson(latLng)).apply();
    }

    public String getFullAddress() {
        return prefs.getString(fullAddress, "");
    }

    public void setFullAddress(String address) {
        prefs.edit().putString(fullAddress, address).apply();
    }

    public List<Contact> getCachedContacts() {
        List<Contact> contacts = new ArrayList<>();
        String response = prefs.getString(cachedContacts, "");
        if (!response.isEmpty()) {
            Gson gson = new Gson();
            Type contactList = new TypeToken<List<Contact>>() {
            }.getType();
            contacts = gson.fromJson(response, contactList);
        }
        return contacts;
    }

    public void setCachedContacts(List<Contact> contactList) {
        prefs.edit().putString(cachedContacts, contactList == null ? "" : new Gson().toJson(contactList)).apply();
    }

    public void setCachedUsers(List<User> userList) {
        prefs.edit().putString(cachedUsers, userList == null ? "" : new Gson().toJson(userList)).apply();
    }

    // Notes are stored directly in shared prefs, keyed by the user code.
    public void setUsersNotes(String userCode, String notes) {
        // The user code is used as the key itself, so it must differ from every key name above,
        // since all share one preference file.
        prefs.edit().putString(userCode, notes == null ? "" : notes).apply();
    }

    public String getUsersNotes(String userCode) {
        return prefs.getString(userCode, "");
    }

    public List<User> getCachedUsers() {
        List<User> users = new ArrayList<>();
        String response = prefs.getString(cachedUsers, "");
        if (!response.isEmpty()) {
            Gson gson = new Gson();
            Type userList = new TypeToken<List<User>>() {
            }.getType();
            users = gson.fromJson(response, userList);
        }
        return users;
    }

    public void setToken(String value) {
        prefs.edit().putString(token, value == null ? "" : value).apply();
    }

    public String getToken() {
        return prefs.getString(token, "");
    }

    public void setTokenExpiration(long value) {
        prefs.edit().putLong(expiration, value).apply();
    }

    public Long getTokenExpiration() {
        // Returns 0 when no expiration has been stored, boxed into a Long.
        return prefs.getLong(expiration, 0);
    }

    /**
     * Only login state, ids, registration code, profile and schedule are reset. The token,
     * expiration, event, contacts, users, leaderboard, offline data, location and per-user notes
     * stay stored. Clearing the schedule also marks every cached agenda unscheduled through
     * setCachedSchedule.
     */
    public void clearPreferences() {
        setIsUserLogin(false);
        setUserId("");
        setRegCode("");
        setUsername("");
        setUserProfile(null);
        setCachedSchedule(null);
    }
}
