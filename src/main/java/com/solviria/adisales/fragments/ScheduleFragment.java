/*
 * Shows the logged-in user's schedule one day at a time, with back and next arrows that step
 * through the distinct start dates. The data is the schedule cached in preferences; when that
 * cache is empty, parent fetches it under a progress dialog and the callback rebuilds the lists.
 * getAllDatesList builds the sorted dateList, getFilteredAgendaList copies one day's entries into
 * filteredList, which the adapter shares, and populateAgendaList sorts them by time and refreshes
 * the list. index points into dateList and is kept inside its bounds. requestUpdateSchedule posts
 * a cancellation for one entry and, when the response has a body, removes that entry from both
 * lists and from the cache.
 */
package com.solviria.adisales.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArraySet;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviria.adisales.R;
import com.solviria.adisales.activity.MainActivity;
import com.solviria.adisales.adapters.AgendaListAdapter;
import com.solviria.adisales.adapters.ScheduleListAdapter;
import com.solviria.adisales.api.APIs;
import com.solviria.adisales.api.AdiSalesApiClient;
import com.solviria.adisales.interfaces.ProgressListener;
import com.solviria.adisales.models.Schedule;
import com.solviria.adisales.utils.AppGlobal;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScheduleFragment extends AdiBaseFragment implements View.OnClickListener {
    private TextView date_tv, message_tv;
    private ImageView back_iv, next_iv;

    /**
     * Every cached entry across all days; it is replaced by a fresh read of the cache rather than
     * merged.
     */
    private List<Schedule> allDataList = new ArrayList<>();
    /**
     * The one list instance given to ScheduleListAdapter; it is cleared and refilled in place and
     * never reassigned, so the adapter keeps seeing the current day.
     */
    private List<Schedule> filteredList = new ArrayList<>();
    private ScheduleListAdapter scheduleListAdapter;

    /**
     * Distinct start dates in ascending string order, which is date order for the yyyy-MM-dd
     * strings that getFilteredAgendaList formats.
     */
    private List<String> dateList = new ArrayList<>();
    /**
     * Position in dateList of the day on screen; it survives reloads from the cache, and
     * setContent pulls it back inside the list.
     */
    private int index = 0;
    private MainActivity parent;

    public static ScheduleFragment newInstance() {
        return new ScheduleFragment();
    }

    public ScheduleFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agenda, container, false);
        // Set here rather than in onViewCreated, because setContent, called from there, may
        // already need parent to fetch data.
        parent = (MainActivity) getActivity();
        return setViews(view);
    }

    private View setViews(View view) {

        date_tv = view.findViewById(R.id.date_tv);
        message_tv = view.findViewById(R.id.message_tv);
        back_iv = view.findViewById(R.id.back_iv);
        next_iv = view.findViewById(R.id.next_iv);

        back_iv.setOnClickListener(this);
        next_iv.setOnClickListener(this);
        message_tv.setOnClickListener(this);


        // Later updates change only filteredList and then call notifyDataSetChanged, so the
        // adapter must hold this exact list.
        scheduleListAdapter = new ScheduleListAdapter(this, filteredList);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(scheduleListAdapter);


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setContent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads again on resume only while logged in with nothing loaded, for example after a
        // login made on another screen; data already present is not fetched again.
        if (prefsInstance().getIsUserLogin() && allDataList.size() == 0) {
            setContent();
        }
    }

    private void setContent() {
        if (prefsInstance().getIsUserLogin()) {
            // While logged in, the message view takes no taps; setContent enables it only for the
            // logged-out prompt, whose tap leads to login.
            message_tv.setEnabled(false);
            allDataList = prefsInstance().getCachedSchedule();
            if (allDataList.size() > 0) {
                getAllDatesList();
                // Past the end, the last date is shown. For example, index 3 with 2 dates becomes 1.
                if (index >= dateList.size())
                    index = dateList.size() - 1;
                getFilteredAgendaList(dateList.get(index));
            } else {
                // The answer may come after the view is gone, so the callback keeps this view.
                final View view = getView();
                // The progress dialog shown here is dismissed in both onCompletion and onError.
                parent.myProgressDialog.show();
                parent.requestGetData(MainActivity.CONTENT_TYPE_SCHEDULE, new ProgressListener() {
                    @Override
                    public void onCompletion(Object object) {
                        allDataList = prefsInstance().getCachedSchedule();
                        if (allDataList.size() > 0) {
                            view.findViewById(R.id.headerLayout).setVisibility(View.VISIBLE);
                            message_tv.setVisibility(View.GONE);
                            getAllDatesList();
                            // A fresh fetch always starts at the first day, e.g. an old index of 2
                            // becomes 0.
                            getFilteredAgendaList(dateList.get(index = 0));
                        } else {
                            view.findViewById(R.id.headerLayout).setVisibility(View.GONE);
                            message_tv.setVisibility(View.VISIBLE);
                        }

                        parent.myProgressDialog.dismiss();

                    }

                    @Override
                    public void onError(String error) {
                        AppGlobal.Log("usm_error", "message= " + error);
                        parent.myProgressDialog.dismiss();
                    }
                });
            }
        } else {
            message_tv.setEnabled(true);
            getView().findViewById(R.id.headerLayout).setVisibility(View.GONE);
            message_tv.setVisibility(View.VISIBLE);
            message_tv.setText(getString(R.string.message_login));
            // Scales the schedule tab icon to loading_icon_size and places it above the login
            // prompt text.
            int drawableSize = (int) getResources().getDimension(R.dimen.loading_icon_size);
            message_tv.setCompoundDrawables(
                    null,
                    AgendaListAdapter.setDrawableSize(getActivity(), R.drawable.ic_tab_schedule, drawableSize),
                    null,
                    null);
            // mutate gives this drawable its own state, so tinting it black does not tint other
            // uses of the same icon resource.
            message_tv.getCompoundDrawables()[1].mutate().setColorFilter(ContextCompat.getColor(getActivity(), R.color.black), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Shows the date as weekday, month and day, then keeps only entries whose start date string
     * matches exactly, so a differently formatted date would match nothing.
     */
    private void getFilteredAgendaList(String date) {
        date_tv.setText(AppGlobal.formatDate("yyyy-MM-dd", "EEEE, MMM dd", date));
        filteredList.clear();
        for (Schedule schedule : allDataList) {
            if (schedule.getStartDate().equals(date)) {
                filteredList.add(schedule);
            }
        }
        populateAgendaList();
    }

    /**
     * A set drops repeated dates before sorting, e.g. entries on days B, A and B give dateList [A,
     * B], so each day is visited once.
     */
    private void getAllDatesList() {
        dateList.clear();

        Set<String> uniqueDates = new ArraySet<>();
        for (Schedule schedule : allDataList) {
            uniqueDates.add(schedule.getStartDate());
        }
        dateList.addAll(uniqueDates);

        Collections.sort(dateList, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
    }

    /**
     * Arrows are updated even for an empty day; then the message shows and the list is neither
     * sorted nor refreshed.
     */
    private void populateAgendaList() {
        updateIndicators();
        if (filteredList.size() == 0) {
            message_tv.setVisibility(View.VISIBLE);
            return;
        } else {
            message_tv.setVisibility(View.GONE);
        }

        Collections.sort(filteredList, new Comparator<Schedule>() {
            @Override
            public int compare(Schedule o1, Schedule o2) {
                // Converts 12-hour times to 24-hour so string order is time order, e.g. 01:00 PM
                // becomes 13:00 and sorts after 09:30 AM, which becomes 09:30.
                String time1 = AppGlobal.formatDate("hh:mm a", "HH:mm", o1.getStartTime());
                String time2 = AppGlobal.formatDate("hh:mm a", "HH:mm", o2.getStartTime());
                return time1.compareTo(time2);
            }
        });
        scheduleListAdapter.notifyDataSetChanged();
    }

    /**
     * Dims the arrow at each end of dateList; with one date both are dimmed, since index 0 is also
     * the last.
     */
    private void updateIndicators() {
        if (index == 0)
            back_iv.setAlpha(0.5f);
        else
            back_iv.setAlpha(1f);

        if (index == dateList.size() - 1)
            next_iv.setAlpha(0.5f);
        else
            next_iv.setAlpha(1f);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.message_tv:
                parent.goToLoginScreen();
                break;
            case R.id.back_iv: {
                // The bounds checks keep index inside dateList, so a tap on an arrow at either end
                // does nothing.
                if (index > 0)
                    getFilteredAgendaList(dateList.get(--index));
            }
            break;
            case R.id.next_iv: {
                if (index < dateList.size() - 1)
                    getFilteredAgendaList(dateList.get(++index));
            }
            break;
        }
    }

    /**
     * Sends a cancellation for one entry, with quantity 0, status CANCELLED and its activity code,
     * to a path ending in the stored registration code and the activity code.
     */
    public void requestUpdateSchedule(final Schedule schedule) {
        parent.myProgressDialog.show();
        APIs.PostDataService apiService = AdiSalesApiClient.retrofit(null).create(APIs.PostDataService.class);

        Map<String, String> data = new HashMap<>();
        data.put("registeredQuantity", "0");
        data.put("status", "CANCELLED");
        data.put("activityCode", schedule.getActivityCode());


        Call<JsonObject> call = apiService.submitData("RegistrationAgenda/usfaetraining/analogdeviceadvanced-2701//" + prefsInstance().getRegCode() + "/" + schedule.getActivityCode(), data);
        // Retrofit runs the call in the background and delivers the callbacks on the main thread,
        // where the lists and views can be changed.
        call.enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject jsonObject = response.body();
                // A null body, as Retrofit gives for a non-2xx response, only dismisses the
                // dialog; nothing is removed.
                if (jsonObject == null) {
                    parent.myProgressDialog.dismiss();
                    return;
                }
                try {
                    AppGlobal.Log("response", "jsonObject= " + jsonObject.toString());
                    // The entry is removed from both in-memory lists and from the cache, so a
                    // later reload from preferences does not bring it back.
                    allDataList.remove(schedule);
                    filteredList.remove(schedule);
                    scheduleListAdapter.notifyDataSetChanged();
                    prefsInstance().removeScheduleFromCache(schedule);
                    showToast(R.string.schedule_removed);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                parent.myProgressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network failure only dismisses the dialog and leaves the entry in place.
                t.printStackTrace();
                parent.myProgressDialog.dismiss();
            }
        });
    }
}
