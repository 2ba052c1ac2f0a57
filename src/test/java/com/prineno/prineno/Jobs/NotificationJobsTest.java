/*
 * Robolectric tests of the app's notification features, run against the test backend that
 * `backend.url()` serves and `backend.store()` exposes. They cover the notifications list (paging,
 * pull to refresh, opening rows, read state), push messages handled by the Firebase listener
 * service, token refresh, and the system notification that follows a profile picture upload. Other
 * accounts act through `BackendClient` calls while the device user works the UI. Each test then
 * waits on views or on the store. It reads the store only inside a lock on it, because the backend
 * changes the same maps.
 */
package com.prineno.prineno.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.prineno.prineno.Connection.PushNotificationFirebase;
import com.prineno.prineno.Connection.PushNotificationListenerFirebase;
import com.prineno.prineno.Fragments.FragmentTripDetail;
import com.prineno.prineno.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import backend.Store;

public class NotificationJobsTest extends AppTestBase {

    /**
     * Reads the font family of a row's title through its Robolectric shadow. The tests use it to
     * tell unread rows (bold) from read rows (light).
     */
    private static String font(View row) {
        return shadowOf(((TextView) row.findViewById(R.id.tv_notifcation_title)).getTypeface()).getFontDescription().getFamilyName();
    }

    /**
     * Scans every stored notification for the signed-in user whose raw description matches
     * exactly. The description is the stored lower-case form, not the title-cased text the list
     * shows.
     */
    private boolean read(String description) {
        synchronized (backend.store()) {
            for (Store.Notification n : backend.store().notifications.values())
                if (n.user.equals(me()) && n.description.equals(description))
                    return n.read;
        }
        // No match fails the test instead of reading as unread, so a mistyped description cannot
        // pass silently.
        throw new AssertionError(description);
    }

    @Test
    public void notificationsAreListedPagedRefreshedAndOpened() {
        BackendClient bea = BackendClient.signUp(backend.url(), "bea@notifications.example", "bea", "ruiz");
        signUp("dan@notifications.example", "dan", "gil", "secret1");
        // The trip is published through a separate client with the device user's credentials, so
        // the signed-in user owns it and receives the likes and comment.
        String trip = publishTrip(outside("dan@notifications.example", "secret1"), "Coffee farms", "place-bogota");
        // 21 likes (each a like and an unlike but the last) and a friend request: more than a page of 20
        for (int i = 0; i < 41; i++)
            bea.call("POST", "/common/triplike", "{\"trip\":\"" + trip + "\"}");
        bea.call("POST", "/common/sendfriendrequest", "{\"user\":\"" + me() + "\"}");

        // Opening the list only after all 22 events exist lets the first load fill a full page of
        // 20 and leaves 2 more for the next page.
        click(R.id.iv_notifs);
        RecyclerView list = in("FRAGMENT_NOTIFICATIONS", R.id.rv_notifications);
        waitFor(() -> list.getChildCount() > 0);
        View request = row(list, R.id.tv_notifcation_title, "Bea Ruiz Sent You A Friend Request");
        assertEquals("fonts/Roboto_Bold.ttf", font(request));
        // Reaching position 19, the last item of the first page, makes the list fetch the next
        // page, so the count grows from 20 to 21 likes + 1 request = 22.
        list.scrollToPosition(19);
        waitFor(() -> list.getAdapter().getItemCount() == 22);
        list.scrollToPosition(0);

        // This comment arrives after the list has loaded, so only the pull to refresh can bring it
        // in.
        bea.call("POST", "/common/tripcomment", "{\"trip\":\"" + trip + "\",\"body\":\"Lovely\"}");
        pull(in("FRAGMENT_NOTIFICATIONS", R.id.swipe_notifications));
        waitFor(() -> texts(list, R.id.tv_notifcation_title).contains("Bea Ruiz Commented On Your Trip Coffee Farms"));

        // a comment is only marked read
        click(row(list, R.id.tv_notifcation_title, "Bea Ruiz Commented On Your Trip Coffee Farms").findViewById(R.id.lo_notification_section));
        // Marking read is an asynchronous call, so the test polls the store rather than asserting
        // at once.
        waitFor(() -> read("bea ruiz commented on your trip Coffee farms"));
        assertEquals("fonts/Roboto_Light.ttf", font(row(list, R.id.tv_notifcation_title, "Bea Ruiz Commented On Your Trip Coffee Farms")));
        assertNull(fragment("FRAGMENT_TRIP_DETAIL"));

        // A like notification, unlike a comment, opens the trip detail for the trip it names.
        click(row(list, R.id.tv_notifcation_title, "Bea Ruiz Liked Your Trip Coffee Farms").findViewById(R.id.lo_notification_section));
        waitFor(() -> fragment("FRAGMENT_TRIP_DETAIL") != null);
        assertEquals(trip, ((FragmentTripDetail) fragment("FRAGMENT_TRIP_DETAIL")).getTrip().get_id());
        // Back returns to the list before the next row is clicked; the short run lets that pop
        // take effect.
        host.current().onBackPressed();
        host.run(50);

        click(row(list, R.id.tv_notifcation_title, "Bea Ruiz Sent You A Friend Request").findViewById(R.id.lo_notification_section));
        TextView dialog = ShadowDialog.getLatestDialog().findViewById(R.id.tv_notification);
        assertEquals("Bea Ruiz Sent You A Friend Request", dialog.getText().toString());
        // A friend request is marked read as soon as its dialog opens, with no wait needed.
        assertTrue(read("bea ruiz sent you a friend request"));
    }

