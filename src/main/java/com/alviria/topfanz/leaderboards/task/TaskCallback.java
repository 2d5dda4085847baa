/*
 * Hooks that a task calls when it starts and when it finishes, with a success flag and a result.
 */
package com.alviria.topfanz.leaderboards.task;

public interface TaskCallback<R>
{
    void onUIPreExecute();

    void onUIPostExecute(boolean success, R result);
}
