/*
 * Fills an indexed fast-scroll list from the user cache and, when needed, from a registration
 * request. Confirmed entries from the request are parsed into User objects, and only those passing
 * isValidSpeaker are kept. Every path ends in ListRefresh, which sorts users by first name and
 * notifies the adapter. The progress dialog is shown only when the cache is empty, and each
 * outcome of the request hides it. A tapped row is passed as a User to the activity's navigation
 * call.
 */
package com.solviria.adisales.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solviria.adisales.R;
import com.solviria.adisales.activity.MainActivity;
import com.solviria.adisales.adapters.SpeakerListAdapter;
import com.solviria.adisales.api.APIs;
import com.solviria.adisales.api.AdiSalesApiClient;
import com.solviria.adisales.models.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Alphabetical fast-scroll list of confirmed speakers. The cache is shown at once and refreshed
 * from the registration service when parent.refreshSpeakers is set.
 */
public class UsersFragment extends AdiBaseFragment
{
    private SpeakerListAdapter speakerListAdapter;

    IndexFastScrollRecyclerView mRecyclerView;

    MainActivity parent;
    /**
     * Mutated in place (cleared, appended, sorted) and never reassigned, so the list handed to the
     * adapter stays the one being changed.
     */
    List<User> users = new ArrayList<>();

    public UsersFragment()
    {
    }

    public static UsersFragment newInstance()
    {
        UsersFragment fragment = new UsersFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_speaker, container, false);
        mRecyclerView = view.findViewById(R.id.fast_scroller_recycler);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        parent = (MainActivity) getActivity();
        speakerListAdapter = new SpeakerListAdapter(getActivity(), users, new SpeakerListAdapter.SpeakerClickListener()
        {
            @Override
            public void onSpeakerClick(User user)
            {
                parent.NavigationFragments(7, getString(R.string.title_detail), user, true);

            }
        });
        users.clear();
        users.addAll(prefsInstance().getCachedUsers());
        // With cached users, the list is shown at once. With none, a progress dialog stays up
        // until the request answers.
        if (users.size() > 0)
            ListRefresh();
        else
            parent.myProgressDialog.show();

        // requestGetData clears the flag right away, so each setting of the flag yields one fetch;
        // an empty cache is always fetched, as only the request hides the progress dialog.
        if (parent.refreshSpeakers || users.isEmpty())
            requestGetData();

        // The adapter is attached after the request is queued. This is safe because Retrofit's
        // enqueue delivers its callback on the main thread, which cannot run it until
        // onViewCreated returns.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(speakerListAdapter);

        mRecyclerView.setIndexTextSize(12);
        mRecyclerView.setIndexBarColor("#33334c");
        mRecyclerView.setIndexBarCornerRadius(0);
        mRecyclerView.setIndexBarTransparentValue(0.4f);
        mRecyclerView.setIndexbarMargin(0);
        mRecyclerView.setIndexbarWidth(40);
        mRecyclerView.setPreviewPadding(0);
        mRecyclerView.setIndexBarTextColor("#FFFFFF");
        mRecyclerView.setIndexBarVisibility(true);
        mRecyclerView.setIndexbarHighLateTextColor("#33334c");
        mRecyclerView.setIndexBarHighLateTextVisibility(true);
    }


    private void requestGetData()
    {
        parent.refreshSpeakers = false;
        APIs.GetJsonObject apiService = AdiSalesApiClient.retrofit(null).create(APIs.GetJsonObject.class);

        Map<String, String> params = new HashMap<>();
        // Asks for registration question data and confirmed registrations only.
        params.put("includeList", "registration_questions");
        params.put("isConfirmed", "true");

        Call<JsonObject> call = apiService.getObject("https://app.certain.com/certainExternal/service/v1/Registration/YOUR_ACCOUNT_ID/YOUR_EVENT_CODE/", params);
        call.enqueue(new Callback<JsonObject>()
        {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response)
            {
                List<User> allUsers = new ArrayList<>();
                try
                {
                    JsonObject data = response.body();
                    if (data != null)
                    {
                        // If "registrations" is missing, this yields null, and the size() call
                        // below throws into the catch block.
                        JsonArray registrations = data.getAsJsonArray("registrations");

                        if (registrations.size() > 0)
                        {
                            for (int i = 0; i < registrations.size(); i++)
                            {
                                // Each Gson element is turned into an org.json JSONObject through
                                // its string form, because initWithJson is given that type. A
                                // JSONException here also ends in the catch block.
                                JSONObject jsonObject = new JSONObject(registrations.get(i).getAsJsonObject().toString());
                                User user = new User();
                                user.initWithJson(jsonObject);
                                // Valid speakers go both to users, which still holds the cached
                                // entries, and to allUsers, which holds the fresh result alone.
                                if (user.isValidSpeaker())
                                {
                                    users.add(user);
                                    allUsers.add(user);
                                }
                            }
                        }
                    }
                    Log.i("On background", "call");
                    parent.myProgressDialog.hide();

                    // With a cache, users holds cached plus fetched entries, so it is rebuilt from
                    // allUsers. For example, 3 cached and 5 fetched give 8 entries before the
                    // reset and 5 after. Without a cache, users held only fetched entries and is
                    // stored as it is.
                    if (prefsInstance().getCachedUsers().size() > 0)
                    {
                        prefsInstance().setCachedUsers(allUsers);
                        users.clear();
                        users.addAll(allUsers);
                    }
                    else
                        prefsInstance().setCachedUsers(users);
                    ListRefresh();
                }
                catch (Exception e)
                {
                    // On a parse error the cache is untouched. Speakers appended before the failure
                    // stay visible only when there is no cache to show.
                    if (prefsInstance().getCachedUsers().size() > 0) users.removeAll(allUsers);
                    parent.myProgressDialog.hide();
                    ListRefresh();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t)
            {
                // On a network failure the cache and list stay as they were; with an empty cache
                // the list stays empty once the dialog hides.
                t.printStackTrace();
                ListRefresh();
                parent.myProgressDialog.hide();
            }
        });
    }

    void ListRefresh()
    {
        // The sort by first name is case-sensitive, so lowercase names come after all uppercase
        // ones.
        Collections.sort(users, new Comparator<User>()
        {
            @Override
            public int compare(User obj1, User obj2)
            {
                return obj1.getFirstName().compareTo(obj2.getFirstName());
            }
        });
        speakerListAdapter.notifyDataSetChanged();
    }
}