    @Test
    public void aPushMarksTheToolbarWhenTheAppIsOpenElsePostsANotification() {
        signUp("dan@push.example", "dan", "gil", "secret1");
        PushNotificationListenerFirebase listener = Robolectric.setupService(PushNotificationListenerFirebase.class);
        // The payload is JSON under the "data" key; its "alert" text later becomes the posted
        // notification's title.
        RemoteMessage push = new RemoteMessage.Builder("dan").addData("data", "{\"alert\":\"Bea liked your trip\"}").build();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        // With the app in the foreground, a push only shows the toolbar dot and posts no system
        // notification; opening the list clears the dot.
        listener.onMessageReceived(push);
        waitFor(() -> view(R.id.iv_exist_notifs).getVisibility() == View.VISIBLE);
        assertEquals(0, shadowOf(notifications).size());
        click(R.id.iv_notifs);
        assertEquals(View.GONE, view(R.id.iv_exist_notifs).getVisibility());

        // the app went to the background
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.prineno.prineno", 1, null);
        // A cached importance makes the app process count as not in the foreground, so the same
        // push now posts a notification under id 1002.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager activities = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activities).setProcesses(Collections.singletonList(process));
        listener.onMessageReceived(push);
        Notification posted = shadowOf(notifications).getNotification(1002);
        assertEquals("Bea liked your trip", posted.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(posted.getSmallIcon());           // the system shows none without it
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel(posted.getChannelId()).getImportance());
    }

    @Test
    public void aTokenRefreshKeepsTheToken() {
        // Onto the Firebase instance the test sets the token it will return; a refresh must copy
        // it into the static `PushNotificationFirebase.token`.
        FirebaseInstanceId.getInstance().issueToken("token-of-this-device");
        Robolectric.setupService(PushNotificationFirebase.class).onTokenRefresh();
        assertEquals("token-of-this-device", PushNotificationFirebase.token);
    }

    @Test
    public void aPictureUploadShowsItsProgressThenEndsComplete() throws IOException, InterruptedException {
        signUp("dan@upload.example", "dan", "gil", "secret1");
        // granted earlier on this device
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(R.id.bt_edit_profile);
        ImageView picture = in("FRAGMENT_EDIT_PROFILE", R.id.iv_profile_picture);
        click(picture);
        PopupMenu source = ShadowPopupMenu.getLatestPopupMenu();
        // The popup item at index 1 starts an outside activity, whose intent the host records in
        // `outsideIntents` for the result sent back below.
        shadowOf(source).getOnMenuItemClickListener().onMenuItemClick(source.getMenu().getItem(1));
        host.run(50);
        Drawable before = picture.getDrawable();
        shadowOf(host.current()).receiveResult(host.outsideIntents.get(0), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(noise())));
        // The new drawable shows the picked file was loaded before saving begins.
        waitFor(() -> picture.getDrawable() != before);

        in("FRAGMENT_EDIT_PROFILE", R.id.tv_save).performClick();
        // the main thread's tasks one by one, to see each state of the upload's notification
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> seen = new ArrayList<>();
        // The upload works off the main thread. When the looper is idle, the loop sleeps briefly
        // instead of spinning, until a 15-second deadline fails the test.
        long end = System.currentTimeMillis() + 15000;
        while (seen.isEmpty() || !"Upload complete".equals(seen.get(seen.size() - 1).extras.getString(Notification.EXTRA_TEXT))) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
                continue;
            }
            shadowOf(Looper.getMainLooper()).runOneTask();
            Notification n = shadowOf(notifications).getNotification(1);
            // Notifications are compared by identity, so each repost under id 1 is recorded once,
            // even when its text repeats.
            if (n != null && (seen.isEmpty() || seen.get(seen.size() - 1) != n))
                seen.add(n);
        }
        // At least one intermediate state must show the uploading text with progress strictly
        // between 0 and its maximum; a jump straight to complete fails.
        assertTrue(seen.stream().anyMatch(n -> RuntimeEnvironment.getApplication().getString(R.string.uploading_image).equals(n.extras.getString(Notification.EXTRA_TEXT))
                && n.extras.getInt(Notification.EXTRA_PROGRESS) > 0 && n.extras.getInt(Notification.EXTRA_PROGRESS) < n.extras.getInt(Notification.EXTRA_PROGRESS_MAX)));
        Notification done = seen.get(seen.size() - 1);
        // A maximum of 0 means the final notification carries no progress bar.
        assertEquals(0, done.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals(NotificationManager.IMPORTANCE_LOW, notifications.getNotificationChannel(done.getChannelId()).getImportance());
        synchronized (backend.store()) {
            assertTrue(backend.store().users.get(me()).picture != null);
        }
    }

    /** A picture on the device, large enough to take several steps to upload. */
    private static File noise() throws IOException {
        // Pixels drawn from a fixed seed keep the JPEG poorly compressible yet identical on every
        // run; each call overwrites the same cache file.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int x = 0; x < 300; x++)
            for (int y = 0; y < 300; y++)
                bitmap.setPixel(x, y, random.nextInt());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
