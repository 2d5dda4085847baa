/*
 * Holds the quizzes list of a JSON object with a quizzes key; null when the key is absent.
 */
package com.alviria.topfanz.engage.quiz;

import java.util.List;

public class QuizTopics {
    private List<Quiz> quizzes;

    public List<Quiz> getQuizzes() {
        return quizzes;
    }

    public void setQuizzes(List<Quiz> quizzes) {
        this.quizzes = quizzes;
    }
}
