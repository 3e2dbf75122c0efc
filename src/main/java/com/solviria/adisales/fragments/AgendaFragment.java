/*
 * Shows cached agenda entries one day at a time, with back and next arrows stepping through the
 * distinct start dates. On each resume setContent reads the cache. If the cache is empty, it asks
 * MainActivity to fetch agendas and reads the cache again in the callback. getAllDatesList builds
 * the sorted date list, and index points into it. getFilteredAgendaList copies that day's entries
 * into filteredList, sorts them by start time, and refreshes the adapter and the arrows. index is
 * kept across resumes, so coming back to this screen reopens the last day viewed.
 */
package com.solviria.adisales.fragments;

import android.os.Bundle;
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
import com.solviria.adisales.interfaces.ProgressListener;
import com.solviria.adisales.models.Agenda;
import com.solviria.adisales.utils.AppGlobal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class AgendaFragment extends AdiBaseFragment implements View.OnClickListener {

    /**
     * Everything read from the cache; setContent replaces it as a whole rather than editing it.
     */
    private List<Agenda> allDataList = new ArrayList<>();
    /**
     * Entries for the selected date; cleared and refilled in place because it is the instance
     * handed to the adapter in setViews.
     */
    private List<Agenda> filteredList = new ArrayList<>();
    /**
     * Distinct start dates in ascending order; index selects one of them.
     */
    private List<String> dateList = new ArrayList<>();
    /**
     * Position in dateList of the date on screen, kept between 0 and dateList.size() - 1 by the
     * arrow guards and the clamp in setContent.
     */
    private int index = 0;
    private AgendaListAdapter agendaListAdapter;
    private MainActivity parent;
    private TextView date_tv, message_tv;
    private ImageView back_iv, next_iv;

    public AgendaFragment() {
        // Required empty public constructor
    }


    public static AgendaFragment newInstance() {
        AgendaFragment fragment = new AgendaFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agenda, container, false);
        // The cast requires MainActivity as host; the progress dialog, the data request and detail
        // navigation all go through it.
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


        // Bound to filteredList before any data arrives; later updates only refill that list and
        // notify.
        agendaListAdapter = new AgendaListAdapter(this, filteredList);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(agendaListAdapter);
        agendaListAdapter.setOnClickedListener(new AgendaListAdapter.CallBack() {
            @Override
            public void onItemClick(Agenda agenda) {
                // Tapping a row hands that agenda to MainActivity to open its detail screen.
                parent.NavigationFragments(6, getString(R.string.title_detail), agenda, true);

            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up cache changes made while another screen was showing.
        setContent();
    }

    private void setContent() {
        // The fetch callback may run later, so the root view is captured now to toggle
        // headerLayout from inside it.
        final View view = getView();
        if (view == null) return;
        allDataList = prefsInstance().getCachedAgendas();

        if (allDataList.size() > 0) {
            getAllDatesList();
            // The cached dates may have shrunk since the last visit, so step back to the last date
            // rather than index past the end.
            if (index >= dateList.size()) {
                // Example: with three cached dates and index 4 left from an earlier visit, index
                // becomes 2 and the last date is shown.
                index = dateList.size() - 1;
            }
            getFilteredAgendaList(dateList.get(index));
        } else {
            // With an empty cache, the progress dialog stays up until MainActivity reports back.
            parent.myProgressDialog.show();
            parent.requestGetData(MainActivity.CONTENT_TYPE_AGENDA, new ProgressListener() {
                @Override
                public void onCompletion(Object response) {
                    allDataList = prefsInstance().getCachedAgendas();
                    if (allDataList.size() > 0) {
                        view.findViewById(R.id.headerLayout).setVisibility(View.VISIBLE);
                        message_tv.setVisibility(View.GONE);
                        getAllDatesList();
                        // After a fresh load the first, earliest date is shown.
                        getFilteredAgendaList(dateList.get(0));
                    } else {
                        // Nothing came back, so the date header is hidden and only the message
                        // remains.
                        view.findViewById(R.id.headerLayout).setVisibility(View.GONE);
                        message_tv.setVisibility(View.VISIBLE);
                    }
                    parent.myProgressDialog.dismiss();
                }

                @Override
                public void onError(String message) {
                    AppGlobal.Log("usm_error", "message= " + message);
                    // On failure the dialog is dismissed and the screen is left as it was.
                    parent.myProgressDialog.dismiss();
                }
            });
        }
    }

    private void getFilteredAgendaList(String date) {
        // The stored date is in yyyy-MM-dd form; the header shows it as weekday, month and day.
        date_tv.setText(AppGlobal.formatDate("yyyy-MM-dd", "EEEE, MMM dd", date));
        filteredList.clear();
        for (Agenda item : allDataList) {
            if (item.getStartDate().equals(date)) {
                filteredList.add(item);
            }


        }
        // Runs before the empty check so the arrows match index even for a day with no entries.
        updateIndicators();
        if (filteredList.size() == 0) {
            message_tv.setVisibility(View.VISIBLE);
        } else {
            message_tv.setVisibility(View.GONE);
            // Times are stored as 12-hour "hh:mm a"; converting to 24-hour "HH:mm" lets plain
            // string comparison order them, e.g. "01:15 PM" becomes "13:15" and sorts after
            // "11:40" (from "11:40 AM"), while the raw strings would put it first.
            Collections.sort(filteredList, new Comparator<Agenda>() {
                @Override
                public int compare(Agenda lhs, Agenda rhs) {
                    String str1 = AppGlobal.formatDate("hh:mm a", "HH:mm", lhs.getStartTime());
                    String str2 = AppGlobal.formatDate("hh:mm a", "HH:mm", rhs.getStartTime());
                    return str1.compareTo(str2);
                }
            });

            agendaListAdapter.notifyDataSetChanged();
        }
    }

    private void getAllDatesList() {
        dateList.clear();
        // The set drops repeated dates so each day appears once in dateList.
        Set<String> dates = new ArraySet<>();
        for (Agenda item : allDataList) {

            dates.add(item.getStartDate());
        }
        dateList.addAll(dates);
        // yyyy-MM-dd strings have fixed-width fields with the most significant first, so string
        // order equals calendar order.
        Collections.sort(dateList, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });
    }

    private void updateIndicators() {
        // An arrow is dimmed to half opacity at its end of dateList; with a single date both are
        // dimmed.
        if (index == 0) {
            back_iv.setAlpha(.5f);
        } else {
            back_iv.setAlpha(1f);
        }
        if (index == dateList.size() - 1) {
            next_iv.setAlpha(.5f);
        } else {
            next_iv.setAlpha(1f);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                // The guards keep index inside dateList; pre-decrement and pre-increment move
                // index before the lookup so the neighbouring date is loaded.
                if (index > 0) {
                    back_iv.setAlpha(1f);

                    getFilteredAgendaList(dateList.get(--index));
                }
                break;
            case R.id.next_iv:
                if (index < dateList.size() - 1) {
                    getFilteredAgendaList(dateList.get(++index));
                }
                break;
        }

    }


}
