/*
 * Holds one match prediction: the match id, the chosen result as text, and a points value.
 */
package com.alviria.topfanz.engage.challenge;

public class Prediction {
    private String match_id;
    private String result;
    private String points;

    public Prediction(String matchId, String result, String points) {
        this.match_id = matchId;
        this.result = result;
        this.points = points;
    }

    public String getMatchId() {
        return match_id;

    }
    public Match.PredictionSelection getResult() {
        // The text is upper-cased before the enum lookup, so a lowercase stored value still finds
        // its constant. Text with no matching constant throws IllegalArgumentException, and null
        // yields null.
        return (result == null) ? null : Match.PredictionSelection.valueOf(result.toUpperCase());
    }

    public String getPoints() {
        return points;
    }
}
