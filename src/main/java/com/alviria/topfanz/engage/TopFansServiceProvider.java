/*
 * Wraps calls to a remote TopFans REST service in static methods. Most of them turn failures into
 * a log entry, an error report and a null, zero or empty result instead of an exception. Each
 * method obtains a TopFansService from RestAdapterProvider, either one that carries the profile id
 * in its headers or the default one, and then makes a single call. On an exception it logs the
 * error, packs the stack trace into an error-level BulletinData and sends it. The leaderboard
 * methods parse the raw Response into a LeaderboardResult holding the body and ETag, and let
 * HttpNotModifiedException pass through unreported. The methods share only the immutable
 * converter, so they can be called in any order.
 */
package com.alviria.topfanz.engage;

import android.content.Context;
import android.util.Log;

import com.alviria.topfanz.RestAdapterProvider;
import com.alviria.topfanz.engage.bulletins.BulletinData;
import com.alviria.topfanz.engage.challenge.Challenge;
import com.alviria.topfanz.engage.challenge.Predictions;
import com.alviria.topfanz.engage.gameweek.Gameweek;
import com.alviria.topfanz.engage.leaderboard.Leaderboard;
import com.alviria.topfanz.engage.leaderboard.LeaderboardResult;
import com.alviria.topfanz.engage.login.FacebookAuthorization;
import com.alviria.topfanz.engage.login.Fan;
import com.alviria.topfanz.engage.login.GoogleCloudMessagingId;
import com.alviria.topfanz.engage.login.RegistrationInfo;
import com.alviria.topfanz.engage.quiz.Answers;
import com.alviria.topfanz.engage.quiz.Status;
import com.alviria.topfanz.engage.shop.KeyValue;
import com.alviria.topfanz.engage.versions.Version;
import com.alviria.topfanz.exception.HttpNotModifiedException;
import com.alviria.topfanz.utils.Optional;
import com.alviria.topfanz.utils.RetrofitUtils;
import com.alviria.topfanz.utils.U;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

import static com.alviria.topfanz.C.ALVIRIA_KINDRED_ENDPOINT;
import static com.alviria.topfanz.RestAdapterProvider.getKindredFrontDefaultTopFansService;
import static com.alviria.topfanz.RestAdapterProvider.getTopFansServiceWithProfileIdInHeaders;
import static com.alviria.topfanz.utils.Optional.empty;
import static com.google.gson.FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES;

public class TopFansServiceProvider {

  /**
   * Maps Java camelCase fields to underscore JSON names, so a field profileId is read and written
   * as profile_id. Only login passes this converter to its service; the other methods rely on
   * whatever converter RestAdapterProvider supplies by default.
   */
  private static final GsonConverter GSON_CONVERTER = new GsonConverter(
      new GsonBuilder().setFieldNamingPolicy(LOWER_CASE_WITH_UNDERSCORES).create());

  /**
   * Logs in against the caller-given endpoint rather than the fixed one. Obtaining the service
   * happens before the try, so a failure there reaches the caller, while a failed login call is
   * reported and yields null.
   */
  public static Fan login(Context context, RegistrationInfo registrationInfo, String endPoint) {
    TopFansService topFansService =
        getTopFansServiceWithProfileIdInHeaders(context, endPoint, GSON_CONVERTER);

    Fan login = null;
    try {
      login = topFansService.login(registrationInfo);
    } catch (Exception e) {
      Log.e("com.alviria.topfans", "Unable to Login to Kindred Front", e);
      Map<String, Object> payload = new HashMap<>();
      payload.put("exception", U.getStackTrace(e));
      BulletinData data =
          buildBulletinData(payload, BulletinData.Level.error, "Unable to Login to Kindred Front");
      RestAdapterProvider.sendBulletinData(data);
    }
    return login;
  }


  /**
   * Only the first varargs element is sent. An empty array throws inside the try, where it is
   * caught, reported and turned into a null result. The default service is used, so no profile id
   * header is sent.
   */
  public static RegistrationInfo registerWithFacebook(Context context, FacebookAuthorization...
    fbAuth) {
    RegistrationInfo info = null;
    try {
      TopFansService topFansService = getKindredFrontDefaultTopFansService(context);
      info = topFansService.registerWithFacebook(fbAuth[0]);
    } catch (Exception e) {
      Log.e("com.alviria.topfans", "Unable to Register with Facebook in Kindred Front", e);
      Map<String, Object> payload = new HashMap<>();
      payload.put("exception", U.getStackTrace(e));
      BulletinData data =
          buildBulletinData(payload, BulletinData.Level.error,
              "Unable to Register with Facebook in Kindred Front");
      RestAdapterProvider.sendBulletinData(data);
    }
    return info;
  }

