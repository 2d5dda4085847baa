/*
 * List adapter that draws one row per team score from a TeamScoreboard, showing the logo, name,
 * score text, rank and a progress bar scaled against a fixed top score. Rows are recycled through
 * a ViewHolder tag. Every row is disabled, so the list shows standings without reacting to taps.
 */
package com.alviria.topfanz.teams;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alviria.topfanz.R;
import com.alviria.topfanz.engage.team.TeamScore;
import com.alviria.topfanz.engage.team.TeamScoreboard;

public class TeamsAdapter extends ArrayAdapter<TeamScore> {

    private final Context context;
    private final TeamScoreboard scoreboard;

    private final TeamsListFragment fragment;
    private final int topScore;

    public TeamsAdapter(Context context, TeamsListFragment fragment, TeamScoreboard scoreboard, int topScore) {
        super(fragment.getActivity(), R.layout.fragment_teams_item, scoreboard.getScores());
        this.fragment = fragment;
        this.context = context;
        this.scoreboard = scoreboard;
        this.topScore = topScore;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position makes all rows unclickable and unselectable, so the
        // list delivers no item clicks for them.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v = convertView;
        if (v == null) {
            holder = new ViewHolder();
            LayoutInflater vi = fragment.getActivity().getLayoutInflater();
            v = vi.inflate(R.layout.fragment_teams_item, parent, false);
            holder.image = (ImageView) v.findViewById(R.id.teamImage);
            holder.name = (TextView) v.findViewById(R.id.teamName);
            holder.score = (TextView) v.findViewById(R.id.teamScore);
            holder.rank = (TextView) v.findViewById(R.id.teamRank);
            holder.bar = (ProgressBar) v.findViewById(R.id.teamBar);
            // The maximum is set only when a row is first inflated; this is enough because
            // topScore stays fixed for the adapter's whole life.
            holder.bar.setMax(topScore);

            v.setTag(holder);
        }

        TeamScore teamScore = scoreboard.getScores().get(position);
        holder = (ViewHolder) v.getTag();
        // The logo comes from the team catalogue by the score's id. An id that is not in the
        // catalogue gets a random team's logo, while the name still comes from the score.
        Team team = Teams.getInstance().get(teamScore.getId());
        holder.image.setImageResource(team.pickFavoriteTeamLogoDrawableId);
        holder.name.setText(teamScore.getName());
        holder.score.setText(teamScore.getScore() + context.getString(R.string.teams_total_score));
        holder.rank.setText( teamScore.getRank() + "");
        holder.bar.setProgress(teamScore.getScore());
        return v;
    }

    static class ViewHolder {
        ImageView image;
        TextView name;
        TextView score;
        TextView rank;
        ProgressBar bar;
    }
}
