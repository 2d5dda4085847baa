/*
 * Static helpers shared across the app: alert dialogs, image URL query building, number and date
 * formatting, version and device reporting, Telcel SIM detection, blank-string checks and view
 * screenshots. The date helpers rely on the private static formatter fields below, and
 * milliSecondsInUTC sets the UTC zone on dateFormatUTC each time before using it. Most methods
 * read only their arguments or the Android context passed in. getAppSystemInformation also pulls
 * values from the credentials store, the telephony helper, the REST provider and the application
 * class.
 */
package com.alviria.topfanz.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.alviria.topfanz.C;
import com.alviria.topfanz.R;
import com.alviria.topfanz.RestAdapterProvider;
import com.alviria.topfanz.TopFansApplication;
import com.alviria.topfanz.billing.TelephonyManagerUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class U {

    public static final String TELCEL_MCC = "334";

    /**
     * isTelcelSim matches these by exact string equality, so an operator code must equal one of
     * these entries in full.
     */
    public static final List<String> TELCEL_SIM_CODES = Arrays.asList("33402", "334020");

    /**
     * The trailing 'Z' is a quoted literal, so no offset is read from the text and the parsed
     * value is taken in the device's default time zone.
     */
    private static final SimpleDateFormat ISO_8601_DATE_TIME_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    /**
     * Same pattern as dateFormatLocal. milliSecondsInUTC formats with this one in UTC and parses
     * the text back with the other in the default zone. The pattern has no milliseconds, so that
     * round trip drops the sub-second part of the current time.
     */
    private static final SimpleDateFormat dateFormatUTC = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
    private static final SimpleDateFormat dateFormatLocal = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");

    /**
     * Day, abbreviated month name and 24-hour time, printed by getMatchPlayDateTime.
     */
    private static final DateTimeFormatter displayDateTimeFormat = DateTimeFormat.forPattern("dd MMM HH:mm");

    private static final DateTimeFormatter dateTimeFormatter = ISODateTimeFormat.dateTime();

    /**
     * Builds an error alert from string resources, shows it at once and returns the already
     * visible dialog; its single button dismisses it.
     */
    public static AlertDialog showDefaultAlertDialog(Context context) {
        return new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.exception_dialog_title))
                .setMessage(context.getString(R.string.exception_dialog_msg))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(context.getString(R.string.exception_dialog_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Like the default alert but with only a message resource and an info icon, and no title.
     */
    public static AlertDialog showSimpleInfoMessageDialog(Context context, int messageId) {
        return new AlertDialog.Builder(context)
                .setMessage(messageId)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(context.getString(R.string.exception_dialog_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * A null url is returned unchanged. Otherwise "?" is appended unless the url already ends with
     * one, then "zoom=" and the width; for "img.png" and width 200 the result is
     * "img.png?zoom=200".
     */
    public static String addImageQueries(String url, int width, int height) {
        if (url != null) {
            final StringBuilder builder = new StringBuilder(url);
            if (!url.endsWith("?")) {
                builder.append("?");
            }

            builder.append(String.format("zoom=%s", width));

            url = builder.toString();
        }

        return url;
    }

    public static String formatNumber(final int number) {
        // The fixed US locale gives comma grouping whatever the device language, so 1234567
        // becomes "1,234,567".
        return NumberFormat.getNumberInstance(Locale.US).format(number);
    }

    /**
     * Captures the text printStackTrace would write, including any causes, as a String.
     */
    public static String getStackTrace(final Throwable t) {
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        t.printStackTrace(printWriter);
        return result.toString();
    }

    public static void sendExceptionToGoogleAnalytics(Exception e, Tracker tracker, Context context) {
        // When the reporting flag is off the call does nothing. Otherwise every report is sent as
        // fatal, with a description built from the current thread name and the exception.
        if (C.GOOGLE_EXCEPTIONS_REPORTING_ENABLE) {
            StandardExceptionParser standardExceptionParser = new StandardExceptionParser(context, null);
            final String description = standardExceptionParser.getDescription(Thread.currentThread().getName(), e);
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(description)
                    .setFatal(true)
                    .build());
        }
    }

    /**
     * A missing entry for the app's own package is not expected, so the checked exception is
     * rethrown as an unchecked one instead of returning a default.
     */
    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Builds a plain-text report of four sections (application, device, operator, system), each a
     * header followed by two-space indented "label: value" lines. Every section after the first
     * starts with a blank line. A String value prints as "null" when its source returns null.
     */
    public static String getAppSystemInformation(Context context) {

        final String deviceId = Settings.Secure.getString(TopFansApplication.ContentResolver(), Settings.Secure.ANDROID_ID);

        String alviriaInfo = "Application Information\n";
        alviriaInfo += "  version name: " + getAppVersionName(context) + "\n";
        alviriaInfo += "  version code: " + getAppVersionCode(context) + "\n";
        alviriaInfo += "  topfanId: " + CredentialsPrefStore.getInstance(context).getId() + "\n";

        String deviceInfo = "\nDevice Information\n";
        deviceInfo += "  language: " + Locale.getDefault().getLanguage() + "\n";
        deviceInfo += "  ip-address: " + RestAdapterProvider.getIPAddress(true) + "\n";

        String operatorInfo = "\nOperator Information\n";
        operatorInfo += "  operator name: " + TelephonyManagerUtil.getSimOperatorName(context) + "\n";
        operatorInfo += "  operator code: " + TelephonyManagerUtil.getSimOperator(context) + "\n";
        operatorInfo += "  operator country: " + TelephonyManagerUtil.getSimCountryIso(context) + "\n";

        String systemInfo = "\nSystem Information\n";
        systemInfo += "  deviceId: " + deviceId + "\n";
        systemInfo += "  os version: " + System.getProperty("os.version") + "\n";
        systemInfo += "  sdk version: " + Build.VERSION.SDK_INT + "\n";
        systemInfo += "  build model: " + Build.MODEL + "\n";
        systemInfo += "  build manufacturer: " + Build.MANUFACTURER + "\n";

        return alviriaInfo + deviceInfo + operatorInfo + systemInfo;
    }

    public static boolean isBlank(final CharSequence cs) {
        final int strLen;
        // The length is captured inside the condition so the loop below can reuse it.
        if (cs == null || (strLen = cs.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            // The first non-whitespace character ends the scan; " \t" counts as blank, " a" does
            // not.
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(final CharSequence cs) {
        return !isBlank(cs);
    }

    public static boolean isTelcelSim(final Context context) {
        final String simOperatorCode = TelephonyManagerUtil.getSimOperator(context);
        // Returns false when the operator code is null or is not an exact entry of
        // TELCEL_SIM_CODES.
        return simOperatorCode != null && TELCEL_SIM_CODES.contains(simOperatorCode);
    }

    // Milliseconds between the current UTC time and the given ISO-8601 date time; 0 if it can't be parsed.
    public static long milliSecondsInUTC(final String dateTime) {
        long time2match = 0;
        try {
            Date date = ISO_8601_DATE_TIME_FORMATTER.parse(dateTime);
            dateFormatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

            // Formats the current instant as UTC wall-clock text, then parses that text as local
            // time. This puts the current UTC reading in the same default zone as the parsed date,
            // so the two can be subtracted directly. The result is positive when the given time
            // lies ahead.
            final long currTimeInUTC = dateFormatLocal.parse(dateFormatUTC.format(new Date())).getTime();

            time2match = date.getTime() - currTimeInUTC;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time2match;
    }

    public static String getMatchPlayDateTime(final String dateTime) {
        // Joda's ISO parser accepts the full date-time with fraction and offset. Without offset
        // parsing it converts the instant into the default zone before it is printed in the short
        // display pattern. Invalid text throws IllegalArgumentException.
        DateTime parseDateTime = dateTimeFormatter.parseDateTime(dateTime);
        return displayDateTimeFormat.print(parseDateTime);
    }

    public static void sleep(final long timeInSeconds) {
        try {
            // Converts seconds to milliseconds. An interruption is caught and printed, so the
            // method then returns early.
            Thread.sleep(1000 * timeInSeconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its measured size. It returns null for a null
     * view or when bitmap creation fails, such as with a zero measured width. If drawing fails
     * after creation, the partly drawn bitmap is returned; failures are only logged.
     */
    public static Bitmap captureScreen(View v) {

        Bitmap screenshot = null;

        try {
            if(v != null) {
                screenshot = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(screenshot);
                v.draw(canvas);
            }
        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
        }
        return screenshot;
    }
}
