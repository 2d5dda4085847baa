/*
 * Profile screen for a signed-in user: it shows the stored name and photo over a wallpaper built
 * from the favorite team and SIM country, fetches the predictions success rate in the background,
 * and offers menu actions to delete the profile, send feedback by email or view system
 * information. The activity, PlaceholderFragment and the tasks share state through static fields:
 * onCreate fills the name, photo URL and progress bar, the fragment fills the success-rate views
 * and login button, and the success-rate task and UI callbacks write to them. Deleting a profile
 * runs a server call first, and only on a response wipes local preferences, closes the Facebook
 * session and restarts at SplashActivity.
 */
package com.alviria.topfanz.profile;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alviria.topfanz.C;
import com.alviria.topfanz.FeedbackDialog;
import com.alviria.topfanz.MainActivity;
import com.alviria.topfanz.R;
import com.alviria.topfanz.SplashActivity;
import com.alviria.topfanz.TopFansApplication;
import com.alviria.topfanz.UICallBack;
import com.alviria.topfanz.billing.TelephonyManagerUtil;
import com.alviria.topfanz.engage.TopFansServiceProvider;
import com.alviria.topfanz.engage.login.RegistrationInfo;
import com.alviria.topfanz.facebook.ConnectWithFacebookFragment;
import com.alviria.topfanz.teams.Team;
import com.alviria.topfanz.teams.Teams;
import com.alviria.topfanz.useractivities.UserActivity;
import com.alviria.topfanz.useractivities.UserActivityCache;
import com.alviria.topfanz.utils.CredentialsPrefStore;
import com.alviria.topfanz.utils.U;
import com.alviria.topfanz.utils.UserPrefStore;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.widget.LoginButton;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ProfileActivity extends ActionBarActivity implements UICallBack, FeedbackDialog.FeedbackTextDialogListener{

    /**
     * Set in onCreate from UserPrefStore and read by PlaceholderFragment; static so the nested
     * static fragment can reach them.
     */
    static String mUserProfileName;
    static String mUserProfileUrl;

    /**
     * Filled by PlaceholderFragment.onCreateView and written by
     * GetMyPredictionsSuccessRateTask.onPostExecute, so the fragment's view must exist before that
     * result arrives.
     */
    private static TextView predictionsSuccessRateText;
    private static TextView predictionsSuccessRate;
    /**
     * Set in onCreate only when the profile layout is used; the success-rate task and both
     * UICallBack methods rely on it.
     */
    private static ProgressBar progressBar;

    /**
     * Set by PlaceholderFragment, which shows it for non-Facebook accounts; onUIPostExecute hides
     * it.
     */
    private static LoginButton authButton;

    private Tracker tracker;

    /**
     * Sign-out after profile deletion: wipes local preferences, closes the Facebook session, then
     * starts SplashActivity and finishes this activity.
     */
    private void clear(Context context) {
        clearPreferences(context);

        clearSessions(context);

        System.gc();

        Intent i = new Intent(this, SplashActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Revokes the app's permissions and clears the token of the active Facebook session; an
     * already closed session is left alone, and when there is no active session a new one is made
     * active so the same revoke and clear run on it.
     */
    private void clearSessions(Context context) {
        final Session session = Session.getActiveSession();
        if (session != null) {
            if (!session.isClosed()) {
                // The revoke request is only scheduled, so the session is closed right after it
                // without waiting for the response.
                deleteAppPermissions(session);
                session.closeAndClearTokenInformation();
            }
        } else {
            final Session newSession = new Session(context);
            Session.setActiveSession(newSession);
            deleteAppPermissions(newSession);
            newSession.closeAndClearTokenInformation();
        }
    }

    /**
     * Sends a DELETE on /me/permissions asynchronously; the callback is empty, so the response is
     * ignored.
     */
    private void deleteAppPermissions(Session session){
        //delete app permissions
        new Request(session, "/me/permissions", null, HttpMethod.DELETE, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {}
        }).executeAsync();
    }

    private void clearPreferences(Context context) {
        // Clears the credentials store, the user preference store and five named SharedPreferences
        // files; commit() writes each clear synchronously, so all are empty before clear() starts
        // SplashActivity.
        CredentialsPrefStore.getInstance(context).clear();
        UserPrefStore.getInstance(context).getSp().edit().clear().commit();
        context.getSharedPreferences("topfans", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("billing", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("credits", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("quiz", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE).edit().clear().commit();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker = ((TopFansApplication) getApplication()).getTracker(TopFansApplication.TrackerName.TOPFANS_APP_TRACKER);
        tracker.setClientId(CredentialsPrefStore.getInstance(this).getIdOrNotFoundString());
		tracker.setScreenName("ProfileActivity");
		tracker.send(new HitBuilders.EventBuilder()
				.setCategory("Topfans")
				.setLabel("Profile View")
				.setAction("Profile View")
				.build());

        // The profile layout is set only when both name and photo URL are stored; otherwise the
        // activity shows no content and progressBar is not set.
        mUserProfileName = UserPrefStore.getInstance(this).getString("name", null);
        mUserProfileUrl = UserPrefStore.getInstance(this).getString("photo_url",null);
		if (mUserProfileName != null && mUserProfileUrl != null) {
			setContentView(R.layout.activity_profile);
			progressBar = (ProgressBar) findViewById(R.id.progressBar);
			// The task gets the base context for its service call; its result goes to the static
			// success-rate views.
			GetMyPredictionsSuccessRateTask successRateTask = new GetMyPredictionsSuccessRateTask(getBaseContext());
			successRateTask.execute();
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.profile, menu);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

	public static void progressOn(boolean progressOn) {
    }

    /**
     * Deletes the server profile in the background. A failed call logs and returns null, and
     * onPostExecute then keeps local data and shows the error dialog; otherwise it clears local data
     * and restarts at the splash screen.
     */
    class DeleteProfileTask extends AsyncTask<Void, Void, retrofit.client.Response> {

        private final Context context;

        DeleteProfileTask(Context context) {
            this.context = context;
        }

		@Override
        protected void onPreExecute() {
			super.onPreExecute();
			// Shows the window's indeterminate progress indicator; onPostExecute turns it off on
			// both outcomes.
			setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected void onPostExecute(retrofit.client.Response response) {
			super.onPostExecute(response);
			if (response != null) {
				// This context is the base context passed from the confirm dialog; clear uses it
				// for the preference stores and for any new Facebook session.
				clear(context);
			} else {
				U.showDefaultAlertDialog(ProfileActivity.this);
			}
			setProgressBarIndeterminateVisibility(false);			
		}

		@Override
		protected retrofit.client.Response doInBackground(Void... params) {
            retrofit.client.Response response = null;
			try {
                response = TopFansServiceProvider.delete(context, C.ALVIRIA_KINDRED_ENDPOINT);
			} catch (Exception e) {
				Log.e("com.alviria.topfans", "unable to delete profile",e);
                e.printStackTrace();
			}
			return response;
		}
		
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True for each item handled here; any other item goes to the superclass, whose answer is
        // returned.
        boolean returnResult = true;

        switch (item.getItemId()) {
            case android.R.id.home :
                finish();
                break;

            case R.id.action_delete_profile: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The deletion event is sent as soon as the menu item is chosen, before the user
                // confirms, so it also counts deletions that are then cancelled.
                tracker.setScreenName("DeleteProfileActivity");
                tracker.setClientId(CredentialsPrefStore.getInstance(this).getIdOrNotFoundString());
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Topfans")
                        .setLabel("User Deleted Profile")
                        .setAction("User Deleted Profile")
                        .build());

                // Not cancelable, so the dialog closes only through its two buttons.
                builder.setTitle(R.string.menu_delete_are_you_sure_title)
                        .setCancelable(false)
                        .setMessage(getBaseContext().getString(R.string.menu_delete_are_you_sure))
                        .setPositiveButton(getBaseContext().getString(R.string.delete_profile_confirm_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                DeleteProfileTask profileTask = new DeleteProfileTask(getBaseContext());
                                // A delete-profile user activity is saved and a submit is forced
                                // before the delete task starts and later wipes the local data.
                                UserActivity userActivity = UserActivity.builder().action("delete-profile").qualifiers(null).payload(null).build(getBaseContext());
                                UserActivityCache.getInstance(getBaseContext()).save(userActivity);
                                UserActivityCache.getInstance(getBaseContext()).forceSubmit();
                                profileTask.execute();
                                Log.i("com.alviria.topfans","Deleted Profile");
                            }
                        })
                        .setNegativeButton(getBaseContext().getString(R.string.delete_profile_confirm_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.show();
            }
            break;
        case R.id.action_feedback:
            Log.d("com.alviria.topfans", "User selected Feedback-item");

            // No screenshot is taken yet, so nothing is attached
            Bitmap bitmap = null;
            if(null != bitmap) {
                try {
                    saveImage(bitmap);
                } catch (IOException e) {
                    Log.e("com.alviria.topfans",e.toString());
                }
            }
            // Its text is read only when Send is pressed and then passed to
            // onFinishFeedbackDialog.
            final EditText input = new EditText(this);

            input.setHint("Write your feedback");
            input.requestFocus();

            U.getAppSystemInformation(this);

            new AlertDialog.Builder(this)
                    .setTitle("Feedback")
                    .setView(input)
                    .setMessage("System Information will be included.")
                    .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Editable value = input.getText();
                            onFinishFeedbackDialog(value.toString());
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Do nothing.
                        }
                    }).show();

            break;
        case R.id.action_about:
            Log.d("com.alviria.topfans", "User selected About-item");

            // Shows the same system information string that feedback mails append to the user's
            // text.
            new AlertDialog.Builder(this)
                    .setTitle("System Information")
                    .setMessage(U.getAppSystemInformation(this))
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Do nothing.
                        }
                    }).show();
            break;

        default:
            returnResult = super.onOptionsItemSelected(item);


        }
        return returnResult;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onUIPreExecute(boolean backgroundRunning) {
        // UICallBack hook that shows the bar while background work runs and hides it otherwise;
        // progressBar must already be set by onCreate.
        progressBar.setVisibility(backgroundRunning ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onUIPostExecute(boolean success) {
        // disable login controls if facebook type
        progressBar.setVisibility(View.GONE);
        // Relaunches this activity with its own intent, so onCreate reads the stored name and
        // photo again.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
        authButton.setVisibility(View.GONE);
    }


    /**
     * Profile content view; it puts its views into the activity's static fields so the activity
     * and its tasks can update them.
     */
    public static class PlaceholderFragment extends Fragment {

        private ConnectWithFacebookFragment facebookFragment;

        public PlaceholderFragment() {
        }

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_profile,
				container, false);

            // getFavoriteTeam must return a team here, since its id is read directly for the
            // wallpaper.
            final Team favoriteTeam = Teams.getInstance().getFavoriteTeam(getActivity());
            final String country = TelephonyManagerUtil.getSimCountryIso(getActivity());

            BitmapDrawable background = ProfileWallpaper.getInstance(getActivity()).build(favoriteTeam.id, country);

            // View.setBackground exists only from Jelly Bean (API 16) on, so older devices use the
            // deprecated setBackgroundDrawable.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection deprecation
                rootView.setBackgroundDrawable(background);
            } else {
                rootView.setBackground(background);
            }

			TextView userNameText = (TextView) rootView.findViewById(R.id.profileName);
			userNameText.setText(mUserProfileName);
			predictionsSuccessRate = (TextView) rootView.findViewById(R.id.predictionsSuccessRate);
			predictionsSuccessRateText = (TextView) rootView.findViewById(R.id.predictionsSuccessRateText);

			ImageView profilePhotoImageView = (ImageView) rootView.findViewById(R.id.profilePhoto);

            // Loads the photo from the stored URL and shows the placeholder drawable until it
            // arrives or when loading fails.
            UrlImageViewHelper.setUrlDrawable(profilePhotoImageView, mUserProfileUrl,R.drawable.profile_placeholder_photo);

            // The Facebook fragment is added to the activity's content root once (a recreated view
            // finds it by its tag) and handed to the login button, so the button's login flow runs
            // through it.
            facebookFragment = (ConnectWithFacebookFragment) getFragmentManager().findFragmentByTag("facebook");
            if (facebookFragment == null) {
                facebookFragment = new ConnectWithFacebookFragment();
                getFragmentManager()
                        .beginTransaction()
                        .add(android.R.id.content, facebookFragment, "facebook")
                        .commit();
            }
            authButton = (LoginButton) rootView.findViewById(R.id.connectWithFacebookButton);
            authButton.setFragment(facebookFragment);

            // The connect button shows for every registration type except facebook.
            if(CredentialsPrefStore.getInstance(getActivity()).getType() != RegistrationInfo.Type.facebook) {
                authButton.setVisibility(View.VISIBLE);
            }
            else {
                // disable login controls if facebook type
            	authButton.setVisibility(View.GONE);
            }
			return rootView;
		}

    }

	@Override
    protected void onStop() {
        super.onStop();
        // Pairs with reportActivityStart in onStart.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

	/**
	 * Null until saveImage writes a screenshot; onFinishFeedbackDialog attaches the file only when
	 * it is set.
	 */
	private File screenshotFile = null;

    public void saveImage(Bitmap bitmap) throws IOException{
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG is lossless, so compress ignores the quality value 40.
        bitmap.compress(Bitmap.CompressFormat.PNG, 40, bytes);
        // Written into the app's private files directory; a file already there under this name is
        // overwritten by the stream.
        screenshotFile = new File(getFilesDir(),"screenshot.png");
        screenshotFile.createNewFile();
        FileOutputStream fo = new FileOutputStream(screenshotFile);
        fo.write(bytes.toByteArray());
        fo.close();
    }



    @Override
    public void onFinishFeedbackDialog(String feedbackText) {
        // The toast shows the feedback text directly after the label, with no separator.
        Toast.makeText(this, "Sending Feedback Report" + feedbackText, Toast.LENGTH_SHORT).show();

        String sysInfo = U.getAppSystemInformation(this);

        // System information follows the user's text after a blank line.
        feedbackText += "\n\n" + sysInfo;

        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_EMAIL  , new String[]{C.ALVIRIA_TOPFANS_FEEDBACK});
        i.putExtra(Intent.EXTRA_SUBJECT, "TopFans Feedback Report");
        i.putExtra(Intent.EXTRA_TEXT   , feedbackText);

        // With a screenshot the type changes from text/plain to image/png and the file is added as
        // EXTRA_STREAM.
        if(null != screenshotFile) {
            Uri uri = Uri.fromFile(screenshotFile);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setType("image/png");
            i.putExtra(Intent.EXTRA_STREAM, uri);
        }

        // If no activity can handle the chooser intent, startActivity throws and a toast is shown
        // instead.
        try {
            startActivity(Intent.createChooser(i, "Email:"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Fetches the user's predictions success rate as an Integer; a failure is logged and yields
     * null.
     */
    class GetMyPredictionsSuccessRateTask extends AsyncTask<Void, Void, Integer> {

        private final Context context;

        GetMyPredictionsSuccessRateTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            ProfileActivity.progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            Integer response = null;
            try {
                response = TopFansServiceProvider.getMyPredictionsSuccessRate(this.context);
            } catch (Exception e) {
                Log.e("com.alviria.topfans", "unable to get the PredictionsSuccessRate", e);
            }
            return response;
        }
        @Override
        protected void onPostExecute(Integer response) {
            ProfileActivity.progressBar.setVisibility(View.GONE);
            // Only a non-null rate is shown, so 72 becomes "72%"; on failure both views keep the
            // visibility the layout gives them.
            if (null != response) {
				predictionsSuccessRate.setText(response+"%");
				predictionsSuccessRateText.setText(R.string.predictions_correct_info);
				predictionsSuccessRate.setVisibility(View.VISIBLE);
				predictionsSuccessRateText.setVisibility(View.VISIBLE);
            }
        }
    }
}
