/*
 * Second login step: reads the PIN the user typed and checks it with the TopFans service against
 * the token that PhoneNumActivity put in the launching Intent. The keyboard's Done or Enter and
 * the OK button both call startPinVerification. It rejects an empty PIN and otherwise starts a
 * VerifyPinTask, only one at a time, tracked in the task field. The task shows the progress bar
 * while the request runs. On a valid pair it then opens MainActivity and closes this screen; on an
 * exception or a null result it shows a generic alert; in any other case it marks the PIN field
 * with an error.
 */
package com.alviria.topfanz.login;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alviria.topfanz.MainActivity;
import com.alviria.topfanz.R;
import com.alviria.topfanz.RestAdapterProvider;
import com.alviria.topfanz.TopFansApplication;
import com.alviria.topfanz.engage.TopFansService;
import com.alviria.topfanz.engage.login.TokenPinValidation;
import com.alviria.topfanz.utils.CredentialsPrefStore;
import com.alviria.topfanz.utils.Toasts;
import com.alviria.topfanz.utils.U;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class EnterPinActivity extends ActionBarActivity
{
    /**
     * Base context, handed to the service lookup inside the background task.
     */
    private Context context;
    private ProgressBar bar;
    private Tracker tracker;

    private View loginPinOkButton;
    private EditText pinText;
    /**
     * Non-null while a verification runs; set back to null in onPostExecute or onCancelled.
     */
    private VerifyPinTask task;

    private String pin;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.context = getBaseContext();

        TopFansApplication application = (TopFansApplication) getApplication();
        tracker = application.getTracker(TopFansApplication.TrackerName.TOPFANS_APP_TRACKER);
        // Tags analytics hits with the stored credentials id and this screen name before the
        // opening event is sent.
        tracker.setClientId(CredentialsPrefStore.getInstance(this).getIdOrNotFoundString());
        tracker.setScreenName("LoginPINActivity");
        sendTrackerData("Login PIN Activity");
        setContentView(R.layout.activity_login_pin);
        pinText = (EditText) findViewById(R.id.loginPin);
        pinText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Handles both the soft-keyboard Done action and a hardware Enter key; event can
                // be null for editor actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                {
                    startPinVerification();
                    return true;
                }

                return false;
            }

        });

        loginPinOkButton = findViewById(R.id.loginPinOkButton);
        loginPinOkButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                startPinVerification();
            }
        });

        bar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    private void sendTrackerData(String action)
    {
        // Sends one analytics event with a fixed category and label; only the action text varies.
        tracker.send(new HitBuilders.EventBuilder().setCategory("Topfans").setAction(action).setLabel("Shop View").build());
    }

    private void startPinVerification()
    {
        // Ignores repeated attempts while a verification is already in flight.
        if (task != null)
        {
            return;
        }

        // Reset errors.
        pinText.setError(null);

        // Store values at the time of the verify pin attempt.
        this.pin = pinText.getText().toString().trim();
        Log.d("com.alviria.topfans", "pin entered");

        boolean cancel = false;
        View focusView = null;

        // Check that a PIN was entered.
        if (TextUtils.isEmpty(pin))
        {
            pinText.setError(getString(R.string.login_pin_required));
            focusView = pinText;
            cancel = true;
        }

        if (cancel)
        {
            // There was an error; don't attempt verify pin and focus the first
            // form field with an error.
            focusView.requestFocus();
        }
        else
        {
            // Execute the verify pin attempt.
            task = new VerifyPinTask(pin);
            task.execute((Void) null);
        }
    }

    public class VerifyPinTask extends AsyncTask<Void, Void, Boolean>
    {

        private final String pin;
        /**
         * Read from the Intent when the task is constructed on the UI thread; it is the literal
         * "Unknown Token" when the Intent carries no extras.
         */
        private final String token = getTokenFromIntent();
        /**
         * Set when the service call throws; onPostExecute checks it before using result.
         */
        private boolean exception;
        private TokenPinValidation result;

        public VerifyPinTask(String pin)
        {
            this.pin = pin;
        }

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
                Log.i("com.alviria.topfans", "Verify pin with token");
                TopFansService topFansService = RestAdapterProvider.getKindredFrontDefaultTopFansService(context);
                // Runs off the UI thread. Any exception, network errors included, is caught below
                // and turned into a false result with exception set.
                result = topFansService.isValidTokenPinPair(token, pin);
                return true;
            }
            catch (Exception e)
            {
                Log.e("com.alviria.topfans", "Exception for verify msisdn + pin", e);
                exception = true;
                return false;
            }

        }

        @Override
        protected void onPostExecute(final Boolean success)
        {
            // Clearing task first lets the user try again whatever the outcome.
            task = null;
            progressOn(false);

            // An exception or a null result shows a generic alert. A completed call proceeds only
            // when the service reports the pair valid; otherwise the PIN field gets the
            // incorrect-entry error.
            if (exception || success == null)
            {
                U.showDefaultAlertDialog(EnterPinActivity.this);
            }
            else if (success && result.isValid())
            {
                Toasts.toast(EnterPinActivity.this, getString(R.string.login_pin_success));
                startActivity(new Intent(EnterPinActivity.this, MainActivity.class));
                // finish removes this screen, so Back from MainActivity does not return to PIN
                // entry.
                finish();
            }
            else
            {
                pinText.setError(getString(R.string.login_pin_error_incorrect_phone_num));
                pinText.requestFocus();
            }
        }

        @Override
        protected void onCancelled()
        {
            // Runs instead of onPostExecute when the task is cancelled, so the guard and the
            // progress bar are reset here too.
            task = null;
            progressOn(false);
        }
    }

    private String getTokenFromIntent()
    {
        Bundle extras = getIntent().getExtras();
        return extras != null ? extras.getString(PhoneNumActivity.INTENT_DATA_TOKEN) : "Unknown Token";
    }

    private String getMsisdnFromIntent()
    {
        Bundle extras = getIntent().getExtras();
        return extras != null ? extras.getString(PhoneNumActivity.INTENT_DATA_TOKEN) : "Unknown Token";
    }

    private void backToLoginPhoneNumPage()
    {
        startActivity(new Intent(this, PhoneNumActivity.class));
        finish();
    }

    public void progressOn(boolean on)
    {
        // GONE rather than INVISIBLE, so the bar takes no layout space while hidden.
        bar.setVisibility(on ? View.VISIBLE : View.GONE);
    }
}
