/*
 * Unit tests of Match parsed from server JSON with Gson, covering how the status string, the "home
 * - away" score string and the optional extra-time and penalty shoot-out blocks become state
 * flags, a winner, a prediction result and display texts. The match helper builds each object from
 * a status, a score and a raw fragment appended after the teams, so a non-empty extra must begin
 * with a comma. One case runs under a Turkish default locale and restores the device locale
 * afterwards.
 */
package com.alviria.topfanz.engage.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MatchTest {

    private static Match match(String status, String score, String extra) {
        // Team ids h and a let the winner checks compare ids, while the names Home and Away appear
        // in the display texts.
        return new Gson().fromJson("{\"id\":\"m1\",\"status\":\"" + status + "\",\"score\":\"" + score + "\","
                + "\"home_team\":{\"id\":\"h\",\"name\":\"Home\"},\"away_team\":{\"id\":\"a\",\"name\":\"Away\"}" + extra + "}",
                Match.class);
    }

    @Test
    public void statusAndScoresComeFromTheServerFields() {
        Match m = match("finished", "2 - 1", "");
        assertTrue(m.matchFinished());
        assertEquals(Integer.valueOf(2), m.getHomeScore());
        assertEquals(Integer.valueOf(1), m.getAwayScore());
        assertEquals("h", m.getWinnerTeam().getId());
        assertTrue(match("not_started", "0 - 0", "").matchNotStarted());
        assertTrue(match("active", "0 - 0", "").matchActive());
        // An unrecognised status such as postponed leaves getStatus null, and then none of the
        // three state checks holds.
        Match unknown = match("postponed", "0 - 0", "");
        assertNull(unknown.getStatus());
        assertFalse(unknown.matchActive() || unknown.matchFinished() || unknown.matchNotStarted());
    }

    @Test
    public void statusReadsTheSameOnATurkishDevice() {
        Locale device = Locale.getDefault();
        // Turkish is the well-known locale where case conversion of the letter i differs, so
        // status strings with an i must still match here.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertTrue(match("finished", "2 - 1", "").matchFinished());
            assertTrue(match("active", "0 - 0", "").matchActive());
        } finally {
            // Restoring in finally keeps the changed default locale from leaking into later tests
            // even when an assertion fails.
            Locale.setDefault(device);
        }
    }

    @Test
    public void shootOutDecidesTheWinnerButNotThePrediction() {
        // A 1 - 1 draw with a 3 - 5 shoot-out makes away the winner, yet the prediction is judged
        // on the regular score, so DRAW is right and AWAY is wrong.
        Match m = match("finished", "1 - 1", ",\"penalty_shoot_out_info\":{\"ps_score\":\"3 - 5\"}");
        assertEquals("a", m.getWinnerTeam().getId());
        m.predictionSelection = Match.PredictionSelection.DRAW;
        assertTrue(m.predictedCorrectly());
        m.predictionSelection = Match.PredictionSelection.AWAY;
        assertFalse(m.predictedCorrectly());
        // Without shoot-out info a finished draw has no winner, and an unfinished match has none
        // even while one side leads.
        assertNull(match("finished", "1 - 1", "").getWinnerTeam());
        assertNull(match("active", "2 - 0", "").getWinnerTeam());
    }

    @Test
    public void displayTextsFollowStateAndPrediction() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Away won on penalties (3 - 5)",
                match("finished", "1 - 1", ",\"penalty_shoot_out_info\":{\"ps_score\":\"3 - 5\"}").getDisplayTitle(context));
        assertEquals("Home won after extra time",
                match("finished", "2 - 1", ",\"extra_time_info\":{\"status\":true}").getDisplayTitle(context));
        Match placed = match("not_started", "0 - 0", "");
        // Before a prediction is placed, the subtitle offers the first argument as the win for the
        // second as the stake.
        assertEquals("Win 30 credits for 10 credits", placed.getDisplaySubTitle(context, "30", "10"));
        placed.predictionHasBeenPlaced = true;
        placed.predictionSelection = Match.PredictionSelection.AWAY;
        assertEquals("You predicted Away to win 30 credits", placed.getDisplaySubTitle(context, "30", "10"));
        // A finished 0 - 2 with an AWAY pick is a correct prediction, so the subtitle reports the
        // win amount of 30.
        Match right = match("finished", "0 - 2", "");
        right.predictionHasBeenPlaced = true;
        right.predictionSelection = Match.PredictionSelection.AWAY;
        assertEquals("You predicted right and won 30 credits", right.getDisplaySubTitle(context, "30", "10"));
    }
}
