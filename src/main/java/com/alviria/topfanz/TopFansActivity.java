/*
 * Hosts the three tab fragments in a ViewPager and serves as their credit and image listener: each
 * update call finds the StatusBarFragment in the layout and passes the call on to it. TAB_TITLES
 * sets both the page count and the titles, so its order has to match the positions that
 * TabsAdapter.getItem handles. The profile item of the action bar menu opens ProfileActivity.
 */
package com.alviria.topfanz;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.alviria.topfanz.predictions.PredictionListFragment;
import com.alviria.topfanz.profile.ProfileActivity;
import com.alviria.topfanz.quiz.QuizListFragment;
import com.alviria.topfanz.teams.TeamsListFragment;

/**
 * Main screen: the status bar on top, the shared progressBar the tabs show while loading, and the
 * tabs predictions (0), teams (1) and quizzes (2). The int extra com.alviria.topfanz.tab selects
 * the tab shown first; -1 or no extra keeps the first tab.
 */
public class TopFansActivity extends ActionBarActivity implements UserCreditBalanceListener {

    /**
     * Index i holds the title of tab i; the length is the page count and the bound for the
     * starting tab extra.
     */
    private static final int[] TAB_TITLES = {R.string.tab_predictions, R.string.tab_teams, R.string.tab_quizzes};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_fans);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        // The check below drops values out of range: with 2 the quizzes page shows first, while 3
        // or -1 leaves the pager on page 0.
        int tab = getIntent().getIntExtra("com.alviria.topfanz.tab", -1);
        if (tab >= 0 && tab < TAB_TITLES.length) {
            pager.setCurrentItem(tab);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top_fans, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_profile) {
            startActivity(new Intent(this, ProfileActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Needs the layout to hold a StatusBarFragment under R.id.status_bar; a fragment of another
     * type there makes the cast fail.
     */
    private StatusBarFragment getStatusBar() {
        return (StatusBarFragment) getSupportFragmentManager().findFragmentById(R.id.status_bar);
    }

    @Override
    public void updateUserCreditBalance() {
        getStatusBar().setTotalCredits();
    }

    @Override
    public void updateUserImage() {
        getStatusBar().setUserImage();
    }

    private class TabsAdapter extends FragmentPagerAdapter {

        TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each fragment receives its own position through init. The default branch serves
            // position 2, because getCount never allows a position above 2.
            switch (position) {
                case 0:
                    return PredictionListFragment.init(position);
                case 1:
                    return TeamsListFragment.init(position);
                default:
                    return QuizListFragment.init(position);
            }
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(TAB_TITLES[position]);
        }
    }
}
