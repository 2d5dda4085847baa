/*
 * Drives TopFansActivity and the team pick under Robolectric against StandInBackend, as a fan
 * registered and logged in fresh for each test. The @Before step resets the singleton stores and
 * then registers and logs in. Each test opens the main screen through open(tab) and uses
 * SignInTest's waitFor to poll until background answers reach the views. It compares them with
 * what the backend returns for the same calls. The @After step drains background work so that late
 * answers cannot act on the next test.
 */
package com.alviria.topfanz;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alviria.topfanz.billing.BillingConstants;
import com.alviria.topfanz.billing.BillingPrefStore;
import com.alviria.topfanz.engage.TopFansServiceProvider;
import com.alviria.topfanz.engage.login.LoginHelper;
import com.alviria.topfanz.engage.login.RegistrationInfo;
import com.alviria.topfanz.engage.team.TeamScoreboard;
import com.alviria.topfanz.gameweek.GameweekStore;
import com.alviria.topfanz.gameweek.GetCurrentGameweekTask;
import com.alviria.topfanz.google.billing.GoogleShopActivity;
import com.alviria.topfanz.login.LoginPrefStore;
import com.alviria.topfanz.predictions.PredictFlow;
import com.alviria.topfanz.profile.ProfileActivity;
import com.alviria.topfanz.quiz.QuizListFragment;
import com.alviria.topfanz.shop.CreditsStore;
import com.alviria.topfanz.shop.ShopActivity;
import com.alviria.topfanz.teams.PickFavoriteTeamsActivity;
import com.alviria.topfanz.teams.TeamsListFragment;
import com.alviria.topfanz.utils.CredentialsPrefStore;
import com.alviria.topfanz.utils.UserPrefStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.NumberFormat;
import java.util.concurrent.CountDownLatch;

