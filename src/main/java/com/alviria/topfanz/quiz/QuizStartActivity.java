/*
 * Shows a pre-quiz screen that loads a quiz's questions, lets the player buy booster batches with
 * credits, then opens QuestionActivity. onStart reads the booster counts from QuizModel, loads
 * questions from the Realm database, or from the backend in an AsyncTask when none are stored
 * under the quiz name, and starts a five-second countdown. The quiz starts once questions are
 * loaded and either Play was tapped or the countdown ended. onPause cancels the timer, clears
 * those flags and writes the counts back. Buying a batch deducts credits locally at once, and
 * startQuiz reports the purchase to the server before launching the quiz.
 */
package com.alviria.topfanz.quiz;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alviria.topfanz.C;
import com.alviria.topfanz.R;
import com.alviria.topfanz.RestAdapterProvider;
import com.alviria.topfanz.engage.TopFansService;
import com.alviria.topfanz.engage.quiz.Question;
import com.alviria.topfanz.engage.quiz.QuizContent;
import com.alviria.topfanz.engage.quiz.RealmQuestion;
import com.alviria.topfanz.engage.quiz.Resource;
import com.alviria.topfanz.engage.shop.Item;
import com.alviria.topfanz.engage.shop.KeyValue;
import com.alviria.topfanz.model.QuizModel;
import com.alviria.topfanz.quiz.realm.RealmQuizzesHelper;
import com.alviria.topfanz.realm.tasks.RealmHolder;
import com.alviria.topfanz.shop.CreditsStore;
import com.alviria.topfanz.utils.Toasts;
import com.google.android.gms.analytics.GoogleAnalytics;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class QuizStartActivity extends Activity implements View.OnClickListener {

    /**
     * Static, so the loaded questions are held at class level and handed to QuestionActivity as a
     * parcelable list extra.
     */
    static ArrayList<Question> mQuestionList;
    QuizModel quizModel;
    TextView startCountdown, bonus5050Count, bonusPauseCount, bonusX3Count, refill5050Button, refillPauseButton, refillX3Button, playButton;
    /**
     * Read from the starting intent and passed through unchanged to QuestionActivity.
     */
    String mQuizName, mQuizCreditFactor, mQuizPointsPerQuestion;
    String mQuizType = null;
    Integer mQuiz5050TotalCount = null;
    Integer mQuizPauseTotalCount = null;
    Integer mQuizX3TotalCount = null;
    Boolean mQuiz5050Bought = false;
    Boolean mQuizPauseBought = false;
    Boolean mQuizX3Bought = false;
    Integer mQuizBonusUnitPrice = 100;
    Integer mQuizBonusBatchSize = 9;
    /**
     * Computed once when the field is initialised, from the two fields above: 9 × 100 = 900
     * credits. Changing the unit price or batch size later does not update it.
     */
    Integer mQuizBonusBatchPrice = mQuizBonusBatchSize * mQuizBonusUnitPrice;
    /**
     * Start gate: the quiz starts when quizHasBeenLoaded is true and at least one of the other two
     * flags is true. Whichever event happens last triggers the start.
     */
    Boolean playButtonHasBeenPressed = false;
    Boolean playDelayIsFinished = false;
    Boolean quizHasBeenLoaded = false;

    CountDownTimer quizCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        quizModel = QuizModel.getInstance(QuizStartActivity.this);
        // The counts are read here as well as in onStart because the refill checks below need them
        // before onStart runs.
        mQuiz5050TotalCount = Integer.valueOf(quizModel.getString("quiz_5050", "0"));
        mQuizPauseTotalCount = Integer.valueOf(quizModel.getString("quiz_pause", "0"));
        mQuizX3TotalCount = Integer.valueOf(quizModel.getString("quiz_x3", "0"));

        this.setContentView(R.layout.activity_quiz_start);

        Bundle extras = this.getIntent().getExtras();

        // Without extras, or with any of the three quiz values missing, setup stops here and no
        // views or listeners are bound.
        if (extras == null) {
            return;
        }
        mQuizName = extras.getString("com.alviria.topfanz.quizname");
        mQuizCreditFactor = extras.getString("com.alviria.topfanz.quizcreditfactor");
        mQuizPointsPerQuestion = extras.getString("com.alviria.topfanz.quizpointsperquestion");
        if (mQuizName == null || mQuizCreditFactor == null || mQuizPointsPerQuestion == null) {
            Log.e("com.alviria.topfans", "Quiz info missing when starting questions");
            return;
        }

        startCountdown = (TextView) findViewById(R.id.quizStartCountdown);
        bonus5050Count = (TextView) findViewById(R.id.quiz5050Count);
        bonusPauseCount = (TextView) findViewById(R.id.quizPauseCount);
        bonusX3Count = (TextView) findViewById(R.id.quizX3Count);
        refill5050Button = (TextView) findViewById(R.id.quiz5050Refill);
        refillPauseButton = (TextView) findViewById(R.id.quizPauseRefill);
        refillX3Button = (TextView) findViewById(R.id.quizX3Refill);

        // Each refill label shows the batch price, 900 credits, formatted into the quiz_refill
        // string.
        refill5050Button.setText(String.format(getString(R.string.quiz_refill), mQuizBonusBatchPrice));
        refillPauseButton.setText(String.format(getString(R.string.quiz_refill), mQuizBonusBatchPrice));
        refillX3Button.setText(String.format(getString(R.string.quiz_refill), mQuizBonusBatchPrice));

        playButton = (TextView) findViewById(R.id.quizStartPlayButton);
        // Play records the tap. If the questions are still loading, the load path sees this flag
        // and starts the quiz when it finishes.
        View.OnClickListener l = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                playButtonHasBeenPressed = true;
                if (quizHasBeenLoaded) {
                    startQuiz();
                }
            }
        };

        playButton.setOnClickListener(l);

        refill5050Button.setOnClickListener(this);
        refillPauseButton.setOnClickListener(this);
        refillX3Button.setOnClickListener(this);

        // Below the batch price, all refill buttons start disabled.
        if (CreditsStore.getInstance(this).getTotalCredits() < mQuizBonusBatchPrice) {
            refill5050Button.setEnabled(false);
            refillPauseButton.setEnabled(false);
            refillX3Button.setEnabled(false);
        } else {
            // With enough credits, a booster whose stored count is exactly 9 keeps its refill
            // button disabled. Any other count, such as 8 or 10, leaves it enabled.
            if (mQuiz5050TotalCount.intValue() == 9) {
                refill5050Button.setEnabled(false);
            }
            if (mQuizPauseTotalCount.intValue() == 9) {
                refillPauseButton.setEnabled(false);
            }
            if (mQuizX3TotalCount.intValue() == 9) {
                refillX3Button.setEnabled(false);
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The quiz screen stores the boosters it used, so the totals are read again at each start.
        mQuiz5050TotalCount = Integer.valueOf(quizModel.getString("quiz_5050", "0"));
        mQuizPauseTotalCount = Integer.valueOf(quizModel.getString("quiz_pause", "0"));
        mQuizX3TotalCount = Integer.valueOf(quizModel.getString("quiz_x3", "0"));
        bonus5050Count.setText(mQuiz5050TotalCount.toString());
        bonusPauseCount.setText(mQuizPauseTotalCount.toString());
        bonusX3Count.setText(mQuizX3TotalCount.toString());
        // Back on this screen after a quiz, Play starts the next one.
        playButton.setEnabled(true);

        //checking if questions are loaded in Realm DB
        Realm realmDB = RealmHolder.getInstance(getBaseContext(), "realm_quiz_questions");

        // Questions are looked up by quiz name. An empty result hands loading to
        // CreateQuestionListTask instead.
        RealmResults<RealmQuestion> realmQuestionList = realmDB.where(RealmQuestion.class).equalTo("quiz_name", mQuizName).findAll();
        ArrayList<Question> questionList = new ArrayList<Question>();

        if (realmQuestionList.size() > 0) {
            Log.i("com.alviria.topfans", "Getting Questions from RealmDB " + mQuizName);
            for (RealmQuestion realmQuestion : realmQuestionList) {
                // mQuizType is set only while it is null, so the first question decides it: a URL
                // longer than two characters gives MULTIMEDIA. The field is never cleared, so
                // later onStart calls keep that type.
                if (realmQuestion.getUrl().length() > 2 && mQuizType == null) {
                    mQuizType = QuizModel.QuizType.MULTIMEDIA.toString();
                } else if (mQuizType == null) {
                    mQuizType = QuizModel.QuizType.TEXT.toString();
                }
                questionList.add(RealmQuizzesHelper.getQuestion(realmQuestion));
            }
            if(!questionList.isEmpty()) {
                mQuestionList = questionList;
                quizHasBeenLoaded = true;
                // Loading was the last missing condition if Play was already tapped or the
                // countdown already ended, so the quiz starts now.
                if (playButtonHasBeenPressed || playDelayIsFinished) {
                    startQuiz();
                }
            }
            else {
                // Stored rows that produce no questions close the screen.
                Toasts.toast(getApplicationContext(), "Quiz is missing content");
                finish();
            }
        } else {
            Log.i("com.alviria.topfans", "Getting Questions from Backend !! " + mQuizName);
            CreateQuestionListTask createQuestionListTask = new CreateQuestionListTask();
            createQuestionListTask.execute();

        }

        //setting up 5 second countdown to start the quiz automatically

        quizCountDownTimer =
                new CountDownTimer(5100, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Seconds are truncated. With a 5100 ms total the ticks show 5, 4, 3, 2,
                        // 1, and the extra 100 ms keeps a slightly late tick from showing the next
                        // lower second.
                        long second = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                        String secondText = "" + second;
                        startCountdown.setText(secondText);
                        Log.d("com.alviria.topfans", secondText);
                    }

                    @Override
                    public void onFinish() {
                        // If the questions are not loaded yet, this flag lets the load path start
                        // the quiz once they arrive.
                        playDelayIsFinished = true;
                        String secondText = "0";
                        startCountdown.setText(secondText);
                        Log.d("com.alviria.topfans", secondText);
                        if (quizHasBeenLoaded) {
                            startQuiz();
                        }
                    }
                }.start();

        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timer is cancelled and dropped so it cannot call startQuiz while the screen is
        // hidden. onStart creates a new one.
        if (quizCountDownTimer != null) {
            quizCountDownTimer.cancel();
            quizCountDownTimer=null;
        }
        // After a pause, each start waits again for a fresh load plus either a Play tap or a
        // finished countdown.
        quizHasBeenLoaded = false;
        playDelayIsFinished = false;
        playButtonHasBeenPressed = false;
        // Counts are stored as strings and read back in onStart, with "0" as the default.
        quizModel.putString("quiz_5050", mQuiz5050TotalCount.toString());
        quizModel.putString("quiz_pause", mQuizPauseTotalCount.toString());
        quizModel.putString("quiz_x3", mQuizX3TotalCount.toString());
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onClick(View v) {

        // Credits are checked again at tap time because the balance may have fallen below 900
        // since the buttons were enabled.
        if (CreditsStore.getInstance(this).getTotalCredits() < mQuizBonusBatchPrice) {
            Log.e("com.alviria.topfans", "Trying to buy bonus option without credit");
        } else {

            // The tapped button is disabled before the purchase, so a second tap cannot buy the
            // same batch again.
            v.setEnabled(false);

            switch (v.getId()) {
                case R.id.quiz5050Refill:
                    Log.d("com.alviria.topfans", "Buying bonuses for: " + "50/50");
                    // These names match the item names that startQuiz sends to the server for
                    // bought boosters.
                    refillBonus("50_50");
                    break;
                case R.id.quizPauseRefill:
                    Log.d("com.alviria.topfans", "Buying bonuses for: " + "Pause");
                    refillBonus("pause");
                    break;
                case R.id.quizX3Refill:
                    Log.d("com.alviria.topfans", "Buying bonuses for: " + "X3");
                    refillBonus("x3");
                    break;
                default:
                    break;
            }
        }
    }

    private void refillBonus(String bonusName) {

        Log.d("com.alviria.topfans", "Quiz refill buy");
        // The deduction is local and immediate. Example: 1000 credits become 100, which is under
        // 900, so all three refill buttons are disabled.
        CreditsStore.getInstance(this).addCredits(-mQuizBonusBatchPrice);

        if (CreditsStore.getInstance(this).getTotalCredits() < mQuizBonusBatchPrice) {
            disableBonusRefill();
        }

        switch (bonusName) {
            case "50_50":
                mQuiz5050Bought = true;
                // The count grows by the batch size, for example 3 to 12, and onPause stores it.
                // The flag tells startQuiz that this purchase must be sent to the server.
                mQuiz5050TotalCount += mQuizBonusBatchSize;
                bonus5050Count.setText(mQuiz5050TotalCount.toString());
                break;
            case "pause":
                mQuizPauseBought = true;
                mQuizPauseTotalCount += mQuizBonusBatchSize;
                bonusPauseCount.setText(mQuizPauseTotalCount.toString());
                break;
            case "x3":
                mQuizX3Bought = true;
                mQuizX3TotalCount += mQuizBonusBatchSize;
                bonusX3Count.setText(mQuizX3TotalCount.toString());
                break;
        }
    }

    /**
     * Cancelling the countdown stops onFinish from starting the quiz a second time, and disabling
     * Play stops a later tap from doing so. The method is synchronized because it can be reached
     * from the Play click, the countdown and the load callbacks.
     */
    private synchronized void startQuiz() {
        if (quizCountDownTimer != null) {
            quizCountDownTimer.cancel();
        }
        playButton.setEnabled(false);

        //server handshake, pass bonus data
        ArrayList<Item> quizItems = new ArrayList<Item>();
        // Each bought booster becomes one Item of 9 units at a unit price of 100.
        if (mQuiz5050Bought) {
            quizItems.add(new Item("50_50", mQuizBonusBatchSize, mQuizBonusUnitPrice));
        }
        if (mQuizPauseBought) {
            quizItems.add(new Item("pause", mQuizBonusBatchSize, mQuizBonusUnitPrice));
        }
        if (mQuizX3Bought) {
            quizItems.add(new Item("x3", mQuizBonusBatchSize, mQuizBonusUnitPrice));
        }
        // With nothing bought, the quiz opens at once without contacting the server.
        if (quizItems.size() == 0) {
            mQuiz5050Bought = false;
            mQuizPauseBought = false;
            mQuizX3Bought = false;
            Log.i("com.alviria.topfans", "quiz-start play");

            // The extras repeat the values this screen received, plus the detected quiz type, the
            // loaded questions and a quiz_start flag set to true.
            Intent i = new Intent(getApplicationContext(), QuestionActivity.class);
            i.putExtra("com.alviria.topfanz.quizname", mQuizName);
            i.putExtra("com.alviria.topfanz.quiztype", mQuizType);
            i.putExtra("com.alviria.topfanz.quizcreditfactor", mQuizCreditFactor);
            i.putExtra("com.alviria.topfanz.quizpointsperquestion", mQuizPointsPerQuestion);
            i.putParcelableArrayListExtra("com.alviria.topfanz.quizcontent", mQuestionList);
            i.putExtra("com.alviria.topfanz.quiz_start", true);
            startActivity(i);
        } else {
            // The purchase request goes through the service built with the profile id in its
            // headers.
            TopFansService topFansService = RestAdapterProvider.getTopFansServiceWithProfileIdInHeaders(this, C.ALVIRIA_KINDRED_ENDPOINT);
            Log.d("com.alviria.topfans", "Quiz bonus buy - contacting server");
            topFansService.buyMultipleItems(quizItems, new Callback<List<KeyValue>>() {
                @Override
                public void success(List<KeyValue> keyValues, Response response) {

                    // A response with fewer than two entries leaves the bought flags set, so the
                    // items are sent again on the next start, and Play is enabled again.
                    if (keyValues.size() < 2) {
                        Log.e("com.alviria.topfans", "Quiz bonus buy returned malformed response\n" + keyValues);
                        playButton.setEnabled(true);
                        return;
                    }
                    // The flags are cleared only after a successful purchase, so after a failure
                    // the same items are sent again on the next start, which Play, enabled again
                    // on failure, can make.
                    mQuiz5050Bought = false;
                    mQuizPauseBought = false;
                    mQuizX3Bought = false;
                    // The first entry is read as the server's credit total and replaces the local
                    // total, which had already been reduced in refillBonus.
                    KeyValue totalCredit = keyValues.get(0);
                    Log.d("com.alviria.topfans", "Quiz totalCredit: " + totalCredit.getValue());

                    // Update the store with the new total.
                    CreditsStore.getInstance(QuizStartActivity.this).setTotalCredits(totalCredit.getValue());

                    Log.i("com.alviria.topfans", "quiz-start play");

                    Intent i = new Intent(getApplicationContext(), QuestionActivity.class);
                    i.putExtra("com.alviria.topfanz.quizname", mQuizName);
                    i.putExtra("com.alviria.topfanz.quiztype", mQuizType);
                    i.putExtra("com.alviria.topfanz.quizcreditfactor", mQuizCreditFactor);
                    i.putExtra("com.alviria.topfanz.quizpointsperquestion", mQuizPointsPerQuestion);
                    i.putParcelableArrayListExtra("com.alviria.topfanz.quizcontent", mQuestionList);
                    i.putExtra("com.alviria.topfanz.quiz_start", true);
                    startActivity(i);
                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure the quiz does not start, and the locally added counts and
                    // deducted credits are kept. Play is enabled again.
                    Log.e("quizStart", "Error " + error);
                    playButton.setEnabled(true);

                    Log.d("com.alviria.topfans", "Quiz bonus buy failed - should start shop ui here");
                }
            });
        }
    }

    private void enableBonusRefill() {
        refill5050Button.setEnabled(true);
        refillPauseButton.setEnabled(true);
        refillX3Button.setEnabled(true);
    }

    /**
     * Called after a purchase leaves fewer credits than one batch costs, so no further batch can
     * be bought.
     */
    private void disableBonusRefill() {
        refill5050Button.setEnabled(false);
        refillPauseButton.setEnabled(false);
        refillX3Button.setEnabled(false);
    }

    /**
     * Fetches quiz content off the main thread. doInBackground catches any exception, keeps it in
     * e and returns null. onPostExecute then runs on the main thread, where it updates fields and
     * may call startQuiz.
     */
    private class CreateQuestionListTask extends AsyncTask<Void, Void, QuizContent> {

        Exception e;

        @Override
        protected QuizContent doInBackground(Void... nothing) {
            try {
                return getQuizContentFromBackend();
            } catch (Exception ex) {
                e = ex;
                return null;
            }
        }

        @Override
        protected void onPostExecute(QuizContent quizContent) {
            if (quizContent != null) {
                ArrayList<Question> questions = (ArrayList<Question>) quizContent.getQuestions();
                List<Resource> images = quizContent.getResources();

                // URLs are attached only when the response has resources. Any resource at all
                // marks the quiz MULTIMEDIA, even if no tag matches a question.
                if (images != null && images.size() > 0 && questions != null) {
                    //assigning Urls to appropriate questions

                    for (Question question : questions) {
                        for (Resource resource : images) {
                            List<String> imageTags = resource.getTags();
                            for (String imageTag : imageTags) {
                                // A tag matches when it ends with the question id. setUrl runs on
                                // every match, so the last matching resource in list order sets
                                // the URL.
                                if (!imageTag.endsWith(question.getId())) {
                                    continue;
                                }
                                question.setUrl(resource.getUrl());
                            }
                        }
                    }

                    mQuizType = QuizModel.QuizType.MULTIMEDIA.toString();
                } else {
                    mQuizType = QuizModel.QuizType.TEXT.toString();
                }
                // Null or empty questions leave the screen open without setting the loaded flag,
                // so neither Play nor the countdown starts the quiz.
                if(questions!=null && !questions.isEmpty()) {
                    mQuestionList = questions;
                    quizHasBeenLoaded = true;
                    if (playButtonHasBeenPressed || playDelayIsFinished) {
                        startQuiz();
                    }
                }
            } else {
                // The screen closes only when the fetch threw. A null result without an exception
                // leaves it open.
                if (e != null) {
                    Toasts.toast(getApplicationContext(), "Quiz is missing content");
                    finish();
                }
            }
        }
    }

    private QuizContent getQuizContentFromBackend() {
        // Example: a German device sends "de,en", and an English one sends "en,en".
        String acceptedLanguages = Locale.getDefault().getLanguage() + ",en"; //device language with fallback to English
        TopFansService topFansServiceWithInterceptor = RestAdapterProvider.
                getTopFansServiceWithProfileIdInHeaders(getBaseContext(), C.ALVIRIA_KINDRED_ENDPOINT);
        return topFansServiceWithInterceptor.quizContent(mQuizName, acceptedLanguages);
    }
}