  /**
   * Like registerWithFacebook, only fbAuth[0] is sent. Here the service carries the profile id in
   * its headers and targets the fixed endpoint. A null return means the call or the service lookup
   * failed, and that failure has already been reported.
   */
  public static Fan registerAndAddFacebookIdentifier(Context context, FacebookAuthorization...
    fbAuth) {
    Fan facebookFan = null;
    try {
      TopFansService topFansService =
          getTopFansServiceWithProfileIdInHeaders(context, ALVIRIA_KINDRED_ENDPOINT);
      facebookFan = topFansService.registerAndAddFacebookIdentifier(fbAuth[0]);
    } catch (Exception e) {
      Log.e("com.alviria.topfans", "Unable to Register and add Facebook in Kindred Front", e);
      Map<String, Object> payload = new HashMap<>();
      payload.put("exception", U.getStackTrace(e));
      BulletinData data =
          buildBulletinData(payload, BulletinData.Level.error,
              "Unable to Register and add Facebook in Kindred Front");
      RestAdapterProvider.sendBulletinData(data);
    }
    return facebookFan;
  }

  /**
   * Returns the raw Retrofit Response, or null after reporting a failed delete. The service lookup
   * sits outside the try, so exceptions from it propagate to the caller.
   */
  public static Response delete(Context context, String endPoint) {
    TopFansService topFansService = getTopFansServiceWithProfileIdInHeaders(context, endPoint);
    Response deleted = null;
    try {
      deleted = topFansService.delete();
    } catch (Exception e) {
      Log.e("com.alviria.topfans", "Unable to Delete Profile", e);
      Map<String, Object> payload = new HashMap<>();
      payload.put("exception", U.getStackTrace(e));
      BulletinData data =
          buildBulletinData(payload, BulletinData.Level.error, "Delete Profile");
      RestAdapterProvider.sendBulletinData(data);
    }
    return deleted;
  }

  /**
   * Asynchronous: the balance arrives through the callback, which in Retrofit's callback style
   * also receives request failures. The catch here only covers exceptions thrown while issuing the
   * call.
   */
  public static void getBalance(Context context, String endPoint, Callback<KeyValue> callback) {
    TopFansService topFansService = getTopFansServiceWithProfileIdInHeaders(context, endPoint);
    try {
      topFansService.getBalance(callback);
    } catch (Exception e) {
      Log.e("com.alviria.topfans", "Unable to Get Balance ", e);
      Map<String, Object> payload = new HashMap<>();
      payload.put("exception", U.getStackTrace(e));
      BulletinData data =
          buildBulletinData(payload, BulletinData.Level.error, "Unable to Get Balance ");
      RestAdapterProvider.sendBulletinData(data);
    }
  }

  /**
   * Fire-and-forget registration. Failures are reported and swallowed, and the caller gets no
   * result to check.
   */
  public static void registerGoogleCloudMessagingId(Context context, GoogleCloudMessagingId
      registrationId) {
    try {
      TopFansService topFansService =
          getTopFansServiceWithProfileIdInHeaders(context, ALVIRIA_KINDRED_ENDPOINT);
      topFansService.registerGoogleCloudMessagingId(registrationId);
    } catch (Exception e) {
      Log.e("com.alviria.topfans", "Unable to Register Google Cloud Messaging ID", e);
      Map<String, Object> payload = new HashMap<>();
      payload.put("exception", U.getStackTrace(e));
      BulletinData data =
          buildBulletinData(payload, BulletinData.Level.error, "Register Google Cloud Messaging ID");
      RestAdapterProvider.sendBulletinData(data);
    }
  }

  /**
   * The language string is passed through unchanged. Null, not an empty list, signals a failure.
   */
  public static List<Challenge> challengeList(Context context, String language) {
    List<Challenge> challengeList = null;

    try {
      TopFansService topFansService =
          getTopFansServiceWithProfileIdInHeaders(context, ALVIRIA_KINDRED_ENDPOINT);
      challengeList = topFansService.challengeList(language);
    } catch (Exception e) {
      Log.e("com.alviria.topfans", "Unable to Get the list of Challenges", e);
      Map<String, Object> payload = new HashMap<>();
      payload.put("exception", U.getStackTrace(e));
      BulletinData data =
          buildBulletinData(payload, BulletinData.Level.error, "List of Challenges");
      RestAdapterProvider.sendBulletinData(data);
    }
    return challengeList;
  }


