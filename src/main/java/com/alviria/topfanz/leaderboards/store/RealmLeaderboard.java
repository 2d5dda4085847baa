package com.alviria.topfanz.leaderboards.store;

import io.realm.RealmObject;

/**
 * A cached leaderboard in Realm ("realm_leaderboard"): its key (name, ":friends" for the friends
 * board), the ETag it came with and its JSON. Matches io.realm.RealmLeaderboardRealmProxy.
 */
public class RealmLeaderboard extends RealmObject {

    private String key;
    private String etag;
    private String json;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
