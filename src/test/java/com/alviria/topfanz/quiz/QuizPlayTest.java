/*
 * Plays quizzes from start screen to end screen against the backend and checks the scoring, the
 * booster rules, leaving early and a result the backend refuses. setUp registers a new fan and
 * puts one of each booster (50/50, pause and x3) into QuizModel, the stock that the start and
 * question screens read and write back. Most tests open a start screen directly with a quiz name,
 * points per question and credit factor, press Play, then reach each later screen through
 * QuizFlow.next so the earlier one pauses and stops in Android's order. Long idleFor calls move
 * the main looper's clock past countdowns and quiz timers without real waiting.
 */
package com.alviria.topfanz.quiz;

import static com.alviria.topfanz.quiz.QuizFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.alviria.topfanz.R;
import com.alviria.topfanz.TopFansActivity;
import com.alviria.topfanz.model.QuizModel;
import com.alviria.topfanz.shop.CreditsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class QuizPlayTest {

    /**
     * The fan's balance right after registration; later asserts compare the local and backend
     * balances against it.
     */
    private int credits;

    @Before
    public void setUp() throws Exception {
        credits = newFan();
        QuizModel boosters = QuizModel.getInstance(context());
        boosters.putString("quiz_5050", "1");
        boosters.putString("quiz_pause", "1");
        boosters.putString("quiz_x3", "1");
    }

    /**
     * Counts the options hidden on the current question and fails if a hidden one is the correct
     * answer, so a 50/50 that removes the right option is caught.
     */
    private static int hiddenOptions(QuestionActivity quiz) {
        int hidden = 0;
        for (int id : new int[]{R.id.option0, R.id.option1, R.id.option2, R.id.option3}) {
            View option = quiz.findViewById(id);
            if (option.getVisibility() != View.VISIBLE) {
                assertFalse(((QuestionActivity.AnswerTag) option.getTag()).isCorrect);
                hidden++;
            }
        }
        return hidden;
    }

    /** Plays the quiz to its end screen with right answers only; returns how many questions it asked. */
    private static int playThrough(String name) throws Exception {
        ActivityController<QuestionActivity> quiz = play(startScreen(name, "10.0", "1"));
        int asked = 0;
        // The loop ends once the first option is disabled, which this helper takes as the last
        // question having been answered.
        while (quiz.get().findViewById(R.id.option0).isEnabled()) {
            answer(quiz.get(), true);
            asked++;
        }
        // Moving to the end screen pauses and stops the finished quiz before a following
        // playThrough opens a new one.
        next(quiz, started(quiz.get(), QuizEndActivity.class), QuizEndActivity.class);
        return asked;
    }

    /** Presses Back on the quiz and confirms leaving in the dialog it asks. */
    private static void leave(QuestionActivity quiz) {
        quiz.onBackPressed();
        // A zero-length idle runs the queued work that shows the abort dialog fragment, so it can
        // then be found by its tag.
        idleFor(0);
        AlertDialog ask = (AlertDialog) ((QuizAbortFragment) quiz.getSupportFragmentManager()
                .findFragmentByTag("QuizAbortDialog")).getDialog();
        assertTrue(ask.isShowing());
        click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void aFreeQuizCountsDownPlaysAndEndsWithTheConfirmedScore() throws Exception {
        ActivityController<TopFansActivity> mainScreen = seededQuizTab();
        TopFansActivity main = mainScreen.get();
        // This test enters through the list row, so the start screen gets whatever points and
        // factor that row passes.
        click(row(main, "Arsenal").findViewById(R.id.quizPlay));
        ActivityController<QuizStartActivity> start = next(mainScreen, started(main, QuizStartActivity.class),
                QuizStartActivity.class);
        // The start screen counts down from 5, and 5.1 s of looper time brings it to 0 and starts
        // the question screen.
        assertEquals("5", text(start.get(), R.id.quizStartCountdown));
        idleFor(5100);
        assertEquals("0", text(start.get(), R.id.quizStartCountdown));
        ActivityController<QuestionActivity> playing = next(start, started(start.get(), QuestionActivity.class),
                QuestionActivity.class);
        QuestionActivity quiz = playing.get();

        // Points per question are 10: a right answer adds 10, a right answer under x3 adds 30 (10
        // to 40), and a wrong one takes a quarter, counted as 2 (40 to 38).
        answer(quiz, true);
        assertEquals("10 pts", text(quiz, R.id.quizScore));
        click(quiz.findViewById(R.id.question_booster_x3));
        answer(quiz, true);
        assertEquals("40 pts", text(quiz, R.id.quizScore));
        answer(quiz, false);
        assertEquals("38 pts", text(quiz, R.id.quizScore));

        // The 50/50 hides two wrong options, and the pause freezes the clock text across 5 s of
        // looper time. Two more right answers end Arsenal's five questions at 38 + 10 + 10 = 58.
        click(quiz.findViewById(R.id.question_booster_5050));
        assertEquals(2, hiddenOptions(quiz));
        click(quiz.findViewById(R.id.question_booster_pause));
        String clock = text(quiz, R.id.quizClock);
        idleFor(5000);
        assertEquals(clock, text(quiz, R.id.quizClock));
        answer(quiz, true);
        answer(quiz, true);

        // The 58 points become 58 credits, and these reach both CreditsStore and the backend once
        // the end screen has opened.
        QuizEndActivity end = next(playing, started(quiz, QuizEndActivity.class), QuizEndActivity.class).get();
        assertEquals("Your score: 58 points", text(end, R.id.quizEndScore));
        assertEquals("You earned 58 credits", text(end, R.id.quizEndCredits));
        assertEquals(credits + 58, CreditsStore.getInstance(context()).getTotalCredits());
        assertEquals(credits + 58, balance());
    }

    @Test
    public void theEndScreenPlaysAgainOrGoesBackToTheTopics() throws Exception {
        // Builds the end screen as a finished quiz would, with a score of 20 for chelsea_test,
        // without playing.
        Intent result = new Intent(context(), QuizEndActivity.class)
                .putExtra("com.alviria.topfanz.quizname", "chelsea_test")
                .putExtra("com.alviria.topfanz.quizcreditfactor", "1")
                .putExtra("com.alviria.topfanz.quizpointsperquestion", "10.0")
                .putExtra("com.alviria.topfanz.quizscore", 20)
                .putExtra("com.alviria.topfanz.quizcredits", 20);
        ActivityController<QuizEndActivity> end = Robolectric.buildActivity(QuizEndActivity.class, result).setup();
        // click requires the buttons to be visible and enabled, and the test expects that after
        // 750 ms of looper time.
        idleFor(750);
        click(end.get().findViewById(R.id.quizEndPlayAgainButton));
        // Play again leads to a start screen for the same quiz, and Play on it to a question
        // screen; the end screen is then brought back to the front before its second button is
        // clicked.
        play(next(end, started(end.get(), QuizStartActivity.class), QuizStartActivity.class));
        end.start().resume();
        click(end.get().findViewById(R.id.quizEndBackToQuizTopicsButton));
        TopFansActivity main = next(end, started(end.get(), TopFansActivity.class), TopFansActivity.class).get();
        waitFor(() -> row(main, "Chelsea") != null);
    }

    @Test
    public void aSecondQuizInARowPlaysAllItsQuestions() throws Exception {
        // Both quizzes run in one test, so the second shows that nothing left over from the first
        // cuts its question count short.
        assertEquals(5, playThrough("arsenal_test"));
        assertEquals(6, playThrough("rules_of_soccer_test"));
    }

    @Test
    public void backAsksAndLeavingSendsAZeroScore() throws Exception {
        QuestionActivity quiz = play(startScreen("chelsea_test", "10.0", "1")).get();
        answer(quiz, true);
        // One right answer is scored before leaving, yet the end intent carries a score and
        // credits of 0 and the backend balance stays unchanged.
        leave(quiz);
        Intent result = started(quiz, QuizEndActivity.class);
        assertEquals(0, result.getIntExtra("com.alviria.topfanz.quizscore", -1));
        assertEquals(0, result.getIntExtra("com.alviria.topfanz.quizcredits", -1));
        assertEquals(credits, balance());
    }

    @Test
    public void aResultTheBackendRefusesIsToldAndTheQuizCloses() throws Exception {
        QuestionActivity quiz = play(startScreen("chelsea_test", "10.0", "1")).get();
        answer(quiz, true);
        // The backend forgets the fan, so it refuses the quiz's end.
        StandInBackend.reset();
        // 62 s of looper time runs the quiz clock out so the quiz tries to send its result; the
        // refusal shows a toast and closes the quiz with no end screen.
        idleFor(62000);
        waitFor(() -> context().getString(R.string.quiz_end_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(quiz.isFinishing());
        assertNull(shadowOf(quiz).getNextStartedActivity());
    }

    /** Lets the clocks run out; no end screen may follow, also not one late from the backend. */
    private static void nothingStartsFrom(QuestionActivity quiz) throws Exception {
        // 75 s of looper time runs out the quiz timers before the real-time wait below.
        idleFor(75000);
        // An end would be back from the backend well within this quiet time.
        long quiet = System.currentTimeMillis() + 2000;
        // Peeking leaves a started intent in place, so the following get still sees it and the
        // assert fails.
        waitFor(() -> shadowOf(quiz).peekNextStartedActivity() != null || System.currentTimeMillis() > quiet);
        assertNull(shadowOf(quiz).getNextStartedActivity());
    }

    @Test
    public void leavingOrGoingHomeWhileAPauseRunsEndsTheQuizOnce() throws Exception {
        // Home during a pause ends the quiz unsent.
        ActivityController<QuestionActivity> home = play(startScreen("chelsea_test", "10.0", "1"));
        // Pausing the activity, as Home does, while the pause booster runs must not lead to an end
        // screen.
        click(home.get().findViewById(R.id.question_booster_pause));
        home.pause();
        nothingStartsFrom(home.get());

        // The first round used the only pause booster, so the stock is set back to 1 before the
        // second quiz.
        QuizModel.getInstance(context()).putString("quiz_pause", "1");
        ActivityController<QuestionActivity> playing = play(startScreen("chelsea_test", "10.0", "1"));
        QuestionActivity quiz = playing.get();
        click(quiz.findViewById(R.id.question_booster_pause));
        leave(quiz);
        // Leaving starts the end screen once; nothingStartsFrom then checks that the running pause
        // does not start a second one when the timers expire.
        next(playing, started(quiz, QuizEndActivity.class), QuizEndActivity.class);
        nothingStartsFrom(quiz);
    }

    @Test
    public void aBoosterRefillTakesItsCreditsAndIsSettledWhenTheQuizStarts() throws Exception {
        // An x3 stock of 9 disables its refill, while the 50/50 refill raises its stock from 1 to
        // 10 for 900 credits, taken from the local balance at once.
        QuizModel.getInstance(context()).putString("quiz_x3", "9");
        ActivityController<QuizStartActivity> start = startScreen("liverpool_test", "10.0", "1");
        assertFalse(start.get().findViewById(R.id.quizX3Refill).isEnabled());
        click(start.get().findViewById(R.id.quiz5050Refill));
        assertEquals("10", text(start.get(), R.id.quiz5050Count));
        assertEquals(credits - 900, CreditsStore.getInstance(context()).getTotalCredits());
        assertFalse(start.get().findViewById(R.id.quizPauseRefill).isEnabled());
        // Once the quiz starts, a second Play tap can't open it or buy again.
        waitFor(() -> start.get().quizHasBeenLoaded);
        View playButton = start.get().findViewById(R.id.quizStartPlayButton);
        click(playButton);
        assertFalse(playButton.isEnabled());
        QuestionActivity quiz = next(start, started(start.get(), QuestionActivity.class), QuestionActivity.class).get();
        // The question screen shows 9 because at most nine boosters go into one quiz, and the
        // backend balance now shows the 900 deduction too.
        assertEquals("9", text(quiz, R.id.question_booster_5050_count));
        assertEquals(credits - 900, balance());
        assertEquals(credits - 900, CreditsStore.getInstance(context()).getTotalCredits());
    }

    @Test
    public void aRefillIsRefusedBelowTheBatchPrice() throws Exception {
        // 108 credits is below the 900 that a 50/50 refill costs.
        CreditsStore.getInstance(context()).setTotalCredits(108);
        ActivityController<QuizStartActivity> start = startScreen("liverpool_test", "10.0", "1");
        View refill = start.get().findViewById(R.id.quiz5050Refill);
        assertFalse(refill.isEnabled());
        // Calling onClick directly bypasses the disabled button, so this checks that the handler
        // itself refuses: the count stays at setUp's 1 and the credits at 108.
        start.get().onClick(refill);
        assertEquals("1", text(start.get(), R.id.quiz5050Count));
        assertEquals(108, CreditsStore.getInstance(context()).getTotalCredits());
    }

    // Rules of play

    @Test
    public void aWrongAnswerTakesAQuarterNeverTripledAndTheShownScoreStopsAtZero() throws Exception {
        // Points per question are 10 and the credit factor is 0.5, and x3 is active for the first
        // answer, which is wrong.
        ActivityController<QuestionActivity> playing = play(startScreen("rules_of_soccer_test", "10.0", "0.5"));
        QuestionActivity quiz = playing.get();
        click(quiz.findViewById(R.id.question_booster_x3));
        answer(quiz, false);
        // The wrong answer is recorded as -2 even under x3, and the shown score stops at 0 instead
        // of going negative.
        assertEquals("0 pts", text(quiz, R.id.quizScore));
        assertEquals(-2, (int) QuestionActivity.answerList.get(0).getPoints());
        answer(quiz, true);
        // The next right answer shows 10, not 8 or 28, so neither the -2 nor the spent x3 carries
        // into it.
        assertEquals("10 pts", text(quiz, R.id.quizScore));
        playing.pause();
    }

    @Test
    public void boostersAreCappedAtNinePerQuizAndUsedOnesLeaveTheStock() throws Exception {
        // A stock of 12 shows 9 in the quiz. One use shows 8 and disables the 50/50 button, and
        // the pause writes back 12 - 1 = 11.
        QuizModel.getInstance(context()).putString("quiz_5050", "12");
        // A pause stock of 0 leaves the pause button disabled.
        QuizModel.getInstance(context()).putString("quiz_pause", "0");
        ActivityController<QuestionActivity> playing = play(startScreen("arsenal_test", "10.0", "1"));
        QuestionActivity quiz = playing.get();
        assertEquals("9", text(quiz, R.id.question_booster_5050_count));
        assertFalse(quiz.findViewById(R.id.question_booster_pause).isEnabled());
        click(quiz.findViewById(R.id.question_booster_5050));
        assertEquals("8", text(quiz, R.id.question_booster_5050_count));
        assertFalse(quiz.findViewById(R.id.question_booster_5050).isEnabled());
        playing.pause();
        assertEquals("11", QuizModel.getInstance(context()).getString("quiz_5050", null));
    }

    @Test
    public void aBoosterUsedInTheQuizStaysUsedAfterBackToTheStartScreen() throws Exception {
        // The start screen is kept alive. After the quiz ends through 62 s of looper time,
        // restarting it must show the 50/50 stock used up in the quiz (1 - 1 = 0), and pausing it
        // must write that 0 back rather than its own earlier 1.
        ActivityController<QuizStartActivity> start = startScreen("arsenal_test", "10.0", "1");
        ActivityController<QuestionActivity> playing = play(start);
        click(playing.get().findViewById(R.id.question_booster_5050));
        idleFor(62000);
        next(playing, started(playing.get(), QuizEndActivity.class), QuizEndActivity.class).pause();
        start.restart().resume();
        assertEquals("0", text(start.get(), R.id.quiz5050Count));
        start.pause();
        assertEquals("0", QuizModel.getInstance(context()).getString("quiz_5050", null));
    }
}
