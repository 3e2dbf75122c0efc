/*
 * Gson fills these read-only fields by their serialized names. A string missing from the JSON
 * stays null, and a missing score or rank stays 0.0; integral JSON numbers read fine, for example
 * 3 as 3.0.
 */
package com.solviria.adisales.api.gamification.responses;

import com.google.gson.annotations.SerializedName;

/**
 * One gamification user: {"id", "firstName", "lastName", "score", "game", "rank"}.
 */
public class GetUserByIdResponse {

    @SerializedName("id")
    private String id;
    @SerializedName("firstName")
    private String firstName;
    @SerializedName("lastName")
    private String lastName;
    @SerializedName("score")
    private double score;
    @SerializedName("game")
    private String game;
    @SerializedName("rank")
    private double rank;

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public double getScore() {
        return score;
    }

    public String getGame() {
        return game;
    }

    public double getRank() {
        return rank;
    }
}
