/*
 * Declares Retrofit endpoints that post user activities and bulletin or diagnostic messages. Each
 * call is asynchronous. For the bulletin and diagnostic calls, the caller's level goes into the
 * URL path. The outcome reaches the caller only through a Void callback.
 */
package com.alviria.topfanz.engage;

import com.alviria.topfanz.useractivities.UserActivities;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface PartnersAPIService {

    @POST("/api/v1/activities")
    void submitUserActivities(@Body UserActivities userActivities, Callback<Void> emptyCallback);

    @POST("/api/v1/bulletins/topfans-android/{level}")
    void bulletins(@Path("level") String level, @Body String message, Callback<Void> emptyCallback);

    @POST("/api/v1/bulletins/diagnostics/{level}")
    void diagnostics(@Path("level") String level, @Body String message, Callback<Void> emptyCallback);
}
