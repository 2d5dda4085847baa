package com.alviria.topfanz.engage.quiz;

import io.realm.RealmObject;

/**
 * One answer text of a question as kept in Realm, matching io.realm.RealmQuestionOptionRealmProxy.
 */
public class RealmQuestionOption extends RealmObject {

    private String option;

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }
}
