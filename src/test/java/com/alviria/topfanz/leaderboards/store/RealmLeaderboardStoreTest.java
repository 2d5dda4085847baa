package com.alviria.topfanz.leaderboards.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.alviria.topfanz.engage.leaderboard.Leaderboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RealmLeaderboardStoreTest {

    private static Leaderboard board(String name, int numScores) {
        Leaderboard leaderboard = new Leaderboard();
        leaderboard.setName(name);
        leaderboard.setNumScores(numScores);
        return leaderboard;
    }

    @Test
    public void savedBoardsComeBackWithTheirETagPerNameAndFriendsFlag() {
        RealmLeaderboardStore store = RealmLeaderboardStore.getInstance(RuntimeEnvironment.getApplication());
        store.save(board("store_test", 10), false, "\"e1\"");
        store.save(board("store_test", 3), true, "\"f1\"");
        store.save(board("store_test", 12), false, "\"e2\"");

        assertEquals("\"e2\"", store.getETag("store_test", false));
        assertEquals(Integer.valueOf(12), store.getLeaderboard("store_test", false).get().getNumScores());
        assertEquals("\"f1\"", store.getETag("store_test", true));
        assertEquals(Integer.valueOf(3), store.getLeaderboard("store_test", true).get().getNumScores());
        assertNull(store.getETag("store_test_other", false));
        assertFalse(store.getLeaderboard("store_test_other", false).isPresent());
    }
}
