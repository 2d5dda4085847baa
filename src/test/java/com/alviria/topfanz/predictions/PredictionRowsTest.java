/*
 * Checks what PredictionAdapter puts in one row for hand-built challenges. The challenge helper
 * writes one challenge as JSON and parses it with Gson, changing the match status, score, the
 * fan's prediction and extra match fields. The row helper inflates position 0 of a new adapter in
 * a fresh Activity. The image and background helpers read drawables back as the resource ids that
 * Robolectric shadows record.
 */
package com.alviria.topfanz.predictions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alviria.topfanz.R;
import com.alviria.topfanz.TopFansApplication;
import com.alviria.topfanz.engage.challenge.Challenge;
import com.alviria.topfanz.engage.challenge.Match;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules PredictionAdapter applies to a row by its match's state and the fan's prediction.
 */
@RunWith(RobolectricTestRunner.class)
public class PredictionRowsTest {

    /**
     * Every challenge has id c, price 10, points 20 and one match m, Arsenal at home and Chelsea
     * away, with 4 bets split home 1 and draw 3. A null result leaves out the predictions array,
     * so the fan has made no prediction. The extra text is placed inside the match object after
     * play_date_time, so it must be empty or start with a comma to keep the JSON valid.
     */
    private static Challenge challenge(String status, String score, String result, String extra) {
        return new Gson().fromJson("{\"id\":\"c\",\"type\":\"SingleMatchChallenge\",\"price\":10,\"points\":[\"20\"],"
                + "\"matches\":[{\"id\":\"m\",\"status\":\"" + status + "\",\"score\":\"" + score + "\","
                + "\"play_date_time\":\"2030-05-01T15:00:00.000Z\"" + extra + ","
                + "\"home_team\":{\"id\":\"arsfc_en\",\"name\":\"Arsenal\"},\"away_team\":{\"id\":\"chefc_en\",\"name\":\"Chelsea\"}}]"
                + ",\"statistics\":[{\"match_id\":\"m\",\"total_bets\":4,\"distribution\":{\"home\":1,\"draw\":3}}]"
                + (result == null ? "" : ",\"predictions\":[{\"match_id\":\"m\",\"result\":\"" + result + "\",\"points\":\"20\"}]")
                + "}", Challenge.class);
    }

