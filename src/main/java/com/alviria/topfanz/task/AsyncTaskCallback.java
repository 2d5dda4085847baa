package com.alviria.topfanz.task;

/**
 * Callback notified by an {@link android.os.AsyncTask} before and after it runs.
 *
 * @param <Result> type of the task's result
 * @see com.alviria.topfanz.task.GetPredictionsSuccessRateTask
 */
public interface AsyncTaskCallback<Result> {

    /**
     * Called from the task's onPreExecute method.
     */
    void onPreExecute();

    /**
     * Called from the task's onPostExecute method.
     *
     * @param result The result of the task
     * @param success If the execution of the task was successful
     */
    void onPostExecute(Result result, boolean success);

}
