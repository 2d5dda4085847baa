/*
 * Groups a challenge, its betting statistics, the friends' prediction entries and the fan's own
 * entry. Each PredictionInfo stores its bet as a string, and its voted* checks compare that string
 * with "home", "draw" or "away".
 */
package com.alviria.topfanz.engage.challenge;

import com.alviria.topfanz.engage.login.Fan;

import java.util.List;

public class FriendsPredictions {
    private Challenge challenge;

    public Challenge getChallenge() {
        return challenge;
    }

    public BettingStatistics getStatistics() {
        return statistics;
    }

    public List<PredictionInfo> getFriendEntries() {
        return friend_entries;
    }

    public PredictionInfo getFanEntry() {
        return fan_entry;
    }

    private BettingStatistics statistics;
    private List<PredictionInfo> friend_entries;
    private PredictionInfo fan_entry;

    public static class PredictionInfo {
        private String challenge_id;
        private String match_id;
        private Fan fan;
        private String bet_result;

        public String getChallengeId() {
            return challenge_id;
        }

        public String getMatchId() {
            return match_id;
        }

        public Fan getFan() {
            return fan;
        }

        public String getBetResult() {
            return bet_result;
        }

        public boolean votedForHome() {
            return votedFor("home");
        }

        public boolean votedForDraw() {
            return votedFor("draw");
        }

        public boolean votedForAway() {
            return votedFor("away");
        }

        /**
         * equalsIgnoreCase makes "HOME" and "home" both count, and a null bet_result gives false
         * instead of throwing, so an entry with no bet reports false for all three checks.
         */
        private boolean votedFor(final String who) {
            return who.equalsIgnoreCase(bet_result);
        }
    }
}
