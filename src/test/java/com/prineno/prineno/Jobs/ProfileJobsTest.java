package com.prineno.prineno.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.R;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import backend.Store;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest extends AppTestBase {

    @Test
    public void myProfileShowsMeMyTripsDraftsAndMap() throws Exception {
        BackendClient me = BackendClient.signUp(backend.url(), "eva@mail.example", "eva", "ruiz");
        me.call("PUT", "/common/profiledata", new JSONObject().put("firstName", "eva").put("lastName", "ruiz").put("bio", "I like trains").toString());
        for (int i = 1; i <= 12; i++)
            trip(me, "Trip " + i, i % 2 == 0 ? "place-paris" : "place-lisbon", false);
        trip(me, "Draft", "place-kyoto", true);
        signIn("eva@mail.example", "secret1");
        RecyclerView trips = view(R.id.rv_profile);
        waitFor(() -> trips.getAdapter() != null && trips.getAdapter().getItemCount() == 10);
        assertEquals("Eva Ruiz", text(R.id.tv_profile_name));
        assertEquals("I like trains", text(R.id.tv_profile_bio));
        assertEquals("12", text(R.id.tv_vacas_number));
        assertEquals("0", text(R.id.tv_friends_number));
        assertEquals("Trip 12", rowTitle(trips, 0));
        GoogleMap map = ReflectionHelpers.getField(view(R.id.map), "map");
        waitFor(() -> map.getMarkers().size() == 12 && map.getCameraUpdate() != null);

        // scrolling to the bottom brings the next page
        ((NestedScrollView) view(R.id.nsv)).scrollTo(0, 100000);
        waitFor(() -> trips.getAdapter().getItemCount() == 12);

        clickTab(1);
        waitFor(() -> trips.getAdapter().getItemCount() == 1 && "Draft".equals(rowTitle(trips, 0)));

        trip(me, "Trip 13", "place-bogota", false);
        ((NestedScrollView) view(R.id.nsv)).scrollTo(0, 0);
        pullToRefresh(view(R.id.swiperefresh));
        waitFor(() -> trips.getAdapter().getItemCount() == 10 && "Trip 13".equals(rowTitle(trips, 0)));
        assertEquals(0, ((TabLayout) view(R.id.tl_trips)).getSelectedTabPosition());
    }

    @Test
    public void withNoTripsTheMapCardOpensTheNewTripForm() {
        signUp("nina@mail.example", "nina", "berg", "secret1");
        waitFor(() -> view(R.id.button_add).getVisibility() == View.VISIBLE);
        click(R.id.button_add);
        waitFor(() -> fragment("FRAGMENT_NEW_TRIP") != null && fragment("FRAGMENT_NEW_TRIP").isVisible());
        assertEquals(View.GONE, TravelerMainActivity.toolbar.getVisibility());
    }

    @Test
    public void editMyProfile() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        signUp("leo@mail.example", "leo", "park", "secret1");
        click(R.id.bt_edit_profile);
        waitFor(() -> fragment("FRAGMENT_EDIT_PROFILE") != null && view(R.id.et_profile_name) != null);
        type(R.id.et_profile_name, "Leon");
        type(R.id.et_profile_lastname, "Parker");
        type(R.id.et_profile_bio, "Slow travel, trains and coffee");
        pickPicture(R.id.iv_profile_picture, R.id.iv_profile_picture, Color.RED);
        pickPicture(R.id.iv_edit_cover, R.id.iv_profile_cover, Color.BLUE);
        fragment("FRAGMENT_EDIT_PROFILE").getView().findViewById(R.id.tv_save).performClick();
        waitFor(() -> "Slow travel, trains and coffee".equals(text(R.id.tv_profile_bio)));
        assertEquals("Leon Parker", text(R.id.tv_profile_name));
        assertEquals("Leon Parker", text(R.id.tv_user_name));
        waitFor(() -> isColor(view(R.id.card_profile_picture), Color.RED) && isColor(view(R.id.iv_profile_background), Color.BLUE));
        synchronized (backend.store()) {
            Store.User leo = user("leo@mail.example");
            assertEquals("Leon Parker: Slow travel, trains and coffee", leo.firstName + " " + leo.lastName + ": " + leo.bio);
            assertNotNull(leo.picture);
            assertNotNull(leo.cover);
        }
    }

    @Test
    public void editMyProfileRefusesAnEmptyNameAndABadBio() {
        signUp("ivy@mail.example", "ivy", "chen", "secret1");
        click(R.id.bt_edit_profile);
        waitFor(() -> fragment("FRAGMENT_EDIT_PROFILE") != null && view(R.id.et_profile_name) != null);
        View save = fragment("FRAGMENT_EDIT_PROFILE").getView().findViewById(R.id.tv_save);
        type(R.id.et_profile_bio, "Hiking");
        type(R.id.et_profile_name, "");
        save.performClick();
        assertEquals(host.current().getString(R.string.mising_fields), ShadowToast.getTextOfLatestToast());
        type(R.id.et_profile_name, "Ivy");
        for (String bio : new String[]{"<b>Hiking</b>", StringUtils.repeat("a", 101), ""}) {
            ShadowToast.reset();
            type(R.id.et_profile_bio, bio);
            save.performClick();
            assertEquals(host.current().getString(R.string.short_bio), ShadowToast.getTextOfLatestToast());
        }
        host.run(500);
        synchronized (backend.store()) {
            assertEquals("", user("ivy@mail.example").bio);
        }
    }

    @Test
    public void myPhotosInAGridOpenOneFullScreen() throws Exception {
        BackendClient me = BackendClient.signUp(backend.url(), "oli@mail.example", "oli", "moss");
        addPhotos(me, 22);
        signIn("oli@mail.example", "secret1");
        waitFor(() -> "22".equals(text(R.id.tv_photos_number)));
        click(R.id.fl_open_photos);
        waitFor(() -> view(R.id.rv_photos) != null);
        RecyclerView grid = view(R.id.rv_photos);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 20);
        grid.scrollBy(0, 10000);
        waitFor(() -> grid.getAdapter().getItemCount() == 22);
        grid.scrollBy(0, -10000);
        waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> fullScreenPicture() != null && isColor(fullScreenPicture().findViewById(R.id.iv_picture), Color.GREEN));
        assertEquals(host.current().getString(R.string.tag_people), ((TextView) fullScreenPicture().findViewById(R.id.tv_toolbar_title)).getText().toString());
    }

    @Test
    public void tagFriendsOnAPicture() throws Exception {
        BackendClient me = BackendClient.signUp(backend.url(), "uma@mail.example", "uma", "roy");
        befriend(BackendClient.signUp(backend.url(), "ann@mail.example", "ann", "lee"), me);
        befriend(BackendClient.signUp(backend.url(), "bo@mail.example", "bo", "kim"), me);
        addPhotos(me, 1);
        signIn("uma@mail.example", "secret1");
        click(R.id.fl_open_photos);
        waitFor(() -> view(R.id.rv_photos) != null && ((RecyclerView) view(R.id.rv_photos)).findViewHolderForAdapterPosition(0) != null);
        ((RecyclerView) view(R.id.rv_photos)).findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> fullScreenPicture() != null);
        fullScreenPicture().findViewById(R.id.iv_picture).performClick();
        waitFor(() -> fragment("FRAGMENT_INVITE") != null && ((ListView) view(R.id.lv_friends_to_invite)).getChildCount() == 2);
        ListView friends = view(R.id.lv_friends_to_invite);
        assertFalse(fullScreenDialog().isShowing());
        for (int row : new int[]{0, 1, 0}) {
            friends.performItemClick(friends.getChildAt(row), row, row);
            host.run(50);
        }
        assertEquals(View.INVISIBLE, friends.getChildAt(0).findViewById(R.id.iv_icon_invited).getVisibility());
        assertEquals(View.VISIBLE, friends.getChildAt(1).findViewById(R.id.iv_icon_invited).getVisibility());
        fragment("FRAGMENT_INVITE").getView().findViewById(R.id.iv_back).performClick();
        waitFor(() -> fragment("FRAGMENT_INVITE") == null && fullScreenDialog().isShowing());
        assertEquals("Bo Kim", ((TextView) fullScreenPicture().findViewById(R.id.tv_tagged_friends)).getText().toString());
    }

    /** Picks a small real JPEG of one colour from the gallery, through the image pop-up of anchor; waits until shownIn shows it. */
    private void pickPicture(int anchor, int shownIn, int color) throws Exception {
        click(anchor);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(1));
        host.run(50);
        Intent gallery = host.outsideIntents.remove(host.outsideIntents.size() - 1);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File file = new File(host.current().getCacheDir(), "picked" + color + ".jpg");
        Files.write(file.toPath(), jpeg(color));
        shadowOf(host.current()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitFor(() -> isColor(view(shownIn), color));
    }

    /** Pictures of a moment of the user's, put in the backend; the newest is green, the others grey. */
    private void addPhotos(BackendClient user, int count) throws Exception {
        String trip = user.call("POST", "/common/trip", new JSONObject().put("title", "Photos").put("placeId", "place-paris").toString());
        String moment = user.call("POST", "/common/moment", new JSONObject().put("trip", trip).put("title", "Walk").toString());
        synchronized (backend.store()) {
            for (int i = 1; i <= count; i++) {
                Store.Media media = new Store.Media();
                media.id = moment + "-photo" + i;
                media.moment = moment;
                media.owner = user.id;
                media.url = backend.url() + "/uploads/" + media.id + ".jpg";
                backend.store().files.put("/uploads/" + media.id + ".jpg", jpeg(i == count ? Color.GREEN : Color.GRAY));
                backend.store().media.put(media.id, media);
            }
        }
    }

    private Dialog fullScreenDialog() {
        DialogFragment picture = (DialogFragment) fragment("FRAGMENT_FULLSCREEN_PICTURE");
        return picture == null ? null : picture.getDialog();
    }

    private View fullScreenPicture() {
        return fullScreenDialog() == null ? null : fullScreenDialog().findViewById(R.id.iv_picture).getRootView();
    }

    private static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Whether the image shown, at its middle, is about that colour. */
    private static boolean isColor(ImageView image, int color) {
        Drawable drawable = image.getDrawable();
        if (drawable == null)
            return false;
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 20, 20);
        drawable.draw(new Canvas(bitmap));
        int shown = bitmap.getPixel(10, 10);
        return Math.abs(Color.red(shown) - Color.red(color)) + Math.abs(Color.green(shown) - Color.green(color))
                + Math.abs(Color.blue(shown) - Color.blue(color)) < 30;
    }

    private Store.User user(String email) {
        return backend.store().users.values().stream().filter(u -> email.equals(u.email)).findFirst().get();
    }

    private static void trip(BackendClient user, String title, String placeId, boolean draft) throws Exception {
        user.call("POST", "/common/trip", new JSONObject().put("title", title).put("placeId", placeId).put("draft", draft).toString());
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static String rowTitle(RecyclerView list, int position) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return row == null ? null : ((TextView) row.itemView.findViewById(R.id.tv_vaca_description)).getText().toString();
    }

    private void clickTab(int position) {
        ((ViewGroup) ((TabLayout) view(R.id.tl_trips)).getChildAt(0)).getChildAt(position).performClick();
        host.run(50);
    }

    /** A finger pulls the list down from its top. */
    private void pullToRefresh(View swipe) {
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 800; y += 40)
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 100, 800, 0));
        assertTrue(((SwipeRefreshLayout) swipe).isRefreshing());
        // view animations don't run here: the spinner's ends at once, which starts the reload
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(swipe, "mCircleView"), "onAnimationEnd");
        host.run(50);
    }
}
