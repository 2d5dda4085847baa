/*
 * First login step: takes the phone number and asks the TopFans service for a token for it,
 * sending the SIM operator code along. It then opens EnterPinActivity with that token in the
 * Intent. After each successful request it stores a time one minute ahead in LoginPrefStore. On
 * each start, while more than three seconds of that minute remain, the OK button is disabled and a
 * countdown shows the remaining seconds until it runs out. Only one PhoneNumVerificationTask runs
 * at a time, guarded by the task field, and stopping the activity cancels it.
 */
package com.alviria.topfanz.login;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alviria.topfanz.R;
import com.alviria.topfanz.RestAdapterProvider;
import com.alviria.topfanz.TopFansApplication;
import com.alviria.topfanz.billing.TelephonyManagerUtil;
import com.alviria.topfanz.engage.TopFansService;
import com.alviria.topfanz.engage.login.RegistrationInfo;
import com.alviria.topfanz.engage.login.Token;
import com.alviria.topfanz.utils.CredentialsPrefStore;
import com.alviria.topfanz.utils.U;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Date;

public class PhoneNumActivity extends ActionBarActivity
{
    /**
     * Intent extra key under which the token is passed; EnterPinActivity reads it with the same
     * constant.
     */
    static final String INTENT_DATA_TOKEN = "com.alviria.topfans.token";
    /**
     * One minute between successful phone-number requests.
     */
    private static final long MILLIS_UNTIL_NEXT_REQUEST = 60000;

    private ProgressBar bar;
    private Tracker tracker;

    private View okButton;
    private TextView countDownTimerView;
    private EditText phoneNumText;
    private PhoneNumVerificationTask task;

    private CountDownTimer countDownTimer;
    private String msisdn;

