/*
 * Immutable record of one team: a string id used as the lookup key in Teams, a display name, and
 * three drawable resource ids for the pick-grid logo and the inactive and active logos.
 */
package com.alviria.topfanz.teams;

public class Team {
    public final String id;
    public final String name;
    public final int pickFavoriteTeamLogoDrawableId;
    public final int inactiveLogoDrawableId;
    public final int activeLogoDrawableId;

    Team(String id, String name, int pickFavoriteTeamLogoDrawableId, int inactiveLogoDrawableId, int activeLogoDrawableId) {
        this.id = id;
        this.name = name;
        this.pickFavoriteTeamLogoDrawableId = pickFavoriteTeamLogoDrawableId;
        this.inactiveLogoDrawableId = inactiveLogoDrawableId;
        this.activeLogoDrawableId = activeLogoDrawableId;
    }
}
