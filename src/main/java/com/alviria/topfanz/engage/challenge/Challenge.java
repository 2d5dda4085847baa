/*
 * A challenge over a set of matches, with validity bounds as strings, a price, an unlock flag, the
 * user's predictions and per-match betting statistics. The two lookup methods scan their lists for
 * the entry tied to a given match id.
 */
package com.alviria.topfanz.engage.challenge;

import java.util.List;

public class Challenge {

    private String id;
    private String type;
    private String valid_from;
    private String valid_to;
    private List<Match> matches;
    private List<String> points;
    private Integer price;
    private Boolean unlocked;
    private List<Prediction> predictions;
    private List<BettingStatistics> statistics;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getValidTo() {
        return valid_to;
    }

    public String getValidFrom() {
        return valid_from;
    }

    public List<Match> getMatches() {
        return matches;
    }

    public List<String> getPoints() {
        return points;
    }

    /**
     * Linear scan that returns the first prediction whose match id equals matchId; a null list or
     * no match returns null, so callers must check the result.
     */
    public Prediction getPrediction(final String matchId) {
        if (predictions != null) {
            for (Prediction prediction : predictions) {
                if (prediction.getMatchId().equals(matchId)) {
                    return prediction;
                }
            }
        }
        return null;
    }

    public Integer getPrice() {
        return price;
    }

    public Boolean getUnlocked() {
        return unlocked;
    }

    /**
     * Same scan over the statistics list; it returns null when the list is absent or has no entry
     * for matchId.
     */
    public BettingStatistics getStatistics(final String matchId) {
        if (this.statistics != null) {
            for (final BettingStatistics statistic : statistics) {
                if (statistic.getMatchId().equals(matchId)) {
                    return statistic;
                }
            }
        }
        return null;
    }
}
