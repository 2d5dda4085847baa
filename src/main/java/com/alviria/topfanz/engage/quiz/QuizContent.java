/*
 * Groups a quiz's questions and resources in two lists that start empty and are returned directly,
 * so callers change them in place.
 */
package com.alviria.topfanz.engage.quiz;

import java.util.ArrayList;
import java.util.List;

public class QuizContent {

    private List<Question> questions = new ArrayList<>();
    private List<Resource> resources = new ArrayList<>();

    public List<Question> getQuestions() {
        return questions;
    }


    public List<Resource> getResources() {
        return resources;
    }

}
