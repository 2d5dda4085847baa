/*
 * Realm-stored form of Question: the same fields, except that the options are RealmQuestionOption
 * rows, plus a quiz_name that Question lacks. Realm reads and writes the fields through its proxy,
 * so the accessors must stay plain get and set methods with no extra logic.
 */
package com.alviria.topfanz.engage.quiz;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A quiz question as kept in Realm ("realm_quiz_questions"). Fields and their order match the
 * columns of io.realm.RealmQuestionRealmProxy; options link to shared RealmQuestionOption rows.
 */
public class RealmQuestion extends RealmObject {

    private String id;
    private String title;
    private String question;
    private int points;
    /**
     * A RealmList of option rows rather than strings; option i is getOptions().get(i).getOption().
     * It stays null until it is set or loaded from Realm.
     */
    private RealmList<RealmQuestionOption> options;
    private int correct;
    private String hash;
    private int number;
    /**
     * The field name is snake_case, so the accessors are getQuiz_name and setQuiz_name; renaming
     * the field also renames the stored column.
     */
    private String quiz_name;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public RealmList<RealmQuestionOption> getOptions() {
        return options;
    }

    public void setOptions(RealmList<RealmQuestionOption> options) {
        this.options = options;
    }

    public int getCorrect() {
        return correct;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getQuiz_name() {
        return quiz_name;
    }

    public void setQuiz_name(String quiz_name) {
        this.quiz_name = quiz_name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
