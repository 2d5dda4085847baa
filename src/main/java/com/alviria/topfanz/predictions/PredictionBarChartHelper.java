/*
 * Draws a three-bar chart of home, draw and away prediction counts. Each filled bar's height is
 * scaled against the largest count, the rest of the fixed height goes to its unfilled partner, and
 * each label shows that count's share of all bets as a whole percentage. The caller collects the
 * views into a BarChartHolder and passes the match, so the outcome the user predicted gets a
 * different bar colour.
 */
package com.alviria.topfanz.predictions;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alviria.topfanz.R;
import com.alviria.topfanz.engage.challenge.BettingStatistics;
import com.alviria.topfanz.engage.challenge.Match;

public class PredictionBarChartHelper {
    private static final String PERCENTAGE = "%";
    private static final int BarChartHeight = 100;

    public static void drawBarChart(Context context, BarChartHolder barChartHolder, Match match, BettingStatistics statistics) {
        int homeBetsCount = statistics.getHomeBetsCount();
        int drawBetsCount = statistics.getDrawBetsCount();
        int awayBetsCount = statistics.getAwayBetsCount();
        // The largest count maps to the full height; with home 6, draw 2 and away 4, the best is
        // 6.
        int bestCount = Math.max(homeBetsCount, Math.max(awayBetsCount, drawBetsCount));

        drawBar(barChartHolder.homeTeamBarUnfilled, barChartHolder.homeTeamBarFilled, homeBetsCount, bestCount, match.predictedHome());
        drawBar(barChartHolder.drawBarUnfilled, barChartHolder.drawBarFilled, drawBetsCount, bestCount, match.predictedDraw());
        drawBar(barChartHolder.awayTeamBarUnfilled, barChartHolder.awayTeamBarFilled, awayBetsCount, bestCount, match.predictedAway());

        barChartHolder.homeTeamBarText.setText( getBetsCountPercentage(homeBetsCount, statistics.getTotalBets()) + PERCENTAGE);
        barChartHolder.drawBarText.setText(getBetsCountPercentage(drawBetsCount, statistics.getTotalBets()) + PERCENTAGE);
        barChartHolder.awayTeamBarText.setText( getBetsCountPercentage(awayBetsCount, statistics.getTotalBets()) + PERCENTAGE);

        barChartHolder.barChart.setVisibility(View.VISIBLE);
    }

    public static int getBetsCountPercentage(int betsCount, int totalBets) {
        if (totalBets > 0) {
            // Rounds to the nearest whole percent: 2 of 12 is 16.67, shown as 17, and with no bets
            // at all every label reads 0.
            double v = (betsCount * 100.0) / totalBets;
            return (int) Math.round(v);
        }
        return 0;
    }

    private static void drawBar(ImageView barUnfilled, ImageView barFilled, int betsCount, int bestCount, boolean predicted) {
        barFilled.setBackgroundResource(predicted ? R.drawable.prediction_bar_chart_color_predicted : R.drawable.challenge_bar_chart_color);
        // Integer division truncates, so a draw count of 2 against a best of 6 gives 33 and an
        // unfilled part of 67; a zero count skips the division, which also avoids dividing by a
        // zero best.
        int barHeight = betsCount > 0 ? (betsCount * BarChartHeight / bestCount) : 0;
        barFilled.getLayoutParams().height = barHeight;
        barUnfilled.getLayoutParams().height = BarChartHeight - barHeight;
        barFilled.requestLayout();
        barUnfilled.requestLayout();
    }


    public static class BarChartHolder {
        View barChart;
        ImageView homeTeamBarUnfilled;
        ImageView homeTeamBarFilled;
        ImageView drawBarUnfilled;
        ImageView drawBarFilled;
        ImageView awayTeamBarUnfilled;
        ImageView awayTeamBarFilled;
        TextView homeTeamBarText;
        TextView drawBarText;
        TextView awayTeamBarText;
    }
}
