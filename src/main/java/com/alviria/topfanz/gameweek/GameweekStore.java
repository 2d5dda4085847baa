/*
 * Persists the current gameweek in a private SharedPreferences file and reads it back. One lazily
 * created instance holds the preferences handle. save writes all four fields in a single commit,
 * and getCurrent and the two gameweek-number helpers read those keys, so they reflect whatever
 * save last wrote.
 */
package com.alviria.topfanz.gameweek;

import android.content.Context;
import android.content.SharedPreferences;

import com.alviria.topfanz.engage.gameweek.Gameweek;

public class GameweekStore {

	private static final String PREF_FILE_NAME = "gameweek";

	private static final String PREF_KEY_GW = "gw";
	private static final String PREF_KEY_NAME = "name";
	private static final String PREF_KEY_START_DATE = "start_date";
	private static final String PREF_KEY_END_DATE = "end_date";

	private static GameweekStore instance = null;

	private final SharedPreferences sp;

	private GameweekStore(Context context) {
		sp = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Lazy singleton without synchronization; the Context from the first call is the one used to
	 * open the preferences.
	 */
	public static GameweekStore getInstance(Context context) {
		if (instance == null) {
			instance = new GameweekStore(context);
		}
		return instance;
	}

	public SharedPreferences getSp() {
		return sp;
	}

	public void save(Gameweek gameweek) {
		sp.edit()
				.putInt(PREF_KEY_GW, gameweek.getGw())
				.putString(PREF_KEY_NAME, gameweek.getName())
				.putString(PREF_KEY_START_DATE, gameweek.getStartDate())
				.putString(PREF_KEY_END_DATE, gameweek.getEndDate())
				.commit();
	}

	public Gameweek getCurrent() {
		Gameweek gameweek = null;
		// The gw key tells whether anything was ever saved. Without it, null is returned instead
		// of a gameweek built from defaults.
		if (sp.contains(PREF_KEY_GW)) {
			int gw = sp.getInt(PREF_KEY_GW, -1);
			String name = sp.getString(PREF_KEY_NAME, null);
			String startDate = sp.getString(PREF_KEY_START_DATE, null);
			String endDate = sp.getString(PREF_KEY_END_DATE, null);
			gameweek = new Gameweek(gw, name, startDate, endDate);
		}
		return gameweek;
	}

	public int getLastGameweek() {
		int currentGw = sp.getInt(PREF_KEY_GW, -1);
		// Example: a stored gw of 5 gives 4; a stored gw of 1, or no stored value (-1), gives -1.
		return currentGw > 1 ? currentGw - 1 : -1;
	}

	public int getPreviousGameweek() {
		int currentGw = sp.getInt(PREF_KEY_GW, -1);
		// Example: a stored gw of 5 gives 3; a stored gw of 2 or less, or no stored value, gives
		// -1.
		return currentGw > 2 ? currentGw - 2 : -1;
	}

}
