/*
 * Gson fills the list from "leaderboard", so when that key is absent the getter returns null
 * rather than an empty list.
 */
package com.solviria.adisales.api.gamification.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The leaderboard response: {"leaderboard": [user, ...]}, best first.
 */
public class LeaderBoardResponse {

    @SerializedName("leaderboard")
    private ArrayList<LeaderBoardUser> leaderboard;

    public ArrayList<LeaderBoardUser> getLeaderboard() {
        return leaderboard;
    }
}
