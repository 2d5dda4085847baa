/*
 * Wraps the private preferences file named "quiz" in one lazily created shared instance, with
 * string reads and writes that go straight through to it; the key constants name entries that
 * callers can store there.
 */
package com.alviria.topfanz.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class QuizModel {

    public static final String KEY_QUIZ_PAUSE = "quiz_pause";
    public static final String KEY_QUIZ_5050 = "quiz_5050";
    public static final String KEY_QUIZ_X3 = "quiz_x3";

    private static final String PREF_FILE_NAME = "quiz";
    private static QuizModel instance = null;
    private final SharedPreferences sp;

    private QuizModel(Context context) {
        sp = context.getSharedPreferences(PREF_FILE_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * The first call's context opens the preferences file, and later calls return that same
     * instance and ignore their argument.
     */
    public static QuizModel getInstance(Context context) {
        if (instance == null)
            instance = new QuizModel(context);

        return instance;
    }

    public SharedPreferences getSp() {
        return sp;
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // commit() writes synchronously, and its success flag is dropped.
        sp.edit().putString(key, value).commit();
    }

    public void putStrings(Map<String, String> keyValueMap) {
        for (Map.Entry<String, String> entry : keyValueMap.entrySet()) {
            putString(entry.getKey(), entry.getValue());
        }
    }

    public static enum QuizType {TEXT, MULTIMEDIA};
}
