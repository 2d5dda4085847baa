package com.alviria.topfanz.useractivities;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserActivityCacheTest {

    /**
     * Publishing is switched off (MainActivity.Constants.publishUserActivities), so a forced submit
     * keeps them; the activity carries the device's address as written, "10.0.2.15".
     */
    @Test
    public void savedActivitiesAreKeptWhilePublishingIsOff() {
        Context context = RuntimeEnvironment.getApplication();
        UserActivity deleted = UserActivity.builder().action("delete-profile").build(context);
        UserActivityCache cache = UserActivityCache.getInstance(context);
        cache.save(deleted);
        cache.forceSubmit();
        assertTrue(cache.ua.activities.contains(deleted));
        assertFalse(deleted.getIp(), deleted.getIp().contains("/"));
    }
}
