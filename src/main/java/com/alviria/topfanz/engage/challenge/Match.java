/*
 * Models one match in a challenge: teams, a raw status string, a score string such as "2 - 1",
 * optional extra-time and penalty shoot-out data, and the user's prediction held in two public
 * fields. Scores are parsed lazily and cached, getStatus maps the status string onto MatchStatus,
 * and the winner and prediction checks build on both. getDisplayTitle and getDisplaySubTitle
 * combine these results with Android string resources to produce the text for a match.
 */
package com.alviria.topfanz.engage.challenge;

import android.content.Context;

import com.alviria.topfanz.R;

import java.util.Locale;

public class Match {

    private String id;
    private Team home_team;
    private Team away_team;
    private String play_date_time;
    private String score;
    private String status;

    // Extra time & penalty shootout info
    private ExtraTimeInfo extra_time_info;
    private PenaltyShootOutInfo penalty_shoot_out_info;

    public String getId() {
        return id;
    }

    public Team getHomeTeam() {
        return home_team;
    }

    public Team getAwayTeam() {
        return away_team;
    }

    public String getPlayDateTime() {
        return play_date_time;
    }

    /**
     * Uppercases the raw status in the root locale, so "finished" maps to FINISHED on any device.
     * A null or unknown status yields null instead of throwing, and then matchNotStarted,
     * matchFinished and matchActive all return false.
     */
    public MatchStatus getStatus() {
        MatchStatus ret = null;
        try {
            ret = MatchStatus.valueOf(status.toUpperCase(Locale.ROOT));
        } catch (Exception e) {
        }
        return ret;
    }

    public boolean matchNotStarted() {
        return MatchStatus.NOT_STARTED.equals(getStatus());
    }

    public boolean matchFinished() {
        return MatchStatus.FINISHED.equals(getStatus());
    }

    public boolean matchActive() {
        return MatchStatus.ACTIVE.equals(getStatus());
    }

    /**
     * Parses the part before " - " once and caches it, e.g. "2 - 1" gives 2. A null score throws
     * NullPointerException and a non-numeric part throws NumberFormatException; after the first
     * success, later calls never reparse.
     */
    public Integer getHomeScore() {
        if (homeScore == null) {
            homeScore = Integer.valueOf(score.split(" - ")[0]);
        }
        return homeScore;
    }

    /**
     * Takes the part after " - ", e.g. "2 - 1" gives 1; a score without that separator throws
     * ArrayIndexOutOfBoundsException.
     */
    public Integer getAwayScore() {
        if (awayScore == null) {
            awayScore = Integer.valueOf(score.split(" - ")[1]);
        }
        return awayScore;
    }

    public boolean homeTeamWon() {
        return getHomeScore() > getAwayScore();
    }

    public boolean awayTeamWon() {
        return getHomeScore() < getAwayScore();
    }

    public boolean itWasADraw() {
        return getHomeScore().equals(getAwayScore());
    }

    /**
     * Null unless the match is finished. A shoot-out decides first: the home team wins only with
     * the higher penalty score, and otherwise the away team is returned. Without a shoot-out, a
     * draw gives null and otherwise the higher score wins, e.g. "1 - 3" gives the away team.
     */
    public Team getWinnerTeam() {
        Team team = null;
        if (MatchStatus.FINISHED.equals(getStatus())) {
            if (hasPso()) {
                team = getPsoInfo().homeTeamWonPso() ? getHomeTeam() : getAwayTeam();
            } else if (!itWasADraw()) {
                team = homeTeamWon() ? getHomeTeam() : getAwayTeam();
            }
        }
        return team;
    }

    /**
     * Missing extra-time info counts as no extra time.
     */
    public boolean extraTime() {
        return extra_time_info != null && extra_time_info.getStatus();
    }

    public PenaltyShootOutInfo getPsoInfo() {
        return penalty_shoot_out_info;
    }

    public boolean hasPso() {
        return getPsoInfo() != null;
    }

    // Prediction selection, defaults to NONE
    public enum PredictionSelection {
        NONE, HOME, DRAW, AWAY
    }

    /**
     * Set by calling code rather than derived from the score; predictedCorrectly and the subtitle
     * both read it.
     */
    public PredictionSelection predictionSelection = PredictionSelection.NONE;
    /**
     * Caches for the two parsed score halves; null means not yet parsed.
     */
    private Integer homeScore = null;
    private Integer awayScore = null;

    /**
     * Chooses which of the two branches getDisplaySubTitle takes.
     */
    public Boolean predictionHasBeenPlaced = false;

    /**
     * True only for a finished match whose selection matches the outcome, e.g. HOME with "2 - 1".
     * NONE and any unfinished match give false, and because of short-circuiting the score is
     * parsed only after the status and selection checks pass.
     */
    public boolean predictedCorrectly() {
        return MatchStatus.FINISHED.equals(getStatus()) && (
                (PredictionSelection.HOME.equals(predictionSelection) && homeTeamWon()) ||
                        (PredictionSelection.DRAW.equals(predictionSelection) && itWasADraw()) ||
                        (PredictionSelection.AWAY.equals(predictionSelection) && awayTeamWon())
        );

    }

    public boolean predictedHome() {
        return PredictionSelection.HOME.equals(predictionSelection);
    }

