package com.alviria.topfanz.engage.login;

import com.alviria.topfanz.teams.Teams;
import com.google.gson.annotations.SerializedName;

/**
 * A fan's profile. Every key is named, so the login converter (snake_case) and the default one
 * read the same JSON.
 */
public class Fan {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("photo_url")
    private String photoURL;
    @SerializedName("favorite_team_id")
    private String favoriteTeamId;
    @SerializedName("country_iso")
    private String countryISO;

    public Fan(String id, String name, String photoURL, String favoriteTeamId) {
        this.id = id;
        this.name = name;
        this.photoURL = photoURL;
        this.favoriteTeamId = favoriteTeamId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public String getFavoriteTeamId() {
        return favoriteTeamId;
    }

    public String getCountryISO() {
        return countryISO;
    }

    /**
     * The favourite team's logo; an unknown team id gives a random team's (Teams.get).
     */
    public int getFavoriteTeamDrawable() {
        return Teams.getInstance().get(favoriteTeamId).pickFavoriteTeamLogoDrawableId;
    }

    @Override
    public String toString() {
        return "Fan{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", photoURL='" + photoURL + '\'' +
                ", favoriteTeamId='" + favoriteTeamId + '\'' +
                ", countryISO='" + countryISO + '\'' +
                '}';
    }
}
