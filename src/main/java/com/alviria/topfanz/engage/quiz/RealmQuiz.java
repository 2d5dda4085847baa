/*
 * Realm-stored form of a quiz list entry: Quiz's seven scalar fields plus the display texts,
 * price, image list and credits factor, all flat values with no Payload. The snake_case fields
 * keep snake_case accessors such as getTag_line, and each accessor is a plain get or set.
 */
package com.alviria.topfanz.engage.quiz;

import io.realm.RealmObject;

/**
 * A quiz of the list as kept in Realm ("realm_quizzes_list"). Fields and their order match the
 * columns of io.realm.RealmQuizRealmProxy; only fields with getters and setters, as Realm requires.
 */
public class RealmQuiz extends RealmObject {

    private String id;
    private String name;
    private String start;
    private String end;
    private String type;
    /**
     * A string column, as in Quiz, not a boolean.
     */
    private String unlocked;
    /**
     * A double like Quiz.points, so both forms hold the same values.
     */
    private double points;
    /**
     * Each display text has a default variant and an _es variant, stored side by side as separate
     * columns.
     */
    private String title;
    private String tag_line;
    private String title_es;
    private String tag_line_es;
    /**
     * price, image_list and credits_factor are kept as strings. Any arithmetic or splitting needs
     * a parse first, and a null is possible when a value was never set.
     */
    private String price;
    private String image_list;
    private String credits_factor;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUnlocked() {
        return unlocked;
    }

    public void setUnlocked(String unlocked) {
        this.unlocked = unlocked;
    }

    public double getPoints() {
        return points;
    }

    public void setPoints(double points) {
        this.points = points;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTag_line() {
        return tag_line;
    }

    public void setTag_line(String tag_line) {
        this.tag_line = tag_line;
    }

    public String getTitle_es() {
        return title_es;
    }

    public void setTitle_es(String title_es) {
        this.title_es = title_es;
    }

    public String getTag_line_es() {
        return tag_line_es;
    }

    public void setTag_line_es(String tag_line_es) {
        this.tag_line_es = tag_line_es;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImage_list() {
        return image_list;
    }

    public void setImage_list(String image_list) {
        this.image_list = image_list;
    }

    public String getCredits_factor() {
        return credits_factor;
    }

    public void setCredits_factor(String credits_factor) {
        this.credits_factor = credits_factor;
    }
}
