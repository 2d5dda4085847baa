/*
 * Displays one leaderboard, either for all fans or for friends only, using the name and type
 * passed to init and optionally narrowed to a gameweek from the host activity's intent. onStart
 * binds the views and, unless friends-only is requested without a Facebook login, looks the board
 * up in the Realm store. A cached board is shown at once and then refreshed by GetLeaderboardTask;
 * a missing one is fetched behind a progress bar. showLeaderboard fills the sticky row for the
 * current fan, then either sets a LeaderboardAdapter or shows a message explaining why there is
 * nothing to list.
 */
package com.alviria.topfanz.leaderboards;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alviria.topfanz.R;
import com.alviria.topfanz.engage.leaderboard.Item;
import com.alviria.topfanz.engage.leaderboard.Leaderboard;
import com.alviria.topfanz.facebook.ConnectWithFacebookFragment;
import com.alviria.topfanz.leaderboards.store.RealmLeaderboardStore;
import com.alviria.topfanz.leaderboards.task.GetLeaderboardTask;
import com.alviria.topfanz.leaderboards.task.TaskCallback;
import com.alviria.topfanz.login.LoginPrefStore;
import com.alviria.topfanz.profile.ViewOtherProfileActivity;
import com.alviria.topfanz.teams.Team;
import com.alviria.topfanz.teams.Teams;
import com.alviria.topfanz.utils.Optional;
import com.alviria.topfanz.utils.U;
import com.facebook.widget.LoginButton;

import java.util.List;

public class LeaderboardListFragment extends ListFragment {

    private LoginButton authButton;
    private LeaderboardActivity mActivity;
    private boolean mFriendsOnly;
    private View mInfoPanel;
    private String mLeaderBoardName;
    private String mLeaderBoardType;

    /**
     * Last board passed to showLeaderboard. onStart reloads only while this is null or has no
     * items, so a fragment that already shows a filled board skips the work on later starts.
     */
    private Leaderboard mLeaderboard;
    private TextView mNoItemsLabel;
    private View mNotFacebookUserView;

    private ProgressBar mProgressBar;
    private ProgressBar mProgressBarFacebook;
    /**
     * Row pinned outside the list for the current fan; it is made visible only when hasFan holds.
     */
    private View mStickyFanRow;
    private ConnectWithFacebookFragment facebookFragment;

