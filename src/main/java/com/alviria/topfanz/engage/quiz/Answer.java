package com.alviria.topfanz.engage.quiz;

import com.google.gson.annotations.SerializedName;

/**
 * One answered question as sent at the end of a quiz. answer is the chosen option's index, points
 * is negative for a wrong answer.
 */
public class Answer {
    @SerializedName("question_id")
    private String questionId;
    private String answer;
    private int points;
    private String timestamp;

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
