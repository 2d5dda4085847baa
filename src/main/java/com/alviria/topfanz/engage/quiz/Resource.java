package com.alviria.topfanz.engage.quiz;

import java.util.ArrayList;
import java.util.List;

/**
 * A quiz's media file; its tags ("quizQuestionId:<id>") name the questions it belongs to.
 */
public class Resource {
    private List<String> tags = new ArrayList<>();
    private String url;

    public List<String> getTags() {
        return tags;
    }

    public String getUrl() {
        return url;
    }
}
