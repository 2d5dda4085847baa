/*
 * Describes an app version and whether upgrading to it is forced or only recommended. Only the
 * version string has a setter, and toString prints all three fields.
 */
package com.alviria.topfanz.engage.versions;

public class Version {

    private String version;
    private boolean force_upgrade;
    private boolean recommend_upgrade;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isForce_upgrade() {
        return force_upgrade;
    }


    public boolean isRecommend_upgrade() {
        return recommend_upgrade;
    }

    @Override
    public String toString() {
        return "Version{" +
                "version='" + version + '\'' +
                ", force_upgrade=" + force_upgrade +
                ", recommend_upgrade=" + recommend_upgrade +
                '}';
    }
}