  /**
   * Returns the challenge list as the server sends it after the bet. Note that the context comes
   * last here, unlike the earlier methods.
   */
  public static List<Challenge> placeBet(String challengeId, Predictions predictions, Context context) {
    List<Challenge> challengeList = null;

    try {
      TopFansService topFansService =
          getTopFansServiceWithProfileIdInHeaders(context, ALVIRIA_KINDRED_ENDPOINT);
      challengeList = topFansService.placeBet(challengeId, predictions);
    } catch (Exception e) {
      Log.e("com.alviria.topfans", "Unable to Place the Bets", e);
      Map<String, Object> payload = new HashMap<>();
      payload.put("exception", U.getStackTrace(e));
      BulletinData data =
          buildBulletinData(payload, BulletinData.Level.error, "Place the Bets");
      RestAdapterProvider.sendBulletinData(data);
    }
    return challengeList;
  }

  /**
   * The quiz Status is delivered through the result callback. Only exceptions raised while
   * starting the request are reported here.
   */
  public static void endQuiz(String quizName, Answers answers,
      Callback<Status> result, Context context) {
    try {
      TopFansService topFansService =
          getTopFansServiceWithProfileIdInHeaders(context, ALVIRIA_KINDRED_ENDPOINT);
      topFansService.endQuiz(quizName, answers, result);
    } catch (Exception e) {
      Log.e("com.alviria.topfans", "Unable to End the Quiz", e);
      Map<String, Object> payload = new HashMap<>();
      payload.put("exception", U.getStackTrace(e));
      BulletinData data =
          buildBulletinData(payload, BulletinData.Level.error, "End the Quiz");
      RestAdapterProvider.sendBulletinData(data);
    }
  }

  /**
   * Sends a single KeyValue, yet the callback receives a list of KeyValue entries from the server.
   */
  public static void buy(KeyValue keyValue,
      Callback<List<KeyValue>> result, Context context) {
    try {
      TopFansService topFansService =
          getTopFansServiceWithProfileIdInHeaders(context, ALVIRIA_KINDRED_ENDPOINT);
      topFansService.buySingleItem(keyValue, result);
    } catch (Exception e) {
      Log.e("com.alviria.topfans", "Unable to buy an item", e);
      Map<String, Object> payload = new HashMap<>();
      payload.put("exception", U.getStackTrace(e));
      BulletinData data =
          buildBulletinData(payload, BulletinData.Level.error, "Buy an Item");
      RestAdapterProvider.sendBulletinData(data);
    }
  }

  /**
   * Shared by every reporting path. Action is free text that labels which operation failed in the
   * bulletin.
   */
  private static BulletinData buildBulletinData(Map<String, Object> payload, BulletinData
      .Level level, String action) {
    return BulletinData.builder().payload(payload).logLevel(level).
        action(action).build();
  }

  /**
   * Uses the default service without a profile id header. It returns null after reporting a
   * failure.
   */
  public static Version get(String version, Context context) {
    TopFansService topFansService = getKindredFrontDefaultTopFansService(context);

    Version versionResult = null;

    try {
      versionResult = topFansService.get(version);
    } catch (Exception e) {
      Log.e("com.alviria.topfans", "Unable to get the Version info", e);
      Map<String, Object> payload = new HashMap<>();
      payload.put("exception", U.getStackTrace(e));
      BulletinData data =
          buildBulletinData(payload, BulletinData.Level.error, "Version Info");
      RestAdapterProvider.sendBulletinData(data);
    }
    return versionResult;
  }


  /**
   * Returns 0 when the call fails, which a caller cannot tell apart from a real success rate of
   * zero.
   */
  public static int getMyPredictionsSuccessRate(Context context) {
    TopFansService topFansService =
        getTopFansServiceWithProfileIdInHeaders(context, ALVIRIA_KINDRED_ENDPOINT);

    int predictionsSuccessRate = 0;

    try {
      predictionsSuccessRate = topFansService.getMyPredictionsSuccessRate();
    } catch (Exception e) {
      Log.e("com.alviria.topfans", "Unable to get my predictions success rate info", e);
      Map<String, Object> payload = new HashMap<>();
      payload.put("exception", U.getStackTrace(e));
      BulletinData data =
          buildBulletinData(payload, BulletinData.Level.error, "getMyPredictionsSuccessRate");
      RestAdapterProvider.sendBulletinData(data);
    }
    return predictionsSuccessRate;

  }


