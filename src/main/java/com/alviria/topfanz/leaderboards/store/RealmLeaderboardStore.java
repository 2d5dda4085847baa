/*
 * Caches leaderboards in a Realm obtained from RealmHolder under the name "realm_leaderboard".
 * Each record is keyed by leaderboard name and friends-only flag, and holds the leaderboard as
 * Gson JSON plus the etag the server sent with it. Every read and write builds its key with
 * createKey and looks it up with findByKey, so the same name and flag always reach the same
 * record. One shared instance keeps the Realm obtained from the first Context passed to
 * getInstance; later Context arguments are not used.
 */
package com.alviria.topfanz.leaderboards.store;

import android.content.Context;
import android.util.Log;

import com.alviria.topfanz.G;
import com.alviria.topfanz.engage.leaderboard.Leaderboard;
import com.alviria.topfanz.realm.tasks.RealmHolder;
import com.alviria.topfanz.utils.Optional;

import io.realm.Realm;

public class RealmLeaderboardStore
{
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static RealmLeaderboardStore INSTANCE = null;

    private final Realm realm;

    public static RealmLeaderboardStore getInstance(Context context)
    {
        if (INSTANCE == null)
        {
            INSTANCE = new RealmLeaderboardStore(context);
        }
        return INSTANCE;
    }

    public RealmLeaderboardStore(Context context)
    {
        realm = RealmHolder.getInstance(context, "realm_leaderboard");
    }

    /**
     * Looks up an existing record before the transaction starts, then reuses it or creates a new
     * one inside the transaction, and overwrites key, etag and JSON. The commit sits in finally,
     * so it runs even if serialization throws, and the exception then propagates to the caller.
     */
    public RealmLeaderboard save(Leaderboard leaderboard, String leaderboardName, boolean friendsOnly, String etag)
    {
        String key = createKey(leaderboardName, friendsOnly);
        RealmLeaderboard realmLeaderboard = findByKey(key);
        try
        {
            realm.beginTransaction();
            if (realmLeaderboard == null)
            {
                realmLeaderboard = realm.createObject(RealmLeaderboard.class);
            }
            realmLeaderboard.setKey(key);
            realmLeaderboard.setEtag(etag);
            realmLeaderboard.setJson(G.GSON.toJson(leaderboard));
            Log.d("com.alviria.topfans", String.format("Saved [%s]", realmLeaderboard));
        }
        finally
        {
            realm.commitTransaction();
        }
        return realmLeaderboard;
    }

    public Optional<RealmLeaderboard> get(String leaderboardName, boolean friendsOnly)
    {
        String key = createKey(leaderboardName, friendsOnly);
        RealmLeaderboard realmObject = findByKey(key);
        return Optional.ofNullable(realmObject);
    }

    public Optional<Leaderboard> getLeaderboard(String leaderboardName, boolean friendsOnly)
    {
        Optional<RealmLeaderboard> realmLeaderboard = get(leaderboardName, friendsOnly);
        // Parses the stored JSON into a new Leaderboard on each call, so callers get a plain
        // object rather than the Realm record.
        return realmLeaderboard.isPresent() ? Optional.of(G.GSON.fromJson(realmLeaderboard.get().getJson(), Leaderboard.class)) : Optional.<Leaderboard>empty();
    }

    public String getETag(String leaderboardName, boolean friendsOnly)
    {
        Optional<RealmLeaderboard> leaderboard = get(leaderboardName, friendsOnly);
        // Null when nothing is cached for this name and flag.
        return leaderboard.isPresent() ? leaderboard.get().getEtag() : null;
    }

    private String createKey(String leaderboardName, boolean friendsOnly)
    {
        // For example "weekly" with friendsOnly true gives "weekly:friends", and with false gives
        // "weekly".
        return friendsOnly ? leaderboardName + ":friends" : leaderboardName;
    }

    private RealmLeaderboard findByKey(String key)
    {
        // Returns the first match or null; save keeps one record per key by reusing the record
        // found here.
        return realm.where(RealmLeaderboard.class).equalTo("key", key).findFirst();
    }
}
