/*
 * Keeps the stored quiz list filled and refreshed in an endless loop, sleeping via U.sleep(300)
 * between cycles. The first cycle sets a SharedPreferences flag and seeds the "realm_quizzes_list"
 * Realm from the bundled raw JSON. Later cycles compare the stored last-fetch time with now, and
 * when a fetch is due they pull the list from the backend through RealmQuizzesHelper when the
 * connection is fast. Because run never returns, it needs a thread of its own, and the Realm it
 * opens belongs to that thread.
 */
package com.alviria.topfanz.realm.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alviria.topfanz.R;
import com.alviria.topfanz.engage.TopFansService;
import com.alviria.topfanz.engage.quiz.Quiz;
import com.alviria.topfanz.engage.quiz.RealmQuiz;
import com.alviria.topfanz.quiz.realm.RealmQuizzesHelper;
import com.alviria.topfanz.util.Connectivity;
import com.alviria.topfanz.utils.U;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.Realm;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

public class RealmReadQuizListFromBackendTask implements Runnable {

    private static final JsonParser parser = new JsonParser();


    private final Context context;
    /**
     * Set only at the start of run and used only on the thread running it.
     */
    private Realm realm;


    public RealmReadQuizListFromBackendTask(Context context) {
        this.context  = context;
    }

    @Override
    public void run() {
        // Taken on the thread that runs the task, since a Realm belongs to the thread that opened
        // it. Same Realm name that getRealmQuizzes reads, so readers see these writes.
        realm = RealmHolder.getInstance(context,"realm_quizzes_list");

        TopFansService topFansService = RealmQuizzesHelper.getTopFansService(context);
        // Holds two keys: the first-load flag and the last-fetch time in milliseconds.
        final SharedPreferences realmQuizzesPreferences = context.getSharedPreferences("realm_list_quizzes", Context.MODE_PRIVATE);

        while(true)
        {
            try {
                final boolean quizzesFirstFetchDone = realmQuizzesPreferences.getBoolean("realm_list_quizzes_first_time", false);
                if (quizzesFirstFetchDone) {
                    DateTime currentDateTime = DateTime.now();
                    long lastFetchTime;
                    lastFetchTime = realmQuizzesPreferences.getLong("realm_list_quizzes_last_fetch_time", currentDateTime.getMillis());

                    final DateTime lastQuizzesFetchDateTime = new DateTime(lastFetchTime);
                    final Minutes diff = Minutes.minutesBetween(lastQuizzesFetchDateTime, currentDateTime);
                    // All minutes between the two times, hours included: 1h05m gives 65.
                    int minutes = diff.getMinutes();

                    // Fetches when it is 0 (under a minute since the last fetch, or no stored
                    // time) or 60 or more; otherwise the stored rows are kept.
                    if (minutes >= 60 || minutes == 0) {

                        Log.i("com.alviria.topfans", "Data we got from backend is less than 60 minutes ago, so get the data from backend");
                        Log.i("com.alviria.topfans", "Checking for Internet Connection");
                        if (Connectivity.isConnectedFast(context)) {
                            Log.i("com.alviria.topfans", "Internet connection is fast now ... Get Data from backend");
                            List<Quiz> quizzes = RealmQuizzesHelper.getQuizzes(topFansService);
                            Log.i("com.alviria.topfans", "Got list of quizzes from backend " + quizzes.size());
                            RealmQuizzesHelper.doUpdateRealmDB(quizzes, realm);
                            Log.i("com.alviria.topfans", "Updating of RealmDB finished");
                        } else {
                            Log.i("com.alviria.topfans", "Internet Connection is not so fast ... :-(");
                        }
                        // The time is stored whether or not the fetch ran, so a slow connection
                        // also restarts the count. For example, stored 10:00 and now 11:05 gives
                        // 65 and fetches, while now 10:30 gives 30 and keeps the rows.
                        realmQuizzesPreferences.edit().putLong("realm_list_quizzes_last_fetch_time", currentDateTime.getMillis()).apply();
                    } else {
                        Log.i("com.alviria.topfans", "Data we got from backend is NOT less than 1 hour old, No need to fetch from backend");
                    }
                } else {
                    //Load from JSON first time
                    Log.i("com.alviria.topfans","Start loading QUIZZES from JSON File");
                    // The flag is set before the JSON is read, so if the load fails the next cycle
                    // takes the timed path instead of retrying. No fetch time is stored here
                    // either, so the next cycle reads the default of now, gets 0 minutes and
                    // fetches from the backend.
                    realmQuizzesPreferences.edit().putBoolean("realm_list_quizzes_first_time", true).apply();
                    InputStream in = context.getResources().openRawResource(R.raw.quizzes);
                    JsonArray jsonElements = parser
                            .parse(new InputStreamReader(in)).getAsJsonArray();
                    in.close();
                    for (JsonElement jsonElement : jsonElements) {
                        JsonObject quizJson = jsonElement.getAsJsonObject();
                        realm.beginTransaction();
                        final String quizId = quizJson.get("id").getAsString();
                        // Upserts by id, one transaction per quiz. The commit in finally keeps
                        // whatever fields were set before a failure.
                        RealmQuiz realmQuiz = realm.where(RealmQuiz.class).equalTo("id", quizId).findFirst();
                        try {
                            if (realmQuiz != null) {
                                setRealmQuiz(quizJson, quizId, realmQuiz);
                            } else {
                                RealmQuiz newRealmQuiz = realm.createObject(RealmQuiz.class);
                                setRealmQuiz(quizJson, quizId, newRealmQuiz);
                            }
                        }
                        catch (Exception e)
                        {
                            Log.e("com.alviria.topfans", "exception while reading quiz data from JSON File", e);
                        }
                        finally
                        {
                            realm.commitTransaction();
                        }
                    }
                    Log.i("com.alviria.topfans","Done loading QUIZZES  from JSON File, Successfully saved to RealmDB");
                }
            }
            catch(Exception e)
            {
                // Catching here keeps the loop alive, so one failed cycle only waits for the next.
                e.printStackTrace();
                Log.e("com.alviria.topfans","Exception when running Prediction background task");
            }
            U.sleep(300);
        }
    }

