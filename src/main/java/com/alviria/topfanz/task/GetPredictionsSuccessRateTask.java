/*
 * Fetches a prediction success rate in the background for the profile id given as the first
 * execute argument and reports it to an AsyncTaskCallback on the UI thread. The callback's
 * onPreExecute runs first. onPostExecute then receives the rate and true, or null and false when
 * the call throws.
 */
package com.alviria.topfanz.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alviria.topfanz.engage.TopFansServiceProvider;

/**
 * {@link android.os.AsyncTask} that fetches the prediction success rate from the API.
 */
public class GetPredictionsSuccessRateTask extends AsyncTask<String, Void, Integer> {

    /**
     * Written on the background thread and read in onPostExecute; it stays false after an
     * exception.
     */
    private boolean success;
    private final Context context;
    private final AsyncTaskCallback callback;

    public GetPredictionsSuccessRateTask(Context context, AsyncTaskCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onPreExecute();
    }

    @Override
    protected Integer doInBackground(String... params) {
        try {
            int rate = TopFansServiceProvider.getPredictionsSuccessRate(params[0], context);
            this.success = true;
            return rate;
        } catch (Exception e) {
            String logMessage = String.format("Unable to get the PredictionsSuccessRate for profile id [%s]", params[0]);
            Log.e("com.alviria.topfans", logMessage, e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Integer result) {
        callback.onPostExecute(result, this.success);
    }
}
