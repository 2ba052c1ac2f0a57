/*
 * Robolectric tests, run in native graphics mode, of making, editing, deleting, liking and viewing
 * the moments of a trip. Each test gets a trip the user owns, fakes the device's location and the
 * gallery or camera answers, fills the new- or edit-moment fragment and saves. It then checks the
 * trip's detail list and the backend store, reading the store under its lock. Fragments are
 * addressed by tag through the NEW, EDIT, PICK and DETAIL constants. The helpers chain like this:
 * addMoment ends in showsMoment, and card only finds a moment once showsMoment has seen its title
 * on the detail.
 */
package com.prineno.prineno.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.prineno.prineno.Activities.MapsActivityCurrentPlace;
import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Constants;
import com.prineno.prineno.ViewModels.MomentCard;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import backend.Store;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MomentJobsTest extends AppTestBase {
    /**
     * Tags of the fragments that views are looked up in.
     */
    private static final String NEW = "FRAGMENT_NEW_MOMENT";
    private static final String EDIT = "FRAGMENT_EDIT_MOMENT";
    private static final String PICK = "FRAGMENT_PICK_PLACE";
    private static final String DETAIL = "FRAGMENT_TRIP_DETAIL";

    @Test
    public void addAMomentFromTheCreateButton() throws Exception {
        // The trip is made through the backend client, and the app then logs in with that account,
        // so the user owns the trip.
        publishTrip(BackendClient.signUp(backend.url(), "moment-add@mail.example", "mona", "moment"), "Andes", "place-bogota");
        logIn("moment-add@mail.example", "secret1");
        // Location granted and the device placed near the places searched below, so the picker
        // offers them.
        allowLocation(4.6, -74.06);
        click(R.id.iv_create);
        // The create dialog's add-moment entry opens the trip picker, where the single owned trip
        // is chosen.
        dialogView(R.id.lo_add_moment).performClick();
        host.run(100);
        ListView trips = in("FRAGMENT_SELECT_TRIP", R.id.lv_select_trip);
        waitFor(() -> trips.getChildCount() == 1);
        trips.performItemClick(trips.getChildAt(0), 0, 0);
        host.run(100);

        tap(NEW, R.id.tv_moment_location);
        // Typing "Monse" and taking the suggestion, then going back, fills the form's location
        // with the full address.
        chooseSuggestion(in(PICK, R.id.et_filter), "Monse");
        tap(PICK, R.id.iv_back);
        assertEquals("Monserrate, Bogotá, Colombia", ((TextView) in(NEW, R.id.tv_moment_location)).getText().toString());
        ((TextView) in(NEW, R.id.et_moment_title)).setText("Sunrise");
        ((TextView) in(NEW, R.id.et_moment_description)).setText("Up at the #top");
        // Categories are picked by prefix and saved as Mountains and Nature.
        chooseCategory(NEW, "FRAGMENT_MOMENT_CATEGORY_LIST", "Mount");
        chooseCategory(NEW, "FRAGMENT_MOMENT_CATEGORY_LIST", "Natu");
        tap(NEW, R.id.iv_add_media_button);
        // Two gallery pictures; the pager holds both once they are loaded.
        pickFromGallery(picture(Color.RED), picture(Color.GREEN));
        ViewPager pictures = in(NEW, R.id.moment_pager);
        waitFor(() -> pictures.getAdapter() != null && pictures.getAdapter().getCount() == 2);

        tap(NEW, R.id.lo_save);
        // The new-moment fragment goes away once the save succeeds.
        waitFor(() -> fragment(NEW) == null);
        showsMoment("Sunrise");
        synchronized (backend.store()) {
            Store.Moment moment = moment("Sunrise");
            assertEquals("Up at the #top", moment.description);
            assertEquals("place-monserrate", moment.placeId);
            // Tags come from the # words of the description: "Up at the #top" gives ["top"].
            assertEquals(Arrays.asList("top"), names(backend.store().tags, moment.tags));
            assertEquals(new HashSet<>(Arrays.asList("Mountains", "Nature")), new HashSet<>(names(backend.store().categories, moment.categories)));
            assertEquals(2, moment.categories.size());
            List<Store.Media> media = media(moment);
            assertEquals(2, media.size());
            // The media url with the backend's url cut off is the key of a stored file, so the
            // picture was uploaded.
            assertTrue(backend.store().files.containsKey(media.get(0).url.substring(backend.url().length())));
        }
    }

    @Test
    public void aMomentNeedsAPlaceTitleDescriptionAndAPictureTakenOrLoaded() throws Exception {
        openOwnTrip("moment-checks@mail.example", "Checks", "place-bogota");
        tap(DETAIL, R.id.lo_add_moment);
        assertMissingFields();                                          // no place

        tap(NEW, R.id.tv_moment_location);
        // Denying the requested permission shows the enable-location dialog; after OK the device
        // is located, the picker opened again and the permission granted.
        answerPermissions(shadowOf(host.current()).getLastRequestedPermission(), PackageManager.PERMISSION_DENIED);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.enable_location_permission), dialogText());
        dialogView(R.id.bt_ok).performClick();
        locateDevice(4.6, -74.06);
        tap(NEW, R.id.tv_moment_location);
        answerPermissions(shadowOf(host.current()).getLastRequestedPermission(), PackageManager.PERMISSION_GRANTED);
        // "Candel" picks the lodging place, stored below as place-casa-candelaria.
        chooseSuggestion(in(PICK, R.id.et_filter), "Candel");
        tap(PICK, R.id.iv_back);

        TextView title = in(NEW, R.id.et_moment_title);
        TextView description = in(NEW, R.id.et_moment_description);
        title.setText("Streets");
        assertMissingFields();                                          // no description
        description.setText("Colours");
        title.setText(" ");
        assertMissingFields();                                          // blank title
        title.setText("Streets");
        assertMissingFields();                                          // no picture

        tap(NEW, R.id.iv_add_media_button);
        takePhoto();
        // Saving before the photo has loaded into the pager only shows the wait toast.
        in(NEW, R.id.lo_save).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_wait_fot_loading), ShadowToast.getTextOfLatestToast());
        ViewPager pictures = in(NEW, R.id.moment_pager);
        // Once the pager holds the one photo, the save goes through.
        waitFor(() -> pictures.getAdapter() != null && pictures.getAdapter().getCount() == 1);
        tap(NEW, R.id.lo_save);
        waitFor(() -> fragment(NEW) == null);
        showsMoment("Streets");
        synchronized (backend.store()) {
            assertEquals("place-casa-candelaria", moment("Streets").placeId);
            assertEquals(1, media(moment("Streets")).size());
        }
    }

    @Test
    public void pickAMomentsPlaceBySearchingNearbyOrOnTheMap() {
        openOwnTrip("moment-place@mail.example", "Lisbon days", "place-lisbon");
        allowLocation(38.72, -9.14);
        tap(DETAIL, R.id.lo_add_moment);
        tap(NEW, R.id.tv_moment_location);
        // "a" matches many places; the first suggestion is the trip's own city, filled in full in
        // one line and short in the other.
        chooseSuggestion(in(PICK, R.id.et_filter), "a");                // the nearest first
        assertEquals("Lisbon, Portugal", ((TextView) in(NEW, R.id.tv_moment_location)).getText().toString());
        assertEquals("Lisbon", ((TextView) in(NEW, R.id.tv_moment_place_name)).getText().toString());

        // The map picker is a separate activity; choosing there returns to the main activity with
        // the new place in both lines.
        tap(PICK, R.id.tv_open_maps);
        waitFor(() -> host.current() instanceof MapsActivityCurrentPlace);
        chooseSuggestion(view(R.id.et_filter), "Tower");
        waitFor(() -> host.current() instanceof TravelerMainActivity);
        assertEquals("Belém Tower, Lisbon, Portugal", ((TextView) in(NEW, R.id.tv_moment_location)).getText().toString());
        assertEquals("Belém Tower", ((TextView) in(NEW, R.id.tv_moment_place_name)).getText().toString());
    }

    @Test
    public void editAMomentAndAddAPhoto() throws Exception {
        openOwnTrip("moment-edit@mail.example", "Food tour", "place-bogota");
        allowLocation(4.6, -74.06);
        addMoment("Arepa", picture(Color.RED));
        synchronized (backend.store()) {
            // The moment's day is moved back in the store and the pull reloads it, so the check
            // after editing shows the day is kept.
            moment("Arepa").day = "2024-05-01T10:00:00.000Z";       // a day before today
        }
        pull(in(DETAIL, R.id.swiperefresh));
        showsMoment("Arepa");
        // The card's options popup offers add photo, which opens the edit fragment filled with the
        // moment.
        card("Arepa").findViewById(R.id.iv_options_icon).performClick();
        popupView(R.id.lo_add_photo).performClick();
        host.run(100);
        TextView title = in(EDIT, R.id.et_moment_title);
        assertEquals("Arepa", title.getText().toString());
        title.setText("Arepa con queso");
        ((TextView) in(EDIT, R.id.et_moment_description)).setText("Up #monserrate #andes");
        tap(EDIT, R.id.icon_edit_profile);
        // The storage request code chooses the gallery, whose answer here is a single uri set as
        // data rather than ClipData.
        choosePictureSource(Constants.REQUEST_WRITE_STORAGE);
        returnPicture(Constants.REQUEST_IMAGE_GALLERY, new Intent().setData(picture(Color.YELLOW)));
        ViewPager pictures = in(EDIT, R.id.moment_pager);
        // Two pictures: the old one plus the new one.
        waitFor(() -> pictures.getAdapter().getCount() == 2);
        tap(EDIT, R.id.lo_save);
        waitFor(() -> fragment(EDIT) == null);
        showsMoment("Arepa con queso");
        synchronized (backend.store()) {
            Store.Moment moment = moment("Arepa con queso");
            // Food is kept from creation, the tags are rebuilt in order from the new description,
            // and the day is unchanged.
            assertEquals(Arrays.asList("Food"), names(backend.store().categories, moment.categories));
            assertEquals(2, media(moment).size());
            assertEquals(Arrays.asList("monserrate", "andes"), names(backend.store().tags, moment.tags));
            assertEquals("2024-05-01T10:00:00.000Z", moment.day);
        }

        // a category added in the picker joins the moment's own, each once
        card("Arepa con queso").findViewById(R.id.iv_options_icon).performClick();
        popupView(R.id.lo_add_photo).performClick();
        host.run(100);
        chooseCategory(EDIT, "FRAGMENT_MOMENT_CATEGORY_LIST", "Natu");
        tap(EDIT, R.id.lo_save);
        waitFor(() -> fragment(EDIT) == null);
        synchronized (backend.store()) {
            Store.Moment moment = moment("Arepa con queso");
            assertEquals(new HashSet<>(Arrays.asList("Food", "Nature")), new HashSet<>(names(backend.store().categories, moment.categories)));
            // Food kept plus Nature added makes exactly two categories.
            assertEquals(2, moment.categories.size());
        }
    }

    @Test
    public void deleteAMoment() {
        // After the trip's title and place come title and place pairs, one per moment.
        openOwnTrip("moment-delete@mail.example", "Two stops", "place-kyoto", "Keep me", "place-kyoto", "Drop me", "place-inari");
        showsMoment("Drop me");
        card("Drop me").findViewById(R.id.iv_options_icon).performClick();
        popupView(R.id.lo_delete_moment).performClick();
        // Yes in the confirm dialog deletes; the other moment stays on the detail.
        dialogView(R.id.bt_yes).performClick();
        waitFor(() -> find(fragment(DETAIL).getView(), "Drop me") == null && find(fragment(DETAIL).getView(), "Keep me") != null);
        synchronized (backend.store()) {
            assertFalse(backend.store().moments.values().stream().anyMatch(m -> "Drop me".equals(m.title)));
        }
    }

    @Test
    public void aUserWhoOwnsNeitherTheTripNorTheMomentIsNotOfferedItsDeletion() {
        BackendClient owner = BackendClient.signUp(backend.url(), "moment-other-owner@mail.example", "owen", "owner");
        postMoment(owner, publishTrip(owner, "Not yours", "place-paris"), "Theirs", "place-louvre");
        signUp("moment-other@mail.example", "otto", "other", "secret1");
        // Befriended so the owner's trip shows in the feed.
        befriend(owner, "moment-other@mail.example", "secret1");
        tap("NAVIGATION_BAR_FRAGMENT", R.id.lo_my_feed);
        tapCard("FRAGMENT_MY_FEED", "Not yours");
        showsMoment("Theirs");
        card("Theirs").findViewById(R.id.iv_options_icon).performClick();
        // popupView gives null for an entry the popup lacks: report is offered, delete is not.
        assertNull(popupView(R.id.lo_delete_moment));
        assertNotNull(popupView(R.id.lo_report_moment));
    }

    @Test
    public void viewAMomentWithItsMapAndTheNextOne() {
        openOwnTrip("moment-view@mail.example", "Bogotá", "place-bogota", "Cable car", "place-monserrate", "Old town", "place-casa-candelaria");
        showsMoment("Cable car");
        // The moment button opens the moment's detail, waited on until it shows the description
        // the trip was made with, the title plus " about".
        card("Cable car").findViewById(R.id.lo_moment_button).performClick();
        waitFor(() -> fragment("FRAGMENT_MOMENT_DETAIL") != null
                && "Cable car about".equals(((TextView) in("FRAGMENT_MOMENT_DETAIL", R.id.tv_moment_info)).getText().toString()));
        assertEquals("Monserrate, Bogotá, Colombia", ((TextView) in("FRAGMENT_MOMENT_DETAIL", R.id.tv_moment_location)).getText().toString());
        // Same map pattern as above: the callback fills the slot during 50 ms of host time, and
        // one marker stands at the moment's latitude to within 1e-6.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) in("FRAGMENT_MOMENT_DETAIL", R.id.map)).getMapAsync(m -> map[0] = m);
        host.run(50);
        assertEquals(1, map[0].getMarkers().size());
        assertEquals(4.6058, map[0].getMarkers().get(0).getPosition().latitude, 1e-6);
        // The detail previews the next moment's description.
        assertEquals("Old town about", ((TextView) in("FRAGMENT_MOMENT_DETAIL", R.id.tv_mini_description)).getText().toString());
        // The arrow opens the next moment under its own tag, FRAGMENT_MOMENT_DETAIL1.
        tap("FRAGMENT_MOMENT_DETAIL", R.id.iv_arrow);
        waitFor(() -> fragment("FRAGMENT_MOMENT_DETAIL1") != null
                && "Old town about".equals(((TextView) in("FRAGMENT_MOMENT_DETAIL1", R.id.tv_moment_info)).getText().toString()));

        // the device turns; the screen is made again
        host.rotate();
        waitFor(() -> fragment("FRAGMENT_MY_PROFILE") != null && fragment("FRAGMENT_MY_PROFILE").isVisible());
    }

    @Test
    public void likeAndUnlikeAMoment() {
        openOwnTrip("moment-like@mail.example", "Likes", "place-paris", "Lovely", "place-louvre");
        showsMoment("Lovely");
        MomentCard card = card("Lovely");
        ImageView like = card.findViewById(R.id.iv_like_moment);
        TextView likes = card.findViewById(R.id.tv_likes);
        // Waiting for the first count keeps the click from being overwritten by the count loading.
        waitFor(() -> "0".equals(likes.getText().toString()));
        like.performClick();
        waitFor(() -> "1".equals(likes.getText().toString()));
        assertEquals(R.drawable.icon_liked, shadowOf(like.getDrawable()).getCreatedFromResId());
        synchronized (backend.store()) {
            // The store's likes map is keyed by moment id.
            assertEquals(1, backend.store().likes.get(moment("Lovely").id).size());
        }
        like.performClick();
        waitFor(() -> "0".equals(likes.getText().toString()));
        assertEquals(R.drawable.icon_like1, shadowOf(like.getDrawable()).getCreatedFromResId());
        synchronized (backend.store()) {
            assertTrue(backend.store().likes.get(moment("Lovely").id).isEmpty());
        }

        // a count shown shortened (1.0K) is counted on from the moment's own count
        likedByOthers(moment("Lovely").id, 999);
        click(R.id.iv_back);
        tapCard("FRAGMENT_MY_PROFILE", "Likes");
        showsMoment("Lovely");
        TextView many = card("Lovely").findViewById(R.id.tv_likes);
        waitFor(() -> "999".equals(many.getText().toString()));
        card("Lovely").findViewById(R.id.iv_like_moment).performClick();
        // Liking makes 1000, shown as 1.0K; unliking brings back 999.
        waitFor(() -> "1.0K".equals(many.getText().toString()));
        card("Lovely").findViewById(R.id.iv_like_moment).performClick();
        waitFor(() -> "999".equals(many.getText().toString()));
    }

    @Test
    public void swipeThroughAMomentsPicturesAndOpenOne() throws Exception {
        openOwnTrip("moment-swipe@mail.example", "Album", "place-bogota");
        allowLocation(4.6, -74.06);
        Uri[] seven = new Uri[7];
        // Seven pictures in different shades, so each file differs.
        for (int i = 0; i < 7; i++)
            seven[i] = picture(Color.rgb(30 * i, 0, 0));
        addMoment("Seven shots", seven);

        ViewPager pager = card("Seven shots").findViewById(R.id.viewPager);
        // The card's pager starts with 5 pictures and loads the rest when item 4 is shown: 5
        // becomes 7.
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(4);
        waitFor(() -> pager.getAdapter().getCount() == 7);
        pager.setCurrentItem(6);
        host.run(100);
        // Picture views are tagged with their index; tapping index 6 opens it full screen.
        pager.findViewWithTag(6).performClick();
        waitFor(() -> fragment("FRAGMENT_FULLSCREEN_PICTURE") != null);
    }

    /** From the trip's detail, adds a moment at Monserrate in Food with these pictures; ends on the detail showing it. */
    private void addMoment(String title, Uri... pictures) {
        // Its callers call allowLocation first, so the "Monse" suggestion is offered.
        tap(DETAIL, R.id.lo_add_moment);
        tap(NEW, R.id.tv_moment_location);
        chooseSuggestion(in(PICK, R.id.et_filter), "Monse");
        tap(PICK, R.id.iv_back);
        ((TextView) in(NEW, R.id.et_moment_title)).setText(title);
        ((TextView) in(NEW, R.id.et_moment_description)).setText(title + " about");
        chooseCategory(NEW, "FRAGMENT_MOMENT_CATEGORY_LIST", "Food");
        tap(NEW, R.id.iv_add_media_button);
        pickFromGallery(pictures);
        // Waits until the pager holds as many pictures as were passed.
        waitFor(() -> ((ViewPager) in(NEW, R.id.moment_pager)).getAdapter() != null
                && ((ViewPager) in(NEW, R.id.moment_pager)).getAdapter().getCount() == pictures.length);
        tap(NEW, R.id.lo_save);
        waitFor(() -> fragment(NEW) == null);
        showsMoment(title);
    }

    /** Waits for the trip's detail to show the moment, and for its list to settle (it asks for a next page and binds again). */
    private void showsMoment(String title) {
        waitFor(() -> fragment(DETAIL) != null && find(fragment(DETAIL).getView(), title) != null);
        // A fixed 1000 ms after the title shows lets the list's page request and rebinding finish.
        host.run(1000);
    }

    private void assertMissingFields() {
        // Save with a field missing shows the missing-fields dialog; OK closes it so the form can
        // be filled further.
        tap(NEW, R.id.lo_save);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mising_fields), dialogText());
        dialogView(R.id.bt_ok).performClick();
    }

    /** The user has allowed location, and the device knows where it is. */
    private static void allowLocation(double latitude, double longitude) {
        // Grants both fine and coarse location before the fix is set.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locateDevice(latitude, longitude);
    }

    private static void locateDevice(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // A GPS fix stamped with the current time, set as the last known location of an enabled
        // GPS provider.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private void pickFromGallery(Uri... pictures) {
        choosePictureSource(Constants.REQUEST_WRITE_STORAGE);
        // Needs at least one picture, as pictures[0] is read unconditionally; the rest are added
        // as items so all come back in one result.
        ClipData clip = ClipData.newRawUri("", pictures[0]);
        for (int i = 1; i < pictures.length; i++)
            clip.addItem(new ClipData.Item(pictures[i]));
        Intent data = new Intent();
        data.setClipData(clip);
        returnPicture(Constants.REQUEST_IMAGE_GALLERY, data);
    }

    /** The camera app writes its photo where the app asked and returns. */
    private void takePhoto() throws IOException {
        choosePictureSource(Constants.REQUEST_WRITE_STORAGE_CAMERA);
        // The last recorded outside intent is the camera request.
        Intent camera = host.outsideIntents.get(host.outsideIntents.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the app's FileProvider shares its files/pictures folder as "pictures"
        Uri shared = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The cyan picture is copied to the path of the EXTRA_OUTPUT uri under the app's files
        // dir, then the result returns without data.
        Files.copy(new File(picture(Color.CYAN).getPath()).toPath(), new File(RuntimeEnvironment.getApplication().getFilesDir(), shared.getPath()).toPath());
        returnPicture(Constants.REQUEST_IMAGE_CAPTURE, null);
    }

    /** The card of the moment with that title on the trip's detail. */
    private MomentCard card(String title) {
        // Walks up from the view showing the title to its enclosing MomentCard; the title must
        // already be on the detail, as showsMoment ensures.
        View view = find(fragment(DETAIL).getView(), title);
        while (!(view instanceof MomentCard))
            view = (View) view.getParent();
        return (MomentCard) view;
    }

    private Store.Moment moment(String title) {
        // get() throws when no moment has this title.
        return backend.store().moments.values().stream().filter(m -> title.equals(m.title)).findFirst().get();
    }

    private List<Store.Media> media(Store.Moment moment) {
        // The stored media whose moment field equals the moment's id.
        return backend.store().media.values().stream().filter(x -> x.moment.equals(moment.id)).collect(Collectors.toList());
    }
}
