/*
 * Read-only model of a team leaderboard filled by Gson. The SerializedName annotations map the
 * snake_case JSON keys onto the camelCase fields, while scores matches its key by name.
 */
package com.alviria.topfanz.engage.team;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TeamScoreboard {

	@SerializedName("leaderboard_name")
	private String leaderboardName;
	@SerializedName("num_scores")
	private int numScores;
	@SerializedName("favorite_score")
	private TeamScore favoriteScore;
	/**
	 * Starts as an empty list, so getScores gives an empty list when the JSON has no scores key.
	 */
	private List<TeamScore> scores = new ArrayList<TeamScore>();

	public String getLeaderboardName() {
		return leaderboardName;
	}

	public int getNumScores() {
		return numScores;
	}

	public TeamScore getFavoriteScore() {
		return favoriteScore;
	}

	public List<TeamScore> getScores() {
		return scores;
	}

}