    /**
     * The name, friends flag and type go into the arguments Bundle with "val", so onCreate reads
     * them back when the system recreates the fragment.
     */
    public static LeaderboardListFragment init(int val, String leaderBoardName, boolean friendsOnly, String leaderBoardType) {

        LeaderboardListFragment fragment = new LeaderboardListFragment();

        Bundle args = new Bundle();
        args.putInt("val", val);
        args.putString("leaderboard_name", leaderBoardName);
        args.putBoolean("friends_only", friendsOnly);
        args.putString("leaderboard_type", leaderBoardType);
        fragment.setArguments(args);

        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a LeaderboardActivity or this cast throws. The arguments read below
        // exist only if the fragment was created through init.
        mActivity = (LeaderboardActivity) getActivity();
        mLeaderBoardName = getArguments().getString("leaderboard_name");
        mFriendsOnly = getArguments().getBoolean("friends_only");
        mLeaderBoardType = getArguments().getString("leaderboard_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_leaderboard_list, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // View lookups happen here rather than in onCreateView. They run on the first start and
        // again while the loaded board is still empty, so later starts keep the data already
        // shown.
        if (mLeaderboard == null || mLeaderboard.getItems().size() == 0) {
            mProgressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
            mProgressBarFacebook = (ProgressBar) getView().findViewById(R.id.progressBarFacebook);
            mInfoPanel = getView().findViewById(R.id.info_panel);
            mStickyFanRow = getView().findViewById(R.id.fan);
            mNoItemsLabel = (TextView) getView().findViewById(R.id.noItems);
            mNotFacebookUserView = getView().findViewById(R.id.notFacebookUser);

            // The ConnectWithFacebookFragment is added to the activity content view once and
            // found by its tag when this branch runs again.
            facebookFragment = (ConnectWithFacebookFragment) getFragmentManager().findFragmentByTag("facebook");
            if (facebookFragment == null) {
                facebookFragment = new ConnectWithFacebookFragment();
                getFragmentManager().beginTransaction().add(android.R.id.content, facebookFragment, "facebook").commit();
            }
            authButton = (LoginButton) getView().findViewById(R.id.connectWithQuizLeaderBoardsFacebookButton);
            authButton.setFragment(facebookFragment);
            if (LoginPrefStore.getInstance(getActivity()).isLoggedInByFacebook()) {
                authButton.setVisibility(View.GONE);
            } else {
                authButton.setVisibility(View.VISIBLE);
            }

            // A friends-only board without a Facebook login shows the not-logged-in view and
            // starts no load; every other case goes to doStart.
            if (mFriendsOnly && !LoginPrefStore.getInstance(getActivity()).isLoggedInByFacebook()) {
                displayNotLoggedInWithFacebook();
            } else {
                doStart();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // This handler only logs the id; opening a profile is handled by scoreItemClickListener
        // through each row's own listener.
        Log.i("Leaderboard Fragment List", "Item clicked: " + id);
    }

    /**
     * Looks the board up in the local store under the name qualified by gameweek. The task calls
     * still receive the plain name and the gameweek as separate values.
     */
    private void doStart() {
        Integer gameweek = getGameweek();
        String leaderboardName = createLeaderboardNameWithGameweek(gameweek);
        Optional<Leaderboard> leaderboard = RealmLeaderboardStore.getInstance(mActivity).getLeaderboard(leaderboardName, mFriendsOnly);
        if (leaderboard.isPresent()) {
            handleExistingLeaderboard(gameweek, leaderboard.get());
        } else {
            getLeaderboard(gameweek);
        }
    }

    private String createLeaderboardNameWithGameweek(Integer gameweek) {
        // A gameweek of -1 means none and keeps the plain name; for the name quiz and gameweek 5,
        // the key is quiz:5.
        return (gameweek == -1) ? mLeaderBoardName : mLeaderBoardName + ":" + gameweek;
    }

    /**
     * Shows the cached data first, so the list is filled during the network call, then runs the
     * task. A present result replaces the list and reveals the info panel, an absent result leaves
     * the cached board in place, and a failure shows the default alert.
     */
    private void handleExistingLeaderboard(Integer gameweek, Leaderboard leaderboard) {
        Log.d("com.alviria.topfans", String.format("Found leaderboard data by name [%s] and friends only [%s]", mLeaderBoardName, mFriendsOnly));
        showLeaderboard(leaderboard);
        Log.d("com.alviria.topfans", "Execute task for checking if leaderboard data have been modified");
        new GetLeaderboardTask(mActivity, new TaskCallback<Optional<Leaderboard>>() {

            @Override
            public void onUIPreExecute() {}

            @Override
            public void onUIPostExecute(boolean success, Optional<Leaderboard> leaderboard) {
                if (!success) {
                    U.showDefaultAlertDialog(mActivity);
                } else {
                    if (leaderboard.isPresent()) {
                        Log.i("com.alviria.topfans", "New leaderboard data!");
                        mInfoPanel.setVisibility(View.VISIBLE);
                        showLeaderboard(leaderboard.get());
                    }
                }
            }

        }, mLeaderBoardName, gameweek, mFriendsOnly).execute();
    }

    /**
     * Used when the store has no copy. The progress bar is shown before the task runs and hidden
     * on every outcome; an absent result leaves the list unset.
     */
    private void getLeaderboard(Integer gameweek) {
        Log.d("com.alviria.topfans", "Execute get leaderboard task");
        new GetLeaderboardTask(mActivity, new TaskCallback<Optional<Leaderboard>>() {

            @Override
            public void onUIPreExecute() {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onUIPostExecute(boolean success, Optional<Leaderboard> leaderboard) {
                mProgressBar.setVisibility(View.GONE);
                if (!success) {
                    U.showDefaultAlertDialog(mActivity);
                } else {
                    if (leaderboard.isPresent()) {
                        showLeaderboard(leaderboard.get());
                    }
                }
            }

        }, mLeaderBoardName, gameweek, mFriendsOnly).execute();
    }

    private Integer getGameweek() {
        // The gameweek comes from the host activity's intent and defaults to -1 when the extra is
        // absent.
        return getActivity().getIntent().getIntExtra("leaderboard_gameweek", -1);
    }

    /**
     * Passed to every LeaderboardAdapter. It opens the tapped fan's profile by putting the fan id
     * into the PROFILE_ID extra.
     */
    LeaderboardAdapter.Callback scoreItemClickListener = new LeaderboardAdapter.Callback() {
        @Override
        public void onItemClick(Item scoreItem) {
            Log.d("com.alviria.topfans", String.format("Click on score item [%s]", scoreItem));
            Intent i = new Intent(getActivity(), ViewOtherProfileActivity.class);
            i.putExtra("com.alviria.topfanz.PROFILE_ID", scoreItem.getFanId());
            getActivity().startActivity(i);
        }
    };

    private void showLeaderboard(Leaderboard leaderboard) {
        // The board is stored first because populateStickyFanRow, anyItemsToList and hasFan all
        // read mLeaderboard. The adapter is set only when anyItemsToList finds something to list;
        // otherwise the label it set stays on screen.
        this.mLeaderboard = leaderboard;
        if (mLeaderboard != null) {
            populateStickyFanRow();
            if (anyItemsToList()) {
                setListAdapter(new LeaderboardAdapter(mActivity, this, mLeaderboard.getItems(), mLeaderBoardType, scoreItemClickListener));
            }
        }
    }

    private void populateStickyFanRow() {
        // Fills the sticky row with the same logo, name, suffixed score and rank that
        // LeaderboardAdapter puts into list rows.
        if (hasFan()) {
            Item fanScoreItem = mLeaderboard.getFanItem();
            ImageView favoriteTeamImage = (ImageView)mStickyFanRow.findViewById(R.id.fan_favoriteTeamImage);
            Team favoriteTeam = Teams.getInstance().get(fanScoreItem.getFavoriteTeamId());
            favoriteTeamImage.setImageResource(favoriteTeam.pickFavoriteTeamLogoDrawableId);
            ((TextView) mStickyFanRow.findViewById(R.id.fan_userName)).setText(fanScoreItem.getName());
            String pointsSuffix = mLeaderBoardType.equalsIgnoreCase("predictions") ? mActivity.getString(R.string.predictions_leaderboard_points) : mActivity.getString(R.string.leaderboard_points);
            ((TextView) mStickyFanRow.findViewById(R.id.fan_userScore)).setText(fanScoreItem.getScore().toString() + pointsSuffix);
            ((TextView) mStickyFanRow.findViewById(R.id.fan_userRank)).setText(fanScoreItem.getRank().toString());
            mStickyFanRow.setVisibility(View.VISIBLE);
        }
    }

    private boolean anyItemsToList() {
        // Picks a message resource for boards that should not render a list, using -1 to mean no
        // message. An empty board picks its message by the friends-only flag first, then by
        // whether a fan exists. A one-item board with a fan gets the friends message when
        // friends-only; otherwise it gets the you-only message only if that item's rank equals the
        // fan's. For example, a friends-only predictions board with no items gives
        // prediction_leaderboard_friends_empty and returns false.
        int textResource = -1;
        List<Item> scoreItems = mLeaderboard.getItems();
        if (scoreItems.isEmpty()) {
            if (mFriendsOnly) {
                if (mLeaderBoardType.equalsIgnoreCase("predictions")) {
                    textResource = R.string.prediction_leaderboard_friends_empty;
                } else {
                    textResource = R.string.quiz_leaderboard_friends_empty;
                }
            } else if (hasFan()) {
                if (mLeaderBoardType.equalsIgnoreCase("predictions")) {
                    textResource = R.string.prediction_leaderboard_you_only;
                } else {
                    textResource = R.string.quiz_leaderboard_you_only;
                }
            } else {
                if (mLeaderBoardType.equalsIgnoreCase("predictions")) {
                    textResource = R.string.prediction_leaderboard_empty;
                } else {
                    textResource = R.string.quiz_leaderboard_empty;
                }
            }
        } else {
            if (hasFan() && scoreItems.size() == 1) {
                if (mFriendsOnly) {
                    if (mLeaderBoardType.equalsIgnoreCase("predictions")) {
                        textResource = R.string.prediction_leaderboard_friends_you_only;
                    } else {
                        textResource = R.string.quiz_leaderboard_friends_you_only;
                    }
                } else {
                    Item fanScoreItem = mLeaderboard.getFanItem();
                    // A single item whose rank matches the fan's rank is taken to be the fan
                    // alone. With different ranks, textResource stays -1 and the list is shown.
                    if (scoreItems.get(0).getRank().equals(fanScoreItem.getRank())) {
                        if (mLeaderBoardType.equalsIgnoreCase("predictions")) {
                            textResource = R.string.prediction_leaderboard_you_only;
                        } else {
                            textResource = R.string.quiz_leaderboard_you_only;
                        }
                    }
                }
            }
        }
        // A chosen message fills and shows the no-items label, and the false result makes
        // showLeaderboard skip the adapter.
        if (textResource != -1) {
            mNoItemsLabel.setText(textResource);
            mNoItemsLabel.setVisibility(View.VISIBLE);
            return false;
        } else {
            return true;
        }
    }

    private boolean hasFan() {
        // A fan item counts only when it also has a name. mLeaderboard must be non-null here,
        // which showLeaderboard ensures before either caller runs.
        return mLeaderboard.getFanItem() != null && mLeaderboard.getFanItem().getName() != null;
    }

    private void displayNotLoggedInWithFacebook() {
        mNotFacebookUserView.setVisibility(View.VISIBLE);
    }

}
