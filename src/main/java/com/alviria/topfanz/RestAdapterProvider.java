package com.alviria.topfanz;

import android.content.Context;
import android.util.Log;

import com.alviria.topfanz.engage.PartnersAPIService;
import com.alviria.topfanz.engage.TopFansService;
import com.alviria.topfanz.engage.bulletins.BulletinData;
import com.alviria.topfanz.exception.HttpNotModifiedException;
import com.alviria.topfanz.utils.CredentialsPrefStore;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import retrofit.Callback;
import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

/**
 * Builds the Retrofit services of the Kindred API and the partners API, and sends error
 * bulletins. Every service turns an HTTP 304 into HttpNotModifiedException.
 */
public class RestAdapterProvider {

    /** The request header that carries the signed-in fan's id. */
    private static final String HEADER_PROFILE_ID = "profileId";

    private static final GsonConverter DEFAULT_CONVERTER = new GsonConverter(G.GSON);

    private static final ErrorHandler NOT_MODIFIED_ERROR_HANDLER = new ErrorHandler() {
        @Override
        public Throwable handleError(RetrofitError cause) {
            Response response = cause.getResponse();
            if (response != null && response.getStatus() == 304) {
                return new HttpNotModifiedException(cause);
            }
            return cause;
        }
    };

    /**
     * Without the fan's id: registration, tokens, versions and other fans' data.
     */
    public static TopFansService getKindredFrontDefaultTopFansService(Context context) {
        return builder(C.ALVIRIA_KINDRED_ENDPOINT, DEFAULT_CONVERTER).build()
                .create(TopFansService.class);
    }

    public static TopFansService getTopFansServiceWithProfileIdInHeaders(Context context, String endPoint) {
        return getTopFansServiceWithProfileIdInHeaders(context, endPoint, DEFAULT_CONVERTER);
    }

    /**
     * The fan id stored in CredentialsPrefStore goes in each request's header, read when the
     * request is made; none is sent before registration.
     */
    public static TopFansService getTopFansServiceWithProfileIdInHeaders(Context context, String endPoint,
                                                                         GsonConverter converter) {
        final CredentialsPrefStore credentials = CredentialsPrefStore.getInstance(context);
        RequestInterceptor profileIdInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                String profileId = credentials.getId();
                if (profileId != null) {
                    request.addHeader(HEADER_PROFILE_ID, profileId);
                }
            }
        };
        return builder(endPoint, converter).setRequestInterceptor(profileIdInterceptor).build()
                .create(TopFansService.class);
    }

    /**
     * Posts the bulletin, as JSON, to the partners API under its level. Called from catch blocks,
     * so it never throws: a failure is only logged.
     */
    public static void sendBulletinData(BulletinData bulletinData) {
        try {
            PartnersAPIService partnersAPIService = builder(C.ALVIRIA_PARTNERS_ENDPOINT, DEFAULT_CONVERTER)
                    .build().create(PartnersAPIService.class);
            partnersAPIService.bulletins(bulletinData.getLogLevel().name(), G.GSON.toJson(bulletinData),
                    new Callback<Void>() {
                        @Override
                        public void success(Void aVoid, Response response) {
                            Log.i("com.alviria.topfans", "Bulletin sent: " + response.getStatus());
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Log.w("com.alviria.topfans", "Unable to send bulletin", error);
                        }
                    });
        } catch (Exception e) {
            Log.w("com.alviria.topfans", "Unable to send bulletin " + bulletinData, e);
        }
    }

    /**
     * The first address of an interface that is up and not the loopback, IPv4 or IPv6 as asked;
     * "" when there is none.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isLoopback() || !networkInterface.isUp()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if ((address instanceof Inet4Address) == useIPv4) {
                        String host = address.getHostAddress();
                        int scope = host.indexOf('%');
                        return scope < 0 ? host : host.substring(0, scope);
                    }
                }
            }
        } catch (Exception e) {
            Log.w("com.alviria.topfans", "Unable to get the IP address", e);
        }
        return "";
    }

    private static RestAdapter.Builder builder(String endPoint, GsonConverter converter) {
        return new RestAdapter.Builder()
                .setEndpoint(endPoint)
                .setConverter(converter)
                .setErrorHandler(NOT_MODIFIED_ERROR_HANDLER);
    }
}
