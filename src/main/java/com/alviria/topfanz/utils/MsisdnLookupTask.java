/*
 * Looks up the phone number of the current SIM as a Callable whose requests block the calling
 * thread. call() first asks the TopFans service, with the SIM operator, for a lookup URL. Only if
 * U.isNotBlank accepts that URL does it GET the URL and parse a 200 response's JSON into Result.
 * Failures at either step are logged and become a Result with a null msisdn instead of an
 * exception.
 */
package com.alviria.topfanz.utils;

import android.content.Context;
import android.util.Log;

import com.alviria.topfanz.RestAdapterProvider;
import com.alviria.topfanz.billing.TelephonyManagerUtil;
import com.alviria.topfanz.engage.TopFansService;
import com.alviria.topfanz.engage.billing.SupportSilentResult;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class MsisdnLookupTask implements Callable<MsisdnLookupTask.Result> {

    private final Context context;

    public MsisdnLookupTask(Context context) {
        this.context = context;
    }

    @Override
    public MsisdnLookupTask.Result call() throws Exception {
        // This catch covers failures of the first request, and doMsisdnLookup handles its own, so
        // call() in effect does not throw an Exception despite its signature.
        try {
            String url = supportMsisdnLookup();
            if (U.isNotBlank(url)) {
                return doMsisdnLookup(url);
            }
        } catch (Exception e) {
            Log.w("com.alviria.topfans", "Catch exception when trying to lookup msisdn");
        }
        return new Result(null);

    }

    private String supportMsisdnLookup() {
        TopFansService topFansService = RestAdapterProvider.getKindredFrontDefaultTopFansService(context);
        SupportSilentResult result = topFansService.supportSilentLogin(TelephonyManagerUtil.getSimOperator(context));
        return result.getSilentLoginUrl();
    }

    private Result doMsisdnLookup(String url) {
        try {
            // Call Msisdn Lookup service
            HttpGet httpGet = new HttpGet(url);
            HttpParams httpParameters = new BasicHttpParams();
            // Allows 5000 ms to connect and 6000 ms of inactivity per socket read; the request as
            // a whole has no overall time cap.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 5000); // 5 secs timeout
            HttpConnectionParams.setSoTimeout(httpParameters, 6000); // 6 secs timeout
            HttpClient httpClient = new DefaultHttpClient(httpParameters);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity entity = httpResponse.getEntity();
            // Because the body is read before the status check, non-200 bodies are logged too.
            String json = EntityUtils.toString(entity);
            Log.d("com.alviria.topfans", String.format("Msisdn lookup response: %s", json));

            if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
                try {
                    Gson gson = new Gson();
                    // Gson fills the final msisdn field by reflection from a JSON key of the same
                    // name. A body without that key gives a Result whose msisdn is null.
                    return gson.fromJson(json, Result.class);
                } catch (JsonSyntaxException e) {
                    Log.d("com.alviria.topfans", "Response from SNC is not in JSON format");
                }
            }
        } catch (Exception e) {
            Log.e("com.alviria.topfans", "Exception when trying to call msisdn lookup", e);
        }
        // Reached on a non-200 status, a JSON parse failure or any exception. Returns an empty
        // Result rather than null.
        Log.d("com.alviria.topfans", String.format("Could not lookup msisdn for url: %s return null", url));
        return new Result(null);
    }

    public static class Result {

        private final String msisdn;

        public Result(String msisdn) {
            this.msisdn = msisdn;
        }

        public String getMsisdn() {
            return msisdn;
        }

        public boolean foundMsisdn() {
            return U.isNotBlank(msisdn);
        }
    }

}
