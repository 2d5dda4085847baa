/*
 * Immutable record of one gameweek: the constructor is the only code that sets the fields. Gson
 * fills them from JSON, mapping start_date and end_date by annotation and gw and name by their
 * field names.
 */
package com.alviria.topfanz.engage.gameweek;

import com.google.gson.annotations.SerializedName;

/**
 * A round of fixtures.
 */
public class Gameweek {
    private int gw;
    private String name;
    /**
     * Both dates stay as the server's strings; nothing here parses them.
     */
    @SerializedName("start_date")
    private String startDate;
    @SerializedName("end_date")
    private String endDate;

    public Gameweek(int gw, String name, String startDate, String endDate) {
        this.gw = gw;
        this.name = name;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public int getGw() {
        return gw;
    }

    public String getName() {
        return name;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    @Override
    public String toString() {
        return "Gameweek{" +
                "gw=" + gw +
                ", name='" + name + '\'' +
                ", startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                '}';
    }
}
