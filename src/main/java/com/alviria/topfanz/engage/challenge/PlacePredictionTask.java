/*
 * Submits a fan's predictions for one challenge on a background thread and reports the outcome
 * with a toast. doInBackground sends the first Predictions argument through
 * TopFansServiceProvider.placeBet and keeps any exception in errorException. onPostExecute then
 * runs on the main thread and reads that result and that field to choose between the success
 * string resource and a failure message.
 */
package com.alviria.topfanz.engage.challenge;

import android.content.Context;
import android.os.AsyncTask;

import com.alviria.topfanz.R;
import com.alviria.topfanz.engage.TopFansServiceProvider;
import com.alviria.topfanz.utils.CrashlyticsHelper;
import com.alviria.topfanz.utils.Toasts;
import com.alviria.topfanz.utils.U;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

public class PlacePredictionTask extends AsyncTask<Predictions, Void, List<Challenge>> {
    public PlacePredictionResponse delegate = null;
    Exception errorException;
    Context context;
    private String mChallengeId;
    private final Tracker tracker;

    public PlacePredictionTask(String challengeId, Context context, Tracker tracker) {
        this.mChallengeId = challengeId;
        this.context = context;
        this.tracker = tracker;
    }

    @Override
    protected List<Challenge> doInBackground(Predictions... predictions) {
        // Stays null on any exception, including an empty varargs array, because predictions[0] is
        // read inside the try.
        List<Challenge> placedPredictions = null;
        try {
            placedPredictions = TopFansServiceProvider.placeBet(mChallengeId, predictions[0], context);
        } catch(Exception e) {
            U.sendExceptionToGoogleAnalytics(e, tracker, context);
            errorException = e;
        }
        return placedPredictions;
    }

    @Override
    protected void onPostExecute(List<Challenge> result) {
        if(result != null) {
            Toasts.toast(context, context.getString(R.string.challenge_prediction_done));
        } else {
            String toastStr = "Unable to place predictions";
            // A null result with no exception, meaning the service itself returned null, gets the
            // plain message without details.
            if (errorException != null) {
                CrashlyticsHelper.logException(errorException);
                toastStr = toastStr.concat("\n" + errorException.getMessage());
            }
            Toasts.toast(context, toastStr);
        }
    }
}
