/*
 * Server form of a quiz. Gson fills it by field name, so each field name must equal its JSON key,
 * and the nested payload object maps into Payload.
 */
package com.alviria.topfanz.engage.quiz;

/**
 * A quiz topic. unlocked is "true" or "false", as the server sends it; points is per question.
 */
public class Quiz {
    private String id;
    private String name;
    private String start;
    private String end;
    private String type;
    private String unlocked;
    /**
     * A double here, while Question.points is an int, so a value such as 2.5 keeps its fraction.
     */
    private double points;
    private Payload payload;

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

    /**
     * Compare it as text, e.g. "true".equals(getUnlocked()); a missing key leaves it null.
     */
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

    public Payload getPayload() {
        return payload;
    }

    public void setPayload(Payload payload) {
        this.payload = payload;
    }
}
