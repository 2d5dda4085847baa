/*
 * Holds the list of UserActivity records that UserActivityCache keeps and posts as one batch.
 */
package com.alviria.topfanz.useractivities;

import java.util.List;

public class UserActivities {
    List<UserActivity> activities;
}
