package com.alviria.topfanz.quiz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alviria.topfanz.R;
import com.alviria.topfanz.TopFansApplication;
import com.alviria.topfanz.engage.TopFansServiceProvider;
import com.alviria.topfanz.engage.quiz.Answer;
import com.alviria.topfanz.engage.quiz.Answers;
import com.alviria.topfanz.engage.quiz.Question;
import com.alviria.topfanz.engage.quiz.Status;
import com.alviria.topfanz.model.QuizModel;
import com.alviria.topfanz.shop.CreditsStore;
import com.alviria.topfanz.utils.CredentialsPrefStore;
import com.alviria.topfanz.utils.Toasts;
import com.alviria.topfanz.utils.U;
import com.alviria.topfanz.utils.UserPrefStore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class QuestionActivity extends FragmentActivity {

    QuestionHolder holder;
    /**
     * Static fields keep their values across activity instances. startQuiz resets the answers, the
     * score counters and the question index for each quiz.
     */
    static ArrayList<Question> mQuestionList;
    private static CountDownTimer mQuizCountDownTimer;
    /**
     * The timer starts one second above the displayed range. Ticks above 60500 ms leave the clock
     * text that startQuiz set. So with 61500 the first tick is skipped, and the next one, at about
     * 60500, shows 60. Each tick stores the remaining time here, so a cancelled timer can be
     * resumed from it.
     */
    private long mQuizCountDownTimeLeft = 61500;
    static Integer mQuizClock = 60, mQuizScore = 0, mQuizCorrect = 0;
    static Integer mQuizIncorrect = 0;
    static Integer mQuizPointsPerQuestion;
    static Boolean mQuiz5050 = false, mQuizPause = false, mQuizX3 = false;
    static Question mQuestion = null;
    static int questionIdx = -1;
    QuizModel quizModel;
    static Answers answers;
    static List<Answer> answerList;
    private static ProgressBar mQuizCountDownProgressBar;
    private Tracker tracker;

    static String mQuizName;
    static String mQuizType;
    static String mQuizCreditsFactor;
    static String mQuizPointsPerQuestionStr;
    static double mQuizPoints2Credits;
    String[] toastCorrect = null;
    String[] toastIncorrect = null;
    static String mUserFirstName = null;

    Animation animationFadeIn = null;
    Animation animationFadeOut = null;

    private static CountDownTimer mQuizPauseCountDownTimer;
    Integer mQuiz5050TotalCount = null;
    Integer mQuizPauseTotalCount = null;
    Integer mQuizX3TotalCount = null;

    Integer mQuiz5050Count = null;
    Integer mQuizPauseCount = null;
    Integer mQuizX3Count = null;

    Integer mQuiz5050Used = 0;
    Integer mQuizPauseUsed = 0;
    Integer mQuizX3Used = 0;
    boolean quiz_start = false;
    int question_delay = 0;
    CreditsStore creditsStore = CreditsStore.getInstance(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        quizModel = QuizModel.getInstance(this);

        // Totals come from stored strings and must parse as integers; a missing value counts as
        // zero. onPause later subtracts the number actually used from these totals.
        mQuiz5050TotalCount = Integer.valueOf(quizModel.getString(
                "quiz_5050", "0"));
        mQuizPauseTotalCount = Integer.valueOf(quizModel.getString(
                "quiz_pause", "0"));
        mQuizX3TotalCount = Integer.valueOf(quizModel.getString(
                "quiz_x3", "0"));

        // Boosters will be limited to max 9 per quiz
        mQuiz5050Count = Math.min(mQuiz5050TotalCount, 9);
        mQuizPauseCount = Math.min(mQuizPauseTotalCount, 9);
        mQuizX3Count = Math.min(mQuizX3TotalCount, 9);

        // Google Analytics initialisation
        tracker = ((TopFansApplication) getApplication())
                .getTracker(TopFansApplication.TrackerName.TOPFANS_APP_TRACKER);

        tracker.setClientId(CredentialsPrefStore
                .getInstance(QuestionActivity.this).getIdOrNotFoundString());

        tracker.setScreenName("QuestionActivity");
        tracker.send(new HitBuilders.EventBuilder().setCategory("Topfans")
                .setLabel("Question Activity").setAction("Question Activity")
                .build());
        // Get passed quiz parameters and question content
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mQuizName = (String) extras.get("com.alviria.topfanz.quizname");
            mQuizType = (String) extras.get("com.alviria.topfanz.quiztype");
            mQuizCreditsFactor = (String) extras
                    .get("com.alviria.topfanz.quizcreditfactor");
            mQuizPointsPerQuestionStr = extras
                    .getString("com.alviria.topfanz.quizpointsperquestion");
            mQuestionList = extras
                    .getParcelableArrayList("com.alviria.topfanz.quizcontent");
            // The extra must be present, since casting a missing value to boolean fails on
            // unboxing. When true, the first question is shown without delay.
            quiz_start = (boolean) extras.get("com.alviria.topfanz.quiz_start");
            if (mQuizName == null || mQuizCreditsFactor == null
                    || mQuizPointsPerQuestionStr == null
                    || mQuestionList == null) {
                Log.e("com.alviria.topfans",
                        "Quiz info missing when starting questions");
                return;
            }
            try {
                // The value is parsed as a double and truncated, so "12.0" and "12.7" both give 12
                // points per question.
                mQuizPointsPerQuestion = Double.valueOf(
                        mQuizPointsPerQuestionStr).intValue();
                mQuizPoints2Credits = Double.valueOf(mQuizCreditsFactor);
            } catch (Exception e) {
                Log.e("com.alviria.topfans", e.getMessage());
                return;
            }

            if (mQuizType.equals(QuizModel.QuizType.MULTIMEDIA.toString())) {
                setContentView(R.layout.activity_question_multimedia);
            } else {
                setContentView(R.layout.activity_question_text);
            }
            Resources res = getResources();
            toastCorrect = res.getStringArray(R.array.quiz_toast_correct);
            toastIncorrect = res.getStringArray(R.array.quiz_toast_incorrect);
            mUserFirstName = UserPrefStore.getInstance(this).getString(
                    "first_name", "");
        } else {
            return;
        }

        // Setup callback handlers for the UI

        // Find the fields in the view
        holder = new QuestionHolder();
        holder.quizClock = (TextView) findViewById(R.id.quizClock);
        holder.quizScore = (TextView) findViewById(R.id.quizScore);
        holder.quizCorrect = (TextView) findViewById(R.id.quizCorrect);
        holder.questionText = (TextView) findViewById(R.id.question_text);
        holder.questionImage = (ImageView) findViewById(R.id.question_image);
        holder.option5050 = (TextView) findViewById(R.id.question_booster_5050);
        holder.optionPause = (TextView) findViewById(R.id.question_booster_pause);
        holder.optionX3 = (TextView) findViewById(R.id.question_booster_x3);

        holder.option5050Count = (TextView) findViewById(R.id.question_booster_5050_count);
        holder.optionPauseCount = (TextView) findViewById(R.id.question_booster_pause_count);
        holder.optionX3Count = (TextView) findViewById(R.id.question_booster_x3_count);

        holder.option5050Count.setText(mQuiz5050Count.toString());
        holder.optionPauseCount.setText(mQuizPauseCount.toString());
        holder.optionX3Count.setText(mQuizX3Count.toString());

        holder.optionPauseCountdown = (ProgressBar) findViewById(R.id.question_booster_pause_progress);

        // The tag "0" or "1" marks a booster as inactive or active, and toggleQuizBoost reads it.
        holder.option5050.setTag("0");
        holder.optionPause.setTag("0");
        holder.optionX3.setTag("0");

        animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein);
        // The 10 ms fade makes views switch almost at once. The fade-out listener then hides them.
        animationFadeIn.setDuration(10);
        animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.fadeout);
        animationFadeOut.setDuration(10);
        animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                holder.questionText.setVisibility(View.INVISIBLE);
                if (mQuizType.equals(QuizModel.QuizType.MULTIMEDIA.toString())) {
                    holder.questionImage.setVisibility(View.INVISIBLE);
                }
                holder.option0Button.setVisibility(View.INVISIBLE);
                holder.option1Button.setVisibility(View.INVISIBLE);
                holder.option2Button.setVisibility(View.INVISIBLE);
                holder.option3Button.setVisibility(View.INVISIBLE);
                holder.option5050.setVisibility(View.INVISIBLE);
                holder.optionPause.setVisibility(View.INVISIBLE);
                holder.optionX3.setVisibility(View.INVISIBLE);
                holder.option5050Count.setVisibility(View.INVISIBLE);
                holder.optionPauseCountdown.setVisibility(View.GONE);
                holder.optionPauseCount.setVisibility(View.INVISIBLE);
                holder.optionX3Count.setVisibility(View.INVISIBLE);
            }
        });

        View.OnClickListener boosterListener = new View.OnClickListener() {
            public void onClick(View v) {
                TextView boosterView = (TextView) v;
                Log.d("com.alviria.topfans",
                        "Booster option selected: " + boosterView.getText()
                                + " selection state: " + v.getTag());
                toggleQuizBoost(boosterView);
            }
        };
        // Hook up buttons
        holder.option5050.setOnClickListener(boosterListener);
        holder.optionPause.setOnClickListener(boosterListener);
        holder.optionX3.setOnClickListener(boosterListener);

        // Disable boosters when 0 quantity left
        if (mQuiz5050Count == 0)
            holder.option5050.setEnabled(false);
        if (mQuizPauseCount == 0)
            holder.optionPause.setEnabled(false);
        if (mQuizX3Count == 0)
            holder.optionX3.setEnabled(false);

        holder.option5050.setVisibility(View.INVISIBLE);
        holder.optionPause.setVisibility(View.INVISIBLE);
        holder.optionX3.setVisibility(View.INVISIBLE);
        holder.option5050Count.setVisibility(View.INVISIBLE);
        holder.optionPauseCount.setVisibility(View.INVISIBLE);
        holder.optionX3Count.setVisibility(View.INVISIBLE);

        holder.option0Button = (TextView) findViewById(R.id.option0);
        holder.option1Button = (TextView) findViewById(R.id.option1);
        holder.option2Button = (TextView) findViewById(R.id.option2);
        holder.option3Button = (TextView) findViewById(R.id.option3);

        View.OnClickListener answerClickListener = new View.OnClickListener() {
            Context context;

            public void onClick(final View v) {
                // stop 10 sec countdown timer if active
                if (mQuizPauseCountDownTimer != null)
                    mQuizPauseCountDownTimer.cancel();
                // disable all buttons when one of the answer is selected
                holder.option0Button.setClickable(false);
                holder.option1Button.setClickable(false);
                holder.option2Button.setClickable(false);
                holder.option3Button.setClickable(false);

                holder.option5050.setClickable(false);
                holder.optionPause.setClickable(false);
                holder.optionX3.setClickable(false);
                context = v.getContext();
                // tag.idx is the answer's position in the question's original option list, not the
                // on-screen button, because the tags are shuffled after being built.
                Question questionCurrent = mQuestionList.get(questionIdx);
                AnswerTag tag = (AnswerTag) v.getTag();
                Answer answer = new Answer();
                answer.setQuestionId(questionCurrent.getId());
                answer.setAnswer(tag.idx.toString());

                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.toast_question,
                        (ViewGroup) findViewById(R.id.questionToastLayout));
                ImageView resultImage = (ImageView) layout
                        .findViewById(R.id.questionToastImage);
                TextView resultText = (TextView) layout
                        .findViewById(R.id.questionToastText);
                final Toast toast = new Toast(getApplicationContext());
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                // The toast is cancelled after one second, sooner than Toast.LENGTH_SHORT would
                // end it.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // hide the toast after one second
                        toast.cancel();

                    }
                }, 1000);
                if (tag.isCorrect) {
                    int answerPoints = mQuizPointsPerQuestion;
                    if (mQuizX3)
                        answerPoints *= 3;
                    answer.setPoints(answerPoints);
                    mQuizScore += answerPoints;
                    mQuizCorrect++;
                    // Each message is formatted with the first name and then the points, so the
                    // string array entries must take their arguments in that order.
                    int idxToastCorrect = new Random()
                            .nextInt(toastCorrect.length);
                    resultText.setText(String.format(
                            toastCorrect[idxToastCorrect], mUserFirstName,
                            answerPoints));
                    resultImage.setImageResource(R.drawable.correct);
                } else {
                    // The penalty is a quarter of the base points, using integer division, and is
                    // never tripled. With 10 points per question a right answer gives +10, or +30
                    // with x3, and a wrong answer gives -2.
                    int answerPoints = mQuizPointsPerQuestion / 4;
                    answer.setPoints(-answerPoints);
                    mQuizScore -= answerPoints;
                    // The visible score never drops below zero, but the answer still records the
                    // full negative points.
                    if (mQuizScore < 0)
                        mQuizScore = 0;
                    mQuizIncorrect++;
                    int idxToastIncorrect = new Random()
                            .nextInt(toastIncorrect.length);
                    resultText.setText(String.format(
                            toastIncorrect[idxToastIncorrect], mUserFirstName,
                            answerPoints));
                    resultImage.setImageResource(R.drawable.incorrect);
                }
                toast.show();
                // Minute precision with a numeric time zone offset, in the device's local time.
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mmZ");
                String questionDateStr = sdf.format(new Date());
                answer.setTimestamp(questionDateStr);
                answerList.add(answer);

                // This running total is not clamped like mQuizScore. stopQuiz overwrites it with
                // mQuizScore before submission.
                answers.setScore(answers.getScore() + answer.getPoints());

                holder.quizScore.setText(mQuizScore.toString()
                        + getString(R.string.quiz_score));
                holder.quizCorrect.setText(mQuizCorrect.toString());

                // Start next question if any left
                if (questionIdx + 1 < mQuestionList.size()) {
                    // Start Animation for the holders
                    holder.questionText.startAnimation(animationFadeOut);
                    if (mQuizType.equals(QuizModel.QuizType.MULTIMEDIA
                            .toString()))
                        holder.questionImage.startAnimation(animationFadeOut);
                    holder.option0Button.startAnimation(animationFadeOut);
                    holder.option1Button.startAnimation(animationFadeOut);
                    holder.option2Button.startAnimation(animationFadeOut);
                    holder.option3Button.startAnimation(animationFadeOut);

                    holder.option5050.startAnimation(animationFadeOut);
                    holder.optionPause.startAnimation(animationFadeOut);
                    holder.optionX3.startAnimation(animationFadeOut);
                    holder.option5050Count.startAnimation(animationFadeOut);
                    // Fades whichever of the pause count and its progress bar is currently
                    // visible.
                    if (holder.optionPauseCount.getVisibility() == View.VISIBLE) {
                        holder.optionPauseCount
                                .startAnimation(animationFadeOut);
                    } else {
                        holder.optionPauseCountdown
                                .startAnimation(animationFadeOut);
                    }
                    holder.optionX3Count.startAnimation(animationFadeOut);
                    // Called right after starting the fade-out. The new content appears only after
                    // the question delay.
                    startNextQuestion();
                } else {
                    stopQuiz();
                }
            }
        };
        holder.option0Button.setOnClickListener(answerClickListener);
        holder.option1Button.setOnClickListener(answerClickListener);
        holder.option2Button.setOnClickListener(answerClickListener);
        holder.option3Button.setOnClickListener(answerClickListener);

        holder.option0Button.setVisibility(View.INVISIBLE);
        holder.option1Button.setVisibility(View.INVISIBLE);
        holder.option2Button.setVisibility(View.INVISIBLE);
        holder.option3Button.setVisibility(View.INVISIBLE);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        // progress bar for the quiz timer
        mQuizCountDownProgressBar = (ProgressBar) findViewById(R.id.quizProgressBar);
        startQuiz();
    }

    // ***************************************************
    // Question handling and timing
    // ***************************************************
    @SuppressLint("SimpleDateFormat")
    private void startNextQuestion() {

        ++questionIdx;
        mQuestion = null;
        while (questionIdx < mQuestionList.size()) {
            Question nextQuestion = mQuestionList.get(questionIdx);
            // Exactly four options are required because the four buttons read tags 0 to 3 and the
            // 50/50 booster hides two of the wrong ones. Questions with any other count are
            // skipped, and if none remain the quiz ends.
            if (nextQuestion.getOptions().size() != 4) {
                Log.e("com.alviria.topfans",
                        "Question with fewer then 4 answers: "
                                + nextQuestion.getQuestion());
                ++questionIdx;
                continue;
            }
            mQuestion = nextQuestion;
            break;
        }
        if (mQuestion == null) {
            Log.e("com.alviria.topfans", "Found no valid question");
            stopQuiz();
            return;
        }
        // Disable boosters when 0 quantity left
        if (mQuiz5050Count == 0)
            holder.option5050.setEnabled(false);
        else
            holder.option5050.setEnabled(true);
        if (mQuizPauseCount == 0)
            holder.optionPause.setEnabled(false);
        else
            holder.optionPause.setEnabled(true);
        if (mQuizX3Count == 0)
            holder.optionX3.setEnabled(false);
        else
            holder.optionX3.setEnabled(true);

        // Booster flags apply to one question only and are reset before each one.
        mQuiz5050 = false;
        mQuizPause = false;
        mQuizX3 = false;
        setQuizBoostInactive(holder.option5050);
        setQuizBoostInactive(holder.optionPause);
        setQuizBoostInactive(holder.optionX3);

        // The first question appears at once. Later ones wait 1500 ms, so the 10 ms fade-out and
        // its listener, which hides every view, finish before the new content is shown.
        if (quiz_start)
            question_delay = 0;
        else
            question_delay = 1500;
        if (mQuizType.equals(QuizModel.QuizType.MULTIMEDIA.toString())) {
            // The image URL is sized to the view and fetched now, then shown after the question
            // delay.
            final String questionImageUrl = U.addImageQueries(
                    mQuestion.getUrl(), holder.questionImage.getWidth(),
                    holder.questionImage.getHeight());
            UrlImageViewHelper.loadUrlDrawable(this, questionImageUrl);
            holder.questionImage.postDelayed(new Runnable() {
                public void run() {
                    UrlImageViewHelper.setUrlDrawable(holder.questionImage,
                            questionImageUrl);
                    holder.questionImage.setVisibility(View.VISIBLE);
                    holder.questionImage.startAnimation(animationFadeIn);
                }
            }, question_delay);
        }
        holder.questionText.postDelayed(new Runnable() {
            public void run() {
                // Text size depends on length: under 70 characters gives 20sp, 70 to 109 gives
                // 18sp, and anything longer gives 14sp.
                if (mQuestion.getQuestion().length() < 70) {
                    holder.questionText.setTextSize(
                            android.util.TypedValue.COMPLEX_UNIT_SP, 20);
                } else if (mQuestion.getQuestion().length() < 110) {
                    holder.questionText.setTextSize(
                            android.util.TypedValue.COMPLEX_UNIT_SP, 18);
                } else {
                    holder.questionText.setTextSize(
                            android.util.TypedValue.COMPLEX_UNIT_SP, 14);
                }

                holder.questionText.setText(mQuestion.getQuestion());
                holder.questionText.setVisibility(View.VISIBLE);

                holder.questionText.startAnimation(animationFadeIn);

                holder.option5050.setVisibility(View.VISIBLE);
                holder.option5050.startAnimation(animationFadeIn);
                holder.option5050.setClickable(true);

                holder.optionPause.setVisibility(View.VISIBLE);
                holder.optionPause.startAnimation(animationFadeIn);
                holder.optionPause.setClickable(true);

                holder.optionX3.setVisibility(View.VISIBLE);
                holder.optionX3.startAnimation(animationFadeIn);
                holder.optionX3.setClickable(true);

                holder.option5050Count.setVisibility(View.VISIBLE);
                holder.option5050Count.startAnimation(animationFadeIn);
                holder.optionPauseCount.setVisibility(View.VISIBLE);
                holder.optionPauseCount.startAnimation(animationFadeIn);
                holder.optionX3Count.setVisibility(View.VISIBLE);
                holder.optionX3Count.startAnimation(animationFadeIn);
            }
        }, question_delay);

        List<AnswerTag> answerTags = new ArrayList<AnswerTag>();
        final List<String> options = mQuestion.getOptions();
        // getCorrect is 1-based, so a value of 3 marks the option at index 2. At most one tag gets
        // isCorrect, which the 50/50 booster relies on to find at least two wrong answers.
        Integer correctAnswerIdx = mQuestion.getCorrect() - 1;
        for (int answerIdx = 0; answerIdx < options.size(); ++answerIdx) {
            AnswerTag answerTag = new AnswerTag();
            answerTag.idx = answerIdx;
            answerTag.text = options.get(answerIdx);
            answerTag.isCorrect = (answerIdx == correctAnswerIdx);
            answerTags.add(answerTag);
        }
        // Randomize the order of the answers
        Collections.shuffle(answerTags);
        final List<AnswerTag> answerTagsF = answerTags;
        holder.option0Button.postDelayed(new Runnable() {
            public void run() {
                holder.option0Button.setTag(answerTagsF.get(0));
                holder.option0Button.setText(answerTagsF.get(0).text);
                holder.option0Button.setClickable(true);
                holder.option0Button.setVisibility(View.VISIBLE);
                holder.option0Button.startAnimation(animationFadeIn);

            }
        }, question_delay);
        holder.option1Button.postDelayed(new Runnable() {
            public void run() {
                holder.option1Button.setTag(answerTagsF.get(1));
                holder.option1Button.setText(answerTagsF.get(1).text);
                holder.option1Button.setClickable(true);
                holder.option1Button.setVisibility(View.VISIBLE);
                holder.option1Button.startAnimation(animationFadeIn);
            }
        }, question_delay);
        holder.option2Button.postDelayed(new Runnable() {
            public void run() {
                holder.option2Button.setTag(answerTagsF.get(2));
                holder.option2Button.setText(answerTagsF.get(2).text);
                holder.option2Button.setClickable(true);
                holder.option2Button.setVisibility(View.VISIBLE);
                holder.option2Button.startAnimation(animationFadeIn);
            }
        }, question_delay);
        holder.option3Button.postDelayed(new Runnable() {
            public void run() {
                holder.option3Button.setTag(answerTagsF.get(3));
                holder.option3Button.setText(answerTagsF.get(3).text);
                holder.option3Button.setClickable(true);
                holder.option3Button.setVisibility(View.VISIBLE);
                holder.option3Button.startAnimation(animationFadeIn);
            }
        }, question_delay);
        // Cleared here so every question after the first uses the 1500 ms delay.
        quiz_start = false;

        // One timer runs across all questions. It is null only before the first question or after
        // cancelCountdown, for example when an answer cut a pause booster short. It is then
        // recreated from the stored remaining time.
        if (mQuizCountDownTimer == null) {
            // Start the quiz timer if it is not running
            mQuizCountDownTimer = new CountDownTimer(mQuizCountDownTimeLeft,
                    1000) {
                @SuppressLint("DefaultLocale")
                @Override
                public void onTick(long millisUntilFinished) {
                    mQuizCountDownTimeLeft = millisUntilFinished;
                    long secondsUntilFinished = TimeUnit.MILLISECONDS
                            .toSeconds(millisUntilFinished);

                    // Ticks above 60500 ms are not shown, so the clock never displays more than
                    // 60.
                    if (millisUntilFinished <= 60500) {
                        String secondsText = secondsUntilFinished
                                + getString(R.string.quiz_clock);

                        holder.quizClock.setText(secondsText);
                        mQuizCountDownProgressBar
                                .setProgress((int) secondsUntilFinished);
                    }
                }

                @Override
                public void onFinish() {
                    holder.quizClock
                            .setText("0" + getString(R.string.quiz_clock));
                    mQuizCountDownProgressBar.setProgress(0);
                    stopQuiz();
                }
            }.start();
        }
    }

    private void startQuiz() {
        if (mQuestionList == null || mQuestionList.size() == 0) {
            Log.e("com.alviria.topfans", "Reached startQuiz without content");
            finish();
            return;
        }

        answers = new Answers();
        answerList = new ArrayList<Answer>();
        answers.setAnswers(answerList);
        mQuizCorrect = 0;
        mQuizIncorrect = 0;
        mQuizScore = 0;
        questionIdx = -1;

        // Question order is random for each quiz.
        Collections.shuffle(mQuestionList);

        holder.quizScore.setText(mQuizScore.toString()
                + getString(R.string.quiz_score));
        holder.quizCorrect.setText(mQuizCorrect.toString());

        // This local only renders the starting clock text. The countdown itself starts from the
        // mQuizCountDownTimeLeft field. 60500 ms truncates to 60 seconds.
        long startTimeLeft = 60500;
        long secondsUntilFinished = TimeUnit.MILLISECONDS
                .toSeconds(startTimeLeft);
        String secondsText = secondsUntilFinished
                + getString(R.string.quiz_clock);

        holder.quizClock.setText(secondsText);

        startNextQuestion();
    }

    @SuppressWarnings("unused")
    private void stopQuiz() {

        // and cancel the timers if still running...
        cancelCountdown();
        if (mQuizPauseCountDownTimer != null)
            mQuizPauseCountDownTimer.cancel();
        Log.d("Quiz", "Quiz is done and will be submitted here");

        // Disable buttons after submission
        holder.option0Button.setEnabled(false);
        holder.option1Button.setEnabled(false);
        holder.option2Button.setEnabled(false);
        holder.option3Button.setEnabled(false);

        answers.setScore(mQuizScore);
        // Credits are the final score times the credit factor, truncated. A score of 45 with a
        // factor of 0.5 gives 22.
        Double credits = mQuizScore * mQuizPoints2Credits;
        answers.setCredits(credits.intValue());

        Callback<Status> statusCallback = new Callback<Status>() {
            @Override
            public void failure(RetrofitError error) {
                Log.e("quizEnd", "Error " + error);
                Toasts.toast(getApplicationContext(), getString(R.string.quiz_end_failed));
                finish();
            }

            @Override
            public void success(Status userStatus, Response response) {
                Log.i("quizEnd", "Score: " + userStatus.getScore()
                        + " Credits: " + userStatus.getCredits());
                creditsStore.setTotalCredits(userStatus.getCredits());
                Intent resultIntent = new Intent(getApplicationContext(),
                        QuizEndActivity.class);
                resultIntent.putExtra("com.alviria.topfanz.quizname", mQuizName);
                resultIntent.putExtra("com.alviria.topfanz.quizcreditfactor",
                        mQuizCreditsFactor);
                resultIntent.putExtra(
                        "com.alviria.topfanz.quizpointsperquestion",
                        mQuizPointsPerQuestionStr);
                // The end screen receives the locally computed score and credits. The server's
                // credit total only updates the credits store.
                resultIntent.putExtra("com.alviria.topfanz.quizscore",
                        answers.getScore());
                resultIntent.putExtra("com.alviria.topfanz.quizcredits",
                        answers.getCredits());
                startActivity(resultIntent);
            }
        };
        // The end screen opens only when the server call succeeds. On failure the player is told
        // and the quiz screen closes.
        TopFansServiceProvider.endQuiz(mQuizName, answers, statusCallback,
                getApplicationContext());
    }

    @Override
    public void onBackPressed() {
        // abort?
        Log.d("question activity", "Starting quizAbort");
        showDialog();
    }

    void showDialog() {
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(
                "QuizAbortDialog");
        // Removes an existing abort dialog so that only one is shown at a time.
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        QuizAbortFragment.Callback callback = new QuizAbortFragment.Callback() {
            public void leavingQuiz() {
                // Aborting submits the quiz with a zero score, so it also earns zero credits.
                mQuizScore = 0;
                stopQuiz();
            }
        };
        QuizAbortFragment newFragment = new QuizAbortFragment(callback);
        newFragment.show(ft, "QuizAbortDialog");
    }

    @Override
    public void onPause() {
        // Leaving the screen ends the quiz. The timer stops, used boosters are subtracted from the
        // stored totals and the activity finishes, so a quiz is never resumed.
        super.onPause();
        // pause the timer when the app goes to the background
        cancelCountdown();
        if (mQuizPauseCountDownTimer != null)
            mQuizPauseCountDownTimer.cancel();

        if (mQuiz5050Used > 0) {
            // Boosters count in shared pref
            mQuiz5050TotalCount -= mQuiz5050Used;
        }
        if (mQuizPauseUsed > 0) {
            mQuizPauseTotalCount -= mQuizPauseUsed;
        }
        if (mQuizX3Used > 0) {
            mQuizX3TotalCount -= mQuizX3Used;
        }
        quizModel.putString("quiz_5050",
                mQuiz5050TotalCount.toString());
        quizModel.putString("quiz_pause",
                mQuizPauseTotalCount.toString());
        quizModel.putString("quiz_x3", mQuizX3TotalCount.toString());

        finish();
    }

    public void setQuizBoostActive(TextView boosterView) {
        boosterView.setBackgroundResource(R.drawable.question_booster_active);
        boosterView.setTextColor(Color.BLACK);
        boosterView.setTag("1");
    }

    /**
     * Used to reset every booster at the start of each question, and when a pause runs out.
     */
    public void setQuizBoostInactive(TextView boosterView) {
        boosterView.setBackgroundResource(R.drawable.question_booster_inactive);
        boosterView.setTextColor(Color.WHITE);
        boosterView.setTag("0");
    }

    /**
     * Activating a booster spends one from its per-quiz count and adds to its used count, which
     * onPause deducts from the stored total. Deactivating only clears the flag and refunds
     * nothing.
     */
    public void toggleQuizBoost(TextView boosterView) {
        if (boosterView.getTag().equals("0")) { // If not active ('0'),
                                                // set to active
            boosterView
                    .setBackgroundResource(R.drawable.question_booster_active);
            boosterView.setTextColor(Color.BLACK);
            boosterView.setTag("1");
            // Disabling the button means a booster is used at most once per question.
            // startNextQuestion re-enables it while its count is above zero.
            boosterView.setEnabled(false);
            switch (boosterView.getId()) {
            case R.id.question_booster_5050:
                mQuiz5050 = true;
                mQuiz5050Count--;
                mQuiz5050Used++;
                holder.option5050Count.setText(mQuiz5050Count.toString());
                Log.d("com.alviria.topfans", "Activating 50/50");

                // Collects the buttons whose tags are not marked correct. With four options and
                // one correct answer this yields three, and two of them are hidden at random.
                List<TextView> incorrects = new ArrayList<TextView>();
                AnswerTag option0Tag = (AnswerTag) holder.option0Button.getTag();
                if (!option0Tag.isCorrect) {
                    incorrects.add(holder.option0Button);
                }
                AnswerTag option1Tag = (AnswerTag) holder.option1Button.getTag();
                if (!option1Tag.isCorrect) {
                    incorrects.add(holder.option1Button);
                }
                AnswerTag option2Tag = (AnswerTag) holder.option2Button.getTag();
                if (!option2Tag.isCorrect) {
                    incorrects.add(holder.option2Button);
                }
                AnswerTag option3Tag = (AnswerTag) holder.option3Button.getTag();
                if (!option3Tag.isCorrect) {
                    incorrects.add(holder.option3Button);
                }
                // Hide two random incorrect answers
                Collections.shuffle(incorrects);
                incorrects.get(0).setVisibility(View.INVISIBLE);
                incorrects.get(1).setVisibility(View.INVISIBLE);

                break;
            case R.id.question_booster_pause:
                mQuizPause = true;
                mQuizPauseCount--;
                mQuizPauseUsed++;
                holder.optionPauseCount.setText(mQuizPauseCount.toString());
                holder.optionPauseCount.setVisibility(View.GONE);
                holder.optionPauseCountdown.setVisibility(View.VISIBLE);
                // 10000 ms with 100 ms ticks gives about 100 ticks, one progress step each.
                // onFinish sets the bar to 100 in case fewer ticks arrived. The main quiz timer is
                // cancelled below and restarted only from onFinish, or by the next
                // startNextQuestion if an answer cancels this timer first.
                mQuizPauseCountDownTimer = new CountDownTimer(10000, 100) {
                    int barVal = 0;

                    public void onTick(long millisUntilFinished) {
                        holder.optionPauseCountdown.setProgress(++barVal);
                    }

                    public void onFinish() {
                        holder.optionPauseCountdown.setProgress(100);
                        holder.optionPauseCountdown.setVisibility(View.GONE);
                        setQuizBoostInactive(holder.optionPause);
                        holder.optionPauseCount.setVisibility(View.VISIBLE);
                        if (mQuizPauseCount > 0)
                            holder.optionPause.setEnabled(true); // Re-enable this
                                                                    // button if
                                                                    // quantity
                                                                    // is
                                                                    // greater
                                                                    // than 0
                        startCountdown();
                    }
                }.start();
                Log.d("com.alviria.topfans", "Activating Pause");
                // Cancelling discards the time since the last tick. The resumed timer starts from
                // mQuizCountDownTimeLeft as stored by that tick.
                cancelCountdown();
                break;
            case R.id.question_booster_x3:
                mQuizX3 = true;
                mQuizX3Count--;
                mQuizX3Used++;
                holder.optionX3Count.setText(mQuizX3Count.toString());
                Log.d("com.alviria.topfans", "Activating x3");
                break;
            default:
                break;

            }
        } else { // If active, means it is de-activated then set back to '0'
                    // means not active
            boosterView
                    .setBackgroundResource(R.drawable.question_booster_inactive);
            boosterView.setTextColor(Color.WHITE);
            boosterView.setTag("0");
            switch (boosterView.getId()) {
            case R.id.question_booster_5050:
                mQuiz5050 = false;
                Log.d("com.alviria.topfans", "De-Activating 50/50");
                break;
            case R.id.question_booster_pause:
                mQuizPause = false;
                Log.d("com.alviria.topfans", "De-Activating Pause");
                break;
            case R.id.question_booster_x3:
                mQuizX3 = false;
                Log.d("com.alviria.topfans", "De-Activating x3");
                break;
            default:
                break;

            }
        }
    }

    /**
     * Attached to each option button as its tag. idx is the option's position in the question's
     * list before shuffling, isCorrect marks the right answer, and text is the label.
     */
    static class AnswerTag {
        Integer idx;
        Boolean isCorrect;
        String text;
    }

    /**
     * View references, found once in onCreate.
     */
    static class QuestionHolder {
        TextView quizClock;
        TextView quizScore;
        TextView quizCorrect;

        TextView questionText;
        ImageView questionImage;
        TextView option0Button;
        TextView option1Button;
        TextView option2Button;
        TextView option3Button;
        TextView option5050;
        TextView optionPause;
        TextView optionX3;
        TextView option5050Count;
        TextView optionPauseCount;
        TextView optionX3Count;
        ProgressBar optionPauseCountdown;
    }

    /* Google Analytics event tracking */
    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Recreates the quiz timer from the stored remaining time only when none is running. Returns
     * whether one was started.
     */
    private synchronized boolean startCountdown() {
        if (mQuizCountDownTimer == null) {
            // Resume the quiz timer with the remaining time
            mQuizCountDownTimer = new CountDownTimer(mQuizCountDownTimeLeft,
                    1000) {
                @SuppressLint("DefaultLocale")
                @Override
                public void onTick(long millisUntilFinished) {
                    mQuizCountDownTimeLeft = millisUntilFinished;
                    long secondsUntilFinished = TimeUnit.MILLISECONDS
                            .toSeconds(millisUntilFinished);

                    if (millisUntilFinished <= 60500) {
                        String secondsText = secondsUntilFinished
                                + getString(R.string.quiz_clock);

                        holder.quizClock.setText(secondsText);
                        mQuizCountDownProgressBar
                                .setProgress((int) secondsUntilFinished);
                    }
                }

                @Override
                public void onFinish() {
                    holder.quizClock
                            .setText("0" + getString(R.string.quiz_clock));
                    mQuizCountDownProgressBar.setProgress(0);
                    stopQuiz();
                }
            }.start();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Nulling the field lets startCountdown and startNextQuestion create a fresh timer later.
     * Returns whether a timer was running.
     */
    private synchronized boolean cancelCountdown() {
        if (mQuizCountDownTimer != null) {
            mQuizCountDownTimer.cancel();
            mQuizCountDownTimer = null;

            return true;
        } else {
            return false;
        }
    }
}
