/*
 * Declares the Retrofit endpoints for the fan service: registration and login, notifications,
 * leaderboards, gameweeks, quizzes, challenges, team scores, the shop, versions and billing.
 * Methods with a return type block the calling thread until the reply has been converted. Methods
 * that take a Callback return void and deliver their result asynchronously. Calls typed as
 * retrofit.client.Response skip body conversion, leaving the caller to read status, headers and
 * body itself.
 */
package com.alviria.topfanz.engage;

import com.alviria.topfanz.engage.billing.BillingPurchaseResult;
import com.alviria.topfanz.engage.billing.BillingShopItem;
import com.alviria.topfanz.engage.billing.BillingSupportedResponse;
import com.alviria.topfanz.engage.billing.GoogleInAppBillingSetup;
import com.alviria.topfanz.engage.billing.GoogleInAppPurchaseOrderInfo;
import com.alviria.topfanz.engage.billing.GoogleInAppVerifyPurchase;
import com.alviria.topfanz.engage.billing.SupportSilentResult;
import com.alviria.topfanz.engage.challenge.Challenge;
import com.alviria.topfanz.engage.challenge.FriendsPredictions;
import com.alviria.topfanz.engage.challenge.Predictions;
import com.alviria.topfanz.engage.gameweek.Gameweek;
import com.alviria.topfanz.engage.login.FacebookAuthorization;
import com.alviria.topfanz.engage.login.Fan;
import com.alviria.topfanz.engage.login.GoogleCloudMessagingId;
import com.alviria.topfanz.engage.login.RegistrationInfo;
import com.alviria.topfanz.engage.login.Token;
import com.alviria.topfanz.engage.login.TokenPinValidation;
import com.alviria.topfanz.engage.quiz.Answers;
import com.alviria.topfanz.engage.quiz.Quiz;
import com.alviria.topfanz.engage.quiz.QuizContent;
import com.alviria.topfanz.engage.quiz.Status;
import com.alviria.topfanz.engage.shop.Item;
import com.alviria.topfanz.engage.shop.KeyValue;
import com.alviria.topfanz.engage.team.TeamScoreboard;
import com.alviria.topfanz.engage.versions.Version;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface TopFansService {

    /**
     * Registers with no request body; the fixed header still labels the request as JSON.
     */
    @Headers("Content-type: application/json")
    @POST("/a/topfans/fans/v1/register")
    RegistrationInfo register();

    @GET("/a/topfans/fans/v1/{id}")
    Fan getFan(@Path("id") String id);

    /**
     * Registers by phone number and operator code, and both values are put into the path.
     */
    @Headers("Content-type: application/json")
    @POST("/a/topfans/fans/v1/register/msisdn/{msisdn}/operator/{operator}")
    RegistrationInfo registerWithMsisdn(@Path("msisdn") String msisdn, @Path("operator") String operator);

    @POST("/a/topfans/fans/v1/register/facebook")
    RegistrationInfo registerWithFacebook(@Body FacebookAuthorization facebookAuthorization);

    /**
     * Uses PUT and returns the resulting Fan, while registerWithFacebook uses POST and returns
     * RegistrationInfo.
     */
    @PUT("/a/topfans/fans/v1/register/facebook/add/identifier")
    Fan registerAndAddFacebookIdentifier(@Body FacebookAuthorization facebookAuthorization);

    @Headers("Content-type: application/json")
    @PUT("/a/topfans/fans/v1/{id}")
    Fan updateFan(@Path("id") String id, @Body Fan fan);

    @GET("/a/topfans/fans/v1/tokens/msisdn/{msisdn}/operator/{operator}")
    Token tokenByMsisdn(@Path("msisdn") String msisdn, @Path("operator") String operator);

    /**
     * The token from tokenByMsisdn is the value this call takes in its token segment, checked
     * together with a PIN.
     */
    @GET("/a/topfans/fans/v1/tokens/{token}/pin/{pin}")
    TokenPinValidation isValidTokenPinPair(@Path("token") String token, @Path("pin") String pin);

    /**
     * Carries no id in the path and returns the raw response, so success is read from its status
     * rather than from a parsed body.
     */
    @DELETE("/a/topfans/fans/v1")
    retrofit.client.Response delete();

    /**
     * Logs in by posting a RegistrationInfo, the same type the register calls return.
     */
    @POST("/a/topfans/fans/v1/login")
    Fan login(@Body RegistrationInfo registrationInfo);

    @POST("/a/topfans/notifications/v1/gcm-registration-ids")
    String registerGoogleCloudMessagingId(@Body GoogleCloudMessagingId googleCloudMessagingId);

    @GET("/a/topfans/billing/v1/silent/login/support/operatorcodes/{operatorCode}")
    SupportSilentResult supportSilentLogin(@Path("operatorCode") String operatorCode);

    /**
     * Sends the caller's last entity tag in a request header named ETag, and a null tag, count or
     * offset is left out of the request. Paging uses string query values: for example,
     * count=20&offset=40 asks for the third page of twenty.
     */
    @GET("/a/topfans/leaderboards/v1/scores")
    retrofit.client.Response getLeaderboard(@Query("leaderboardName") String leaderboardName,
                                            @Query("count") String count,
                                            @Query("offset") String offset,
                                            @Header("ETag") String entityTag);

    /**
     * Runs the same query as getLeaderboard but for one gameweek. The Integer goes into the path,
     * so a null value makes Retrofit reject the call.
     */
    @GET("/a/topfans/leaderboards/v1/scores/gameweeks/{gameweek}")
    retrofit.client.Response getLeaderboardByGameweek(@Query("leaderboardName") String leaderboardName,
                                                      @Path("gameweek") Integer gameweek,
                                                      @Query("count") String count,
                                                      @Query("offset") String offset,
                                                      @Header("ETag") String entityTag);

    /**
     * Friends leaderboards take no count or offset, so the whole friends list comes back in one
     * reply.
     */
    @GET("/a/topfans/leaderboards/v1/scores/friends")
    retrofit.client.Response getFriendsLeaderboard(@Query("leaderboardName") String leaderboardName,
                                                   @Header("ETag") String entityTag);

    @GET("/a/topfans/leaderboards/v1/scores/friends/gameweeks/{gameweek}")
    retrofit.client.Response getFriendsLeaderboardByGameweek(@Query("leaderboardName") String leaderboardName,
                                                             @Path("gameweek") Integer gameweek,
                                                             @Header("ETag") String entityTag);

    @GET("/a/topfans/gameweek/v1/current")
    Gameweek getCurrentGameweek();

    @GET("/a/topfans/quizzes/v1")
    List<Quiz> quizTopicList(@Query("language") String language);

    /**
     * The path already holds resources=true, and language is appended to it, giving for example
     * .../content?resources=true&language=en.
     */
    @GET("/a/topfans/quizzes/v1/{quizName}/content?resources=true")
    QuizContent quizContent(@Path("quizName") String quizName, @Query("language") String language);

    /**
     * Runs asynchronously: the answers are posted and the resulting Status reaches the caller only
     * through the callback.
     */
    @POST("/a/topfans/quizzes/v1/{quizName}/end")
    void endQuiz(@Path("quizName") String quizName, @Body Answers answers, Callback<Status> callback);

    @GET("/a/topfans/challenges/v1")
    List<Challenge> challengeList(@Query("language") String language);

    /**
     * Placing predictions returns a challenge list rather than a single bet result.
     */
    @POST("/a/topfans/challenges/v1/{challengeId}/bets")
    List<Challenge> placeBet(@Path("challengeId") String challengeId, @Body Predictions predictions);

    @GET("/a/topfans/challenges/v1/{challengeId}/matches/{matchId}/bets/statistics/friends")
    FriendsPredictions getBettingStatisticsFacebookFriends(@Path("challengeId") String challengeId,
                                                           @Path("matchId") String matchId);

    /**
     * The body is converted straight to a primitive int, so the reply must be a bare number.
     */
    @GET("/a/topfans/challenges/v1/bets/success-rate")
    int getMyPredictionsSuccessRate();

    @GET("/a/topfans/challenges/v1/bets/profiles/{profileId}/success-rate")
    int getPredictionsSuccessRate(@Path("profileId") String profileId);

    /**
     * count is a primitive int, so it is always sent, unlike the nullable String counts of the
     * leaderboard calls.
     */
    @GET("/a/topfans/teams/v1/scores")
    TeamScoreboard getTeamScoreboard(@Query("count") int count);

    @GET("/a/topfans/shop/v1/balance")
    void getBalance(Callback<KeyValue> callback);

    /**
     * Buying one item POSTs a single KeyValue, while buyMultipleItems PUTs a list of Item to the
     * same path; both report through the callback.
     */
    @POST("/a/topfans/shop/v1/buy")
    void buySingleItem(@Body KeyValue keyValue, Callback<List<KeyValue>> callback);

    @PUT("/a/topfans/shop/v1/buy")
    void buyMultipleItems(@Body List<Item> items, Callback<List<KeyValue>> callback);

    @GET("/a/topfans/versions/v1/{version}")
    Version get(@Path("version") String version);

    /**
     * Like register, this call sends no body but declares a JSON content type; the purchase item
     * id travels in the path.
     */
    @Headers("Content-type: application/json")
    @POST("/a/topfans/billing/v1/direct/carrier/buy/purchaseitems/{purchaseItemId}")
    BillingPurchaseResult directCarrierPurchaseItem(@Path("purchaseItemId") String purchaseItemId);

    /**
     * The operator code goes into the path, as it does for supportSilentLogin and
     * listPurchaseItems.
     */
    @GET("/a/topfans/billing/v1/direct/carrier/support/operatorcodes/{operatorCode}")
    BillingSupportedResponse isDirectCarrierBillingSupported(@Path("operatorCode") String operatorCode);

    @GET("/a/topfans/billing/v1/items/operatorcodes/{operatorCode}")
    List<BillingShopItem> listPurchaseItems(@Path("operatorCode") String operatorCode);

    @GET("/a/topfans/billing/v1/google/in-app/setup")
    GoogleInAppBillingSetup getGoogleInAppBillingSetup();

    /**
     * Returns a boolean converted from the response body, so the reply must be a bare true or
     * false.
     */
    @POST("/a/topfans/billing/v1/google/in-app/purchases/save")
    boolean saveGoogleInAppPurchase(@Body GoogleInAppPurchaseOrderInfo googleInAppPurchaseOrderInfo);

    /**
     * Like saveGoogleInAppPurchase, this call yields a boolean read directly from the reply body.
     */
    @POST("/a/topfans/billing/v1/google/in-app/purchases/verify")
    boolean verifyGoogleInAppPurchase(@Body GoogleInAppVerifyPurchase googleInAppPurchaseVerification);
}
