/*
 * Fetches a leaderboard from the TopFans service in the background and sends the cached etag with
 * the request, so the server can answer with not-modified. Any fresh result is stored back into
 * RealmLeaderboardStore. A gameweek of -1 selects the overall board; any other value selects that
 * gameweek, whose cache name is the leaderboard name plus ":" and the gameweek. The callback is
 * told before the fetch starts, and after it ends it gets the success flag and the leaderboard, if
 * one was received.
 */
package com.alviria.topfanz.leaderboards.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alviria.topfanz.MainActivity;
import com.alviria.topfanz.engage.TopFansServiceProvider;
import com.alviria.topfanz.engage.leaderboard.Leaderboard;
import com.alviria.topfanz.engage.leaderboard.LeaderboardResult;
import com.alviria.topfanz.exception.HttpNotModifiedException;
import com.alviria.topfanz.leaderboards.store.RealmLeaderboardStore;
import com.alviria.topfanz.utils.Optional;

public class GetLeaderboardTask extends AsyncTask<Void, Void, LeaderboardResult>
{
    private final Context context;
    /**
     * Receives onUIPreExecute before the fetch and onUIPostExecute with the outcome.
     */
    private final TaskCallback<Optional<Leaderboard>> callback;
    private final String leaderboardName;
    private final Integer gameweek;
    private final boolean friendsOnly;

    /**
     * Starts true and is cleared only when the fetch throws something other than
     * HttpNotModifiedException.
     */
    private boolean success = true;

    public GetLeaderboardTask(Context context, TaskCallback<Optional<Leaderboard>> callback, String leaderboardName, Integer gameweek, boolean friendsOnly)
    {
        this.context = context;
        this.callback = callback;
        this.leaderboardName = leaderboardName;
        this.gameweek = gameweek;
        this.friendsOnly = friendsOnly;
    }

    @Override
    protected void onPreExecute()
    {
        callback.onUIPreExecute();
    }

    @Override
    protected LeaderboardResult doInBackground(Void... params)
    {
        Log.d("com.alviria.topfans", String.format("Get leaderboard by name [%s] gameweek [%s] friends only [%s]", leaderboardName, gameweek, friendsOnly));
        try
        {
            // -1 means all gameweeks
            return gameweek != -1 ? getLeaderboardByGameweek() : getLeaderboard();
        }
        catch (HttpNotModifiedException e)
        {
            Log.d("com.alviria.topfans", "Leaderboard has not been modified");
        }
        catch (Exception e)
        {
            Log.e("com.alviria.topfans", "Exception when trying to get leaderboard", e);
            success = false;
        }
        // Reached after either caught case. A not-modified answer leaves success true, and any
        // other failure sets it false. Either way the result holds no leaderboard, so saveData
        // stores nothing.
        return new LeaderboardResult(Optional.<Leaderboard>empty(), Optional.<String>empty());
    }

    private LeaderboardResult getLeaderboardByGameweek()
    {
        // The lookup name matches the one saveData writes: for "global" with gameweek 5 and
        // friendsOnly true, the store key becomes "global:5:friends".
        String etag = RealmLeaderboardStore.getInstance(context).getETag(leaderboardName + ":" + gameweek, friendsOnly);
        if (friendsOnly)
        {
            Log.d("com.alviria.topfans", "Getting friends leaderboard by gameweek");
            return TopFansServiceProvider.getFriendsLeaderboardByGameweek(leaderboardName, gameweek, etag, context);
        }
        else
        {
            Log.d("com.alviria.topfans", "Getting leaderboard by gameweek");
            // Only the non-friends requests pass a size limit, taken from
            // MainActivity.Constants.LEADERBOARD_SIZE.
            return TopFansServiceProvider.getLeaderboardByGameweek(leaderboardName, MainActivity.Constants.LEADERBOARD_SIZE, null, gameweek, etag, context);
        }
    }

    private LeaderboardResult getLeaderboard()
    {
        // A null etag here means nothing is cached yet for this name and flag.
        String etag = RealmLeaderboardStore.getInstance(context).getETag(leaderboardName, friendsOnly);
        if (friendsOnly)
        {
            Log.d("com.alviria.topfans", "Getting friends leaderboard");
            return TopFansServiceProvider.getFriendsLeaderboard(leaderboardName, etag, context);
        }
        else
        {
            return TopFansServiceProvider.getLeaderboard(leaderboardName, MainActivity.Constants.LEADERBOARD_SIZE, null, etag, context);
        }
    }

    @Override
    protected void onPostExecute(LeaderboardResult result)
    {
        Optional<Leaderboard> leaderboard = saveData(result);
        callback.onUIPostExecute(success, leaderboard);
    }

    /**
     * Saves only when the result holds both a leaderboard and an etag; otherwise it returns empty
     * and leaves the cache unchanged. It is called from onPostExecute, so the Realm write happens
     * on the UI thread.
     */
    private Optional<Leaderboard> saveData(LeaderboardResult result)
    {
        Optional<Leaderboard> leaderboard = Optional.empty();

        if (result.getLeaderboard().isPresent() && result.getEtag().isPresent())
        {
            leaderboard = Optional.of(result.getLeaderboard().get());
            String etag = result.getEtag().get();
            RealmLeaderboardStore.getInstance(context).save(leaderboard.get(), gameweek != -1 ? leaderboardName + ":" + gameweek : leaderboardName, friendsOnly, etag);
        }

        return leaderboard;
    }
}
