/*
 * Wraps the private "login" SharedPreferences file. It holds the login type, the phone number, the
 * time before which a new phone-number request is blocked, and a counter that limits how often
 * version info is shown. Each write uses commit, so it is saved synchronously before the method
 * returns. One instance is kept, built from the first Context given.
 */
package com.alviria.topfanz.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alviria.topfanz.engage.login.RegistrationInfo;

public class LoginPrefStore
{
    private static final String PREF_FILE_NAME = "login";
    private static final String KEY_LOGIN_TYPE = "login_type";

    private static final String KEY_SHOWN_COUNTER = "showen_counter";
    private static final String KEY_MSISDN = "msisdn";

    private static final String KEY_PHONE_NUM_MILLIS_UNTIL_REQUEST = "phone_num_millis";

    private final SharedPreferences sp;
    private static LoginPrefStore instance;

    private LoginPrefStore(Context context)
    {
        this.sp = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static LoginPrefStore getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new LoginPrefStore(context);
        }
        return instance;
    }

    public SharedPreferences getSp()
    {
        return sp;
    }

    public long getPhoneNumInMillisUntilNextRequest()
    {
        // Returns -1 when nothing is stored. PhoneNumActivity writes an absolute wall-clock time
        // in milliseconds here, not a duration.
        return sp.getLong(KEY_PHONE_NUM_MILLIS_UNTIL_REQUEST, -1);
    }

    public void storePhoneNumInMillisUntilNextRequest(long millisUntilNextRequest)
    {
        sp.edit().putLong(KEY_PHONE_NUM_MILLIS_UNTIL_REQUEST, millisUntilNextRequest).commit();
        Log.i("com.alviria.topfans", "Phone num in millis until next request stored: " + millisUntilNextRequest);
    }

    public void storeLoginType(RegistrationInfo.Type type)
    {
        sp.edit().putString(KEY_LOGIN_TYPE, type.name()).commit();
    }

    public String getLoginType()
    {
        return sp.getString(KEY_LOGIN_TYPE, null);
    }

    public void storeMsisdn(String msisdn)
    {
        sp.edit().putString(KEY_MSISDN, msisdn).commit();
    }

    public String getMsisdn()
    {
        return sp.getString(KEY_MSISDN, null);
    }

    public boolean isLoggedInByMsisdn()
    {
        // Compares the stored type name without regard to case; with no stored type the result is
        // false. The same holds for the two checks below.
        return RegistrationInfo.Type.msisdn.toString().equalsIgnoreCase(getLoginType());
    }

    public boolean isLoggedInBySimple()
    {
        return RegistrationInfo.Type.simple.toString().equalsIgnoreCase(getLoginType());
    }

    public boolean isLoggedInByFacebook()
    {
        return RegistrationInfo.Type.facebook.toString().equalsIgnoreCase(getLoginType());
    }


    public void incrementShownVersionInfoCounter()
    {
        // The first call writes 1, and each later call reads the value and writes one more, for
        // example 1, then 2, then 3.
        if (sp.contains(KEY_SHOWN_COUNTER))
        {
            int counter = sp.getInt(KEY_SHOWN_COUNTER, 1);
            sp.edit().putInt(KEY_SHOWN_COUNTER, ++counter).commit();
        }
        else
        {
            sp.edit().putInt(KEY_SHOWN_COUNTER, 1).commit();
        }
    }

    public boolean allowedToShowVersionInfo()
    {
        // True when no counter exists or it is below 3. So absent, 1 and 2 allow showing, while 3
        // and above do not.
        return !sp.contains(KEY_SHOWN_COUNTER) || sp.getInt(KEY_SHOWN_COUNTER, 1)< 3;
    }
}
