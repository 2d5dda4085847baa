package com.alviria.topfanz;

/**
 * Configuration constants. The backend addresses come from system properties, so a run points the
 * app at its own server; the defaults are placeholders on this machine.
 */
public class C {

    public static final String ALVIRIA_KINDRED_ENDPOINT =
            System.getProperty("topfanz.endpoint", "http://localhost:8080");

    /** Base of PartnersAPIService (bulletins, user activities); the Kindred server by default. */
    public static final String ALVIRIA_PARTNERS_ENDPOINT =
            System.getProperty("topfanz.partners.endpoint", ALVIRIA_KINDRED_ENDPOINT);

    /** Base of the image ids a quiz's image_list names; the Kindred server by default. */
    public static final String ALVIRIA_BINARIES_ENDPOINT =
            System.getProperty("topfanz.binaries.endpoint", ALVIRIA_KINDRED_ENDPOINT);

    public static final String ALVIRIA_TOPFANS_FEEDBACK = "feedback@topfanz.example";

    public static final boolean CRASH_ANALYTICS_REPORTING_ENABLE = true;

    public static final boolean GOOGLE_EXCEPTIONS_REPORTING_ENABLE = true;
}
