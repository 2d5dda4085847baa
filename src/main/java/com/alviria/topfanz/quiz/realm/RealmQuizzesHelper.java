/*
 * Converts quizzes and questions between the network model objects and their Realm-stored rows, in
 * both directions, and upserts lists of them into a Realm. Each write looks a record up by its
 * "id" and either overwrites the row it finds or creates a new one, using one transaction per
 * record so that a failure in one record does not undo the others. Question URLs come from
 * resource tags of the form "quizQuestionId:<id>", which are gathered into an id-to-URL map before
 * the questions are saved. getRealmQuizzes reads from the Realm named "realm_quizzes_list", taken
 * from RealmHolder's per-thread cache.
 */
package com.alviria.topfanz.quiz.realm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alviria.topfanz.C;
import com.alviria.topfanz.RestAdapterProvider;
import com.alviria.topfanz.engage.TopFansService;
import com.alviria.topfanz.engage.quiz.Payload;
import com.alviria.topfanz.engage.quiz.Question;
import com.alviria.topfanz.engage.quiz.Quiz;
import com.alviria.topfanz.engage.quiz.QuizContent;
import com.alviria.topfanz.engage.quiz.QuizTopics;
import com.alviria.topfanz.engage.quiz.RealmQuestion;
import com.alviria.topfanz.engage.quiz.RealmQuestionOption;
import com.alviria.topfanz.engage.quiz.RealmQuiz;
import com.alviria.topfanz.engage.quiz.Resource;
import com.alviria.topfanz.realm.tasks.RealmHolder;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RealmQuizzesHelper {
    /**
     * The splitter keeps the string given to setString until the next call, and this one instance
     * is shared by every call to updateQuestionUrl, so its iteration relies on no other call
     * resetting it midway.
     */
    private static final TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter(':');

    /**
     * Copies the top-level fields onto a new Quiz and the display fields onto a new Payload. If
     * reading either Spanish field throws, the error is printed, that Payload field is left unset
     * and the rest of the quiz is still returned.
     */
    public static Quiz getQuiz(RealmQuiz realmQuiz  ) {
        Quiz quiz = new Quiz();
        Payload payload = new Payload();

        quiz.setId(realmQuiz.getId());
        quiz.setName(realmQuiz.getName());
        quiz.setStart(realmQuiz.getStart());
        quiz.setEnd(realmQuiz.getEnd());
        quiz.setType(realmQuiz.getType());
        quiz.setUnlocked(realmQuiz.getUnlocked());
        quiz.setPoints(realmQuiz.getPoints());

        payload.setCredits_factor(realmQuiz.getCredits_factor());
        payload.setImage_list(realmQuiz.getImage_list());
        payload.setPrice(realmQuiz.getPrice());
        payload.setTitle(realmQuiz.getTitle());
        payload.setTag_line(realmQuiz.getTag_line());

        // The two Spanish fields are read in separate try blocks, so a failure on one does not
        // skip the other.
        try {
            payload.setTag_line_es(realmQuiz.getTag_line_es());
        }catch(Exception e){
            e.printStackTrace();
        }
        try {
            payload.setTitle_es(realmQuiz.getTitle_es());
        }catch(Exception e){
            e.printStackTrace();
        }

        quiz.setPayload(payload);
        return  quiz;
    }

    public static QuizTopics getQuizTopics(TopFansService topFansService) {
        List<Quiz> quizzes = getQuizzes(topFansService);
        QuizTopics quizTopics = new QuizTopics();
        quizTopics.setQuizzes(quizzes);
        return quizTopics;
    }

    public static List<Quiz> getQuizzes(TopFansService topFansService) {
        // Puts the device language first and English second, for example "es,en" on a Spanish
        // device, or "en,en" on an English one.
        final String acceptedLanguages = Locale.getDefault().getLanguage() + ",en";
        return topFansService.quizTopicList(acceptedLanguages);
    }

    /**
     * The service built here sends the profile id in its headers and targets the endpoint
     * constant; getDefaultTopFansService below uses the provider's default front service instead.
     */
    public static TopFansService getTopFansService(Context context) {
        return RestAdapterProvider.getTopFansServiceWithProfileIdInHeaders(context, C.ALVIRIA_KINDRED_ENDPOINT);
    }
    public static TopFansService getDefaultTopFansService(Context context) {
        return RestAdapterProvider.getKindredFrontDefaultTopFansService(context);
    }



    /**
     * Returns every stored quiz. The results belong to the calling thread's cached Realm, so they
     * must be read on that thread.
     */
    public static RealmResults<RealmQuiz> getRealmQuizzes(Context context) {
        return RealmHolder.getInstance(context,
                        "realm_quizzes_list").where(RealmQuiz.class).findAll();
    }

    /**
     * Upserts each quiz in its own transaction. The finally block commits even when setRealmQuiz
     * throws partway, so the fields set before the failure are kept on that row. Rows whose ids
     * are not in quizList are left as they are. This must be called on the thread that owns realm.
     */
    public static void doUpdateRealmDB(List<Quiz> quizList, Realm realm) {
            for (Quiz quiz : quizList) {
                try {
                    realm.beginTransaction();
                    // The match is on id alone, so two entries with the same id in quizList update
                    // one row, and the later entry wins.
                    RealmQuiz  realmQuiz = realm.where(RealmQuiz.class).equalTo("id",quiz.getId()).findFirst();
                    if(realmQuiz!= null){
                        setRealmQuiz(quiz, realmQuiz);
                    }
                    else
                    {
                        RealmQuiz newRealmQuiz  = realm.createObject(RealmQuiz.class);
                        setRealmQuiz(quiz, newRealmQuiz);
                    }
                }
                catch (Exception e)
                {
                    Log.e("com.alviria.topfans", "exception while reading quiz data", e);
                }
                finally
                {
                    realm.commitTransaction();
                }
            }
    }

    /**
     * Must run inside a write transaction. A quiz with a null payload throws only after the
     * top-level fields are set, and doUpdateRealmDB catches that exception.
     */
    public static void setRealmQuiz(Quiz quiz, RealmQuiz realmQuiz) {
        Log.i("com.alviria.topfans","quiz id "+quiz.getId());
        realmQuiz.setId(quiz.getId());
        realmQuiz.setName(quiz.getName());
        realmQuiz.setStart(quiz.getStart());
        realmQuiz.setEnd(quiz.getEnd());
        realmQuiz.setType(quiz.getType());
        realmQuiz.setUnlocked(quiz.getUnlocked());
        realmQuiz.setPoints(quiz.getPoints());

        realmQuiz.setCredits_factor(quiz.getPayload().getCredits_factor());
        realmQuiz.setImage_list(quiz.getPayload().getImage_list());
        realmQuiz.setPrice(quiz.getPayload().getPrice());
        realmQuiz.setTitle(quiz.getPayload().getTitle());
        realmQuiz.setTag_line(quiz.getPayload().getTag_line());

        // A missing Spanish text falls back to the default text. For example, tag_line_es null
        // with tag_line "Play now" stores "Play now" in both fields.
        realmQuiz.setTag_line_es((quiz.getPayload().getTag_line_es() != null) ? quiz.getPayload().getTag_line_es() : quiz.getPayload().getTag_line() );
        realmQuiz.setTitle_es((quiz.getPayload().getTitle_es() != null) ? quiz.getPayload().getTitle_es() : quiz.getPayload().getTitle() );
    }

    /**
     * Copies the option texts into a plain list in the same order as the Realm list, so the result
     * no longer depends on the Realm.
     */
    public static Question getQuestion(RealmQuestion realmQuestion) {

        Question question = new Question();
        question.setId(realmQuestion.getId());
        question.setTitle(realmQuestion.getTitle());
        question.setQuestion(realmQuestion.getQuestion());
        question.setPoints(realmQuestion.getPoints());

        RealmList<RealmQuestionOption> realmQuestionOptions =
                realmQuestion.getOptions();
        List<String> questionOptions = new ArrayList<>();
        for (RealmQuestionOption realmQuestionOption : realmQuestionOptions) {
            questionOptions.add(realmQuestionOption.getOption());
        }
        question.setOptions(questionOptions);

        question.setCorrect(realmQuestion.getCorrect());
        question.setHash(realmQuestion.getHash());
        question.setNumber(realmQuestion.getNumber());
        question.setUrl(realmQuestion.getUrl());
        return  question;
    }


    /**
     * An empty list returns an empty map, while a null list throws. A ConcurrentHashMap rejects
     * null keys and values, so a resource with a null URL throws on put. If two resources tag the
     * same question, the later one's URL is kept.
     */
    public static Map<String, String> getQuestionIdUrlMap(List<Resource> resources) {
        Map<String, String> questionIdUrlMap = new ConcurrentHashMap<>();

        if(!resources.isEmpty())
        {
            for (Resource resource : resources) {
                List<String> tags = resource.getTags();
                updateQuestionUrl(questionIdUrlMap, resource.getUrl(), tags);
            }
        }
        return questionIdUrlMap;
    }

    /**
     * For example, the tag "quizQuestionId:q7" splits into "quizQuestionId" and "q7". The first
     * part is skipped, so "q7" maps to url. "quizQuestionId:q7:q8" maps both ids. Tags without the
     * prefix are ignored.
     */
    public static void updateQuestionUrl(Map<String, String> questionIdUrlMap, String url, List<String> tags) {
        for (String tag : tags) {
            if(tag.startsWith("quizQuestionId:")) {
                splitter.setString(tag);
                for (String quizQuestionId : splitter) {
                    if(!quizQuestionId.equalsIgnoreCase("quizQuestionId")) {
                        questionIdUrlMap.put(quizQuestionId, url);
                    }
                }
            }
        }
    }

    /**
     * Uses the same upsert pattern as doUpdateRealmDB, with one transaction per question and a
     * commit in finally. A failed question is logged with only its id, and any fields set before
     * the failure stay on the row.
     */
    public static void saveQuestionsInRealmDB(Realm realm, String quizName, QuizContent quizContent) {
        Map<String, String> questionIdUrlMap = getQuestionIdUrlMap(quizContent.getResources());
        for (Question question : quizContent.getQuestions()) {
            try {
                realm.beginTransaction();
                RealmQuestion  realmQuestion = realm.where(RealmQuestion.class).equalTo("id",question.getId()).findFirst();
                if(realmQuestion!= null){
                    setRealmQuestion(realm, question, realmQuestion, quizName, questionIdUrlMap);
                }
                else
                {
                    RealmQuestion newRealmQuestion  = realm.createObject(RealmQuestion.class);
                    setRealmQuestion(realm, question, newRealmQuestion, quizName, questionIdUrlMap);
                }
            }
            catch (Exception e)
            {
                Log.i("com.alviria.topfans","EXception while saving realm questions" + question.getId());
            }
            finally {
                realm.commitTransaction();
            }
        }
    }

    /**
     * Must run inside a write transaction. The option links are cleared and rebuilt in order.
     * Option rows are looked up by their text, so questions with the same option text share one
     * row. Clearing the list removes only the links, not the option rows.
     */
    public static void setRealmQuestion(Realm realm, Question question, RealmQuestion realmQuestion, String quizName, Map<String, String> questionIdUrlMap) {
        realmQuestion.setQuiz_name(quizName);
        realmQuestion.setId(question.getId());
        realmQuestion.setTitle(question.getTitle());
        realmQuestion.setPoints(question.getPoints());
        realmQuestion.setQuestion(question.getQuestion());
        List<String> options = question.getOptions();
        realmQuestion.getOptions().clear();
        try {
            for (String option : options) {
                RealmQuestionOption realmQuestionOption = realm.where(RealmQuestionOption.class).equalTo("option", option).findFirst();
                if (realmQuestionOption != null) {
                    realmQuestionOption.setOption(option);
                    realmQuestion.getOptions().add(realmQuestionOption);
                } else {
                    RealmQuestionOption newRealmQuestionOption = realm.createObject(RealmQuestionOption.class);
                    newRealmQuestionOption.setOption(option);
                    realmQuestion.getOptions().add(newRealmQuestionOption);
                }
            }
        }
        catch (Exception e)
        {
            Log.e("com.alviria.topfans","Exception when updating options",e);
        }
        realmQuestion.setCorrect(question.getCorrect());
        realmQuestion.setHash(question.getHash());
        realmQuestion.setNumber(question.getNumber());
        // With an empty map the URL becomes "". With a non-empty map that has no entry for this
        // id, get returns null and the URL becomes null.
        if(!questionIdUrlMap.isEmpty())
            realmQuestion.setUrl(questionIdUrlMap.get(question.getId()));
        else
            realmQuestion.setUrl("");
    }

}
