/*
 * Shows how a user's Facebook friends predicted one match of a challenge. onStart checks for a
 * Facebook login and either shows a connect prompt or starts a background fetch, and the fetch's
 * result fills a summary box with a bar chart and the list of entries. The challenge id, match id
 * and the user's own selection travel through the arguments Bundle set by init and are read in
 * onCreate. The fetched FriendsPredictions is kept in a field, and its presence is what stops
 * later onStart calls from repeating the lookup and fetch.
 */
package com.alviria.topfanz.predictions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alviria.topfanz.C;
import com.alviria.topfanz.R;
import com.alviria.topfanz.RestAdapterProvider;
import com.alviria.topfanz.engage.challenge.FriendsPredictions;
import com.alviria.topfanz.engage.challenge.Match;
import com.alviria.topfanz.facebook.ConnectWithFacebookFragment;
import com.alviria.topfanz.login.LoginPrefStore;
import com.alviria.topfanz.profile.ViewOtherProfileActivity;
import com.facebook.widget.LoginButton;

import java.util.List;

public class FriendsPredictionsFragment extends ListFragment {

    private String mChallengeId;
    private String mMatchId;

    /**
     * The user's own pick, copied onto the fetched match so the chart can mark it.
     */
    private Match.PredictionSelection mPredictionSelection;

    private FriendsPredictionsActivity mActivity;

    private ProgressBar mProgressBar;
    private ProgressBar mProgressBarFacebook;
    private TextView mNoFriendsPredictionsLabel;

    private View mPredictionBox;
    private View mDividerView;

    private ConnectWithFacebookFragment facebookFragment;
    private View mNotFacebookUserView;
    private LoginButton authButton;

    /**
     * Null until a fetch returns a result; it stays null when the user is not logged in through
     * Facebook or when the fetch fails, so the next onStart tries again.
     */
    private FriendsPredictions mFriendsPredictions;

