/*
 * Turns an array of quizzes into list rows. Each getView inflates a new row and fills a QuizHolder
 * with that row's views and the quiz data. It uses the Spanish title and tagline when the device
 * language is "es" and those texts exist. It picks a bundled logo by quiz name or loads the quiz's
 * image URL, and it shows either the price or a bought label. The holder is attached as the tag of
 * the play and high-score buttons, so their click handlers read the quiz back from the clicked
 * view. Play on a priced quiz that is still locked buys it through the service. On success it
 * deducts the price from the local credits, notifies the delegate, marks the quiz unlocked in
 * Realm and starts QuizStartActivity. Free or unlocked quizzes start at once. The high-score
 * button opens the leaderboard for the quiz.
 */
package com.alviria.topfanz.quiz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alviria.topfanz.C;
import com.alviria.topfanz.R;
import com.alviria.topfanz.RestAdapterProvider;
import com.alviria.topfanz.UserCreditBalanceListener;
import com.alviria.topfanz.engage.TopFansService;
import com.alviria.topfanz.engage.quiz.Quiz;
import com.alviria.topfanz.engage.quiz.RealmQuiz;
import com.alviria.topfanz.engage.shop.KeyValue;
import com.alviria.topfanz.leaderboards.LeaderboardActivity;
import com.alviria.topfanz.realm.tasks.RealmHolder;
import com.alviria.topfanz.shop.CreditsStore;
import com.alviria.topfanz.utils.Toasts;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import io.realm.Realm;

