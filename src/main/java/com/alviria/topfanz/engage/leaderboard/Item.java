/*
 * Describes one fan's entry on a leaderboard: fan id, name, photo URL, favourite team, score and
 * rank.
 */
package com.alviria.topfanz.engage.leaderboard;

import com.google.gson.annotations.SerializedName;

public class Item {
    /**
     * The SerializedName annotations let Gson map the snake_case JSON keys fan_id, photo_url and
     * favorite_team_id onto these camelCase fields. name, score and rank use their field names as
     * keys.
     */
    @SerializedName("fan_id")
    private String fanId;
    private String name;
    @SerializedName("photo_url")
    private String photoUrl;
    @SerializedName("favorite_team_id")
    private String favoriteTeamId;
    /**
     * Score and rank are boxed, so they are null when the JSON omits them.
     */
    private Integer score;
    private Integer rank;

    public String getFanId() {
        return fanId;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getFavoriteTeamId() {
        return favoriteTeamId;
    }

    public Integer getScore() {
        return score;
    }

    public Integer getRank() {
        return rank;
    }

    @Override
    public String toString() {
        return "Item{" +
                "fanId='" + fanId + '\'' +
                ", name='" + name + '\'' +
                ", photoUrl='" + photoUrl + '\'' +
                ", favoriteTeamId='" + favoriteTeamId + '\'' +
                ", score=" + score +
                ", rank=" + rank +
                '}';
    }
}