    /**
     * Values are kept in the arguments Bundle, so onCreate reads them back also when the system
     * recreates the fragment.
     */
    public static FriendsPredictionsFragment init(String challengeId, String matchId, Match.PredictionSelection predictionSelection) {
        FriendsPredictionsFragment fragment = new FriendsPredictionsFragment();
        Bundle args = new Bundle();
        args.putString("challengeId", challengeId);
        args.putString("matchId", matchId);
        args.putSerializable("predictionSelection", predictionSelection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is expected to be non-null here, so the fragment must be created through
        // init.
        mChallengeId = getArguments().getString("challengeId");
        mMatchId = getArguments().getString("matchId");
        mPredictionSelection = (Match.PredictionSelection) getArguments().getSerializable("predictionSelection");
        // The cast requires the host to be a FriendsPredictionsActivity; any other activity throws
        // ClassCastException here.
        mActivity = (FriendsPredictionsActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friends_predictions, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Once data has been loaded, returning here leaves the views, connect fragment and list as
        // they are, instead of fetching and prepending the user's entry a second time.
        if (mFriendsPredictions != null) {
            return;
        }

        // Views are looked up here, after onCreateView has produced the layout, and the task below
        // relies on these fields being set.
        mProgressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
        mProgressBarFacebook = (ProgressBar) getView().findViewById(R.id.progressBarFacebook);

        mPredictionBox = getView().findViewById(R.id.prediction_box);
        mDividerView = getView().findViewById(R.id.divider);

        mNoFriendsPredictionsLabel = (TextView) getView().findViewById(R.id.friends_predictions_empty);
        mNotFacebookUserView = getView().findViewById(R.id.notFacebookUser);

        // One connect fragment is added to the activity content and found again by its tag on later
        // passes. The login button routes its result through that fragment.
        facebookFragment = (ConnectWithFacebookFragment) getFragmentManager().findFragmentByTag("facebook");
        if (facebookFragment == null) {
            facebookFragment = new ConnectWithFacebookFragment();
            getFragmentManager().beginTransaction().add(android.R.id.content, facebookFragment, "facebook").commit();
        }
        authButton = (LoginButton) getView().findViewById(R.id.connectWithFriendsPredictionsFacebookButton);
        authButton.setFragment(facebookFragment);

        // Without a Facebook login no request is made and mFriendsPredictions stays null.
        if (LoginPrefStore.getInstance(getActivity()).isLoggedInByFacebook()) {
            authButton.setVisibility(View.GONE);
            new CreateFriendsPredictionsList().execute();
        } else {
            authButton.setVisibility(View.VISIBLE);
            displayNotLoggedInWithFacebook();
        }

    }

    private void displayNotLoggedInWithFacebook() {
        mNotFacebookUserView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Opens the tapped fan's profile by passing the fan id under the PROFILE_ID extra key.
     */
    FriendsPredictionsAdapter.Callback predictionInfoClickListener = new FriendsPredictionsAdapter.Callback() {
        @Override
        public void onItemClick(FriendsPredictions.PredictionInfo predictionInfo) {
            Log.d("com.alviria.topfans", String.format("Click on prediction info [%s]", predictionInfo));

            Intent i = new Intent(getActivity(), ViewOtherProfileActivity.class);
            i.putExtra("com.alviria.topfanz.PROFILE_ID", predictionInfo.getFan().getId());
            getActivity().startActivity(i);
        }
    };

    private void populatePredictionBox() {
        // Only the first match of the returned challenge is shown; an empty match list would throw
        // here.
        Match match = mFriendsPredictions.getChallenge().getMatches().get(0);
        // The selection and the placed flag are set before drawBarChart, which reads
        // match.predictedHome(), predictedDraw() and predictedAway() to colour the chosen bar.
        match.predictionSelection = mPredictionSelection;
        match.predictionHasBeenPlaced = true;

        PredictionBarChartHelper.BarChartHolder barChartHolder = new PredictionBarChartHelper.BarChartHolder();
        barChartHolder.barChart = mPredictionBox.findViewById(R.id.bar_chart);
        barChartHolder.homeTeamBarUnfilled = (ImageView) mPredictionBox.findViewById(R.id.home_team_bar_unfilled);
        barChartHolder.homeTeamBarFilled = (ImageView) mPredictionBox.findViewById(R.id.home_team_bar_filled);
        barChartHolder.homeTeamBarText = (TextView) mPredictionBox.findViewById(R.id.home_team_bar_text);
        barChartHolder.drawBarUnfilled = (ImageView) mPredictionBox.findViewById(R.id.draw_bar_unfilled);
        barChartHolder.drawBarFilled = (ImageView) mPredictionBox.findViewById(R.id.draw_bar_filled);
        barChartHolder.drawBarText = (TextView) mPredictionBox.findViewById(R.id.draw_bar_text);
        barChartHolder.awayTeamBarUnfilled = (ImageView) mPredictionBox.findViewById(R.id.away_team_bar_unfilled);
        barChartHolder.awayTeamBarFilled = (ImageView) mPredictionBox.findViewById(R.id.away_team_bar_filled);
        barChartHolder.awayTeamBarText = (TextView) mPredictionBox.findViewById(R.id.away_team_bar_text);
        // drawBarChart fills the bars and percentages from the friends' statistics. The subtitle
        // set next counts friend entries as they are now, before onPostExecute prepends the user's
        // own entry, so 3 friends plus the user reads as 3 while the list shows 4 rows.
        PredictionBarChartHelper.drawBarChart(getActivity(), barChartHolder, match, mFriendsPredictions.getStatistics());

        ((TextView) mPredictionBox.findViewById(R.id.first_line)).setText(match.getDisplayTitle(mActivity));
        ((TextView) mPredictionBox.findViewById(R.id.second_line)).setText(String.format(getString(R.string.friends_predictions_subtitle),
                mFriendsPredictions.getFriendEntries().size()));
        ((TextView) mPredictionBox.findViewById(R.id.home_team_name)).setText(match.getHomeTeam().getShortName());
        ((TextView) mPredictionBox.findViewById(R.id.away_team_name)).setText(match.getAwayTeam().getShortName());

        // The box and divider are made visible only here, which is reached only when at least one
        // friend entry exists.
        mPredictionBox.setVisibility(View.VISIBLE);
        mDividerView.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the friends' predictions for the challenge and match on a background thread and
     * shows mProgressBar while it runs; it must be started after onStart has bound the views.
     */
    private class CreateFriendsPredictionsList extends AsyncTask<Void, Void, FriendsPredictions> {
        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected FriendsPredictions doInBackground(Void... values) {
            FriendsPredictions bettingStatisticsFacebookFriends;
            try {

                // Runs off the main thread. On any exception a dialog is posted to the UI thread
                // whose OK button finishes the activity, unless the fragment has left it by then,
                // and null is returned.
                bettingStatisticsFacebookFriends = RestAdapterProvider.getTopFansServiceWithProfileIdInHeaders(getActivity(), C.ALVIRIA_KINDRED_ENDPOINT)
                        .getBettingStatisticsFacebookFriends(mChallengeId, mMatchId);
            } catch (Exception e) {
                Log.e("com.alviria.topfans", "Exception when trying to connect to Challenges API", e);
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        AlertDialog ad = new AlertDialog.Builder(getActivity())
                                .setMessage("Problem connecting to Challenges API")
                                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        getActivity().finish();
                                    }
                                })
                                .create();
                        ad.show();
                    }
                });
                // A null result also sends onPostExecute down its empty branch, so the empty label
                // appears behind the error dialog.
                bettingStatisticsFacebookFriends = null;
            }
            return bettingStatisticsFacebookFriends;
        }

        @Override
        protected void onPostExecute(FriendsPredictions friendsPredictions) {
            // Nothing is shown once the fragment has left its activity.
            if (!isAdded()) {
                return;
            }
            // An empty but non-null result is stored too, so later onStart calls do not fetch
            // again.
            mFriendsPredictions = friendsPredictions;
            if (mFriendsPredictions != null && !mFriendsPredictions.getFriendEntries().isEmpty()) {

                populatePredictionBox();
                Match match = mFriendsPredictions.getChallenge().getMatches().get(0);
                List<FriendsPredictions.PredictionInfo> predictionInfos = mFriendsPredictions.getFriendEntries();
                // The user's own entry, if there is one, is inserted at index 0 of the list the
                // result holds, so it becomes the first row.
                if (mFriendsPredictions.getFanEntry() != null) {
                    predictionInfos.add(0, mFriendsPredictions.getFanEntry());
                }

                // The adapter gets the activity for string lookups, this fragment for inflation
                // and the click listener for row taps.
                FriendsPredictionsAdapter adapter = new FriendsPredictionsAdapter(mActivity, FriendsPredictionsFragment.this, match, predictionInfos, predictionInfoClickListener);
                setListAdapter(adapter);
            }
            else {
                mNoFriendsPredictionsLabel.setText(getString(R.string.friends_predictions_empty));
                mNoFriendsPredictionsLabel.setVisibility(View.VISIBLE);
            }
            // Reached on both branches, so the spinner hides whether or not entries were found.
            mProgressBar.setVisibility(View.GONE);
        }
    };


}