import standin.StandInBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.alviria.topfanz.SignInTest.click;
import static com.alviria.topfanz.SignInTest.launch;
import static com.alviria.topfanz.SignInTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, its status bar, the teams tab and the team pick, as a signed-in fan sees them. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private Application app;
    /**
     * Id of the fan registered in signIn; the team pick test reads this fan back from the backend.
     */
    private String fanId;

    @Before
    public void signIn() throws Exception {
        StandInBackend.start();
        app = RuntimeEnvironment.getApplication();
        // The stores are singletons holding the preferences of the first application they saw.
        for (Class<?> store : new Class<?>[]{LoginPrefStore.class, CredentialsPrefStore.class, UserPrefStore.class,
                LoginHelper.class, CreditsStore.class, GameweekStore.class, BillingPrefStore.class}) {
            // Each static field whose type is the store itself, its singleton instance, is set to
            // null, so the next getInstance builds one on this test's application.
            for (Field field : store.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == store) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // A new fan per test: register, keep the credentials, log in with them and store the
        // returned user data in the prefs the screens read.
        RegistrationInfo registered = RestAdapterProvider.getKindredFrontDefaultTopFansService(app).register();
        CredentialsPrefStore.getInstance(app).update(registered);
        LoginHelper.getInstance(app).updateUserPrefs(TopFansServiceProvider.login(app, registered, C.ALVIRIA_KINDRED_ENDPOINT));
        fanId = registered.getId();
    }

    @After
    public void finishBackgroundWork() throws InterruptedException {
        // A late answer would otherwise lay out this test's screen inside the next test.
        new SignInTest().finishBackgroundWork();
    }

    @Test
    public void opensOnTheTabAsked() {
        // Tab 2 goes in through the intent; the pager must start there, and that page must hold
        // the quiz list.
        TopFansActivity main = open(2);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tab(main, 2) instanceof QuizListFragment);
    }

    @Test
    public void statusBarShowsBalanceFromBackendGameweekAndPhoto() {
        // run() is called directly, so it completes on this thread and GameweekStore holds the
        // current gameweek before the screen opens and before the gameweek label is checked.
        new GetCurrentGameweekTask(app).run();
        TopFansActivity main = open(-1);
        final TextView credits = (TextView) main.findViewById(R.id.user_credits);
        // A new fan's stored balance is 0 until the backend's answer replaces it.
        waitFor(() -> CreditsStore.getInstance(app).getTotalCredits() != 0
                && credits.getText().toString().equals("Credits: "
                + NumberFormat.getInstance().format(CreditsStore.getInstance(app).getTotalCredits())));
        // The label must be the current_gameweek string formatted with the stored gameweek number.
        int gw = GameweekStore.getInstance(app).getCurrent().getGw();
        assertEquals(app.getString(R.string.current_gameweek, gw), ((TextView) main.findViewById(R.id.gameweek)).getText().toString());
        // The fan's photo from the backend replaces the placeholder.
        final ImageView photo = (ImageView) main.findViewById(R.id.user_image);
        // The placeholder's resource id marks the default drawable, so waitFor polls until a
        // drawable from another source has been set.
        waitFor(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.profile_placeholder_photo);
    }

    @Test
    public void shopButtonOpensTheShopTheBillingCheckChose() {
        // With no billing check result stored, the shop button must only show the not-done toast
        // and start no activity.
        TopFansActivity main = open(-1);
        click(main, R.id.shop_button);
        assertEquals(app.getString(R.string.direct_carrier_billing_is_support_not_done), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // A stored true for carrier-billing support must lead to ShopActivity and a stored false
        // to GoogleShopActivity, checked through the intent each click starts.
        BillingPrefStore.getInstance(app).putBoolean(BillingConstants.PREF_KEY_DCB_SUPPORTED, true);
        click(main, R.id.shop_button);
        nextStarted(ShopActivity.class);

        BillingPrefStore.getInstance(app).putBoolean(BillingConstants.PREF_KEY_DCB_SUPPORTED, false);
        click(main, R.id.shop_button);
        nextStarted(GoogleShopActivity.class);
    }

    @Test
    public void termsButtonOpensTheTerms() {
        // Launches the terms screen from its started intent and reads the first text view inside
        // the scroll view at the content root; it must hold the whole terms string.
        click(open(-1), R.id.tos_button);
        Activity terms = launch(nextStarted(TermsOfServiceActivity.class));
        ViewGroup scroll = (ViewGroup) ((ViewGroup) terms.findViewById(android.R.id.content)).getChildAt(0);
        String text = ((TextView) scroll.getChildAt(0)).getText().toString();
        assertEquals(app.getString(R.string.terms_of_service), text);
        assertTrue(text.startsWith("Terms of service\n\n1. "));
    }

    @Test
    public void profileMenuOpensTheProfile() {
        TopFansActivity main = open(-1);
        // Clicks the profile entry of the options menu through the shadow activity.
        shadowOf(main).clickMenuItem(R.id.action_profile);
        nextStarted(ProfileActivity.class);
    }

    @Test
    public void teamsTabListsTheScoreboardFromBackend() {
        // Tab 1 is the teams list. Once its adapter is set, the row count and the first team name
        // are compared with a scoreboard fetched directly with an argument of 100.
        TopFansActivity main = open(1);
        final ListFragment teams = (ListFragment) tab(main, 1);
        assertTrue(teams instanceof TeamsListFragment);
        waitFor(() -> teams.getListAdapter() != null);
        TeamScoreboard board = RestAdapterProvider.getTopFansServiceWithProfileIdInHeaders(app, C.ALVIRIA_KINDRED_ENDPOINT).getTeamScoreboard(100);
        ListAdapter rows = teams.getListAdapter();
        ListView list = teams.getListView();
        assertEquals(board.getScores().size(), rows.getCount());
        View first = rows.getView(0, null, list);
        assertEquals(board.getScores().get(0).getName(), ((TextView) first.findViewById(R.id.teamName)).getText().toString());
    }

    @Test
    public void teamsLeftWhileTheBoardLoadsDropTheLateAnswer() throws Exception {
        // The latch from PredictFlow.holdTasks is counted down only after the screen is destroyed,
        // so the list's load ends after its fragment is gone.
        CountDownLatch loading = PredictFlow.holdTasks();
        // A bare FragmentActivity hosts the teams fragment on its own, so only that fragment is on
        // screen.
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, TeamsListFragment.init(1)).commitNow();
        screen.pause().stop().destroy();
        // The test has no assertion of its own: it passes if draining the background work
        // afterwards ends without an error from the late answer.
        loading.countDown();
        // The board's answer arrives after the screen is gone; it must not reach the gone fragment.
        new SignInTest().finishBackgroundWork();
    }

    @Test
    public void teamPickSavesTheFavouriteOnBackendAndOpensTheMainScreen() {
        // Opens the team pick on its own, clicks the fourth grid item and accepts the confirmation
        // dialog, idling the looper after each step so the dialog and the start have happened.
        Activity pick = Robolectric.buildActivity(PickFavoriteTeamsActivity.class).setup().get();
        GridView grid = (GridView) pick.findViewById(R.id.gridview);
        grid.performItemClick(null, 3, grid.getAdapter().getItemId(3));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the main screen starts, waitFor polls the backend until this fan's favourite team
        // id is chefc_en.
        nextStarted(TopFansActivity.class);
        waitFor(() -> "chefc_en".equals(TopFansServiceProvider.getFan(fanId, app).getFavoriteTeamId()));
    }

    private TopFansActivity open(int tab) {
        // The tab goes in as an int extra; tests that do not check the tab pass -1.
        Intent intent = new Intent(app, TopFansActivity.class).putExtra("com.alviria.topfanz.tab", tab);
        TopFansActivity main = Robolectric.buildActivity(TopFansActivity.class, intent).setup().get();
        // Idling runs posted work, such as fragment transactions, before the test reads any view.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static Fragment tab(TopFansActivity main, int position) {
        // FragmentPagerAdapter tags each page it adds as android:switcher:<pager id>:<position>,
        // so this tag finds the fragment at a position.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    private Intent nextStarted(Class<? extends Activity> expected) {
        final Intent[] next = new Intent[1];
        // The array lets the lambda hand out the intent it took. The first started intent found
        // must be of the expected class, and any other fails the assertion.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }
}
