/*
 * Keeps a Realm store of quiz questions filled, as a Runnable meant to loop forever on its own
 * thread. The first pass is chosen by a flag in the "realm_list_questions" preferences. It imports
 * each quiz in the bundled quizzes array that has a bundled question file. Later passes ask the
 * backend for each listed quiz and hand the result to RealmQuizzesHelper. Every pass, whether it
 * succeeds or not, is followed by a sleep. The Realm opened in run is shared by all the save
 * methods, so they must only run on that thread, from within run.
 */
package com.alviria.topfanz.realm.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alviria.topfanz.R;
import com.alviria.topfanz.engage.TopFansService;
import com.alviria.topfanz.engage.quiz.QuizContent;
import com.alviria.topfanz.engage.quiz.RealmQuestion;
import com.alviria.topfanz.engage.quiz.RealmQuestionOption;
import com.alviria.topfanz.quiz.realm.RealmQuizzesHelper;
import com.alviria.topfanz.util.Connectivity;
import com.alviria.topfanz.utils.U;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.Realm;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

public class RealmReadQuizQuestionsFromBackendTask implements Runnable{

    /**
     * Sent as the language argument of every backend request: the device language followed by
     * English, so a German device sends "de,en". It is fixed when the task is constructed, so a
     * later locale change is not picked up.
     */
    private final String language = Locale.getDefault().getLanguage() + ",en";
    private Realm realm;
    private final Context context;
    private static final JsonParser parser = new JsonParser();

    public RealmReadQuizQuestionsFromBackendTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // Taken once on the thread that runs the task, since a Realm belongs to the thread that
        // opened it, and reused by every pass.
        this.realm = RealmHolder.getInstance(context, "realm_quiz_questions");
        TopFansService topFansService = RealmQuizzesHelper.getDefaultTopFansService(context);
        SharedPreferences realmSharedPreferences = context.getSharedPreferences("realm_list_questions", Context.MODE_PRIVATE);
        while (true) {
            try {
                // False until the first import starts, which is also the default when the
                // preference file is new.
                boolean questionsFirstFetchDone = realmSharedPreferences.getBoolean("realm_questions_first_time", false);
                if (questionsFirstFetchDone) {
                    doSaveBackendQuestionsInRealmDB(topFansService, realmSharedPreferences);
                } else {
                    Log.i("com.alviria.topfans", "Start getting questions from JSON files");
                    long t1 = System.currentTimeMillis();
                    // Written before the import, so a pass that throws partway is not repeated:
                    // every later pass takes the backend branch instead.
                    realmSharedPreferences.edit().putBoolean("realm_questions_first_time", true).apply();
                    // The quizzes array holds objects whose "name" picks the bundled question file
                    // in doSaveJsonQuestions.
                    JsonArray quizzes = getJsonElements(R.raw.quizzes);
                    for (JsonElement quiz : quizzes) {
                        JsonObject quizJson = quiz.getAsJsonObject();
                        String quizName = quizJson.get("name").getAsString();
                        Log.i("com.alviria.topfans", "Start saving questions from JSON files to REALM DB " + quizName);
                        doSaveJsonQuestions(quizName);
                        Log.i("com.alviria.topfans", "Done saving questions from JSON files to REALM DB " + quizName);
                    }
                    Log.i("com.alviria.topfans", "Done saving ALL QUIZ questions from JSON files to REALM DB");
                    long t2 = System.currentTimeMillis();
                    // Integer division truncates, so 2500 ms is logged as 2 secs.
                    Log.i("com.alviria.topfans", "Time took to save all quiz questions in RealmDB (" + (t2-t1)/1000 + ") secs");
                }
            } catch (Exception e) {
                // Catching here keeps the loop alive, so a failing pass only skips ahead to the
                // next sleep.
                Log.e("com.alviria.topfans", "Exception while running background task", e);
            }
            //run this operation every 6 hour
            U.sleep(6 * 3600);
        }
    }

    private void doSaveBackendQuestionsInRealmDB(TopFansService topFansService, SharedPreferences sharedPreferences) throws IOException {
        DateTime now = DateTime.now();
        // With no stored time the default is now, which gives 0 minutes, and the check below
        // treats that as due.
        long lastFetchTime = sharedPreferences.getLong("realm_questions_last_fetch_time", now.getMillis());
        DateTime lastFetchDateTime = new DateTime(lastFetchTime);
        Minutes period = Minutes.minutesBetween(lastFetchDateTime, now);
        //All minutes between the two times, hours included
        int minutes = period.getMinutes();
        // Do nothing
        if (minutes < 6 * 60 && minutes != 0) {
            Log.i("com.alviria.topfans", "Data we got from backend is NOT less than 1 hour old, No need to fetch Questions from backend");
        } else {
            //Get questions from server and save them to database
            if (Connectivity.isConnectedFast(context)) {
                Log.i("com.alviria.topfans", "Internet connection is fast now ... Get Questions from backend");
                JsonArray quizzes = getJsonElements(R.raw.quizzes);
                for (JsonElement quiz : quizzes) {
                    JsonObject quizJson = quiz.getAsJsonObject();
                    String quizName = quizJson.get("name").getAsString();
                    // Caught per quiz, so one failed request or save does not stop the remaining
                    // quizzes.
                    try {
                        Log.i("com.alviria.topfans", "Start Save quiz questions with name  " + quizName);
                        QuizContent quizContent = topFansService.quizContent(quizName, language);
                        Log.i("com.alviria.topfans", "Got list of quiz questions from backend with a size " + quizContent.getQuestions().size());
                        RealmQuizzesHelper.saveQuestionsInRealmDB(realm, quizName, quizContent);
                        Log.i("com.alviria.topfans", "Finished Saving to REALM DB quiz questions with name  " + quizName);
                    } catch (Exception e) {
                        Log.e("com.alviria.topfans", "Exception while fetching questions from backend", e);
                    }
                }
                Log.i("com.alviria.topfans", "Got all quiz questions from Backend and saved to REALM DB");
            } else {
                Log.i("com.alviria.topfans", "Internet Connection is not so fast ... :-(");
            }
        }
    }

    /**
     * Names without a case here are skipped silently, so a quiz added to the quizzes array also
     * needs its bundled file wired in below.
     */
    private void doSaveJsonQuestions(String quizName) throws IOException {
        switch (quizName) {
            case "arsenal_test":
                saveJsonQuestionsInRealmDB(quizName, R.raw.arsenal_test_questions);
                break;
            case "chelsea_test":
                saveJsonQuestionsInRealmDB(quizName, R.raw.chelsea_test_questions);
                break;
            case "liverpool_test":
                saveJsonQuestionsInRealmDB(quizName, R.raw.liverpool_test_questions);
                break;
            case "man_united_test":
                saveJsonQuestionsInRealmDB(quizName, R.raw.man_united_test_questions);
                break;
            case "premier_league_classic":
                saveJsonQuestionsInRealmDB(quizName, R.raw.premier_league_classic_questions);
                break;
            case "premier_league_prev_season":
                saveJsonQuestionsInRealmDB(quizName, R.raw.premier_league_prev_season_questions);
                break;
            case "south_american_football_test":
                saveJsonQuestionsInRealmDB(quizName, R.raw.south_american_football_test_questions);
                break;
            case "mexican_soccer_history_test":
                saveJsonQuestionsInRealmDB(quizName, R.raw.mexican_soccer_history_test_questions);
                break;
            case "rules_of_soccer_test":
                saveJsonQuestionsInRealmDB(quizName, R.raw.rules_of_soccer_test_questions);
                break;
        }
    }

    private void saveJsonQuestionsInRealmDB(String quizName, int quizResource) throws IOException {
        InputStream in_s = context.getResources().openRawResource(quizResource);
        // The file is one object with a "questions" array and a "resources" array. Both must be
        // present, or the null from get ends the method before any write.
        JsonObject jsonObject = parser.parse(new InputStreamReader(in_s)).getAsJsonObject();
        in_s.close();
        JsonArray questionsJsonArray = jsonObject.get("questions").getAsJsonArray();
        JsonArray resourcesJsonArray = jsonObject.get("resources").getAsJsonArray();
        //MAP QUESTION_ID TO ITS URL if tags are present
        Map<String, String> questionIdUrlMap = new ConcurrentHashMap<>();
        // Each resource's url and tag list go to RealmQuizzesHelper.updateQuestionUrl together
        // with the map, which setRealmQuestionFromJson later reads by question id.
        if (resourcesJsonArray.size() > 0) {
            for (JsonElement resource : resourcesJsonArray) {
                JsonObject resourceAsJsonObject = resource.getAsJsonObject();
                JsonArray tags = resourceAsJsonObject.get("tags").getAsJsonArray();
                List<String> tagsArray = new ArrayList<>();
                for (JsonElement tag : tags) {
                    tagsArray.add(tag.getAsString());
                }
                String url = resourceAsJsonObject.get("url").getAsString();
                RealmQuizzesHelper.updateQuestionUrl(questionIdUrlMap, url, tagsArray);
            }
        }
        /**
         * SET QUESTIONS
         */
        for (JsonElement question : questionsJsonArray) {
            JsonObject jsonQuestion = question.getAsJsonObject();
            // Read outside the try, so a question without an id throws out of the method and
            // leaves the rest of the file unsaved.
            String id = jsonQuestion.get("id").getAsString();
            try {
                // One transaction per question, so earlier questions stay saved if a later one
                // fails.
                realm.beginTransaction();
                // Looking up by id makes a re-import update the stored question instead of adding
                // a duplicate.
                RealmQuestion storedQuestion = realm.where(RealmQuestion.class)
                        .equalTo("id", id)
                        .findFirst();
                if (storedQuestion != null) {
                    //UPDATE
                    setRealmQuestionFromJson(quizName, jsonQuestion, storedQuestion, questionIdUrlMap);
                } else {
                    //ADD
                    RealmQuestion realmQuestion = realm.createObject(RealmQuestion.class);
                    setRealmQuestionFromJson(quizName, jsonQuestion, realmQuestion, questionIdUrlMap);
                }
            } catch (Exception e) {
                Log.i("com.alviria.topfans", "Exception while saving realm questions" + id);
            } finally {
                // Commits even after a caught failure, keeping whatever fields were set before it;
                // the next question then opens a fresh transaction.
                realm.commitTransaction();
            }
        }
    }

    /**
     * Set realm question data.
     */
    private void setRealmQuestionFromJson(String quizName, JsonObject jsonQuestion,
                                          RealmQuestion realmQuestion,
                                          Map<String, String> questionIdUrlMap) {

        // Writes to a managed Realm object, so the caller must hold an open transaction, as
        // saveJsonQuestionsInRealmDB does. Each field key must be present, or the null from get
        // throws before the later fields are set.
        String questionId = jsonQuestion.get("id").getAsString();

        realmQuestion.setQuiz_name(quizName);
        realmQuestion.setId(questionId);
        realmQuestion.setTitle(jsonQuestion.get("title").getAsString());
        realmQuestion.setPoints(jsonQuestion.get("points").getAsInt());
        realmQuestion.setQuestion(jsonQuestion.get("question").getAsString());

        JsonArray jsonOptions = jsonQuestion.get("options").getAsJsonArray();
        List<String> options = new ArrayList<>();
        for (JsonElement jsonOption : jsonOptions) {
            options.add(jsonOption.getAsString());
        }

        // clear existing options
        realmQuestion.getOptions().clear();

        // add new options
        try {
            // Options are shared by text: a stored option with the same text is linked rather than
            // copied, so two questions offering "1998" point at one object. Because the list was
            // cleared first, a re-import replaces it instead of appending to it.
            for (String option : options) {
                RealmQuestionOption storedOption = realm.where(RealmQuestionOption.class).equalTo("option", option).findFirst();
                if (storedOption != null) {
                    storedOption.setOption(option);
                    realmQuestion.getOptions().add(storedOption);
                } else {
                    RealmQuestionOption realmOption = realm.createObject(RealmQuestionOption.class);
                    realmOption.setOption(option);
                    realmQuestion.getOptions().add(realmOption);
                }
            }
        } catch (Exception e) {
            // An option failure is logged, and the remaining fields below are still set.
            Log.e("com.alviria.topfans", "Exception when updating options", e);
        }

        realmQuestion.setCorrect(jsonQuestion.get("correct").getAsInt());
        realmQuestion.setHash(jsonQuestion.get("hash").getAsString());
        realmQuestion.setNumber(jsonQuestion.get("number").getAsInt());
        // Handle URL if tags are empty
        if (!questionIdUrlMap.isEmpty()) {
            // With a non-empty map, a question that no resource was filed under gets null from the
            // lookup; only an empty map gives the empty string.
            realmQuestion.setUrl(questionIdUrlMap.get(questionId));
        } else {
            realmQuestion.setUrl("");
        }
    }

    /**
     * Get json elements.
     */
    private JsonArray getJsonElements(int rawResourceId) throws IOException {
        // Reads a raw resource whose top level is a JSON array; a top-level object makes
        // getAsJsonArray throw.
        InputStream in_s = context.getResources().openRawResource(rawResourceId);
        JsonArray jsonElements = parser.parse(new InputStreamReader(in_s)).getAsJsonArray();
        in_s.close();
        return jsonElements;
    }
}
