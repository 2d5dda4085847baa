package com.alviria.topfanz.useractivities;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserActivityCacheTest {

    /** Publishing is switched off (MainActivity.Constants.publishUserActivities), so a forced submit keeps them. */
    @Test
    public void savedActivitiesAreKeptWhilePublishingIsOff() {
        Context context = RuntimeEnvironment.getApplication();
        UserActivity deleted = UserActivity.builder().action("delete-profile").build(context);
        UserActivityCache cache = UserActivityCache.getInstance(context);
        cache.save(deleted);
        cache.forceSubmit();
        assertTrue(cache.ua.activities.contains(deleted));
    }
}