    /**
     * Gson's get returns null for a missing key, so any required key that is absent throws a
     * NullPointerException, which the caller logs. Only title_es and tag_line_es are optional:
     * each falls back to the default text, so a payload without title_es but with title "Finals"
     * stores "Finals" in both fields.
     */
    private void setRealmQuiz(JsonObject quizJson, String quizId, RealmQuiz realmQuiz) {
        realmQuiz.setId(quizId);
        realmQuiz.setName(quizJson.get("name").getAsString());

        realmQuiz.setStart(quizJson.get("start").getAsString());
        realmQuiz.setEnd(quizJson.get("end").getAsString());
        realmQuiz.setType(quizJson.get("type").getAsString());
        realmQuiz.setUnlocked(quizJson.get("unlocked").getAsString());
        realmQuiz.setPoints(quizJson.get("points").getAsDouble());


        JsonObject payload = quizJson.getAsJsonObject("payload");

        realmQuiz.setTitle(payload.get("title").getAsString());
        realmQuiz.setTag_line(payload.get("tag_line").getAsString());
        realmQuiz.setTitle_es((payload.get("title_es") != null) ? payload.get("title_es").getAsString() : payload.get("title").getAsString() );
        realmQuiz.setPrice(payload.get("price").getAsString());
        realmQuiz.setImage_list(payload.get("image_list").getAsString());
        realmQuiz.setTag_line_es((payload.get("tag_line_es") != null) ? payload.get("tag_line_es").getAsString() : payload.get("tag_line").getAsString() );
        realmQuiz.setCredits_factor(payload.get("credits_factor").getAsString());
    }


}
