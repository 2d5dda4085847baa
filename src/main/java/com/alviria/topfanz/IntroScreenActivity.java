package com.alviria.topfanz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alviria.topfanz.teams.PickFavoriteTeamsActivity;

/**
 * First-run intro. Going on marks the intro as seen, which MainActivity checks before it opens the
 * main screen, and leads to the favourite team pick.
 */
public class IntroScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro_screen);

		findViewById(R.id.intro_continue_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getSharedPreferences(MainActivity.Constants.APP_ID, Context.MODE_PRIVATE).edit().putBoolean("show_intro_screen", false).commit();
				startActivity(new Intent(IntroScreenActivity.this, PickFavoriteTeamsActivity.class));
				finish();
			}
		});
	}
}
