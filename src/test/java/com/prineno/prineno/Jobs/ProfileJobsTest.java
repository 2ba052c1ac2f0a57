/*
 * Robolectric tests that drive the traveler app's profile screens against an in-process backend.
 * Each test seeds users, trips, drafts or photos through BackendClient calls or by writing
 * straight into the backend store. It then logs in or signs up, taps views inside fragments found
 * by tag, and waits until the UI or the stored user shows the expected state. The private helpers
 * feed a one-colour JPEG through the gallery flow, compare an ImageView's centre pixel with a
 * colour, switch the trips tabs and play a pull-to-refresh gesture; in, tap, waitFor, host and
 * backend are inherited from AppTestBase.
 */
package com.prineno.prineno.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Constants;

import org.apache.commons.lang3.StringUtils;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

import backend.Store;

/**
 * Native graphics mode makes bitmaps hold real pixels, which jpeg and isColor depend on when they
 * encode and sample colours.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest extends AppTestBase {
    /**
     * Fragment tags passed to in, tap and fragment to locate the profile screen and its edit form.
     */
    private static final String PROFILE = "FRAGMENT_MY_PROFILE";
    private static final String EDIT = "FRAGMENT_EDIT_PROFILE";

    @Test
    public void myProfileShowsMeMyTripsDraftsAndMap() {
        // The account is made on the backend directly, and logIn below uses "secret1", so that is
        // the password this sign-up leaves.
        BackendClient me = BackendClient.signUp(backend.url(), "profile-eva@mail.example", "eva", "ruiz");
        me.call("PUT", "/common/profiledata", "{\"firstName\":\"eva\",\"lastName\":\"ruiz\",\"bio\":\"I like trains\"}");
        // Twelve published trips alternate between two places, even numbers in Paris and odd in
        // Lisbon, six each.
        for (int i = 1; i <= 12; i++)
            publishTrip(me, "Trip " + i, i % 2 == 0 ? "place-paris" : "place-lisbon");
        // The draft is kept out of the published count and shows up only under the drafts tab.
        me.call("POST", "/common/trip", "{\"title\":\"Draft\",\"placeId\":\"place-kyoto\",\"draft\":true}");
        logIn("profile-eva@mail.example", "secret1");
        RecyclerView trips = in(PROFILE, R.id.rv_profile);
        // Only the first page of 10 out of the 12 trips loads at first, and it must already
        // include Trip 12.
        waitFor(() -> trips.getAdapter() != null && trips.getAdapter().getItemCount() == 10 && find(trips, "Trip 12") != null);
        assertEquals("Eva Ruiz", text(R.id.tv_profile_name));
        assertEquals("I like trains", text(R.id.tv_profile_bio));
        // The counter shows 12, so the draft is not counted among the trips.
        assertEquals("12", text(R.id.tv_vacas_number));
        assertEquals("0", text(R.id.tv_friends_number));
        // The map view keeps its GoogleMap in a private field named "map", read here by
        // reflection.
        GoogleMap map = ReflectionHelpers.getField(in(PROFILE, R.id.map), "map");
        // Twelve markers are expected although only two places are used, so there is one marker
        // per trip, not per place.
        waitFor(() -> map.getMarkers().size() == 12 && map.getCameraUpdate() != null);

        // scrolling to the bottom brings the next page
        ((NestedScrollView) in(PROFILE, R.id.nsv)).scrollTo(0, 100000);
        // The second page adds the remaining 2 trips, 10 + 2 = 12.
        waitFor(() -> trips.getAdapter().getItemCount() == 12);

        // Tab 1 is the drafts tab; selecting it replaces the list with the single draft.
        clickTab(1);
        waitFor(() -> trips.getAdapter().getItemCount() == 1 && find(trips, "Draft") != null);

        // Trip 13 is published after the list has loaded, so only a refresh can show it.
        publishTrip(me, "Trip 13", "place-bogota");
        ((NestedScrollView) in(PROFILE, R.id.nsv)).scrollTo(0, 0);
        backend.slow.put("/common/mydrafttrips", 500L);    // the drafts answer after the trips
        pullToRefresh(in(PROFILE, R.id.swiperefresh));
        // After the refresh the first page of 10 again loads and now includes the new trip.
        waitFor(() -> trips.getAdapter().getItemCount() == 10 && find(trips, "Trip 13") != null);
        // Letting 1000 ms pass lets the delayed drafts answer arrive; the checks below show it
        // neither replaces the trips list nor moves the tab away from 0.
        host.run(1000);
        backend.slow.clear();
        assertEquals(10, trips.getAdapter().getItemCount());
        assertEquals(0, ((TabLayout) in(PROFILE, R.id.tl_trips)).getSelectedTabPosition());
    }

    @Test
    public void withNoTripsTheMapCardOpensTheNewTripForm() {
        // Nina has no trips, which is what makes the add button appear on the map card.
        signUp("profile-nina@mail.example", "nina", "berg", "secret1");
        // Ola becomes Nina's only friend, so the invite list further down has exactly one row.
        befriend(BackendClient.signUp(backend.url(), "profile-ola@mail.example", "ola", "friend"), "profile-nina@mail.example", "secret1");
        waitFor(() -> in(PROFILE, R.id.button_add).isShown());
        tap(PROFILE, R.id.button_add);
        waitFor(() -> fragment("FRAGMENT_NEW_TRIP") != null && fragment("FRAGMENT_NEW_TRIP").isVisible());
        // The new trip form hides the main activity's toolbar.
        assertEquals(View.GONE, TravelerMainActivity.toolbar.getVisibility());
        ((SwitchCompat) in("FRAGMENT_NEW_TRIP", R.id.switchCompat)).setChecked(true);
        dialogView(R.id.bt_ok).performClick();
        host.run(50);
        tap("FRAGMENT_NEW_TRIP", R.id.iv_add_friends);
        ListView friends = in("FRAGMENT_INVITE", R.id.lv_friends_to_invite);
        // The invite list shows the one friend made above.
        waitFor(() -> friends.getChildCount() == 1);
    }

    @Test
    public void editMyProfile() throws Exception {
        signUp("profile-leo@mail.example", "leo", "park", "secret1");
        tap(PROFILE, R.id.bt_edit_profile);
        // Typing needs the edit form's view to exist, not just the fragment.
        waitFor(() -> fragment(EDIT) != null && fragment(EDIT).getView() != null);
        type(R.id.et_profile_name, "Leon");
        type(R.id.et_profile_lastname, "Parker");
        type(R.id.et_profile_bio, "Slow travel, trains and coffee");
        // The profile picture is picked and shown through the same view.
        pickPicture(R.id.iv_profile_picture, R.id.iv_profile_picture, Color.RED);
        // The cover is picked through its edit button but shown in a different view.
        pickPicture(R.id.iv_edit_cover, R.id.iv_profile_cover, Color.BLUE);
        // offline, the save times out and the form stays
        serverSilentFor(8000);
        tap(EDIT, R.id.tv_save);
        // Running past the silent window lets the save time out; the edit form is still there
        // afterwards.
        host.run(8000);
        assertNotNull(fragment(EDIT));
        // The second save happens with the backend answering again.
        tap(EDIT, R.id.tv_save);
        waitFor(() -> "Slow travel, trains and coffee".equals(text(R.id.tv_profile_bio)));
        assertEquals("Leon Parker", text(R.id.tv_profile_name));
        // The new name also appears in a second name view outside the profile header.
        assertEquals("Leon Parker", text(R.id.tv_user_name));
        waitFor(() -> isColor(in(PROFILE, R.id.card_profile_picture), Color.RED) && isColor(in(PROFILE, R.id.iv_profile_background), Color.BLUE));
        Store.User leo = storedUser("profile-leo@mail.example");
        // The stored names keep the capitals typed in the form.
        assertEquals("Leon Parker: Slow travel, trains and coffee", leo.firstName + " " + leo.lastName + ": " + leo.bio);
        assertNotNull(leo.picture);
        assertNotNull(leo.cover);
    }

    @Test
    public void editMyProfileRefusesAnEmptyNameAndABadBio() {
        signUp("profile-ivy@mail.example", "ivy", "chen", "secret1");
        tap(PROFILE, R.id.bt_edit_profile);
        waitFor(() -> fragment(EDIT) != null && fragment(EDIT).getView() != null);
        type(R.id.et_profile_bio, "Hiking");
        // An empty first name is refused with the missing-fields toast before anything else is
        // checked.
        type(R.id.et_profile_name, "");
        tap(EDIT, R.id.tv_save);
        assertEquals(string(R.string.mising_fields), ShadowToast.getTextOfLatestToast());
        type(R.id.et_profile_name, "Ivy");
        // Both a bio with markup and one of 101 characters are refused with the same toast.
        for (String bio : new String[]{"<b>Hiking</b>", StringUtils.repeat("a", 101)}) {
            // Clearing toasts makes each pass check its own toast rather than the one from the
            // previous pass.
            ShadowToast.reset();
            type(R.id.et_profile_bio, bio);
            tap(EDIT, R.id.tv_save);
            assertEquals(string(R.string.short_bio), ShadowToast.getTextOfLatestToast());
        }
        // None of the refused saves reached the backend: after 500 ms the stored bio is still
        // empty.
        host.run(500);
        assertEquals("", storedUser("profile-ivy@mail.example").bio);
        // the bio is optional
        type(R.id.et_profile_bio, "");
        type(R.id.et_profile_lastname, "Cheng");
        tap(EDIT, R.id.tv_save);
        // With an empty bio the save goes through and the new last name gets stored.
        waitFor(() -> "Cheng".equals(storedUser("profile-ivy@mail.example").lastName));
    }

    @Test
    public void myPhotosInAGridOpenOneFullScreen() {
        BackendClient me = BackendClient.signUp(backend.url(), "profile-oli@mail.example", "oli", "moss");
        // addPhotos makes the 22nd photo green and the rest grey.
        addPhotos(me, 22);
        logIn("profile-oli@mail.example", "secret1");
        waitFor(() -> "22".equals(text(R.id.tv_photos_number)));
        tap(PROFILE, R.id.fl_open_photos);
        waitFor(() -> fragment("FRAGMENT_PHOTOS") != null && fragment("FRAGMENT_PHOTOS").getView() != null);
        RecyclerView grid = in("FRAGMENT_PHOTOS", R.id.rv_photos);
        // The photo grid loads a first page of 20 out of the 22 photos.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 20);
        grid.scrollBy(0, 10000);
        // Scrolling to the end loads the last 2 photos, 20 + 2 = 22.
        waitFor(() -> grid.getAdapter().getItemCount() == 22);
        // Scrolling back to the top gets position 0 bound again so it can be clicked.
        grid.scrollBy(0, -10000);
        waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Position 0 shows the green photo, the one added last, so the grid starts with the
        // newest.
        waitFor(() -> fragment("FRAGMENT_FULLSCREEN_PICTURE") != null && isColor(dialogView(R.id.iv_picture), Color.GREEN));
        // The full-screen picture's toolbar offers tagging people.
        assertEquals(string(R.string.tag_people), ((TextView) dialogView(R.id.tv_toolbar_title)).getText().toString());
    }

    @Test
    public void tagFriendsOnAPicture() {
        BackendClient me = BackendClient.signUp(backend.url(), "profile-uma@mail.example", "uma", "roy");
        addPhotos(me, 1);
        logIn("profile-uma@mail.example", "secret1");
        // Two friends are made, so the invite list below has two rows.
        befriend(BackendClient.signUp(backend.url(), "profile-ann@mail.example", "ann", "lee"), "profile-uma@mail.example", "secret1");
        befriend(BackendClient.signUp(backend.url(), "profile-bo@mail.example", "bo", "kim"), "profile-uma@mail.example", "secret1");
        tap(PROFILE, R.id.fl_open_photos);
        waitFor(() -> fragment("FRAGMENT_PHOTOS") != null && fragment("FRAGMENT_PHOTOS").getView() != null
                && ((RecyclerView) in("FRAGMENT_PHOTOS", R.id.rv_photos)).findViewHolderForAdapterPosition(0) != null);
        ((RecyclerView) in("FRAGMENT_PHOTOS", R.id.rv_photos)).findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> fragment("FRAGMENT_FULLSCREEN_PICTURE") != null);
        dialogView(R.id.iv_picture).performClick();
        // Tapping the picture opens the invite list, and the picture dialog is hidden while that
        // list is shown.
        waitFor(() -> fragment("FRAGMENT_INVITE") != null && ((ListView) in("FRAGMENT_INVITE", R.id.lv_friends_to_invite)).getChildCount() == 2);
        ListView friends = in("FRAGMENT_INVITE", R.id.lv_friends_to_invite);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Row 0 is tapped twice and row 1 once, so row 0 ends up untagged and row 1 tagged.
        for (int row : new int[]{0, 1, 0}) {
            friends.performItemClick(friends.getChildAt(row), row, row);
            host.run(50);
        }
        assertEquals(View.INVISIBLE, friends.getChildAt(0).findViewById(R.id.iv_icon_invited).getVisibility());
        assertEquals(View.VISIBLE, friends.getChildAt(1).findViewById(R.id.iv_icon_invited).getVisibility());
        tap("FRAGMENT_INVITE", R.id.iv_back);
        // Going back closes the invite list and brings the picture dialog back.
        waitFor(() -> fragment("FRAGMENT_INVITE") == null && ShadowDialog.getLatestDialog().isShowing());
        // Only row 1 stayed tagged, and it shows up capitalised as "Bo Kim".
        assertEquals("Bo Kim", ((TextView) dialogView(R.id.tv_tagged_friends)).getText().toString());
    }

    /** Picks a small real JPEG of one colour from the gallery, through the picture pop-up of anchor; waits until shownIn shows it. */
    private void pickPicture(int anchor, int shownIn, int color) throws Exception {
        tap(EDIT, anchor);
        // The gallery is reached through the source choice tied to the write-storage request code.
        choosePictureSource(Constants.REQUEST_WRITE_STORAGE);
        // The latest intent sent out of the app must be a content picker.
        assertEquals(Intent.ACTION_GET_CONTENT, host.outsideIntents.get(host.outsideIntents.size() - 1).getAction());
        // The picked picture comes back as the result for the same request code.
        returnPicture(Constants.REQUEST_WRITE_STORAGE, new Intent().setData(picture(color)));
        waitFor(() -> isColor(in(EDIT, shownIn), color));
    }

    /** Pictures of a moment of the user's, put in the backend; the newest is green, the others grey. */
    private void addPhotos(BackendClient user, int count) {
        // The moment belongs to a newly published trip, and the id returned by the call prefixes
        // each photo id, as in "<moment>-photo1".
        String moment = user.call("POST", "/common/moment", "{\"trip\":\"" + publishTrip(user, "Photos", "place-paris") + "\",\"title\":\"Walk\"}");
        // The file and media entries are written while holding the store's lock, like the other
        // store accesses in these tests.
        synchronized (backend.store()) {
            for (int i = 1; i <= count; i++) {
                Store.Media media = new Store.Media();
                media.id = moment + "-photo" + i;
                media.moment = moment;
                media.owner = user.id;
                // The URL path matches the key under which the bytes go into files, so fetching
                // media.url returns that JPEG.
                media.url = backend.url() + "/uploads/" + media.id + ".jpg";
                backend.store().files.put("/uploads/" + media.id + ".jpg", jpeg(i == count ? Color.GREEN : Color.GRAY));
                backend.store().media.put(media.id, media);
            }
        }
    }

    /**
     * A 40×30 single-colour bitmap encoded at quality 90; the slight colour drift from JPEG
     * encoding is absorbed by isColor's tolerance.
     */
    private static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Whether the image shown, at its middle, is about that colour. */
    private static boolean isColor(ImageView image, int color) {
        // An image view that shows nothing never matches.
        Drawable drawable = image.getDrawable();
        if (drawable == null)
            return false;
        // The drawable is drawn into a 20×20 bitmap and the pixel at (10,10) is sampled.
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 20, 20);
        drawable.draw(new Canvas(bitmap));
        int shown = bitmap.getPixel(10, 10);
        // Matches when the absolute channel differences add up to less than 30; for example
        // (250,5,5) against pure red gives 5+5+5 = 15, a match.
        return Math.abs(Color.red(shown) - Color.red(color)) + Math.abs(Color.green(shown) - Color.green(color))
                + Math.abs(Color.blue(shown) - Color.blue(color)) < 30;
    }

    /**
     * A TabLayout's first child is the strip holding the tab views; this clicks the tab at the
     * given position and runs 50 ms.
     */
    private void clickTab(int position) {
        ((ViewGroup) ((TabLayout) in(PROFILE, R.id.tl_trips)).getChildAt(0)).getChildAt(position).performClick();
        host.run(50);
    }

    /** A finger pulls the list down from its top. */
    private void pullToRefresh(View swipe) {
        // The gesture presses at y=20 and moves down in 40-pixel steps to y=800, 20 moves in all,
        // before lifting.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 800; y += 40)
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 100, 800, 0));
        // The gesture has to leave the layout refreshing before the reload is started.
        assertTrue(((SwipeRefreshLayout) swipe).isRefreshing());
        // view animations don't run here: the spinner's ends at once, which starts the reload
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(swipe, "mCircleView"), "onAnimationEnd");
        host.run(50);
    }
}