import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class QuizAdapter extends ArrayAdapter<Quiz> {
    /**
     * Sent to LeaderboardActivity as the leaderboard_service_type extra.
     */
    public static final String LEADER_BOARD_SERVICE_TYPE = "quiz";
    /**
     * Optional; told to refresh the shown balance after a successful purchase, and skipped while
     * null.
     */
    public UserCreditBalanceListener delegate = null;
    int layoutResourceId;
    Context context;
    /**
     * The same array passed to super; getView indexes it directly by position.
     */
    Quiz data[] = null;

    public QuizAdapter(Context context, int layoutResourceId, Quiz[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //create view for given row
        final Quiz quiz = data[position];

        // The context must be an Activity, or this cast throws ClassCastException.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        // convertView is never reused; every call inflates a new row and builds a new holder.
        View row = inflater.inflate(layoutResourceId, parent, false);

        final QuizHolder holder = new QuizHolder();
        holder.quizImage = (ImageView) row.findViewById(R.id.quizImage);
        holder.quizTitle = (TextView) row.findViewById(R.id.quizTitle);
        holder.quizTagline = (TextView) row.findViewById(R.id.quizTagline);
        holder.quizPrice = (TextView) row.findViewById(R.id.quizPrice);
        holder.quizPointsPerQuestion = quiz.getPoints();
        holder.quizCreditFactor = quiz.getPayload().getCredits_factor();
        holder.quizName = quiz.getName();
        holder.quizBox = row.findViewById(R.id.quizBox);
        holder.quiz = quiz;
        row.setTag(holder);

        //get default title and tagline
        String quizTitle = quiz.getPayload().getTitle();
        String quizSubTitle = quiz.getPayload().getTag_line();

        //if phones locale is spanish, get spanish title and tagline
        if (Locale.getDefault().getLanguage().equals("es")) {
            if (quiz.getPayload().getTitle_es() != null) {
                quizTitle = quiz.getPayload().getTitle_es();
            }
            if (quiz.getPayload().getTag_line_es() != null) {
                quizSubTitle = quiz.getPayload().getTag_line_es();
            }
        }

        //get quiz logo
        setQuizLogo(quiz, holder);

        holder.quizTitle.setText(quizTitle);
        holder.quizTagline.setText(quizSubTitle);
        // Example: price "30" on a locked quiz is shown through quiz_price with 30; an unlocked
        // quiz shows quiz_bought whatever its price.
        holder.quizPrice.setText(unlocked(quiz) ? context.getString(R.string.quiz_bought) : context.getString(R.string.quiz_price, getPrice(quiz)));

        // Any quiz with a positive price gets the highlighted style, including one already bought.
        if (getPrice(quiz) > 0) {
            setPriceView(holder);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The tag is the holder attached to the play button further down.
                QuizHolder holder = (QuizHolder) v.getTag();

                final String qName = holder.quizName;
                final String qFactor = holder.quizCreditFactor;
                final String qPoints = holder.quizPointsPerQuestion.toString();

                final Quiz quizSelected = holder.quiz;

                final String id = quizSelected.getId();
                final Integer price = getPrice(quizSelected);
                final boolean unlockedFlag = unlocked(quizSelected);

                final Intent intent = new Intent(v.getContext(), QuizStartActivity.class);
                intent.putExtra("com.alviria.topfanz.quizid", id);
                intent.putExtra("com.alviria.topfanz.quizname", qName);
                intent.putExtra("com.alviria.topfanz.quizcreditfactor", qFactor);
                intent.putExtra("com.alviria.topfanz.quizpointsperquestion", qPoints);
                Log.d("com.alviria.topfans", "Quiz id and price is " + id + ":" + price);
                // Example: price "50" with unlocked "true" starts at once; price "50" with
                // unlocked null goes to purchase; price "0" or unparsable text starts at once.
                if (price > 0 && !unlockedFlag) {
                    // Buy quiz
                    Log.d("com.alviria.topfans", "Quiz buy - contacting server");
                    TopFansService topFansService = RestAdapterProvider.getTopFansServiceWithProfileIdInHeaders(context, C.ALVIRIA_KINDRED_ENDPOINT);
                    // The purchase request is made from the quiz name and the parsed price.
                    final KeyValue keyValue = new KeyValue(qName, price);
                    Toasts.toast(context, context.getString(R.string.quiz_buy_inprocess));
                    topFansService.buySingleItem(keyValue, new Callback<List<KeyValue>>() {
                        @Override
                        public void failure(RetrofitError error) {
                            Log.e("quizEnd", "Error " + error);
                            Log.d("com.alviria.topfans", "Quiz buy failed - should start shop ui here");
                            // On failure only a toast is shown; credits, Realm and the quiz state
                            // stay unchanged.
                            Toasts.toast(context, context.getString(R.string.quiz_buy_failed));
                        }

                        @Override
                        public void success(List<KeyValue> keyValues, Response response) {
                            Log.d("com.alviria.topfans", "Quiz bought - starting");
                            // Update local store
                            CreditsStore creditsStore = CreditsStore.getInstance(context);
                            // The local balance drops by the price (50 credits for a price of 50);
                            // the keyValues in the response are not read.
                            creditsStore.addCredits(-price);
                            if (null != delegate) delegate.updateUserCreditBalance();
                            // Uses the quiz captured for this row, which is the same object as
                            // holder.quiz.
                            updateRealmDB(quiz);
                            // The quiz activity starts only after the purchase succeeds and the
                            // local state is updated.
                            v.getContext().startActivity(intent);
                        }
                    });

                } else {
                    Log.d("com.alviria.topfans", "Quiz free - starting");
                    v.getContext().startActivity(intent);
                }
            }
        };

        TextView quizPlay = (TextView) row.findViewById(R.id.quizPlay);
        quizPlay.setTag(holder);
        // The label uses the same test as the click handler: Buy for a priced quiz that is still
        // locked, Play otherwise.
        quizPlay.setText(context.getString((getPrice(quiz) > 0 && !unlocked(quiz)) ? R.string.quiz_buy : R.string.quiz_play));
        quizPlay.setOnClickListener(clickListener);


        TextView quizHighScore = (TextView) row.findViewById(R.id.quizHighScore);
        quizHighScore.setTag(holder);
        quizHighScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent i = new Intent(v.getContext(), LeaderboardActivity.class);
                final QuizHolder holder = (QuizHolder) v.getTag();
                i.putExtra("leaderboard_name", holder.quizName);
                // Passes the title as shown in the row, which may be the Spanish one.
                i.putExtra("leaderboard_title", holder.quizTitle.getText());
                i.putExtra("leaderboard_service_type", LEADER_BOARD_SERVICE_TYPE);
                v.getContext().startActivity(i);
            }
        });

        return row;
    }

    private void setQuizLogo(Quiz quiz, QuizHolder holder) {
        // The quiz name must be non-null, because a switch on a null String throws
        // NullPointerException.
        switch (quiz.getName()) {
            case "premier_league_classic":
                holder.quizImage.setImageResource(R.drawable.topfans_quizlogo_premier_league);
                break;
            case "premier_league_prev_season":
                holder.quizImage.setImageResource(R.drawable.topfans_quizlogo_premier_league);
                break;
            case "man_united_test":
                holder.quizImage.setImageResource(R.drawable.topfans_quizlogo_manchester_united);
                break;
            case "chelsea_test":
                holder.quizImage.setImageResource(R.drawable.topfans_quizlogo_chelsea);
                break;
            case "arsenal_test":
                holder.quizImage.setImageResource(R.drawable.topfans_quizlogo_arsenal);
                break;
            case "liverpool_test":
                holder.quizImage.setImageResource(R.drawable.topfans_quizlogo_liverpool);
                break;
            case "rules_of_soccer_test":
                holder.quizImage.setImageResource(R.drawable.topfans_quizlogo_rules);
                break;
            default:
                // Any name not listed above loads its logo from the payload's image_list URL.
                UrlImageViewHelper.setUrlDrawable(holder.quizImage, quiz.getPayload().getImage_list());
                break;
        }
    }

    private void updateRealmDB(Quiz quiz) {
        // Mark the quiz unlocked in the realm DB
        Realm realm = RealmHolder.getInstance(getContext(), "realm_quizzes_list");
        realm.beginTransaction();
        // Expects a stored RealmQuiz with this id; findFirst returns null when there is none.
        RealmQuiz realmQuiz = realm.where(RealmQuiz.class).equalTo("id", quiz.getId()).findFirst();
        // Stored as the text "true", which unlocked() parses with Boolean.parseBoolean.
        realmQuiz.setUnlocked("true");
        realmQuiz.setId(quiz.getId());
        realmQuiz.setName(quiz.getName());
        realmQuiz.setStart(quiz.getStart());
        realmQuiz.setEnd(quiz.getEnd());
        realmQuiz.setType(quiz.getType());
        realmQuiz.setPoints(quiz.getPoints());
        realmQuiz.setCredits_factor(quiz.getPayload().getCredits_factor());
        realmQuiz.setImage_list(quiz.getPayload().getImage_list());
        realmQuiz.setPrice(quiz.getPayload().getPrice());
        realmQuiz.setTitle(quiz.getPayload().getTitle());
        realmQuiz.setTag_line(quiz.getPayload().getTag_line());
        // The Spanish fields fall back to the default texts when they are null, so the stored copy
        // always has a value.
        realmQuiz.setTag_line_es((quiz.getPayload().getTag_line_es() != null) ? quiz.getPayload().getTag_line_es() : quiz.getPayload().getTag_line());
        realmQuiz.setTitle_es((quiz.getPayload().getTitle_es() != null) ? quiz.getPayload().getTitle_es() : quiz.getPayload().getTitle());
        // The changes take effect only on commit; everything since beginTransaction is written
        // together.
        realm.commitTransaction();
    }

    private void setPriceView(QuizHolder holder) {
        holder.quizPrice.setVisibility(View.VISIBLE);
        holder.quizBox.setBackgroundResource(R.drawable.quiz_item_price_bg);
        holder.quizTitle.setTextColor(context.getResources().getColor(R.color.dark_yellow));
    }

    /**
     * Example: "25" gives 25; null, "" or "abc" throw NumberFormatException, which is swallowed,
     * so the price is 0.
     */
    private int getPrice(final Quiz quiz) {
        int price = 0;
        try {
            price = Integer.parseInt(quiz.getPayload().getPrice());
        } catch (NumberFormatException nfe) {
        }
        return price;
    }

    /**
     * Only "true", in any letter case, counts as unlocked; null or any other text gives false.
     */
    private boolean unlocked(final Quiz quiz) {
        boolean unlocked = false;
        try {
            unlocked = Boolean.parseBoolean(quiz.getUnlocked());
        } catch (Exception e) {
            // nop
        }
        return unlocked;
    }

    /**
     * Attached as a view tag so the click handlers can reach the row's views and quiz data.
     */
    static class QuizHolder {
        ImageView quizImage;
        TextView quizTitle;
        TextView quizTagline;
        TextView quizPrice;
        String quizName;
        Double quizPointsPerQuestion;
        String quizCreditFactor;
        Quiz quiz; // Keep a copy so that click can access back
        View quizBox;
    }
}
