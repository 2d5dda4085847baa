/*
 * Helpers for Retrofit responses: find a header by name, pull out the ETag value, and read a body
 * as text and parse it with G.GSON into a given class. Absent results are wrapped in Optional.
 */
package com.alviria.topfanz.utils;

import com.alviria.topfanz.G;

import java.io.IOException;
import java.util.List;
import java.util.Scanner;

import retrofit.client.Header;
import retrofit.client.Response;

/**
 * Wrapper functions wrapping convenience for Retrofit responses
 */
public class RetrofitUtils {

    public static final String HEADER_ENTITY_TAG = "ETag";

    public static Optional<String> getETagHeaderAsString(List<Header> headers) {
        Optional<Header> header = getHeader(headers, HEADER_ENTITY_TAG);

        return header.isPresent() ? Optional.of(header.get().getValue()) : Optional.empty();
    }

    /**
     * Names match ignoring case, so "etag" finds "ETag". Headers with a null name are skipped, and
     * the first match wins.
     */
    public static Optional<Header> getHeader(List<Header> list, String name) {
        for (Header header : list) {
            if (header.getName() != null && header.getName().equalsIgnoreCase(name))
                return Optional.of(header);
        }
        return Optional.empty();
    }

    public static <T> Optional<T> getResponseAs(Response response, Class<T> classOfT) throws IOException {
        if (response.getBody() == null) {
            return Optional.empty();
        }

        Optional<String> responseAsString = getResponseAsString(response);
        if (responseAsString.isPresent()) {
            T responseAs = G.GSON.fromJson(responseAsString.get(), classOfT);

            return Optional.of(responseAs);
        } else {
            return Optional.empty();
        }
    }

    /**
     * Returns {@linkplain Optional#empty()} if the body is empty.
     */
    private static Optional<String> getResponseAsString(Response response) throws IOException {
        // The delimiter \A matches only at the start of input, so next() returns the whole stream
        // as one token; an empty stream has no token.
        Scanner s = new Scanner(response.getBody().in()).useDelimiter("\\A");

        return s.hasNext() ? Optional.of(s.next()) : Optional.empty();
    }

}
