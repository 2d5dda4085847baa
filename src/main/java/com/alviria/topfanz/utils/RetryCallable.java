/*
 * Runs the subclass's doSomeWork() repeatedly until it returns without throwing or the attempts
 * run out. Between tries it sleeps for a randomized backoff that doubles each time. Subclasses
 * tune the protected fields and may override increaseBackoff.
 */
package com.alviria.topfanz.utils;

import android.util.Log;

import java.util.Random;
import java.util.concurrent.Callable;

public abstract class RetryCallable<V> implements Callable<V> {

    private final static Random random = new Random();

    protected int maxAttempts = 10;

    protected int backoffMilliSeconds = 2000;

    protected boolean logErrorException = true;

    protected abstract V doSomeWork() throws Exception;

    protected abstract String getLogTag();

    public V call() {
        int attempt = 1;
        V result = null;
        // The first backoff is 2000 ms plus 0 to 999 ms of jitter. With the defaults, 9 sleeps of
        // b, 2b, … 256b add up to 511b, about 17 to 26 minutes before null is returned.
        long backoff = backoffMilliSeconds + random.nextInt(1000);
        while (attempt <= maxAttempts) {
            Log.d(getLogTag(), "Attempt #" + attempt);
            try {

                result = doSomeWork();

                break;
            } catch (Exception e) { // in case of errors or exceptions
                if (logErrorException) {
                    Log.e(getLogTag(), "Error: " + e.getMessage(), e);
                } else {
                    Log.d(getLogTag(), "Error: " + e.getMessage());
                }
            }

            // No sleep follows the last attempt. With maxAttempts of 0 or less, the loop never
            // runs and null is returned.
            if (attempt == maxAttempts) {
                break;
            }
            try {
                Log.d(getLogTag(), "Sleeping for " + backoff + " ms before retry");
                Thread.sleep(backoff);
            } catch (InterruptedException e1) {
                // Restore interrupted state...
                Log.d(getLogTag(), "Thread interrupted: abort remaining retries!");
                // Restoring the flag lets callers further up see the interrupt. The loop then
                // stops and returns null, since a success would already have left the loop.
                Thread.currentThread().interrupt();
                break;
            }
            backoff = increaseBackoff(backoff);
            attempt++;
        }

        return result;
    }

    protected long increaseBackoff(long backoff) {
        return 2 * backoff;
    }

}
