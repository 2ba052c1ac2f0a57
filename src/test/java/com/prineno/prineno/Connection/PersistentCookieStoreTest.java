/*
 * Checks that cookies named session and user, added to one PersistentCookieStore, are kept in
 * SharedPreferences and handed out by a new store for another path on the same host. A third
 * cookie is not kept. The test also pins the exact preference files and keys they are written to,
 * so any code reading those keys keeps working.
 */
package com.prineno.prineno.Connection;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PersistentCookieStoreTest {

    private static HttpCookie cookie(String name, String value) {
        HttpCookie cookie = new HttpCookie(name, value);
        cookie.setDomain("127.0.0.1");
        cookie.setPath("/");
        cookie.setVersion(0);
        return cookie;
    }

    @Test
    public void sessionAndUserCookiesOutliveTheStore() {
        Context context = RuntimeEnvironment.getApplication();
        PersistentCookieStore store = new PersistentCookieStore(context);
        store.add(URI.create("http://127.0.0.1/login"), cookie("session", "s1"));
        store.add(URI.create("http://127.0.0.1/login"), cookie("user", "u1"));
        store.add(URI.create("http://127.0.0.1/login"), cookie("other", "o1"));

        // The fresh store has only what was persisted, so the missing "other" cookie shows that
        // only these two names are saved.
        List<HttpCookie> restored = new PersistentCookieStore(context).get(URI.create("http://127.0.0.1/webapi/userdata"));

        assertEquals("[session=s1, user=u1]", restored.toString());
        assertEquals("session=s1", context.getSharedPreferences("prineno2", Context.MODE_PRIVATE).getString("set_cookie", null));
        assertEquals("session=s1", context.getSharedPreferences("cookies-prineno", Context.MODE_PRIVATE).getString("session_cookie_string", null));
        assertEquals("user=u1", context.getSharedPreferences("cookies-prineno", Context.MODE_PRIVATE).getString("user_cookie_string", null));
    }
}
