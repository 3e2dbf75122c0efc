/*
 * Gson maps the annotated fields by name, and the setters let code build rows locally, separators
 * included. score and rank are ints, so a fractional JSON number such as 12.5 makes parsing fail.
 * game can be set but has no getter.
 */
package com.solviria.adisales.api.gamification.responses;

import com.google.gson.annotations.SerializedName;

/**
 * One leaderboard row. An entry with extraAddedField set is a separator, not a user.
 */
public class LeaderBoardUser {

    @SerializedName("id")
    private String id;
    @SerializedName("firstName")
    private String firstName;
    @SerializedName("lastName")
    private String lastName;
    @SerializedName("score")
    private int score;
    @SerializedName("game")
    private String game;
    /**
     * 1-based.
     */
    @SerializedName("rank")
    private int rank;
    /**
     * It has no annotation, so Gson maps it by its field name; when it is absent from the JSON it
     * stays false.
     */
    private boolean extraAddedField;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public boolean isExtraAddedField() {
        return extraAddedField;
    }

    public void setExtraAddedField(boolean extraAddedField) {
        this.extraAddedField = extraAddedField;
    }
}
