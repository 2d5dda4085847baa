/*
 * Shows the team leaderboard as a list, plus a fixed row for the user's favorite team when the
 * scoreboard reports one. onCreate sends a screen event to the analytics tracker and starts a
 * background task that fetches the scoreboard. When the task returns, the fragment stores the
 * scoreboard, takes the first entry's score as the bar maximum, fills the favorite row and sets
 * the list adapter. onStart refills the favorite row only once a scoreboard has been stored, and
 * onStart and onStop report the activity's start and stop to Google Analytics.
 */
package com.alviria.topfanz.teams;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alviria.topfanz.C;
import com.alviria.topfanz.R;
import com.alviria.topfanz.RestAdapterProvider;
import com.alviria.topfanz.TopFansApplication;
import com.alviria.topfanz.engage.team.TeamScore;
import com.alviria.topfanz.engage.team.TeamScoreboard;
import com.alviria.topfanz.utils.CredentialsPrefStore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class TeamsListFragment extends ListFragment {
    private String leaderBoardName = "eng_pl_teams";
    private String leaderBoardType = "team";

    private TeamScoreboard teamScoreboard;
    private TeamsAdapter adapter;
    private int topScore;
    private View stickyFavoriteTeamRow;

    private Tracker tracker;
    int fragNum;

    /**
     * Factory that passes val through the arguments bundle, which the framework keeps when it
     * recreates the fragment, unlike a constructor parameter.
     */
    public static TeamsListFragment init(int val) {
        TeamsListFragment teamsList = new TeamsListFragment();

        // Supply val input as an argument.
        Bundle args = new Bundle();
        args.putInt("val", val);
        teamsList.setArguments(args);

        return teamsList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();
        TopFansApplication application = (TopFansApplication) activity.getApplication();
        tracker = application.getTracker(TopFansApplication.TrackerName.TOPFANS_APP_TRACKER);
        tracker.setScreenName("TeamsList");
        // The tracker's client id is taken from the stored credentials, so hits sent from this
        // screen carry that id.
        String id = CredentialsPrefStore.getInstance(getActivity()).getIdOrNotFoundString();
        tracker.setClientId(id);
        tracker.send(new HitBuilders.EventBuilder().setCategory("Topfans").setAction("Teams View").setLabel("Teams View").build());

        // Load input value from arguments.
        fragNum = (getArguments() != null) ? getArguments().getInt("val") : 1;
        new CreateLeaderboardTask().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_teams_list, container, false);
        stickyFavoriteTeamRow = v.findViewById(R.id.favoriteTeamView);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());

        // The scoreboard stays null until the load task finishes, so on the first start the task
        // fills the row instead.
        if (teamScoreboard != null) {
            populateFavoriteTeamRow();
        }
    }

    private void populateFavoriteTeamRow() {
        // The row is only ever made visible here; when there is no favorite score it keeps
        // whatever visibility the layout gives it.
        if (hasFavoriteTeam()) {
            TeamScore favoriteScore = teamScoreboard.getFavoriteScore();

            ImageView image = (ImageView) stickyFavoriteTeamRow.findViewById(R.id.favoriteTeamImage);
            // As in TeamsAdapter, the logo lookup by id falls back to a random team for unknown
            // ids.
            image.setImageResource(Teams.getInstance().get(favoriteScore.getId()).pickFavoriteTeamLogoDrawableId);

            TextView name = (TextView) stickyFavoriteTeamRow.findViewById(R.id.favoriteTeamName);
            name.setText(favoriteScore.getName());

            TextView score = (TextView) stickyFavoriteTeamRow.findViewById(R.id.favoriteTeamScore);
            score.setText(favoriteScore.getScore() + getString(R.string.teams_total_score));

            TextView rank = (TextView) stickyFavoriteTeamRow.findViewById(R.id.favoriteTeamRank);
            rank.setText(favoriteScore.getRank() + "");

            ProgressBar bar = (ProgressBar) stickyFavoriteTeamRow.findViewById(R.id.favoriteTeamBar);
            // Uses the same maximum as the list bars, so the favorite row's bar can be compared
            // with the rows below it.
            bar.setMax(topScore);
            bar.setProgress(favoriteScore.getScore());

            stickyFavoriteTeamRow.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasFavoriteTeam() {
        return (teamScoreboard.getFavoriteScore() != null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Log.i("Teams FragmentList", "Item clicked: " + id);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }

    private class CreateLeaderboardTask extends AsyncTask<Void, Void, TeamScoreboard> {

        Exception errorException;

        @Override
        protected TeamScoreboard doInBackground(Void... voids) {
            try {
                // Runs off the main thread; any exception is caught and the task yields null,
                // which onPostExecute treats as a failed load.
                return RestAdapterProvider.getTopFansServiceWithProfileIdInHeaders(getActivity(), C.ALVIRIA_KINDRED_ENDPOINT)
                        .getTeamScoreboard(100);
            } catch (Exception e) {
                errorException = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(TeamScoreboard scoreboard) {
            // Loading failed, or the fragment has left its activity (a recreated one loads its
            // own); leave the list empty.
            if (scoreboard == null || getActivity() == null) {
                return;
            }
            TeamsListFragment.this.teamScoreboard = scoreboard;
            // The first entry's score becomes the bar maximum for every row. For example, if the
            // first score is 500, a team with 250 gets a half-full bar; an empty list gives a
            // maximum of 0.
            topScore = !scoreboard.getScores().isEmpty() ? scoreboard.getScores().get(0).getScore() : 0;
            // The scoreboard field is set first because populateFavoriteTeamRow reads it, and the
            // favorite row is filled before the list adapter is attached.
            populateFavoriteTeamRow();
            setListAdapter(new TeamsAdapter(getActivity(), TeamsListFragment.this, scoreboard, topScore));
        }
    }
}
