package com.alviria.topfanz.leaderboards;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;

import com.alviria.topfanz.R;
import com.alviria.topfanz.UICallBack;

/**
 * Shows the leaderboard named in the intent on two pages: all fans and Facebook friends only.
 * LeaderboardListFragment reads "leaderboard_gameweek" from this intent itself.
 */
public class LeaderboardActivity extends ActionBarActivity implements UICallBack {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard);
        // The quiz list passes the title as a CharSequence, the predictions list as a String.
        setTitle(getIntent().getCharSequenceExtra("leaderboard_title"));
        final String name = getIntent().getStringExtra("leaderboard_name");
        final String type = getIntent().getStringExtra("leaderboard_service_type");

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Page 0 lists all fans, page 1 friends only.
                return LeaderboardListFragment.init(position, name, position == 1, type);
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 1 ? R.string.leaderboard_tab_friends : R.string.leaderboard_tab_all);
            }
        });
    }

    @Override
    public void onUIPreExecute(boolean backgroundRunning) {
    }

    /**
     * After Facebook is connected the screen starts again, so the friends' board loads.
     */
    @Override
    public void onUIPostExecute(boolean success) {
        if (success) {
            finish();
            startActivity(getIntent());
        }
    }
}
