/*
 * Pairs an optional leaderboard with an optional etag string, both fixed at construction; either
 * may be absent.
 */
package com.alviria.topfanz.engage.leaderboard;

import com.alviria.topfanz.utils.Optional;

public class LeaderboardResult {
    private final Optional<Leaderboard> leaderboard;
    private final Optional<String> etag;

    public LeaderboardResult(Optional<Leaderboard> leaderboard, Optional<String> etag) {
        this.leaderboard = leaderboard;
        this.etag = etag;
    }

    public Optional<Leaderboard> getLeaderboard() {
        return leaderboard;
    }

    public Optional<String> getEtag() {
        return etag;
    }
}
