/*
 * Holds a team's id, display name and two logo URLs, one for the active look and one for the
 * inactive look.
 */
package com.alviria.topfanz.engage.challenge;

public class Team {
    private String id;
    private String name;
    private String logo_url;
    private String logo_url_inactive;

    public Team(String id, String name, String logoUrl, String logoUrlInactive) {
        this.id = id;
        this.name = name;
        this.logo_url = logoUrl;
        this.logo_url_inactive = logoUrlInactive;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the same full name as getName; no shortening is done.
     */
    public String getShortName() {
        return name;
    }

    public String getLogoUrl() {
        return logo_url;
    }

    public String getLogoUrlInactive() {
        return logo_url_inactive;
    }
}
