/*
 * Shows another fan's profile, identified by the PROFILE_ID string extra of the starting intent.
 * onCreate sends an analytics event, inflates a layout that holds a progress bar and a static
 * PlaceholderFragment, and then starts an AsyncTask that fetches the Fan in the background. When a
 * fan comes back, the fragment fills in the photo, the name and a generated wallpaper background.
 * It then starts a second task for the fan's prediction success rate. When no fan comes back, a
 * dialog is shown, and dismissing it closes the activity. The fragment's view stays invisible
 * until it has been filled.
 */
package com.alviria.topfanz.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alviria.topfanz.R;
import com.alviria.topfanz.TopFansApplication;
import com.alviria.topfanz.engage.TopFansServiceProvider;
import com.alviria.topfanz.engage.login.Fan;
import com.alviria.topfanz.task.AsyncTaskCallback;
import com.alviria.topfanz.task.GetPredictionsSuccessRateTask;
import com.alviria.topfanz.utils.CredentialsPrefStore;
import com.alviria.topfanz.utils.U;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class ViewOtherProfileActivity extends ActionBarActivity {

    private PlaceholderFragment fragmentView;
    private Tracker tracker;
    private ProgressBar progressBar;
    /**
     * Kept in a field so that onDestroy can cancel it.
     */
    private AsyncTask<String, Void, Fan> fetchTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupTracker();

        setContentView(R.layout.activity_view_other_profile);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The fragment is declared in the layout, so it can only be found after setContentView.
        fragmentView = (PlaceholderFragment) getSupportFragmentManager().findFragmentById(R.id.view_other_profile_fragment);
        // Runs last, because the task's callbacks use progressBar and fragmentView, which must
        // already be assigned.
        fetchFanData();
    }

    /**
     * A fetch still running for this instance is cancelled; a recreated activity starts its own.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // fetchTask is always assigned in onCreate. After cancel, AsyncTask calls onCancelled
        // instead of onPostExecute, so neither the fragment update nor the dialog runs on a
        // destroyed activity.
        fetchTask.cancel(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            // The action bar's up/home button just closes this screen.
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void fetchFanData() {
        final String profileId = getProfileIdFromIntent();
        fetchTask = new AsyncTask<String, Void, Fan>() {
            @Override
            protected void onPreExecute() {
                showProgress(true);
            }

            @Override
            protected Fan doInBackground(String... params) {
                // The id comes from the captured profileId; the params passed to execute are not
                // read.
                return TopFansServiceProvider.getFan(profileId, ViewOtherProfileActivity.this);
            }

            @Override
            protected void onPostExecute(Fan fan) {
                // The spinner is hidden in both branches below, before the result is handled.
                showProgress(false);
                if (fan != null) {
                    fragmentView.populateFanData(fan);
                } else {
                    // A null Fan is handled as a profile that could not be found.
                    AlertDialog dialog = U.showSimpleInfoMessageDialog(ViewOtherProfileActivity.this, R.string.dialog_view_other_profile_not_found);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Closing the dialog ends the activity, so the empty, invisible
                            // fragment is never left on screen.
                            finish();
                        }
                    });
                }
            }
        };
        fetchTask.execute(profileId);
    }

    private void showProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private String getProfileIdFromIntent() {
        // Returns null when the starting intent has no such extra.
        return getIntent().getStringExtra("com.alviria.topfanz.PROFILE_ID");
    }

    private void setupTracker() {
        TopFansApplication application = (TopFansApplication) getApplication();
        tracker = application.getTracker(TopFansApplication.TrackerName.TOPFANS_APP_TRACKER);
        // The client id is set before the event is sent, so the hit carries it.
        tracker.setClientId(CredentialsPrefStore.getInstance(this).getIdOrNotFoundString());
        tracker.setScreenName("ViewOtherProfileActivity");
        tracker.send(new HitBuilders.EventBuilder().setCategory("Topfans")
                .setLabel("View Other Profile").setAction("View Other Profile").build());
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * Kept from onCreateView so populateFanData can find the child views later.
         */
        private View view;

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            view = inflater.inflate(R.layout.fragment_view_other_profile, container, false);
            // INVISIBLE keeps the layout's space while hiding the empty fields until
            // populateFanData runs.
            view.setVisibility(View.INVISIBLE);
            return view;
        }

        public void populateFanData(Fan fan) {

            ImageView profileImage = (ImageView) view.findViewById(R.id.profilePhoto);
            UrlImageViewHelper.setUrlDrawable(profileImage, fan.getPhotoURL(), R.drawable.profile_placeholder_photo);

            TextView profileName = (TextView) view.findViewById(R.id.profileName);
            profileName.setText(fan.getName());

            // The wallpaper is built from the fan's favourite team id and country ISO code; the
            // shared instance keeps only the application context.
            BitmapDrawable background = ProfileWallpaper.getInstance(getActivity()).build(fan.getFavoriteTeamId(), fan.getCountryISO());
            view.setBackgroundDrawable(background);

            // Shown only after the photo request, the name and the background are all in place.
            view.setVisibility(View.VISIBLE);

            GetPredictionsSuccessRateTask predictionSuccessRateTask = new GetPredictionsSuccessRateTask(getActivity(), new AsyncTaskCallback<Integer>() {
                @Override
                public void onPreExecute() { }

                @Override
                public void onPostExecute(Integer rate, boolean successful) {
                    // The rate spinner is hidden whether or not the request succeeded.
                    ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBarSuccessRate);
                    progressBar.setVisibility(View.GONE);

                    if (successful) {
                        TextView predictionsSuccessRate = (TextView) view.findViewById(R.id.successRate);
                        // A rate of 75 is shown as "75%"; on failure the text view stays as the
                        // layout defines it.
                        predictionsSuccessRate.setText(rate + "%");
                        predictionsSuccessRate.setVisibility(View.VISIBLE);
                    }
                }
            });
            predictionSuccessRateTask.execute(fan.getId());
        }
    }
}
