/*
 * Read-only scoreboard row: the fields have no setters or constructor here, so other code can only
 * read id, name, score and rank.
 */
package com.alviria.topfanz.engage.team;

/**
 * A team's total on the team scoreboard.
 */
public class TeamScore {
    private String id;
    private String name;
    private int score;
    private int rank;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getScore() {
        return score;
    }

    public int getRank() {
        return rank;
    }
}