  /**
   * Unlike its neighbours, this reports the failure and then rethrows it. A returned 0 therefore
   * always comes from a successful call.
   */
  public static int getPredictionsSuccessRate(String id, Context context) {
    TopFansService topFansService = getKindredFrontDefaultTopFansService(context);

    int predictionsSuccessRate = 0;

    try {
      predictionsSuccessRate = topFansService.getPredictionsSuccessRate(id);
    } catch (Exception e) {
      Log.e("com.alviria.topfans", "Unable to get my predictions success rate info", e);
      Map<String, Object> payload = new HashMap<>();
      payload.put("exception", U.getStackTrace(e));
      BulletinData data =
          buildBulletinData(payload, BulletinData.Level.error, "getPredictionsSuccessRate");
      RestAdapterProvider.sendBulletinData(data);
      // The rethrow happens after the report is sent, so the failure is both recorded and seen by
      // the caller.
      throw e;
    }
    return predictionsSuccessRate;

  }

  /**
   * The fan's own id selects the resource to update. A null fan throws inside the try, so it is
   * reported and null is returned.
   */
  public static Fan updateFan(Fan fan, Context context) {
    TopFansService topFansService =
        getTopFansServiceWithProfileIdInHeaders(context, ALVIRIA_KINDRED_ENDPOINT);

    Fan result = null;

    try {
      result = topFansService.updateFan(fan.getId(), fan);
    } catch (Exception e) {
      Log.e("com.alviria.topfans", "Unable to get my predictions success rate info", e);
      Map<String, Object> payload = new HashMap<>();
      payload.put("exception", U.getStackTrace(e));
      BulletinData data =
          buildBulletinData(payload, BulletinData.Level.error, "updateFan");
      RestAdapterProvider.sendBulletinData(data);
    }
    return result;

  }


  /**
   * The id is included in the log message to identify which fan failed. A null result means the
   * lookup failed and was reported.
   */
  public static Fan getFan(String id, Context context) {
    TopFansService topFansService =
        getTopFansServiceWithProfileIdInHeaders(context, ALVIRIA_KINDRED_ENDPOINT);

    Fan result = null;

    try {
      result = topFansService.getFan(id);
    } catch (Exception e) {
      Log.e("com.alviria.topfans", String.format("Unable to get Fan by id [%s]", id), e);
      Map<String, Object> payload = new HashMap<>();
      payload.put("exception", U.getStackTrace(e));
      BulletinData data =
          buildBulletinData(payload, BulletinData.Level.error, "getFan");
      RestAdapterProvider.sendBulletinData(data);
    }
    return result;

  }

  /**
   * Unlike the other methods, a failure here is only logged as a warning and no bulletin is sent.
   * Null is the failure result.
   */
  public static Gameweek getCurrentGameweek(Context context) {
    TopFansService topFansService = getKindredFrontDefaultTopFansService(context);

    Gameweek currentGameweek;

    try {
      currentGameweek = topFansService.getCurrentGameweek();
    } catch (Exception e) {
      Log.w("com.alviria.topfans", "Unable to get current gameweek", e);
      currentGameweek = null;
    }

    return currentGameweek;
  }

  /**
   * Sends eTag so the server can answer with not-modified, while count and offset page the board.
   * The body and the response ETag are returned together for the next request.
   */
  public static LeaderboardResult getLeaderboard(String name, String count, String offset,
                                                 String eTag, Context context) {
    TopFansService topFansService;
    LeaderboardResult leaderboardResult;

    topFansService = getTopFansServiceWithProfileIdInHeaders(context, ALVIRIA_KINDRED_ENDPOINT);
    try {
      Response response = topFansService.getLeaderboard(name, count, offset, eTag);
      leaderboardResult = handleLeaderboardResponse(response);

    } catch (HttpNotModifiedException notModifiedException) {
      // This clause precedes the general catch, so a not-modified reply reaches the caller
      // unreported instead of becoming an empty result.
      throw notModifiedException;

    } catch (Exception e) {
      Log.e("com.alviria.topfans", String.format("Unable to get leaderboard by name [%s]", name), e);
      // Reports through handleException, which builds the same bulletin that the earlier methods
      // assemble inline.
      handleException(e, "getLeaderboard");
      // Both parts are empty on failure, so callers can test the Optionals instead of checking for
      // null.
      leaderboardResult = new LeaderboardResult(empty(), empty());
    }

    return leaderboardResult;
  }

