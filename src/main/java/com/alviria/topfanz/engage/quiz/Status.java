package com.alviria.topfanz.engage.quiz;

/**
 * The server's answer to a quiz's end: the score it counted and the fan's new credit total.
 */
public class Status {
    private int score;
    private int credits;

    public int getScore() {
        return score;
    }

    public int getCredits() {
        return credits;
    }
}
