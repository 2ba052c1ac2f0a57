/*
 * Checks that a user written through CacheService can be read back after the shared User singleton
 * has been cleared. This stands in for a restart, where only the cache keeps the data. The id and
 * first name must match what was stored.
 */
package com.prineno.prineno.Connection;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.prineno.prineno.Models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheServiceTest {

    @Test
    public void theCachedUserIsReadBackAfterARestart() throws Exception {
        // CacheService is a singleton built on a context from a Robolectric-created activity.
        CacheService cache = CacheService.getInstance(Robolectric.buildActivity(Activity.class).create().get());
        User.getInstance().set_id("u-cached");
        User.getInstance().setFirstName("cora");
        cache.cacheUser(User.getInstance());
        User.NullUser();                // a new process

        // Only the cache can supply these values, because the singleton was cleared just before.
        User restored = cache.loadCachedUser();

        assertEquals("u-cached", restored.get_id());
        assertEquals("cora", restored.getFirstName());
    }
}
