/*
 * Shows the result of a finished quiz and lets the player either replay it or go back to the quiz
 * topics. All input arrives as intent extras: the quiz name, credit factor and points per question
 * (strings) plus the score and credits earned (integers). The screen shows the score and credits,
 * titles itself with the quiz name, and forwards the three quiz values unchanged when the player
 * chooses to replay. One click listener serves both buttons, and it is attached only after a short
 * delay. An analytics event is sent on creation, and the activity's start and stop are reported to
 * Google Analytics.
 */
package com.alviria.topfanz.quiz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.alviria.topfanz.R;
import com.alviria.topfanz.TopFansActivity;
import com.alviria.topfanz.TopFansApplication;
import com.alviria.topfanz.utils.CredentialsPrefStore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class QuizEndActivity extends Activity {

    /**
     * Assigned in onCreate and used there to send the quiz end event.
     */
    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialize GA
        tracker = ((TopFansApplication) getApplication()).getTracker(
                TopFansApplication.TrackerName.TOPFANS_APP_TRACKER);

        setContentView(R.layout.activity_quiz_end);

        Bundle extras = getIntent().getExtras();
        // With no extras at all, the layout is shown with no text filled in, no listeners and no
        // event sent.
        if (extras != null) {

            // send event to GA
            tracker.setScreenName("QuizEndActivity");
            tracker.setClientId(CredentialsPrefStore.getInstance(this).getIdOrNotFoundString());
            tracker.send(new HitBuilders.EventBuilder()
                    .setLabel("Quiz End")
                    .setCategory("Topfans")
                    .setAction("Quiz End")
                    .build());

            // The casts throw ClassCastException if the caller stored a different type under one
            // of these keys.
            String quizName = (String) extras.get("com.alviria.topfanz.quizname");
            final String quizCreditFactor = (String) extras.get("com.alviria.topfanz.quizcreditfactor");
            final String quizPointsPerQuestion = (String) extras.get("com.alviria.topfanz.quizpointsperquestion");
            Integer score = (Integer) extras.get("com.alviria.topfanz.quizscore");
            Integer credits = (Integer) extras.get("com.alviria.topfanz.quizcredits");

            // All five values are required. If any is absent the method returns early, so the
            // buttons never get a listener and do nothing.
            if (quizName == null || quizCreditFactor == null || quizPointsPerQuestion == null || score == null
                    || credits == null) {
                Log.e("com.alviria.topfans", "Incoming data to quiz end missing");
                return;
            }

            final TextView playButton = (TextView) this.findViewById(R.id.quizEndPlayAgainButton);
            final TextView backButton = (TextView) findViewById(R.id.quizEndBackToQuizTopicsButton);
            TextView scoreText = (TextView) findViewById(R.id.quizEndScore);
            TextView creditsText = (TextView) findViewById(R.id.quizEndCredits);

            this.setTitle(quizName);

            // The number sits between two string resources, so a score of 40 shows as
            // quiz_end_score1 followed by "40" followed by quiz_end_score2.
            scoreText.setText(getString(R.string.quiz_end_score1) + score + getString(R.string.quiz_end_score2));
            creditsText.setText(getString(R.string.quiz_end_credits1) + credits + getString(R.string.quiz_end_credits2));

            // A final copy of the name, so the anonymous listener below can capture it.
            final String quizNameCapture = quizName;
            final View.OnClickListener l = new View.OnClickListener() {
                // Set on every click from the clicked view, and used to build the next intent.
                Context context;

                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    context = v.getContext();
                    // Only the two button ids create an intent. Any other view leaves it null, and
                    // nothing is started.
                    switch (v.getId()) {
                        case R.id.quizEndPlayAgainButton: {
                            Log.i("com.alviria.topfans", "quiz-end play again");
                            // Replay forwards only the quiz identity values. The score and credits
                            // from this round are not passed on.
                            intent = new Intent(context, QuizStartActivity.class);
                            intent.putExtra("com.alviria.topfanz.quizname", quizNameCapture);
                            intent.putExtra("com.alviria.topfanz.quizcreditfactor", quizCreditFactor);
                            intent.putExtra("com.alviria.topfanz.quizpointsperquestion", quizPointsPerQuestion);
                            break;
                        }
                        case R.id.quizEndBackToQuizTopicsButton: {
                            Log.i("com.alviria.topfans", "quiz-end back to topics");
                            intent = new Intent(context, TopFansActivity.class);
                            intent.putExtra("com.alviria.topfanz.tab", 2);
                            break;
                        }
                    }
                    if (intent != null) {
                        // This activity is not finished here, so it stays on the back stack under
                        // the started one.
                        startActivity(intent);
                    }
                }
            };
            // attach click listeners after a short delay
            playButton.postDelayed(new Runnable() {
                public void run() {
                    // Posted through the view's message queue, so this runs on the UI thread about
                    // 750 ms later. Taps before then are ignored.
                    playButton.setOnClickListener(l);
                }
            }, 750);
            backButton.postDelayed(new Runnable() {
                public void run() {
                    backButton.setOnClickListener(l);
                }
            }, 750);

        }
    }

    /**
     * The settings item is consumed and does nothing. Every other item goes to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        // Paired with reportActivityStop in onStop so Google Analytics can track how long the
        // screen is visible.
        super.onStart();
        // Report the activity start to Analytics
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop the analytics tracking
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
