/*
 * Backs a list of prediction challenges in which each row shows the first match of a challenge.
 * While that match has not started, the user picks home, draw or away and submits the pick; a
 * priced challenge is bought from the server first. getView copies any server prediction onto the
 * Match's predictionSelection and predictionHasBeenPlaced fields, and those two fields drive the
 * display helpers and the predict button. Click handlers change the same fields and call
 * notifyDataSetChanged to redraw. challengeData is replaced by updatePredictionsDataSet, which is
 * fed by the placement task's result and by a polling task that startRepeatingTask reschedules
 * every two minutes until stopRepeatingTask removes it.
 */
package com.alviria.topfanz.predictions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alviria.topfanz.C;
import com.alviria.topfanz.MainActivity;
import com.alviria.topfanz.R;
import com.alviria.topfanz.RestAdapterProvider;
import com.alviria.topfanz.UserCreditBalanceListener;
import com.alviria.topfanz.engage.TopFansServiceProvider;
import com.alviria.topfanz.engage.challenge.BettingStatistics;
import com.alviria.topfanz.engage.challenge.Challenge;
import com.alviria.topfanz.engage.challenge.Match;
import com.alviria.topfanz.engage.challenge.Match.PredictionSelection;
import com.alviria.topfanz.engage.challenge.PlacePredictionTask;
import com.alviria.topfanz.engage.challenge.Prediction;
import com.alviria.topfanz.engage.challenge.Predictions;
import com.alviria.topfanz.engage.shop.KeyValue;
import com.alviria.topfanz.shop.CreditsStore;
import com.alviria.topfanz.teams.Team;
import com.alviria.topfanz.teams.Teams;
import com.alviria.topfanz.utils.Toasts;
import com.alviria.topfanz.utils.U;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PredictionAdapter extends ArrayAdapter<Challenge> {

	/**
	 * Layout inflated for every new (non-recycled) row in getView.
	 */
	private final int layoutResourceId;
	/**
	 * Must be an Activity, because getView casts it to get a LayoutInflater; it is also used for
	 * strings, the credit store, preferences and starting the friends' screen.
	 */
	private final Context context;
	private final Tracker tracker;
	/**
	 * Created with no Looper argument, so it posts to the Looper of the thread that built the
	 * adapter, and statusChecker runs there.
	 */
	private final Handler handler;
	/**
	 * Creates a new UpdateChallengeListTask on every run because an AsyncTask instance can be
	 * executed only once.
	 */
	private final Runnable statusChecker;
	/**
	 * getCount and getView read this array, not the array handed to super, so replacing it is what
	 * changes the rows shown.
	 */
	private Challenge[] challengeData;

	/**
	 * Optional listener told after a successful purchase so the shown balance can refresh; when
	 * null, nobody is notified.
	 */
	public UserCreditBalanceListener delegate = null;

	public PredictionAdapter(Context context, int layoutResourceId, Challenge[] data, Tracker tracker) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.challengeData = data;
		this.tracker = tracker;
		handler = new Handler();
		statusChecker = new Runnable() {
			@Override 
			public void run() {
				UpdateChallengeListTask updateTask = new UpdateChallengeListTask();
				updateTask.execute();
				// The next run is posted right after starting the fetch, without waiting for it:
				// 1000 * 120 = 120000 ms, so fetches start every two minutes.
				handler.postDelayed(statusChecker, 1000 * 120);
			}
		};
	}

	void startRepeatingTask()
    {	
		Log.d("com.alviria.topfans", "Starting periodic prediction retrieval");
        // Running the Runnable directly starts the first fetch at once and schedules the next one.
        // A second call without a stop leaves two pending posts, which doubles the poll rate.
        statusChecker.run(); 
    }

    void stopRepeatingTask()
    {
    	Log.d("com.alviria.topfans", "Stopping periodic prediction retrieval");
        // Drops all pending posts of statusChecker, but a fetch already started still finishes and
        // updates the rows.
        handler.removeCallbacks(statusChecker);
    }

	@Override
	public int getCount() {
		return challengeData.length;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {

		// Only the first match is shown; updatePredictionsDataSet drops challenges with no
		// matches, so data coming from it always has an element here.
		Challenge challenge = challengeData[position];
		final Match match = challenge.getMatches().get(0);
		BettingStatistics statistics = challenge.getStatistics(match.getId());
		Prediction prediction = challenge.getPrediction(match.getId());
		// With no server prediction, the local pick is kept across redraws and only null fields
		// get defaults. A server prediction overrides the local pick and marks the match placed,
		// which switches the row to its placed display.
		if (prediction == null) {
			if (match.predictionSelection == null) {
				match.predictionSelection = PredictionSelection.NONE;
			}
			if (match.predictionHasBeenPlaced == null) {
				match.predictionHasBeenPlaced = false;
			}
		} else {
			match.predictionSelection = prediction.getResult();
			match.predictionHasBeenPlaced = true;
		}
		
		// The holder and click listener are built once per inflated row; recycled rows reuse both.
		if (row == null) {
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			final PredictionHolder holder = new PredictionHolder();
			holder.txtTitle = (TextView) row.findViewById(R.id.first_line);
			holder.txtSubtitle = (TextView) row.findViewById(R.id.second_line);
			
			holder.teamLogos = row.findViewById(R.id.team_logos);
			holder.teamTexts = row.findViewById(R.id.team_texts);
			holder.teamScores = row.findViewById(R.id.scores);
			holder.teamScoreTags = row.findViewById(R.id.score_tags);
			
			holder.barChartHolder.barChart = row.findViewById(R.id.bar_chart);
			
			holder.homeTeamLogo = (ImageView) row.findViewById(R.id.home_team_logo);
			holder.homeTeamLogoBg = row.findViewById(R.id.home_team_logo_bg);
			holder.homeTeamName = (TextView) row.findViewById(R.id.home_team_name);
			holder.homeTeamScore = (TextView) row.findViewById(R.id.home_team_score);
			holder.homeTeamScoreTag = (TextView) row.findViewById(R.id.home_team_score_tag);
			holder.barChartHolder.homeTeamBarUnfilled = (ImageView) row.findViewById(R.id.home_team_bar_unfilled);
			holder.barChartHolder.homeTeamBarFilled = (ImageView) row.findViewById(R.id.home_team_bar_filled);
            holder.barChartHolder.homeTeamBarText = (TextView) row.findViewById(R.id.home_team_bar_text);

			holder.awayTeamLogo = (ImageView) row.findViewById(R.id.away_team_logo);
			holder.awayTeamLogoBg = row.findViewById(R.id.away_team_logo_bg);
			holder.awayTeamName = (TextView) row.findViewById(R.id.away_team_name);
			holder.awayTeamScore = (TextView) row.findViewById(R.id.away_team_score);
			holder.awayTeamScoreTag = (TextView) row.findViewById(R.id.away_team_score_tag);
			holder.barChartHolder.awayTeamBarUnfilled = (ImageView) row.findViewById(R.id.away_team_bar_unfilled);
			holder.barChartHolder.awayTeamBarFilled = (ImageView) row.findViewById(R.id.away_team_bar_filled);
            holder.barChartHolder.awayTeamBarText = (TextView) row.findViewById(R.id.away_team_bar_text);
			
			holder.drawLogo = (ImageView) row.findViewById(R.id.draw_logo);
			holder.drawLogoBg = row.findViewById(R.id.draw_logo_bg);
			holder.drawScore = (TextView) row.findViewById(R.id.draw_score);
			holder.drawScoreTag = (TextView) row.findViewById(R.id.draw_score_tag);
			holder.barChartHolder.drawBarUnfilled = (ImageView) row.findViewById(R.id.draw_bar_unfilled);
			holder.barChartHolder.drawBarFilled = (ImageView) row.findViewById(R.id.draw_bar_filled);
            holder.barChartHolder.drawBarText = (TextView) row.findViewById(R.id.draw_bar_text);
			
			holder.predictButton = (TextView) row.findViewById(R.id.predict_button);
			
			// Handle button clicks 
			OnClickListener clickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener stays with a recycled row, so it reads the row's current
					// position from the button tag that getView resets on each call. For example,
					// a row first built for position 0 and reused for position 7 acts on
					// challengeData[7].
					int currentPosition = (Integer) holder.predictButton.getTag();
					Challenge currentChallenge = challengeData[currentPosition];
					Match currentMatch = currentChallenge.getMatches().get(0);
					Prediction currentPrediction = currentChallenge.getPrediction(currentMatch.getId());
					Log.d("Challenge", "Changing selection/predict on game #".concat(new Integer(currentPosition).toString()));
					
					switch (v.getId()) {
					case R.id.home_team_logo: {
						Log.d("Challenge", "Home team button was pressed");
						handlePredictionSelection(currentChallenge, currentMatch, PredictionSelection.HOME);
						break;
					}
					case R.id.draw_logo: {
						Log.d("Challenge", "Draw button was pressed");
						handlePredictionSelection(currentChallenge, currentMatch, PredictionSelection.DRAW);
						break;
					}
					case R.id.away_team_logo: {
						Log.d("Challenge", "Away team button was pressed");
						handlePredictionSelection(currentChallenge, currentMatch, PredictionSelection.AWAY);
						break;
					}
					case R.id.predict_button: {
						// A placed prediction opens friends' predictions in any status. An
						// unplaced one is submitted only before kickoff; otherwise the press does
						// nothing.
						if (currentMatch.predictionHasBeenPlaced) {
							showFriendsPredictions(currentChallenge, currentMatch, currentPrediction);
						} else if (Match.MatchStatus.NOT_STARTED.equals(currentMatch.getStatus())) {
							handlePredictButtonPress(currentChallenge, currentMatch);
						}
						break;
					}
					default:
						break;
					}

				}
			};
			
			// All four views share one listener that tells them apart by view id.
			holder.homeTeamLogo.setOnClickListener(clickListener);
			holder.awayTeamLogo.setOnClickListener(clickListener);
			holder.drawLogo.setOnClickListener(clickListener);
			holder.predictButton.setOnClickListener(clickListener);

			row.setTag(holder);
		}
		
		// Rows are recycled, so every state a status branch may change is reset first: sections
		// hidden, placeholder logos made clickable, neutral backgrounds, tags invisible. Without
		// this, a row reused from a finished match would keep its green or red tiles.
		final PredictionHolder holder = (PredictionHolder) row.getTag();
		holder.teamLogos.setVisibility(View.GONE);
		holder.teamScores.setVisibility(View.GONE);
		holder.teamScoreTags.setVisibility(View.GONE);
		holder.barChartHolder.barChart.setVisibility(View.GONE);
		
		holder.homeTeamLogo.setImageResource(R.drawable.ic_launcher);
		holder.homeTeamLogo.setClickable(true);
		holder.homeTeamLogoBg.setBackgroundResource(R.drawable.challenge_team_bg);
		holder.homeTeamScoreTag.setVisibility(View.INVISIBLE);

		holder.awayTeamLogo.setImageResource(R.drawable.ic_launcher);
		holder.awayTeamLogo.setClickable(true);
		holder.awayTeamLogoBg.setBackgroundResource(R.drawable.challenge_team_bg);
		holder.awayTeamScoreTag.setVisibility(View.INVISIBLE);
		
		holder.drawLogo.setClickable(true);
		holder.drawLogoBg.setBackgroundResource(R.drawable.challenge_team_bg);
		holder.drawScoreTag.setVisibility(View.INVISIBLE);
		
		// The button starts non-clickable; configurePredictButton then decides whether it can be
		// pressed.
		holder.predictButton.setTag(position);
		holder.predictButton.setClickable(false);
		
		// displayNotStartedMatch may replace this title with the kickoff time once a prediction is
		// placed.
		holder.txtTitle.setText(match.getDisplayTitle(context));
		holder.txtSubtitle.setText(match.getDisplaySubTitle(context, getChallengeWinnings(challenge), getChallengePrice(challenge)));
		holder.homeTeamName.setText(match.getHomeTeam().getName());
		holder.awayTeamName.setText(match.getAwayTeam().getName());
		
		// A status outside these three leaves every section hidden by the reset above.
		switch (match.getStatus()) {
		case NOT_STARTED: {
			displayNotStartedMatch(holder, match, statistics);
			break;
		}
		case ACTIVE: {
			displayActiveMatch(holder, match);
			break;
		}
		case FINISHED: {
			displayFinishedMatch(holder, match);
			break;
		}
		default:
			break;
		}
		
		// Config button
		configurePredictButton(holder.predictButton, match);
		
		return row;
	}
	
	/*
	 * Display functions 
	 */
	
	private void displayNotStartedMatch(PredictionHolder holder, Match match, BettingStatistics statistics) {

		// A placed prediction shows the kickoff time and, when statistics exist, the bar chart;
		// the logo row stays hidden so the pick cannot be changed.
		if (match.predictionHasBeenPlaced) {
			String matchPlayDateTime = U.getMatchPlayDateTime(match.getPlayDateTime());
			String title = String.format(
					holder.txtTitle.getContext().getString(R.string.challenge_title_game_not_started_match_date_time),
					matchPlayDateTime);
			holder.txtTitle.setText(title);
			
			if (statistics != null) {
				PredictionBarChartHelper.drawBarChart(context, holder.barChartHolder, match, statistics);
			}
		} else {
			
			// Logos come from the Team records looked up by id, each with an active and an
			// inactive drawable.
			Team homeTeam = Teams.getInstance().get(match.getHomeTeam().getId());
			Team awayTeam = Teams.getInstance().get(match.getAwayTeam().getId());

			// The picked side is shown active and the others inactive; with no pick both teams
			// show active and draw inactive. For example, AWAY gives an inactive home logo,
			// draw_inactive and an active away logo.
			switch (match.predictionSelection) {
			case HOME: {
				holder.homeTeamLogo.setImageResource(homeTeam.activeLogoDrawableId);
				holder.drawLogo.setImageResource(R.drawable.draw_inactive);
				holder.awayTeamLogo.setImageResource(awayTeam.inactiveLogoDrawableId);
				break;
			}
			case AWAY: {
				holder.homeTeamLogo.setImageResource(homeTeam.inactiveLogoDrawableId);
				holder.drawLogo.setImageResource(R.drawable.draw_inactive);
				holder.awayTeamLogo.setImageResource(awayTeam.activeLogoDrawableId);
				break;
			}
			case DRAW: {
				holder.homeTeamLogo.setImageResource(homeTeam.inactiveLogoDrawableId);
				holder.drawLogo.setImageResource(R.drawable.draw_active);
				holder.awayTeamLogo.setImageResource(awayTeam.inactiveLogoDrawableId);
				break;
			}
			default: {
				holder.homeTeamLogo.setImageResource(homeTeam.activeLogoDrawableId);
				holder.drawLogo.setImageResource(R.drawable.draw_inactive);
				holder.awayTeamLogo.setImageResource(awayTeam.activeLogoDrawableId);
				break;
			}
			}
			
			holder.teamLogos.setVisibility(View.VISIBLE);
		}
	}

	private void displayActiveMatch(PredictionHolder holder, Match match) {
		// During play every tile is a placeholder and is not clickable, so the pick cannot change;
		// both scores must be non-null here because toString is called on them.
		holder.homeTeamLogo.setImageResource(R.drawable.blue);
		holder.homeTeamLogo.setClickable(false);
		holder.homeTeamScore.setText(match.getHomeScore().toString());

		holder.drawLogo.setImageResource(R.drawable.blue);
		holder.drawLogo.setClickable(false);

		holder.awayTeamLogo.setImageResource(R.drawable.blue);
		holder.awayTeamLogo.setClickable(false);
		holder.awayTeamScore.setText(match.getAwayScore().toString());		
		
		holder.teamLogos.setVisibility(View.VISIBLE);
		holder.teamScores.setVisibility(View.VISIBLE);
	}

	private void displayFinishedMatch(PredictionHolder holder, Match match) {
		// One colour is used for all three tiles: grey when no prediction was placed, green when
		// it was correct, red when it was wrong.
		int background; 
		if (!match.predictionHasBeenPlaced) {
			background = R.drawable.grey;
		} else {
			if (match.predictedCorrectly()) {
				background = R.drawable.green;
			} else {
				background = R.drawable.red;
			}
		}
		// The border follows the same three-way outcome as the fill above.
		int backgroundBorder; 
		if (!match.predictionHasBeenPlaced) {
			backgroundBorder = R.drawable.challenge_team_predicted_nothing_bg;
		} else {
			if (match.predictedCorrectly()) {
				backgroundBorder = R.drawable.challenge_team_predicted_right_bg;
			} else {
				backgroundBorder = R.drawable.challenge_team_predicted_wrong_bg;
			}
		}
		
		holder.homeTeamLogo.setImageResource(background);
		holder.homeTeamLogoBg.setBackgroundResource(backgroundBorder);
		holder.homeTeamLogo.setClickable(false);
		holder.homeTeamScore.setText(match.getHomeScore().toString());

		holder.drawLogo.setImageResource(background);
		holder.drawLogoBg.setBackgroundResource(backgroundBorder);
		holder.drawLogo.setClickable(false);

		holder.awayTeamLogo.setImageResource(background);
		holder.awayTeamLogoBg.setBackgroundResource(backgroundBorder);
		holder.awayTeamLogo.setClickable(false);
		holder.awayTeamScore.setText(match.getAwayScore().toString());
		
		holder.teamLogos.setVisibility(View.VISIBLE);
		holder.teamScores.setVisibility(View.VISIBLE);

		// Set extra time / PSO tags
		if (match.hasPso() || match.extraTime()) {
			String homeTeamTag = "";
			String awayTeamTag = "";
			if (match.hasPso()) {
				if (match.getPsoInfo().homeTeamWonPso()) {
					homeTeamTag = context.getString(R.string.challenge_tag_penalty_shoot_out);
				} else {
					awayTeamTag = context.getString(R.string.challenge_tag_penalty_shoot_out);
				}
			} else {
				if (match.homeTeamWon()) {
					homeTeamTag = context.getString(R.string.challenge_tag_extra_time);
				} else {
					awayTeamTag = context.getString(R.string.challenge_tag_extra_time);
				}
			}
			
			holder.homeTeamScoreTag.setText(homeTeamTag);
			holder.awayTeamScoreTag.setText(awayTeamTag);
			
			holder.homeTeamScoreTag.setVisibility(View.VISIBLE);
			holder.drawScoreTag.setVisibility(View.VISIBLE);
			holder.awayTeamScoreTag.setVisibility(View.VISIBLE);
			holder.teamScoreTags.setVisibility(View.VISIBLE);
		}

	}
	
	
	/*
	 * Helper functions
	 */
	
	private void configurePredictButton(TextView predictButton, Match match) {
		// Placed predictions always get the friends button, clickable in any status. Otherwise the
		// status and the current pick choose between predict, inactive, playing and game-over, and
		// only predict is clickable.
		if (match.predictionHasBeenPlaced) {
			predictButton.setText(R.string.predict_button_friends);
			predictButton.setTextColor(context.getResources().getColor(R.color.brand_blue));
			predictButton.setBackgroundResource(R.drawable.challenge_predict_button_bg_friends);
			predictButton.setClickable(true);
		} else {
			switch (match.getStatus()) {
			case NOT_STARTED: {
				// Any of the three picks enables submission; with no pick, the button stays
				// inactive.
				if (match.predictedHome() || match.predictedAway() || match.predictedDraw()) {
					predictButton.setText(R.string.predict_button);
					predictButton.setTextColor(Color.WHITE);
					predictButton.setBackgroundResource(R.drawable.challenge_predict_button_bg_team_selected);
					predictButton.setClickable(true);
				} else {
					predictButton.setText(R.string.predict_button_inactive);
					predictButton.setTextColor(Color.WHITE);
					predictButton.setBackgroundResource(R.drawable.challenge_predict_button_bg);
					predictButton.setClickable(false);
				}
				break;
			}
			case ACTIVE: {
				predictButton.setText(R.string.challenge_title_game_playing);
				predictButton.setTextColor(Color.WHITE);
				predictButton.setBackgroundResource(R.drawable.challenge_predict_button_bg_game_playing);
				predictButton.setClickable(false);
				break;
			}
			case FINISHED: {
				predictButton.setText(R.string.predict_button_game_over);
				predictButton.setTextColor(Color.WHITE);
				predictButton.setBackgroundResource(R.drawable.challenge_predict_button_bg_game_done);
				predictButton.setClickable(false);
				break;
			}
			default:
				break;
			}
		}
	}

	private void handlePredictionSelection(Challenge challenge, Match match, PredictionSelection predictionSelection) {
		
		// Handle case when user doesn't have enough credits to play at all
		CreditsStore store = CreditsStore.getInstance(context);
		// A pick is accepted only if the balance covers the price, so a user who cannot pay never
		// reaches the enabled predict button. Only local state changes; nothing is sent until
		// predict is pressed.
		if (store.hasBalance(challenge.getPrice())) {
			match.predictionSelection = predictionSelection;
			notifyDataSetChanged();
		} else {
			Log.d("com.alviria.topfans", "Challenge too expensive - should start shop ui here");
			// Clears the pick so the row goes back to the neutral logos before the toast is shown.
			match.predictionHasBeenPlaced = false;
			match.predictionSelection = PredictionSelection.NONE;
			notifyDataSetChanged();
			
			Toasts.toast(context, context.getString(R.string.challenge_prediction_failed));

			// Analytics
			tracker.setScreenName("ChallengeList");
			// The analytics client id is read from the "credentials" preferences, falling back to
			// the literal "NOT_FOUND".
			tracker.setClientId(
			    context.getSharedPreferences("credentials", Context.MODE_PRIVATE)
				.getString("id", "NOT_FOUND"));
			tracker.send(new HitBuilders.EventBuilder()
			    .setCategory("Topfans")
			    .setAction("Bets not placed, Not Enough Credits")
			    .setLabel("Challenge View")
			    .build());
		}
	}

	private boolean gameHasActuallyStarted(Match match) {
		boolean result = false;
		
		long gameStartInMillis = U.milliSecondsInUTC(match.getPlayDateTime());
		if (gameStartInMillis < MainActivity.Constants.CHALLENGE_LOCKDOWN_TIME_BEFORE_START) {
			Log.d("Challenge", "Game has started");
			match.predictionHasBeenPlaced = false;
			match.predictionSelection = PredictionSelection.NONE;
			notifyDataSetChanged();
			Toasts.toast(context, context.getString(R.string.predict_button_game_now));
			result = true;
		}
		return result;
	}
	
	private void handlePredictButtonPress(final Challenge challenge, final Match match) {

		// A price of zero or less counts as free and is placed directly; a positive price is
		// bought first, and placement happens only in the success callback.
		if (challenge.getPrice() <= 0) {
			placePrediction(challenge, match);
		} else {
			// Paid challenge - contact server and attempt purchase.
			Log.d("com.alviria.topfans", "Challenge buy - contacting server");		   
			RestAdapterProvider.getTopFansServiceWithProfileIdInHeaders(context, C.ALVIRIA_KINDRED_ENDPOINT).buySingleItem(new KeyValue(challenge.getId(), challenge.getPrice()), new Callback<List<KeyValue>>() {
				@Override
				public void success(List<KeyValue> buyResponse, Response response) {
					Log.d("com.alviria.topfans", "Challenge bought - registering bet");					
					// Marks the match placed and deducts the price from the local store to mirror
					// the server purchase; a price of 50 calls addCredits(-50).
					match.predictionHasBeenPlaced = true;
					CreditsStore store = CreditsStore.getInstance(context);
					store.addCredits(-challenge.getPrice());
					// Notify delegate so it can update the balance
					if (delegate != null)
					{
					    delegate.updateUserCreditBalance();
					}
					placePrediction(challenge, match);
				}
				
				@Override
				public void failure(RetrofitError error) {
					Log.d("com.alviria.topfans", "Challenge buy failed - should start shop ui here");					
					// Reverts to unplaced with no pick, so after the redraw the row offers the
					// choice again.
					match.predictionHasBeenPlaced = false;
					match.predictionSelection = PredictionSelection.NONE;
					notifyDataSetChanged();
					
					Toasts.toast(context, context.getString(R.string.challenge_prediction_failed));

					// Analytics
					tracker.setScreenName("ChallengeList");
					tracker.setClientId(
					    context.getSharedPreferences("credentials", Context.MODE_PRIVATE)
						.getString("id", "NOT_FOUND"));
					tracker.send(new HitBuilders.EventBuilder()
					    .setCategory("Topfans")
					    .setAction("Bets not placed, Not Enough Credits")
					    .setLabel("Challenge View")
					    .build());
				}
			});
		}
	}

	/**
	 * For free challenges nothing here marks the match placed; the row shows as placed only after
	 * refreshed data carries a prediction, which getView copies in.
	 */
	private void placePrediction(Challenge challenge, Match match) {

		// Analytics
		tracker.setScreenName("ChallengeList");
		tracker.setClientId(
		    context.getSharedPreferences("credentials", Context.MODE_PRIVATE)
			.getString("id", "NOT_FOUND"));
		tracker.send(new HitBuilders.EventBuilder()
		    .setCategory("Topfans")
		    .setAction("Bets placed")
		    .setLabel("Challenge View")
		    .build());
		
		// Once the placement task finishes, its returned list refreshes the rows; a failed
		// placement (null) leaves the current data unchanged.
		new PlacePredictionTask(challenge.getId(), context, tracker) {
			@Override
			protected void onPostExecute(List<Challenge> challenges) {
				updatePredictionsDataSet(challenges);
				super.onPostExecute(challenges);
			}
		}.execute(
		    new Predictions(new Prediction(match.getId(), match.predictionSelection.toString().toLowerCase(), challenge.getPoints().get(0))));
	}

	private String getChallengePrice(Challenge challenge) {
		// Formats with the default locale's NumberFormat, so 1500 shows as "1,500" in an English
		// locale.
		return NumberFormat.getInstance().format(challenge.getPrice());
	}
	
	private String getChallengeWinnings(Challenge challenge) {
		// Winnings are the price multiplied by the shared ratio constant, formatted the same way
		// as the price.
		return NumberFormat.getInstance().format(challenge.getPrice() * MainActivity.Constants.CHALLENGE_PRICE_WIN_RATIO);
	}
	
	private void showFriendsPredictions(Challenge challenge, Match match, Prediction prediction) {
		// The friends' screen receives the challenge id, match id and predicted result as extras.
		// The row's selection is the server's result whenever it returned one (see getView).
		Intent intent = new Intent(context, FriendsPredictionsActivity.class);
		intent.putExtra("com.alviria.topfanz.challenge.id", challenge.getId());
		intent.putExtra("com.alviria.topfanz.challenge.match.id", match.getId());
		intent.putExtra("com.alviria.topfanz.challenge.match.prediction.result", match.predictionSelection);
		// No new-task flag is set; this relies on context being an Activity, as getView already
		// requires.
		context.startActivity(intent);
	}

	private void updatePredictionsDataSet(List<Challenge> challengeList) {
        // A null list is ignored, so a failed fetch keeps the rows already shown.
        if (challengeList != null) {
	        Iterator<Challenge> challengeIterator = challengeList.iterator();
	        while (challengeIterator.hasNext()) {
	            Challenge challenge = challengeIterator.next();
	            // Removes challenges of any type other than "SingleMatchChallenge", and any with
	            // no matches, from the caller's list in place. For example, three entries with one
	            // multi-match challenge and one empty one leave one row. getType must not return
	            // null.
	            if (!(challenge.getType().equals("SingleMatchChallenge")) || (challenge.getMatches().size() == 0)) {
	                challengeIterator.remove();
	            }
	        }
        	// If filtering leaves nothing, the old rows stay instead of an empty list.
        	if (!challengeList.isEmpty()) {
	        	challengeData = challengeList.toArray(new Challenge[challengeList.size()]);
	        	notifyDataSetChanged();
        	}
        }
	}
	
    /**
     * Fetches the full challenge list off the main thread on each poll.
     */
    private class UpdateChallengeListTask extends AsyncTask<Void, Void, List<Challenge>> {
        Exception errorException = null;
     
        protected void onPreExecute() {
        }
     
        @Override
        protected List<Challenge> doInBackground(Void... params) {
            List<Challenge> result = null;
            try {
                // Asks for the device language with English as fallback, e.g. "de,en"; on an
                // English device it gives "en,en".
                String languages = Locale.getDefault().getLanguage() + ",en";
     
                result = TopFansServiceProvider.challengeList(context, languages);
            } catch (Exception e) {
                errorException = e;
            }
            return result;
        }
     
        /**
         * Runs on the main thread, where challengeData is replaced and notifyDataSetChanged is
         * called.
         */
        protected void onPostExecute(List<Challenge> result) {
        	updatePredictionsDataSet(result);
        }
    }
	
	/*
	 * Prediction holder
	 */

	static class PredictionHolder
	{
		/**
		 * Views looked up once per inflated row and stored in the row's tag, so recycled rows skip
		 * findViewById.
		 */
		TextView txtTitle;
		TextView txtSubtitle;
		
		View teamLogos;
		View teamTexts;
		View teamScores;
		View teamScoreTags;
		
		ImageView homeTeamLogo;
		View homeTeamLogoBg;
		TextView homeTeamName;
		TextView homeTeamScore;
		TextView homeTeamScoreTag;

		/**
		 * Each holder owns its own bar chart holder, whose views getView fills and
		 * PredictionBarChartHelper draws into.
		 */
		PredictionBarChartHelper.BarChartHolder barChartHolder = new PredictionBarChartHelper.BarChartHolder();

		ImageView drawLogo;
		View drawLogoBg;
		TextView drawScore;
		TextView drawScoreTag;

		ImageView awayTeamLogo;
		View awayTeamLogoBg;
		TextView awayTeamName;
		TextView awayTeamScore;
		TextView awayTeamScoreTag;
		
		TextView predictButton;
	}
}
