/*
 * Shows a ranked leaderboard from the gamification API, falling back to the list cached in
 * preferences when the fetch fails or returns no board. onCreateView creates the dialog and an
 * empty adapter, then starts the load. proceedData picks fresh or cached data.
 * syncDataWithUserProfile appends the current user below a separator row when they are absent from
 * the board, then updateRecyclerView hands the list to the adapter. The branches of proceedData
 * and syncDataWithUserProfile each end by dismissing the progress dialog.
 */
package com.solviria.adisales.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solviria.adisales.R;
import com.solviria.adisales.adapters.LeaderBoardRecyclerViewAdapter;
import com.solviria.adisales.api.gamification.GamificationApiManager;
import com.solviria.adisales.api.gamification.GamificationApiResponseListeners;
import com.solviria.adisales.api.gamification.responses.GetUserByIdResponse;
import com.solviria.adisales.api.gamification.responses.LeaderBoardResponse;
import com.solviria.adisales.api.gamification.responses.LeaderBoardUser;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class LeaderBoardFragment extends AdiBaseFragment {
    private static final String TAG = "LeaderBoardFragment";

    private ProgressDialog progressDialog;
    private RecyclerView boardRecyclerView;
    private LeaderBoardRecyclerViewAdapter leaderBoardRecyclerViewAdapter;

    public LeaderBoardFragment() {

    }

    public static LeaderBoardFragment newInstance() {
        return new LeaderBoardFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The progress dialog is created before loadLeaderBoardData runs, because that method
        // shows it at once.
        View view = inflater.inflate(R.layout.fragment_leader_board, container, false);
        boardRecyclerView = view.findViewById(R.id.leaderBoardFragmentRecyclerView);
        progressDialog = new ProgressDialog(getActivity());
        initRecyclerView();
        loadLeaderBoardData();
        return view;
    }

    private void initRecyclerView() {
        // The adapter gets the stored gamification user id and an empty list, so the view has an
        // adapter before any data arrives; updateRecyclerView later swaps the items in.
        leaderBoardRecyclerViewAdapter = new LeaderBoardRecyclerViewAdapter(prefsInstance().getGamificationUserId(), new ArrayList<LeaderBoardUser>());
        boardRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        boardRecyclerView.setAdapter(leaderBoardRecyclerViewAdapter);
    }

    private void loadLeaderBoardData() {

        progressDialog.show();
        // The success path leaves dismissing the dialog to proceedData and the sync step that
        // follows it.
        GamificationApiManager.getLeaderBoard(getContext(), new GamificationApiResponseListeners.onSuccessListener<LeaderBoardResponse>() {
            @Override
            public void onResponse(LeaderBoardResponse response) {
                proceedData(response);
            }
        }, new GamificationApiResponseListeners.onFailureListener<String>() {
            @Override
            public void onResponse(String error) {
                // Passing null makes proceedData fall back to the cached list, so the last saved
                // board can still appear after a failed request; the error toast is shown either
                // way.
                proceedData(null);
                progressDialog.dismiss();
                showToast(getString(R.string.api_error_no_response));
            }
        });

    }

    private void proceedData(LeaderBoardResponse leaderBoardResponse) {
        // Three cases: a fresh board is saved and then synced; without one, a non-empty cached
        // board is drawn at once and then synced; with neither, the dialog closes with a no-data
        // message.
        if (leaderBoardResponse != null && leaderBoardResponse.getLeaderboard() != null) {
            prefsInstance().setLeaderBoardList(leaderBoardResponse.getLeaderboard());
            syncDataWithUserProfile(leaderBoardResponse.getLeaderboard());
        } else if (prefsInstance().getLeaderBoardList() != null && !prefsInstance().getLeaderBoardList().isEmpty()) {
            // The cached rows are drawn straight away, and the sync below may redraw them with the
            // current user appended.
            updateRecyclerView(prefsInstance().getLeaderBoardList());
            syncDataWithUserProfile(prefsInstance().getLeaderBoardList());
        } else {
            progressDialog.dismiss();
            showToast(getString(R.string.achievements_error_no_data));
        }
    }

    private void syncDataWithUserProfile(final ArrayList<LeaderBoardUser> users) {
        boolean isFound = false;
        // A cached list saved after an earlier append already holds the user row, so when the
        // fetched id matches the stored one this search finds it and nothing is appended twice.
        String userId = prefsInstance().getGamificationUserId();

        // With no stored id, both the search and the user fetch are skipped and the list is shown
        // as it is.
        if (userId != null) {
            for (LeaderBoardUser user : users) {
                if (user.getId() != null && user.getId().equals(userId)) {
                    isFound = true;
                    break;
                }
            }
        }

        // The current user is fetched separately only when known but missing from the board
        if (userId != null && !isFound) {
            GamificationApiManager.getUserById(getContext(), userId, new GamificationApiResponseListeners.onSuccessListener<GetUserByIdResponse>() {
                @Override
                public void onResponse(GetUserByIdResponse response) {
                    //Inserting extra empty object inside the current list to divide the user object from rest of the list.
                    LeaderBoardUser separatorUser = new LeaderBoardUser();
                    // The separator row carries no id, so the id check in the search above never
                    // matches it.
                    separatorUser.setExtraAddedField(true);
                    users.add(separatorUser);

                    //Inserting the actual user object inside the current list at the very end of the list.
                    LeaderBoardUser currentUserLeaderBoardUser = new LeaderBoardUser();
                    currentUserLeaderBoardUser.setId(response.getId());
                    currentUserLeaderBoardUser.setFirstName(response.getFirstName());
                    currentUserLeaderBoardUser.setLastName(response.getLastName());
                    // Score and rank are converted through Double and truncated by intValue, so
                    // 12.9 becomes 12.
                    currentUserLeaderBoardUser.setScore(Double.valueOf(response.getScore()).intValue());
                    currentUserLeaderBoardUser.setGame(response.getGame());
                    currentUserLeaderBoardUser.setRank(Double.valueOf(response.getRank()).intValue());
                    users.add(currentUserLeaderBoardUser);

                    // The list is stored with both added rows, so a later load from cache already
                    // contains the user.
                    prefsInstance().setLeaderBoardList(users);
                    updateRecyclerView(users);
                    progressDialog.dismiss();
                }
            }, new GamificationApiResponseListeners.onFailureListener<String>() {
                @Override
                public void onResponse(String error) {
                    // If the user fetch fails, the board is still shown, just without the
                    // separator and user rows.
                    updateRecyclerView(users);
                    progressDialog.dismiss();
                }
            });
        } else {
            updateRecyclerView(users);
            progressDialog.dismiss();
        }
    }

    private void updateRecyclerView(final ArrayList<LeaderBoardUser> items) {
        // post queues the change on the view's UI thread, so the adapter is updated there
        // whichever thread calls this; setItems followed by notifyDataSetChanged redraws every
        // row.
        boardRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                leaderBoardRecyclerViewAdapter.setItems(items);
                leaderBoardRecyclerViewAdapter.notifyDataSetChanged();
            }
        });
    }
}
