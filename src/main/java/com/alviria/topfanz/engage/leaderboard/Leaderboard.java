/*
 * Holds one leaderboard: its name, the number of scores, a separate fan entry and the list of
 * ranked entries.
 */
package com.alviria.topfanz.engage.leaderboard;

import java.util.ArrayList;
import java.util.List;

public class Leaderboard {
    private String leaderboard_name;
    private Integer num_scores;
    private Item fan_item;
    /**
     * Starts as an empty list, but setItems can replace it with null.
     */
    private List<Item> items = new ArrayList<>();

    public String getName() {
        return leaderboard_name;
    }

    public void setName(String leaderboardName) {
        this.leaderboard_name = leaderboardName;
    }

    public Integer getNumScores() {
        return num_scores;
    }

    public void setNumScores(Integer numScores) {
        this.num_scores = numScores;
    }

    public Item getFanItem() {
        return fan_item;
    }

    public void setFanItem(Item fanItem) {
        this.fan_item = fanItem;
    }

    public List<Item> getItems() {
        // On a null list this returns a fresh empty list that is not stored, so adding to it does
        // not change the leaderboard.
        return items == null ? new ArrayList<Item>() : items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "Leaderboard{" +
                "leaderboard_name='" + leaderboard_name + '\'' +
                ", num_scores=" + num_scores +
                ", fan_item=" + fan_item +
                ", items=" + items +
                '}';
    }
}
