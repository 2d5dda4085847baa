/*
 * Holds the fixed team catalogue as an eagerly built singleton. It keeps 20 teams in a list that
 * sets their display order and index, plus a map from team id to team for lookup. A lookup by id
 * falls back to a random team instead of returning null, and getFavoriteTeam combines this with
 * the favorite id stored in user preferences, so callers always get some team. Both collections
 * are filled once in the private constructor and are not changed afterwards.
 */
package com.alviria.topfanz.teams;

import android.content.Context;

import com.alviria.topfanz.R;
import com.alviria.topfanz.utils.UserPrefStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Teams {

    /**
     * Created during class initialization, so every caller of getInstance shares one instance and
     * the list is built before its first use.
     */
    private static Teams ourInstance = new Teams();

    public static Teams getInstance() {
        return ourInstance;
    }

    private final Random random = new Random();
    /**
     * The list order is the grid order on the pick screen and the index used by get(int).
     */
    private final List<Team> teamList = new ArrayList<>();
    private final Map<String, Team> teamMap;

    private Teams() {
        teamList.add(new Team("arsfc_en", "Arsenal", R.drawable.ic_teamlogo_arsfc_en_transparent, R.drawable.topfans_teamlogo_arsenal_inactive, R.drawable.topfans_teamlogo_arsenal));
        teamList.add(new Team("avfc_en", "Aston Villa", R.drawable.ic_teamlogo_avfc_en_transparent, R.drawable.topfans_teamlogo_astonvilla_inactive, R.drawable.topfans_teamlogo_astonvilla));
        teamList.add(new Team("burnfc_en", "Burnley", R.drawable.ic_teamlogo_burnfc_en_transparent, R.drawable.topfans_teamlogo_burnley_inactive, R.drawable.topfans_teamlogo_burnley));
        teamList.add(new Team("chefc_en", "Chelsea", R.drawable.ic_teamlogo_chefc_en_transparent, R.drawable.topfans_teamlogo_chelsea_inactive, R.drawable.topfans_teamlogo_chelsea));
        teamList.add(new Team("cpfc_en", "Crystal Palace", R.drawable.ic_teamlogo_cpfc_en_transparent, R.drawable.topfans_teamlogo_crystalpalace_inactive, R.drawable.topfans_teamlogo_crystalpalace));
        teamList.add(new Team("evfc_en", "Everton", R.drawable.ic_teamlogo_evfc_en_transparent, R.drawable.topfans_teamlogo_everton_inactive, R.drawable.topfans_teamlogo_everton));
        teamList.add(new Team("hcafc_en", "Hull City", R.drawable.ic_teamlogo_hcafc_en_transparent, R.drawable.topfans_teamlogo_hullcity_inactive, R.drawable.topfans_teamlogo_hullcity));
        teamList.add(new Team("leicfc_en", "Leicester City", R.drawable.ic_teamlogo_leicfc_en_transparent, R.drawable.topfans_teamlogo_leicester_inactive, R.drawable.topfans_teamlogo_leicester));
        teamList.add(new Team("livfc_en", "Liverpool", R.drawable.ic_teamlogo_livfc_en_transparent, R.drawable.topfans_teamlogo_liverpool_inactive, R.drawable.topfans_teamlogo_liverpool));
        teamList.add(new Team("mcfc_en", "Manchester City", R.drawable.ic_teamlogo_mcfc_en_transparent, R.drawable.topfans_teamlogo_manchestercity_inactive, R.drawable.topfans_teamlogo_manchestercity));
        teamList.add(new Team("mufc_en", "Manchester United", R.drawable.ic_teamlogo_mufc_en_transparent, R.drawable.topfans_teamlogo_manchesterunited_inactive, R.drawable.topfans_teamlogo_manchesterunited));
        teamList.add(new Team("nufc_en", "Newcastle United", R.drawable.ic_teamlogo_nufc_en_transparent, R.drawable.topfans_teamlogo_newcastleunited_inactive, R.drawable.topfans_teamlogo_newcastleunited));
        teamList.add(new Team("qprfc_en", "Queens Park Rangers", R.drawable.ic_teamlogo_qprfc_en_transparent, R.drawable.topfans_teamlogo_queenspark_inactive, R.drawable.topfans_teamlogo_queenspark));
        teamList.add(new Team("southfc_en", "Southampton", R.drawable.ic_teamlogo_southfc_en_transparent, R.drawable.topfans_teamlogo_southampton_inactive, R.drawable.topfans_teamlogo_southampton));
        teamList.add(new Team("suafc_en", "Sunderland", R.drawable.ic_teamlogo_suafc_en_transparent, R.drawable.topfans_teamlogo_sunderland_inactive, R.drawable.topfans_teamlogo_sunderland));
        teamList.add(new Team("scfc_en", "Stoke City", R.drawable.ic_teamlogo_scfc_en_transparent, R.drawable.topfans_teamlogo_stoke_inactive, R.drawable.topfans_teamlogo_stoke));
        teamList.add(new Team("swacafc_en", "Swansea City", R.drawable.ic_teamlogo_swacafc_en_transparent, R.drawable.topfans_teamlogo_swansea_inactive, R.drawable.topfans_teamlogo_swansea));
        teamList.add(new Team("thfc_en", "Tottenham Hotspur", R.drawable.ic_teamlogo_thfc_en_transparent, R.drawable.topfans_teamlogo_tottenham_inactive, R.drawable.topfans_teamlogo_tottenham));
        teamList.add(new Team("wbafc_en", "West Bromwich Albion", R.drawable.ic_teamlogo_wbafc_en_transparent, R.drawable.topfans_teamlogo_westbromwich_inactive, R.drawable.topfans_teamlogo_westbromwich));
        teamList.add(new Team("whufc_en", "West Ham United", R.drawable.ic_teamlogo_whufc_en_transparent, R.drawable.topfans_teamlogo_westham_inactive, R.drawable.topfans_teamlogo_westham));

        // Sized to the list so it holds all 20 entries; if two teams shared an id, the map would
        // keep only the later one while the list kept both.
        teamMap = new HashMap<>(teamList.size());
        for (Team team : teamList) {
            teamMap.put(team.id, team);
        }
    }

    public int size() {
        return teamList.size();
    }

    /**
     * Takes an index into the fixed order, from 0 to size() - 1; any other value throws from the
     * list.
     */
    public Team get(int position) {
        return teamList.get(position);
    }

    /**
     * Never returns null: an unknown or null id misses the map and yields a random team, so an id
     * missing from the catalogue still gets a team, though not the same one on each call.
     */
    public Team get(String teamId) {
        Team team = teamMap.get(teamId);
        if (team == null) {
            team = getRandom();
        }
        return team;
    }

    public Team getRandom() {
        // nextInt(20) returns 0 to 19, so every team is equally likely; the list always holds 20
        // teams, so the bound is always positive.
        int position = random.nextInt(teamList.size());
        return teamList.get(position);
    }

    public Team getFavoriteTeam(Context context) {
        // With no stored pick the id is null, so the map lookup misses and get(String) returns a
        // random team.
        final String favoriteTeamId = UserPrefStore.getInstance(context).getString("favorite_team_id", null);
        Team team = Teams.getInstance().get(favoriteTeamId);
        if (team == null) {
            team = Teams.getInstance().get(0);
        }
        return team;
    }
}