    /**
     * Stored time minus now. Example: a stored 1,060,000 and a now of 1,020,000 give 40,000 ms
     * left. With nothing stored the stored value is -1, so the result is negative and no countdown
     * starts.
     */
    public static long getRequestVerifyPinMillisInFuture(Context context)
    {
        long phoneNumMillis = LoginPrefStore.getInstance(context).getPhoneNumInMillisUntilNextRequest();
        long now = new Date().getTime();
        return phoneNumMillis - now;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        TopFansApplication application = (TopFansApplication) getApplication();
        tracker = application.getTracker(TopFansApplication.TrackerName.TOPFANS_APP_TRACKER);
        tracker.setClientId(CredentialsPrefStore.getInstance(this).getIdOrNotFoundString());
        tracker.setScreenName("LoginPhoneNumActivity");

        sendTrackerData("Login Phone Activity");
        // Written on every creation, marking the msisdn login path before any request is made.
        LoginPrefStore.getInstance(getApplicationContext()).storeLoginType(RegistrationInfo.Type.msisdn);

        // Window features must be requested before setContentView, hence this order.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_login_phone_num);

        phoneNumText = (EditText) findViewById(R.id.loginPhoneNum);
        phoneNumText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                {
                    startVerifyPhoneNum();
                    return true;
                }

                return false;
            }

        });

        okButton = findViewById(R.id.loginPhoneOkButton);
        okButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                startVerifyPhoneNum();
            }
        });
        countDownTimerView = (TextView) findViewById(R.id.loginPhoneCountDownTimer);

        bar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        // Runs on every start, so coming back from EnterPinActivity within the minute shows any
        // remaining wait.
        checkCountDownTimer();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        phoneNumText.requestFocus();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);

        if (task != null)
        {
            // Cancelling means onCancelled runs instead of onPostExecute, which clears task and
            // hides the progress bar.
            task.cancel(true);
        }
    }

    private void checkCountDownTimer()
    {
        long millisInFuture = getRequestVerifyPinMillisInFuture(this);
        // Waits of 3000 ms or less are not shown and leave the button as it is.
        if (millisInFuture > 3000)
        {
            showCountDownTimer(true);
            if (countDownTimer != null)
            {
                // Drops an earlier timer, so two countdowns never write to the same view.
                countDownTimer.cancel();
            }

            countDownTimer = new CountDownTimer(millisInFuture, 1000)
            {

                public void onTick(long millisUntilFinished)
                {
                    // Whole seconds by integer division: 40,000 ms shows 40, and 999 ms shows 0.
                    countDownTimerView.setText(getString(R.string.login_phone_num_count_down_timer, millisUntilFinished / 1000));
                }

                public void onFinish()
                {
                    // Hides the countdown and enables the OK button again.
                    showCountDownTimer(false);
                }
            }.start();
        }
    }

    private void showCountDownTimer(boolean visible)
    {
        countDownTimerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The button is disabled exactly while the countdown is visible.
        okButton.setEnabled(!visible);
    }

    public void sendTrackerData(String action)
    {
        tracker.send(new HitBuilders.EventBuilder().setCategory("Topfans").setAction(action).setLabel("Shop View").build());
    }

    public void startVerifyPhoneNum()
    {
        // Ignores new attempts while a request is in flight.
        if (task != null)
        {
            return;
        }

        // Reset errors.
        phoneNumText.setError(null);

        // Store values at the time of the verify phone number attempt.
        msisdn = phoneNumText.getText().toString().trim();
        Log.d("com.alviria.topfans", "phone: " + msisdn);

        boolean cancel = false;
        View focusView = null;

        // Check that a phone number was entered.
        if (TextUtils.isEmpty(msisdn))
        {
            phoneNumText.setError(getString(R.string.login_phone_num_required));
            focusView = phoneNumText;
            cancel = true;
        }

        if (cancel)
        {
            // There was an error; don't attempt verify msisdn and focus the first field with an error.
            focusView.requestFocus();
        }
        else
        {
            // Execute the verify phone number attempt.
            task = new PhoneNumVerificationTask();
            task.execute((Void) null);
        }
    }

    public class PhoneNumVerificationTask extends AsyncTask<Void, Void, Boolean>
    {
        private boolean serverError;
        private Token result;

        @Override
        protected void onPreExecute()
        {
            progressOn(true);
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            try
            {
                Log.i("com.alviria.topfans", "Verify phone: " + msisdn);
                TopFansService topFansService = RestAdapterProvider.getKindredFrontDefaultTopFansService(getBaseContext());

                // The number is saved before the request, so it is stored even when the call then
                // fails.
                LoginPrefStore.getInstance(getApplicationContext()).storeMsisdn(msisdn);
                // The SIM's operator code is sent to the service along with the number.
                String simOperatorCode = TelephonyManagerUtil.getSimOperator(PhoneNumActivity.this);

                result = topFansService.tokenByMsisdn(msisdn, simOperatorCode);
                return true;
            }
            catch (Exception e)
            {
                Log.e("com.alviria.topfans", "Server exceptions", e);
                serverError = true;
                return false;
            }

        }

        @Override
        protected void onPostExecute(final Boolean success)
        {
            task = null;
            progressOn(false);

            // An exception, a null Boolean or a missing token shows a generic alert instead of
            // moving on.
            if (serverError || success == null || result == null)
            {
                U.showDefaultAlertDialog(PhoneNumActivity.this);
            }
            else if (success)
            {
                // Stores now plus one minute as the earliest time for the next request;
                // checkCountDownTimer reads it on the next onStart.
                LoginPrefStore.getInstance(PhoneNumActivity.this).storePhoneNumInMillisUntilNextRequest(new Date().getTime() + MILLIS_UNTIL_NEXT_REQUEST);
                Intent i = new Intent(PhoneNumActivity.this, EnterPinActivity.class);
                i.putExtra(INTENT_DATA_TOKEN, result.getToken());
                // This activity is not finished, so Back from the PIN screen returns here and
                // shows any remaining wait.
                startActivity(i);
            }
            else
            {
                phoneNumText.setError(getString(R.string.login_phone_num_error_incorrect_phone_num));
                phoneNumText.requestFocus();
            }
        }

        @Override
        protected void onCancelled()
        {
            task = null;
            progressOn(false);
        }
    }

    public void progressOn(boolean on)
    {
        // GONE takes the bar out of the layout while no request runs.
        bar.setVisibility(on ? View.VISIBLE : View.GONE);
    }
}
