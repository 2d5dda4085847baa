/*
 * Turns leaderboard Items into rows showing the fan's favorite-team logo, name, score with a
 * points suffix that depends on the board type, and rank. getView builds each row fresh from an
 * array copied out of the list at construction time. Each row gets its own click listener that
 * passes its Item to the Callback, which LeaderboardListFragment uses to open the fan's profile.
 */
package com.alviria.topfanz.leaderboards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alviria.topfanz.R;
import com.alviria.topfanz.engage.leaderboard.Item;
import com.alviria.topfanz.teams.Team;
import com.alviria.topfanz.teams.Teams;

import java.util.List;

public class LeaderboardAdapter extends ArrayAdapter<Item> {

    public interface Callback {
        void onItemClick(Item scoreItem);
    }

    final Context context;
    final Item[] scoreItems;
    final String leaderBoardType;
    final LeaderboardListFragment fragment;
    final Callback callback;

    public LeaderboardAdapter(Context context, LeaderboardListFragment fragment, List<Item> scoreItems, String leaderBoardType, Callback callback) {
        super(fragment.getActivity(), R.layout.fragment_leaderboard_item, scoreItems);
        this.fragment = fragment;
        this.context = context;
        this.callback = callback;
        this.scoreItems = scoreItems.toArray(new Item[scoreItems.size()]);
        this.leaderBoardType = leaderBoardType;
    }


    /**
     * Every position reports disabled, so ListView does not treat rows as selectable list items.
     * Taps reach the callback only through the listener that getView sets on each row.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {
        LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
        // convertView is not reused; every call inflates a new row and creates a new holder.
        View row = inflater.inflate(R.layout.fragment_leaderboard_item, parent, false);
        HighScoreHolder holder = new HighScoreHolder();
        holder.favoriteTeamImage = (ImageView)row.findViewById(R.id.favoriteTeamImage);
        holder.userName = (TextView)row.findViewById(R.id.teamName);
        holder.userScore = (TextView)row.findViewById(R.id.teamScore);
        holder.userRank = (TextView)row.findViewById(R.id.teamRank);
        final Item scoreItem = scoreItems[position];
        Team team = Teams.getInstance().get(scoreItem.getFavoriteTeamId());
        holder.favoriteTeamImage.setImageResource(team.pickFavoriteTeamLogoDrawableId);
        holder.userName.setText(scoreItem.getName());
        // The type "predictions", matched ignoring case, selects the predictions points string;
        // any other type gets the generic one. For a score of 42, the text is 42 followed by that
        // suffix.
        String pointsSuffix = leaderBoardType.equalsIgnoreCase("predictions") ? context.getString(R.string.predictions_leaderboard_points) : context.getString(R.string.leaderboard_points);
        holder.userScore.setText(scoreItem.getScore().toString() + pointsSuffix);
        holder.userRank.setText(scoreItem.getRank().toString());
        row.setTag(holder);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onItemClick(scoreItem);
            }
        });
        return row;
    }

    static class HighScoreHolder {
        ImageView favoriteTeamImage;
        TextView userName;
        TextView userScore;
        TextView userRank;
    }

}
