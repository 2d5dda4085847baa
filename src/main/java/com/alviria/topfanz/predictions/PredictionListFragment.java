/*
 * Shows the list of prediction challenges together with links to three prediction leaderboards. On
 * each start without an adapter, an AsyncTask fetches challenges for the device language with
 * English as fallback, keeps only single-match challenges that have matches, and builds a
 * PredictionAdapter whose repeating task then runs between start and stop. The adapter field
 * doubles as the loaded flag that onStart and onStop branch on, and the task hands a failure back
 * through a shared exception field. Leaderboard links open LeaderboardActivity, with a gameweek
 * extra for round boards and without one for the all-time board.
 */
package com.alviria.topfanz.predictions;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alviria.topfanz.R;
import com.alviria.topfanz.TopFansApplication;
import com.alviria.topfanz.UserCreditBalanceListener;
import com.alviria.topfanz.engage.TopFansServiceProvider;
import com.alviria.topfanz.engage.challenge.Challenge;
import com.alviria.topfanz.gameweek.GameweekStore;
import com.alviria.topfanz.leaderboards.LeaderboardActivity;
import com.alviria.topfanz.utils.CredentialsPrefStore;
import com.alviria.topfanz.utils.Toasts;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class PredictionListFragment extends ListFragment {

    /**
     * Challenges left after filtering in onPostExecute; the adapter is built from an array of
     * them.
     */
    List<Challenge> mChallengeList;
    /**
     * Written on the background thread when the fetch throws, and read on the UI thread in
     * onPostExecute to word the error toast.
     */
    Exception errorException;
    /**
     * Set from the "val" argument in onCreate, or 1 when the fragment was created without
     * arguments.
     */
    int fragNum;
    /**
     * Null until a load succeeds with at least one challenge; onStart and onStop use null to tell
     * a loaded list from one still to be fetched.
     */
    PredictionAdapter mAdapter;
    private CreateChallengeListTask mLoadTask;
    private ProgressBar progressBar;

    private Tracker tracker;
    /**
     * Passed to LeaderboardActivity as the service type of each leaderboard this fragment opens.
     */
    public static final String LEADER_BOARD_SERVICE_TYPE = "predictions";

    /**
     * Factory that stores val under the "val" key, where onCreate reads it back; arguments set
     * this way are kept when the fragment is recreated.
     */
    public static PredictionListFragment init(int val) {
        PredictionListFragment challengeList = new PredictionListFragment();

        // Supply val input as an argument.
        Bundle args = new Bundle();
        args.putInt("val", val);
        challengeList.setArguments(args);

        return challengeList;
    }

    /**
     * When creating, retrieve this instance's number from its arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity act = getActivity();
        // The hosting activity's application must be a TopFansApplication, or this cast throws.
        tracker = ((TopFansApplication) act.getApplication()).getTracker(TopFansApplication.TrackerName.TOPFANS_APP_TRACKER);
        tracker.setScreenName("ChallengeList");
        tracker.setClientId(CredentialsPrefStore.getInstance(getActivity()).getIdOrNotFoundString());
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Topfans")
                .setAction("Challenge View")
                .setLabel("Challenge View")
                .build());
        fragNum = getArguments() != null ? getArguments().getInt("val") : 1;
    }

    /**
     * Builds the leaderboard links for the previous, last and all-time rounds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_challenge_list, container, false);

        TextView previousWeekLeaderboardView = (TextView) v.findViewById(R.id.leaderboardPreviousWeek);
        // Captured as a final so each click opens the round that was current when the view was
        // built, not one read at click time.
        final int previousGameweek = GameweekStore.getInstance(getActivity()).getPreviousGameweek();
        previousWeekLeaderboardView.setText(getString(R.string.prediction_leaderboards_round,previousGameweek));
        previousWeekLeaderboardView.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startGameweekLeaderboard(previousGameweek);

            }
        });

        TextView lastWeekLeaderboardView = (TextView) v.findViewById(R.id.leaderboardLastWeek);
        final int lastGameweek = GameweekStore.getInstance(getActivity()).getLastGameweek();
        lastWeekLeaderboardView.setText(getString(R.string.prediction_leaderboards_round,lastGameweek));
        lastWeekLeaderboardView.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startGameweekLeaderboard(lastGameweek);
            }
        });

        // The all-time entry keeps its text from the layout; only a click handler is set.
        View allTimeLeaderboardView = v.findViewById(R.id.leaderboardAllTime);
        allTimeLeaderboardView.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startAllTimeLeaderboard();
            }
        });

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
        // An existing adapter means the list was already loaded on an earlier start, so only its
        // repeating task resumes. Otherwise the list is fetched and the adapter is built in
        // onPostExecute; a load still running at onStop is cancelled there and fetched anew here.
        if (mAdapter != null) {
            mAdapter.startRepeatingTask();
        } else {
            // The bar is looked up in the activity's layout, not in this fragment's view, and must
            // be set before execute because onPreExecute shows it.
            progressBar = (ProgressBar) getActivity().findViewById(R.id.progressBar);
            mLoadTask = new CreateChallengeListTask();
            mLoadTask.execute();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Log.i("Prediction FragmentList", "Item clicked: " + id);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAdapter != null) {
            mAdapter.stopRepeatingTask();
        } else if (mLoadTask != null) {
            // With cancel(false) doInBackground still runs to its end, but AsyncTask then calls
            // onCancelled instead of onPostExecute, so no adapter is built and mAdapter stays
            // null.
            mLoadTask.cancel(false);
        }
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }

    /**
     * Opens a round leaderboard; the gameweek extra is what sets it apart from the all-time board,
     * which omits it.
     */
    private void startGameweekLeaderboard(int gameweek) {
        Intent i = new Intent(getActivity(), LeaderboardActivity.class);
        i.putExtra("leaderboard_name","eng_pl_predictions");
        i.putExtra("leaderboard_title", getString(R.string.predictions_leaderboard_title_round, gameweek));
        i.putExtra("leaderboard_service_type",LEADER_BOARD_SERVICE_TYPE);
        i.putExtra("leaderboard_gameweek",gameweek);
        startActivity(i);
    }

    public void startAllTimeLeaderboard() {
        Intent i = new Intent(getActivity(), LeaderboardActivity.class);
        i.putExtra("leaderboard_name","eng_pl_predictions");
        i.putExtra("leaderboard_title", getString(R.string.predictions_leaderboard_title));
        i.putExtra("leaderboard_service_type",LEADER_BOARD_SERVICE_TYPE);
        startActivity(i);
    }

    /**
     * Runs one fetch of the challenge list; onPreExecute and onPostExecute run on the UI thread
     * and toggle the progress bar looked up in onStart.
     */
    private class CreateChallengeListTask extends AsyncTask<Void, Void, List<Challenge>> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<Challenge> doInBackground(Void... voids) {
            List<Challenge> challengeList = null;
            try {
                // Language list sent to the service: device language first, English second, so a
                // German device sends "de,en" and an English one "en,en".
                String language = Locale.getDefault().getLanguage() + ",en";
                challengeList = TopFansServiceProvider.challengeList(getActivity(),language);
            } catch (Exception e) {
                // Any failure is kept for onPostExecute, and the returned list stays null.
                errorException = e;
            }
            return challengeList;
        }

        @Override
        protected void onPostExecute(List<Challenge> challengeList) {
            mChallengeList = challengeList;
            if (mChallengeList != null ) {
                // remove invalid challenges!
                Iterator<Challenge> it = mChallengeList.iterator();
                // Keeps only challenges of type SingleMatchChallenge with at least one match: from
                // a challenge of another type, a single-match one with no matches and a
                // single-match one with two matches, only the last stays.
                while(it.hasNext()){
                    Challenge challenge = it.next();
                    if(!challenge.getType().equals("SingleMatchChallenge") || challenge.getMatches().size() == 0)
                        it.remove();
                }

                if (mChallengeList != null && mChallengeList.size() != 0) {
                    Challenge[] data = mChallengeList.toArray(new Challenge[mChallengeList.size()]);
                    mAdapter = new PredictionAdapter(getActivity(),R.layout.fragment_challenge_item, data,tracker);
                    // The hosting activity must implement UserCreditBalanceListener, or this cast
                    // throws.
                    mAdapter.delegate = (UserCreditBalanceListener)getActivity();
                    setListAdapter(mAdapter);
                    // onStart has already run before the load finishes, and a load is delivered
                    // only before onStop, so the task is started here; later starts resume it in
                    // onStart.
                    mAdapter.startRepeatingTask();
                } else {
                    Toasts.toast(getActivity(), "No challenges available");
                }
            } else {
                // A null result with no stored exception shows no toast; only the progress bar is
                // hidden.
                if(null != errorException) {
                    Toasts.toast(getActivity(), "TopFans services having some problems - " + errorException.getMessage());
                }
            }
            // Reached on every path through onPostExecute, so the bar shown in onPreExecute is
            // hidden once a result is delivered.
            progressBar.setVisibility(View.GONE);
        }
    }



}
