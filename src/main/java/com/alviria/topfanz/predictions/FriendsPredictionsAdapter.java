/*
 * Turns a list of friends' prediction entries into rows showing each friend's photo, name,
 * favourite team badge and the outcome they picked, naming the home or away team from the given
 * match. The owning fragment supplies the layout inflater and a Callback, and each row carries its
 * own click listener that hands its entry to that callback.
 */
package com.alviria.topfanz.predictions;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alviria.topfanz.R;
import com.alviria.topfanz.UserCreditBalanceListener;
import com.alviria.topfanz.engage.challenge.FriendsPredictions;
import com.alviria.topfanz.engage.challenge.Match;
import com.alviria.topfanz.engage.challenge.Team;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.List;

public class FriendsPredictionsAdapter extends ArrayAdapter<FriendsPredictions.PredictionInfo> {

    public UserCreditBalanceListener delegate = null;
    private final Context mContext;

    private final FriendsPredictionsFragment mFragment;
    private final Match mMatch;
    private final List<FriendsPredictions.PredictionInfo> mFriendsBets;
    private final Callback callback;

    /**
     * The base adapter is built on the fragment's activity, while the passed context is used only
     * for string lookups in getView.
     */
    public FriendsPredictionsAdapter(Context context, FriendsPredictionsFragment fragment, Match match, List<FriendsPredictions.PredictionInfo> friendsBets, Callback callback) {
        super(fragment.getActivity(), R.layout.fragment_friend_prediction, friendsBets);
        mContext = context;
        mFragment = fragment;
        mMatch = match;
        mFriendsBets = friendsBets;
        this.callback = callback;
    }

    /**
     * Returning false for every position keeps the list from treating rows as selectable items;
     * taps still reach the row listener set in getView.
     */
    @Override
    public boolean isEnabled(int i) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ChallengeFriendBetHolder holder;
        // Every call inflates a new row and fills a fresh holder, so the holder tag set below is
        // never read back here.
        View row = mFragment.getActivity().getLayoutInflater().inflate(R.layout.fragment_friend_prediction, parent, false);

        holder = new ChallengeFriendBetHolder();
        holder.friendImage = (ImageView) row.findViewById(R.id.friendImage);
        holder.friendName = (TextView) row.findViewById(R.id.friendName);
        holder.friendVotedFor = (TextView) row.findViewById(R.id.friendVotedFor);
        holder.favoriteTeamImage = (ImageView) row.findViewById(R.id.favoriteTeamImage);

        final FriendsPredictions.PredictionInfo predictionInfo = mFriendsBets.get(position);

        UrlImageViewHelper.setUrlDrawable(holder.friendImage, predictionInfo.getFan().getPhotoURL());
        holder.friendName.setText(predictionInfo.getFan().getName());
        holder.favoriteTeamImage.setImageResource(predictionInfo.getFan().getFavoriteTeamDrawable());

        // A draw vote is checked first; otherwise votedForHome() chooses between the match's home
        // and away team, whose name fills the format string.
        if (predictionInfo.votedForDraw()) {
            holder.friendVotedFor.setText(String.format(mContext.getString(R.string.friend_prediction_voted_draw)));
        } else {
            Team team = predictionInfo.votedForHome() ? mMatch.getHomeTeam() : mMatch.getAwayTeam();
            holder.friendVotedFor.setText(String.format(mContext.getString(R.string.friend_prediction_voted_team), team.getName()));
        }
        row.setTag(holder);

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onItemClick(predictionInfo);

            }
        });

        return row;
    }

    /**
     * Receives the entry of the tapped row.
     */
    public interface Callback {
        void onItemClick(FriendsPredictions.PredictionInfo predictionInfo);
    }

    static class ChallengeFriendBetHolder {
        ImageView friendImage;
        TextView friendName;
        TextView friendVotedFor;
        ImageView favoriteTeamImage;
    }
}