    public boolean predictedAway() {
        return PredictionSelection.AWAY.equals(predictionSelection);
    }

    public boolean predictedDraw() {
        return PredictionSelection.DRAW.equals(predictionSelection);
    }

    /**
     * DRAW and NONE both return null, since neither names a team.
     */
    public Team predictedTeam() {
        Team predictedTeam = null;
        if (predictedHome()) {
            predictedTeam = getHomeTeam();
        } else if (predictedAway()) {
            predictedTeam = getAwayTeam();
        }
        return predictedTeam;
    }

    /**
     * Picks a title template by status. A finished match with a shoot-out shows the winner's short
     * name and penalty score, a drawn one a fixed text, and a decisive one the winner's short
     * name, using the extra-time template when extraTime is true.
     */
    public String getDisplayTitle(final Context context) {
        String title;
        switch (getStatus()) {
            case FINISHED:
                if (this.hasPso()) {
                    title = String.format(context.getString(R.string.challenge_title_game_done_penalty_shoot_out),
                            getWinnerTeam().getShortName(),
                            getPsoInfo().getPsoScore());
                } else {
                    if (this.itWasADraw()) {
                        title = context.getString(R.string.challenge_title_game_done_draw);
                    } else {
                        title = String.format(context.getString(this.extraTime() ?
                                        R.string.challenge_title_game_done_extra_time :
                                        R.string.challenge_title_game_done_team_won),
                                getWinnerTeam().getShortName());
                    }
                }
                break;
            case ACTIVE:
                title = context.getString(R.string.challenge_title_game_playing);
                break;
            case NOT_STARTED:
            default:
                title = context.getString(R.string.challenge_title_game_not_started);
        }
        return title;
    }

    /**
     * challengeWinnings and challengePrice are only inserted into format strings. With a placed
     * prediction, a finished match reports right or wrong, and an active or unstarted one names
     * the predicted team or the draw. Without a prediction each status has its own text, and the
     * empty string stays for any status not listed.
     */
    public String getDisplaySubTitle(final Context context, final String challengeWinnings, final String challengePrice) {
        String subTitle = "";
        if (predictionHasBeenPlaced) {
            switch (getStatus()) {
                case FINISHED:
                    if (predictedCorrectly()) {
                        subTitle = String.format(context.getString(R.string.challenge_subtitle_game_done_predicted_right), challengeWinnings);
                    } else {
                        subTitle = context.getString(R.string.challenge_subtitle_game_done_predicted_wrong);
                    }
                    break;
                case ACTIVE:
                case NOT_STARTED:
                    if (predictedDraw()) {
                        subTitle = String.format(context.getString(R.string.challenge_subtitle_game_not_done_predicted_draw),
                                challengeWinnings);
                    } else {
                        subTitle = String.format(context.getString(R.string.challenge_subtitle_game_not_done_predicted_team),
                                challengeWinnings,
                                predictedTeam().getName());
                    }
            }
        } else {
            switch (getStatus()) {
                case FINISHED:
                    subTitle = context.getString(R.string.challenge_subtitle_game_done_predicted_none);
                    break;
                case ACTIVE:
                    subTitle = context.getString(R.string.challenge_subtitle_game_playing_predicted_none);
                    break;
                case NOT_STARTED:
                    subTitle = String.format(context.getString(R.string.challenge_subtitle_game_not_started_predicted_none),
                            challengeWinnings,
                            challengePrice);
                    break;
            }
        }
        return subTitle;
    }

    /**
     * Shoot-out result whose ps_score uses the same "H - A" form as the match score and is parsed
     * lazily into cached halves.
     */
    public static class PenaltyShootOutInfo {
        private String ps_score;
        private String ps_winner;

        public PenaltyShootOutInfo(String ps_score, String ps_winner) {
            this.ps_score = ps_score;
            this.ps_winner = ps_winner;
        }

        public String getPsoScore() {
            return ps_score;
        }

        public Integer getHomePsoScore() {
            if (homePsoScore == null) {
                homePsoScore = Integer.valueOf(ps_score.split(" - ")[0]);
            }
            return homePsoScore;
        }

        public Integer getAwayPsoScore() {
            if (awayPsoScore == null) {
                awayPsoScore = Integer.valueOf(ps_score.split(" - ")[1]);
            }
            return awayPsoScore;
        }

        /**
         * Strict comparison, so equal shoot-out scores make both this method and awayTeamWonPso
         * return false.
         */
        public boolean homeTeamWonPso() {
            return getHomePsoScore() > getAwayPsoScore();
        }

        public boolean awayTeamWonPso() {
            return getHomePsoScore() < getAwayPsoScore();
        }

        private Integer homePsoScore = null;
        private Integer awayPsoScore = null;
    }

    public static class ExtraTimeInfo {
        private Boolean status;

        public ExtraTimeInfo(final Boolean status) {
            this.status = status;
        }

        /**
         * Collapses a null flag to false, so a missing value reads as no extra time.
         */
        public Boolean getStatus() {
            return (status != null && status) ? true : false;
        }
    }

    /**
     * getStatus uppercases the raw string before matching these names, e.g. "not_started" maps to
     * NOT_STARTED.
     */
    public enum MatchStatus {
        NOT_STARTED, FINISHED, ACTIVE
    }
}
