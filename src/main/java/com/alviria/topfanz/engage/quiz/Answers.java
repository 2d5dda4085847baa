package com.alviria.topfanz.engage.quiz;

import java.util.List;

/**
 * A played quiz as sent to the server: the answers, the final score and the credits earned.
 */
public class Answers {
    private List<Answer> answers;
    private int score;
    private int credits;

    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }
}