  /**
   * The service takes gameweek second, ahead of count and offset, which differs from this method's
   * parameter order.
   */
  public static LeaderboardResult getLeaderboardByGameweek(String name, String count,
      String offset, Integer gameweek, String eTag, Context context) {
    TopFansService topFansService;
    LeaderboardResult leaderboardResult;

    topFansService = getTopFansServiceWithProfileIdInHeaders(context, ALVIRIA_KINDRED_ENDPOINT);
    try {
      Response response = topFansService.getLeaderboardByGameweek(name, gameweek, count, offset, eTag);
      leaderboardResult = handleLeaderboardResponse(response);

    } catch (HttpNotModifiedException notModifiedException) {
      // Lets not-modified escape unreported, as in getLeaderboard.
      throw notModifiedException;

    } catch (Exception e) {
      Log.e("com.alviria.topfans", String.format("Unable to get leaderboard by name [%s] and gameweek [%s]",
          name, gameweek), e);
      handleException(e, "getLeaderboardByGameweek");
      // Failure yields a result with both the board and the ETag empty.
      leaderboardResult = new LeaderboardResult(empty(), empty());
    }

    return leaderboardResult;
  }


  /**
   * Friends boards take no count or offset; only the name and the previous ETag are sent.
   */
  public static LeaderboardResult getFriendsLeaderboard(String name, String etag, Context context) {
    TopFansService topFansService;
    LeaderboardResult leaderboardResult;

    topFansService = getTopFansServiceWithProfileIdInHeaders(context, ALVIRIA_KINDRED_ENDPOINT);
    try {
      Response response = topFansService.getFriendsLeaderboard(name, etag);
      leaderboardResult = handleLeaderboardResponse(response);

    } catch (HttpNotModifiedException notModifiedException) {
      // Passed through unreported, as for the other leaderboard calls.
      throw notModifiedException;

    } catch (Exception e) {
      Log.e("com.alviria.topfans", String.format("Unable to get friends leaderboard by name [%s]", name), e);
      handleException(e, "getFriendsLeaderboard");
      leaderboardResult = new LeaderboardResult(empty(), empty());
    }

    return leaderboardResult;
  }

  /**
   * Combines the friends board with a gameweek filter, using the same not-modified and
   * empty-result handling as the other leaderboard calls.
   */
  public static LeaderboardResult getFriendsLeaderboardByGameweek(String name, Integer gameweek,
      String etag, Context context) {
    TopFansService topFansService;
    LeaderboardResult leaderboardResult;

    topFansService = getTopFansServiceWithProfileIdInHeaders(context, ALVIRIA_KINDRED_ENDPOINT);
    try {
      Response response = topFansService.getFriendsLeaderboardByGameweek(name, gameweek, etag);
     leaderboardResult = handleLeaderboardResponse(response);

    } catch (HttpNotModifiedException notModifiedException) {
      throw notModifiedException;

    } catch (Exception e) {
      Log.e("com.alviria.topfans", String.format("Unable to get friends leaderboard by name [%s] and gameweek [%s]",
          name, gameweek), e);
      handleException(e, "getFriendsLeaderboardByGameweek");
      leaderboardResult = new LeaderboardResult(empty(), empty());
    }

    return leaderboardResult;
  }

  /**
   * Parses the body as a Leaderboard and reads the ETag header, both as Optionals. An IOException
   * from parsing propagates into the caller's general catch, which reports it and returns an empty
   * result.
   */
  private static LeaderboardResult handleLeaderboardResponse(Response response) throws IOException {
    Optional<Leaderboard> leaderboard = RetrofitUtils.getResponseAs(response, Leaderboard.class);
    Optional<String> eTagHeader = RetrofitUtils.getETagHeaderAsString(response.getHeaders());
    return new LeaderboardResult(leaderboard, eTagHeader);
  }

  /**
   * Reporting helper for the leaderboard methods. It wraps the stack trace and action name in an
   * error bulletin and sends it.
   */
  private static void handleException(Exception e, String action) {
    Map<String, Object> payload = new HashMap<>();
    payload.put("exception", U.getStackTrace(e));
    BulletinData data = buildBulletinData(payload, BulletinData.Level.error, action);
    RestAdapterProvider.sendBulletinData(data);
  }
}
