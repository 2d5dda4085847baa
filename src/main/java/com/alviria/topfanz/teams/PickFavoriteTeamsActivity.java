/*
 * Shows every team logo in a grid and asks the user to confirm one as their favorite. Tapping a
 * logo opens a confirmation dialog for that team. Confirming stores the team id in user
 * preferences, submits a fan update task to a shared executor, opens the top fans screen and
 * finishes this screen. Cancelling only closes the dialog. The back button does nothing here, so
 * the user can only leave this screen by confirming a pick.
 */
package com.alviria.topfanz.teams;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alviria.topfanz.MainActivity;
import com.alviria.topfanz.R;
import com.alviria.topfanz.TopFansActivity;
import com.alviria.topfanz.task.UpdateFanTask;
import com.alviria.topfanz.utils.UserPrefStore;

public class PickFavoriteTeamsActivity extends Activity {

    private TeamImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_teams);

        GridView gridview = (GridView) findViewById(R.id.gridview);
        adapter = new TeamImageAdapter(this);
        gridview.setAdapter(adapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The adapter serves the Teams list in order, so the position maps straight to a
                // Team, and it is final so both dialog listeners can read it.
                final Team teamItem = (Team) adapter.getItem(position);
                AlertDialog dialog = new AlertDialog.Builder(PickFavoriteTeamsActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(getResources().getString(R.string.favorite_team_confirm_title, teamItem.name))
                        .setMessage(R.string.favorite_team_confirm_msg)
                        .setPositiveButton(R.string.favorite_team_confirm_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The id is written before the update task is submitted and before
                                // the next screen starts, so both run after the pick is stored.
                                saveFavoriteTeamPick(teamItem);
                                startUpdateFanTask();
                                startActivity(new Intent(PickFavoriteTeamsActivity.this, TopFansActivity.class));
                                dialog.dismiss();
                                // Finishing takes this screen off the back stack, so backing out
                                // of the top fans screen does not return here.
                                PickFavoriteTeamsActivity.this.finish();
                            }
                        })
                        .setNegativeButton(R.string.favorite_team_confirm_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                dialog.show();
            }
        });
    }

    /**
     * Stores only the team id, under the "favorite_team_id" key that Teams.getFavoriteTeam reads
     * back.
     */
    private void saveFavoriteTeamPick(Team teamItem) {
        UserPrefStore store = UserPrefStore.getInstance(this);
        store.putString("favorite_team_id", teamItem.id);
    }

    private void startUpdateFanTask() {
        MainActivity.Constants.executorService.submit(new UpdateFanTask(this, null));
    }

    @Override
    public void onBackPressed() {
        // disable back button, requires user to tap a team logo
    }
}
