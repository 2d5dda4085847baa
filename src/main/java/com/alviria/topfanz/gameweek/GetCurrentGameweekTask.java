package com.alviria.topfanz.gameweek;

import android.content.Context;
import android.util.Log;

import com.alviria.topfanz.engage.TopFansServiceProvider;
import com.alviria.topfanz.engage.gameweek.Gameweek;

/**
 * Non Ui Task to to load the current {@link Gameweek} from backend
 * and save the details into the prefs
 *
 * @see TopFansServiceProvider
 * @see GameweekStore
 */
public class GetCurrentGameweekTask implements Runnable {

	private final Context context;

	public GetCurrentGameweekTask(Context c) {
		context = c;
	}

	@Override
	public void run() {
		Gameweek gw = TopFansServiceProvider.getCurrentGameweek(context);
		if (gw != null) {
			GameweekStore.getInstance(context).save(gw);
			Log.i("com.alviria.topfans", String.format("Save current gameweek [%s]", gw));
		} else {
			Log.w("com.alviria.topfans", "Could not get current gameweek");
		}
	}
}
