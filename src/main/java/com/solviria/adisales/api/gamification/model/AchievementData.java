/*
 * Gson's default settings leave null fields out, so an unset string is omitted from the JSON,
 * while points is always sent and is 0.0 when never set.
 */
package com.solviria.adisales.api.gamification.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of an achievement post: {"userId", "qrText", "qrCode", "points"}.
 */
public class AchievementData {

    @SerializedName("userId")
    private String userId;
    @SerializedName("qrText")
    private String qrText;
    @SerializedName("qrCode")
    private String qrCode;
    @SerializedName("points")
    private double points;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setQrText(String qrText) {
        this.qrText = qrText;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public void setPoints(double points) {
        this.points = points;
    }
}
