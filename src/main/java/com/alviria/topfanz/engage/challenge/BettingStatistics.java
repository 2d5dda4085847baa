/*
 * Betting counts for one match within a challenge: a total and a distribution map keyed "home",
 * "draw" and "away", which each per-outcome getter reads through a single lookup helper.
 */
package com.alviria.topfanz.engage.challenge;

import java.util.Map;

public class BettingStatistics {
    private String challenge_id;
    private String match_id;
    private Integer total_bets;
    private Map<String, Integer> distribution;

    public BettingStatistics(String challenge_id, String match_id, Integer total_bets, Map<String, Integer> distribution) {
        this.challenge_id = challenge_id;
        this.match_id = match_id;
        this.total_bets = total_bets;
        this.distribution = distribution;
    }

    public String getChallengeId() {
        return challenge_id;
    }

    public String getMatchId() {
        return match_id;
    }

    public Integer getTotalBets() {
        return total_bets;
    }

    public Integer getHomeBetsCount() {
        return getBetsCount("home");
    }

    public Integer getDrawBetsCount() {
        return getBetsCount("draw");
    }

    public Integer getAwayBetsCount() {
        return getBetsCount("away");
    }

    /**
     * A missing key yields 0, e.g. the distribution {home=5, away=3} gives a draw count of 0; a
     * key that maps to null returns null.
     */
    private Integer getBetsCount(final String who) {
        return distribution.containsKey(who) ? distribution.get(who) : 0;
    }
}
