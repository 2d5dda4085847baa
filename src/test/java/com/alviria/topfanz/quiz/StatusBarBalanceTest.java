package com.alviria.topfanz.quiz;

import static com.alviria.topfanz.quiz.QuizFlow.*;
import static org.junit.Assert.assertEquals;

import com.alviria.topfanz.R;
import com.alviria.topfanz.TopFansActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.NumberFormat;

/** The main screen's status bar follows a purchase made in the quiz tab. */
@RunWith(RobolectricTestRunner.class)
public class StatusBarBalanceTest {

    private static String shown(int credits) {
        return context().getString(R.string.total_credits) + NumberFormat.getInstance().format(credits);
    }

    @Test
    public void buyingAQuizRefreshesTheBalanceShown() throws Exception {
        final int credits = newFan();
        final TopFansActivity main = seededQuizTab().get();
        // The status bar's own balance call has answered; from here only the purchase changes it.
        waitFor(() -> shown(credits).equals(text(main, R.id.user_credits)));
        click(row(main, "Premier League 2013-14").findViewById(R.id.quizPlay));
        started(main, QuizStartActivity.class);
        assertEquals(shown(credits - 200), text(main, R.id.user_credits));
    }
}