    /**
     * A new Activity per row keeps rows independent; a null convertView makes getView inflate
     * fragment_challenge_item afresh, with the FrameLayout only as its parent.
     */
    private static View row(Challenge challenge) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PredictionAdapter adapter = new PredictionAdapter(activity, R.layout.fragment_challenge_item, new Challenge[]{challenge},
                ((TopFansApplication) activity.getApplication()).getTracker(TopFansApplication.TrackerName.TOPFANS_APP_TRACKER));
        return adapter.getView(0, null, new FrameLayout(activity));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * This works only when the drawable was set from a resource; the same holds for the background
     * helper below.
     */
    private static int image(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int background(View row, int id) {
        return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void finishedRowsTellRightWrongAndNoPredictionApart() {
        // A 0 - 2 score makes the away side the winner, which matches the away prediction, so the
        // row pays the 20 points and marks it green.
        View right = row(challenge("finished", "0 - 2", "away", ""));
        assertEquals("Chelsea won", text(right, R.id.first_line));
        assertEquals("You predicted right and won 20 credits", text(right, R.id.second_line));
        assertEquals(R.drawable.green, image(right, R.id.home_team_logo));
        assertEquals(R.drawable.challenge_team_predicted_right_bg, background(right, R.id.draw_logo_bg));

        // A 1 - 1 score is a draw, so the home prediction is wrong and the red mark shows.
        View wrong = row(challenge("finished", "1 - 1", "home", ""));
        assertEquals("It was a draw", text(wrong, R.id.first_line));
        assertEquals("You predicted wrong", text(wrong, R.id.second_line));
        assertEquals(R.drawable.red, image(wrong, R.id.away_team_logo));
        assertEquals(R.drawable.challenge_team_predicted_wrong_bg, background(wrong, R.id.away_team_logo_bg));

        View none = row(challenge("finished", "3 - 1", null, ""));
        assertEquals("You made no prediction", text(none, R.id.second_line));
        assertEquals(R.drawable.grey, image(none, R.id.draw_logo));
        assertEquals(R.drawable.challenge_team_predicted_nothing_bg, background(none, R.id.home_team_logo_bg));
        assertEquals("Game over", text(none, R.id.predict_button));
        // The tags row stays hidden because this match had neither a shoot-out nor extra time.
        assertEquals(View.VISIBLE, none.findViewById(R.id.scores).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.score_tags).getVisibility());
    }

    @Test
    public void shootOutAndExtraTimeTagTheWinnersSide() {
        // The regular 2 - 2 is level, so the shoot-out's 4 - 3 makes the home side the winner, and
        // only the home tag names the penalties.
        View pso = row(challenge("finished", "2 - 2", "draw", ",\"penalty_shoot_out_info\":{\"ps_score\":\"4 - 3\"}"));
        assertEquals("Arsenal won on penalties (4 - 3)", text(pso, R.id.first_line));
        // The shoot-out decides the winner, but a draw on the regular score is the right prediction.
        assertEquals("You predicted right and won 20 credits", text(pso, R.id.second_line));
        assertEquals("Penalties", text(pso, R.id.home_team_score_tag));
        assertEquals("", text(pso, R.id.away_team_score_tag));

        // With extra_time_info status true, 1 - 2 gives the win to Chelsea, and the away side gets
        // the tag.
        View extraTime = row(challenge("finished", "1 - 2", "home", ",\"extra_time_info\":{\"status\":true}"));
        assertEquals("Chelsea won after extra time", text(extraTime, R.id.first_line));
        assertEquals("Extra time", text(extraTime, R.id.away_team_score_tag));
        assertEquals(View.VISIBLE, extraTime.findViewById(R.id.score_tags).getVisibility());
    }

    @Test
    public void playingAndNotStartedRows() {
        // An active match closes predictions: the logos turn blue and take no clicks, and the
        // score 1 - 0 is split so the home score reads 1.
        View playing = row(challenge("active", "1 - 0", null, ""));
        assertEquals("Playing now", text(playing, R.id.first_line));
        assertEquals("Predictions are closed", text(playing, R.id.second_line));
        assertEquals(R.drawable.blue, image(playing, R.id.home_team_logo));
        assertFalse(playing.findViewById(R.id.home_team_logo).isClickable());
        assertEquals("1", text(playing, R.id.home_team_score));
        assertFalse(playing.findViewById(R.id.predict_button).isClickable());

        View open = row(challenge("not_started", "0 - 0", null, ""));
        assertEquals("Who will win?", text(open, R.id.first_line));
        assertEquals("Win 20 credits for 10 credits", text(open, R.id.second_line));
        assertEquals(View.VISIBLE, open.findViewById(R.id.team_logos).getVisibility());
        // The button takes no click until a side has been picked.
        assertFalse(open.findViewById(R.id.predict_button).isClickable());

        // A placed prediction shows the kick-off, the friends' button and the bar chart instead of the logos.
        View placed = row(challenge("not_started", "0 - 0", "draw", ""));
        // Only the prefix is compared; the rest is play_date_time as the adapter formats it.
        assertTrue(text(placed, R.id.first_line).startsWith("Kick-off "));
        assertEquals("You predicted a draw to win 20 credits", text(placed, R.id.second_line));
        assertEquals(View.GONE, placed.findViewById(R.id.team_logos).getVisibility());
        assertEquals(View.VISIBLE, placed.findViewById(R.id.bar_chart).getVisibility());
        // The draw holds 3 of the 4 bets, which gives 75%.
        assertEquals("75%", text(placed, R.id.draw_bar_text));
        assertEquals("See friends' predictions", text(placed, R.id.predict_button));
        assertTrue(placed.findViewById(R.id.predict_button).isClickable());

        // A row marked placed whose bet the server did not return opens the friends' screen with its pick.
        Challenge unconfirmed = challenge("not_started", "0 - 0", null, "");
        // The fields are set directly, so the match counts as placed although the server returned
        // no prediction.
        unconfirmed.getMatches().get(0).predictionHasBeenPlaced = true;
        unconfirmed.getMatches().get(0).predictionSelection = Match.PredictionSelection.HOME;
        row(unconfirmed).findViewById(R.id.predict_button).performClick();
        assertEquals(Match.PredictionSelection.HOME, PredictFlow.nextStarted(FriendsPredictionsActivity.class)
                .getSerializableExtra("com.alviria.topfanz.challenge.match.prediction.result"));
    }
}
