/*
 * Opens FriendsPredictionsFragment from three intent extras, then restarts itself with the same
 * intent once a Facebook connection reported through UICallBack succeeds.
 */
package com.alviria.topfanz.predictions;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.alviria.topfanz.UICallBack;
import com.alviria.topfanz.engage.challenge.Match;

/**
 * Hosts FriendsPredictionsFragment for the challenge, match and pick given in the intent.
 */
public class FriendsPredictionsActivity extends ActionBarActivity implements UICallBack {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a first start, because after recreation the fragment manager restores the
        // fragment, and adding another would put two fragments in android.R.id.content.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // A missing pick extra gives null, which the cast lets through; an extra of another
            // Serializable type throws ClassCastException.
            FriendsPredictionsFragment fragment = FriendsPredictionsFragment.init(
                    intent.getStringExtra("com.alviria.topfanz.challenge.id"),
                    intent.getStringExtra("com.alviria.topfanz.challenge.match.id"),
                    (Match.PredictionSelection) intent.getSerializableExtra("com.alviria.topfanz.challenge.match.prediction.result"));
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    /**
     * Nothing is shown while the account task runs.
     */
    @Override
    public void onUIPreExecute(boolean backgroundRunning) {
    }

    /**
     * After Facebook is connected the screen starts again, so the friends' predictions load.
     */
    @Override
    public void onUIPostExecute(boolean success) {
        if (success) {
            finish();
            startActivity(getIntent());
        }
    }
}
