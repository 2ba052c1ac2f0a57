/*
 * Drives the trip screens end to end under Robolectric against the in-memory backend. Each test
 * signs up or logs in, works the new-trip, edit or detail fragment through its views, then checks
 * the result both on screen and in backend.store(). Store reads hold the store's monitor through
 * synchronized (backend.store()). Fragments are looked up by tag strings, the three most used kept
 * as constants. Asynchronous answers are awaited with waitFor or host.run before asserting, and
 * the private helpers at the end open the form, pick a destination, check the missing-fields
 * dialog and find a stored trip by title.
 */
package com.prineno.prineno.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import backend.Store;

/**
 * Native graphics mode has Robolectric draw bitmaps and drawables for real, which the picture
 * picks and the drawable-resource checks below work with.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TripJobsTest extends AppTestBase {
    /**
     * Fragment tags passed to fragment() and in() to find the new-trip form, the edit form and the
     * trip detail.
     */
    private static final String NEW_TRIP = "FRAGMENT_NEW_TRIP";
    private static final String EDIT = "FRAGMENT_EDIT_TRIP";
    private static final String DETAIL = "FRAGMENT_TRIP_DETAIL";

    @Test
    public void createTripFromTheCreateButton() throws Exception {
        signUp("trip-create@mail.example", "tina", "travel", "secret1");
        openNewTrip();
        // chooseDestination takes the first suggestion, so "Colom" lands on the country entry and
        // the label shows the country alone.
        chooseDestination("Colom");                     // countries are offered too
        assertEquals("Colombia", ((TextView) in(NEW_TRIP, R.id.tv_trip_location)).getText().toString());
        // A second pick replaces the first; the stored placeId checked at the end proves the city
        // won.
        chooseDestination("Bogo");
        tap(NEW_TRIP, R.id.tv_add_title);
        ((TextView) in(NEW_TRIP, R.id.et_trip_title)).setText("Andes");
        ((TextView) in(NEW_TRIP, R.id.et_trip_description)).setText("Up the #mountains");
        chooseCategory(NEW_TRIP, "FRAGMENT_CATEGORY_LIST", "Mount");
        tap(NEW_TRIP, R.id.iv_add_media_button);
        // The same request code is used to pick the picture source and to hand back the result
        // Intent carrying the generated blue picture.
        choosePictureSource(Constants.REQUEST_WRITE_STORAGE);
        returnPicture(Constants.REQUEST_WRITE_STORAGE, new Intent().setData(picture(Color.BLUE)));
        // The save is only tapped once the edit icon over the cover shows, meaning the picture has
        // been taken in; saving earlier would hit the missing-cover check.
        waitFor(() -> in(NEW_TRIP, R.id.icon_edit_profile).getVisibility() == View.VISIBLE);
        tap(NEW_TRIP, R.id.tv_save);
        waitFor(() -> fragment(DETAIL) != null);
        TextView location = in("FRAGMENT_TRIP_DETAIL", R.id.tv_trip_location);
        // The detail's location joins city and country with a comma.
        assertEquals("Bogotá, Colombia", location.getText().toString());
        synchronized (backend.store()) {
            Store.Trip trip = trip("Andes");
            assertEquals("Up the #mountains", trip.description);
            assertEquals("place-bogota", trip.placeId);
            assertEquals(Collections.singletonList("Mountains"), names(backend.store().categories, trip.categories));
            // The tag is the hashtag word from the description without its '#'.
            assertEquals(Collections.singletonList("mountains"), names(backend.store().tags, trip.tags));
            assertFalse(trip.draft);
            // The cover is stored as the backend's base URL followed by the file key, so cutting
            // the base URL off must give a key present in the store's files.
            assertTrue(backend.store().files.containsKey(trip.cover.substring(backend.url().length())));
        }
    }

    @Test
    public void inviteFriendsToAGroupTripAndRemoveOne() throws InterruptedException {
        signUp("trip-group@mail.example", "gina", "group", "secret1");
        // Two more accounts are made straight against the backend and befriended below, so the
        // invite list has exactly two entries to pick.
        BackendClient ana = BackendClient.signUp(backend.url(), "trip-group-ana@mail.example", "ana", "amigo");
        BackendClient bob = BackendClient.signUp(backend.url(), "trip-group-bob@mail.example", "bob", "amigo");
        befriend(ana, "trip-group@mail.example", "secret1");
        befriend(bob, "trip-group@mail.example", "secret1");
        openNewTrip();
        chooseDestination("Lisb");
        tap(NEW_TRIP, R.id.tv_add_title);
        ((TextView) in(NEW_TRIP, R.id.et_trip_title)).setText("Lisbon crew");
        chooseCategory(NEW_TRIP, "FRAGMENT_CATEGORY_LIST", "Food");

        ((SwitchCompat) in(NEW_TRIP, R.id.switchCompat)).setChecked(true);
        dialogView(R.id.bt_ok).performClick();
        host.run(50);
        assertEquals(View.VISIBLE, in(NEW_TRIP, R.id.card_invitations).getVisibility());
        // left before the friends arrive (the server is slow to answer)
        serverSilentFor(1500);
        // Opening the invite list and backing out while the server is silent; after the delayed
        // answer arrives the invite fragment must still be closed, not reopened by the late reply.
        tap(NEW_TRIP, R.id.iv_add_friends);
        host.current().onBackPressed();
        host.run(2500);
        assertNull(fragment("FRAGMENT_INVITE"));
        tap(NEW_TRIP, R.id.iv_add_friends);
        ListView friends = in("FRAGMENT_INVITE", R.id.lv_friends_to_invite);
        // Both friends must be listed before either row can be clicked.
        waitFor(() -> friends.getChildCount() == 2);
        friends.performItemClick(friends.getChildAt(0), 0, 0);
        friends.performItemClick(friends.getChildAt(1), 1, 1);
        tap("FRAGMENT_INVITE", R.id.iv_back);
        LinearLayout invited = in(NEW_TRIP, R.id.invited_container);
        // Both picks come back to the form as rows in the invited container, in the order picked.
        assertEquals(2, invited.getChildCount());
        assertEquals("Ana", ((TextView) invited.getChildAt(0).findViewById(R.id.tv_profile_name)).getText().toString());

        invited.getChildAt(0).findViewById(R.id.iv_options_icon).performClick();
        popupView(R.id.lo_remove_from_trip).performClick();
        host.run(50);
        // Removal hides the row rather than detaching it, so the child count stays two and only
        // its visibility changes.
        assertEquals(View.GONE, invited.getChildAt(0).getVisibility());

        // Saved as a draft, so no cover is needed; the store must hold only the second friend as
        // invitee.
        tap(NEW_TRIP, R.id.tv_draft);
        waitFor(() -> fragment("FRAGMENT_TRIP_DETAIL") != null);
        synchronized (backend.store()) {
            Store.Trip trip = trip("Lisbon crew");
            assertTrue(trip.draft);
            assertNull(trip.cover);
            assertEquals(Collections.singletonList(bob.id), trip.invitedUsers);
        }
    }

    @Test
    public void chooseCategoriesAndCreateOneTheSearchDoesNotFind() {
        signUp("trip-category@mail.example", "cami", "category", "secret1");
        openNewTrip();
        chooseDestination("Kyo");
        tap(NEW_TRIP, R.id.tv_add_title);
        ((TextView) in(NEW_TRIP, R.id.et_trip_title)).setText("Temples");
        chooseCategory(NEW_TRIP, "FRAGMENT_CATEGORY_LIST", "Cult");
        // Reopens the category list, which keeps "Culture" selected, and searches a text that
        // matches it, then one that matches nothing.
        tap(NEW_TRIP, R.id.iv_add_category);
        ((SearchView) in("FRAGMENT_CATEGORY_LIST", R.id.sv_categories)).setQuery("Cult", true);
        host.run(500);
        ((SearchView) in("FRAGMENT_CATEGORY_LIST", R.id.sv_categories)).setQuery("Birdwatching", true);
        host.run(500);
        ListView list = in("FRAGMENT_CATEGORY_LIST", R.id.lv_select_trip);
        // No match empties the list and shows the add-category entry instead.
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, in("FRAGMENT_CATEGORY_LIST", R.id.tv_add_category).getVisibility());
        tap("FRAGMENT_CATEGORY_LIST", R.id.tv_add_category);
        waitFor(() -> list.getChildCount() > 0);
        host.run(500);
        // After creating the category the adapter holds it once, already marked selected.
        assertEquals(1, list.getAdapter().getCount());          // listed once
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_icon_selected).getVisibility());
        tap("FRAGMENT_CATEGORY_LIST", R.id.iv_back);
        String shown = ((TextView) in(NEW_TRIP, R.id.tv_categories)).getText().toString();
        // The form lists the chosen names each followed by a comma, in an order the test does not
        // fix.
        assertTrue(shown, shown.contains("Birdwatching,") && shown.contains("Culture,"));

        tap(NEW_TRIP, R.id.tv_draft);
        waitFor(() -> fragment("FRAGMENT_TRIP_DETAIL") != null);
        synchronized (backend.store()) {
            assertEquals(new HashSet<>(Arrays.asList("Birdwatching", "Culture")),
                    new HashSet<>(names(backend.store().categories, trip("Temples").categories)));
            // Exactly two category ids, so creating the category did not add it twice.
            assertEquals(2, trip("Temples").categories.size());
        }
    }

    @Test
    public void aTripMissingADestinationTitleCategoryOrCoverIsNotSaved() {
        signUp("trip-missing@mail.example", "mia", "missing", "secret1");
        openNewTrip();
        tap(NEW_TRIP, R.id.tv_add_title);
        TextView title = in(NEW_TRIP, R.id.et_trip_title);
        title.setText("Nowhere");
        chooseCategory(NEW_TRIP, "FRAGMENT_CATEGORY_LIST", "City");
        // Title and category are set but no destination yet.
        assertMissingFields(R.id.tv_draft);             // no destination
        chooseDestination("Pari");
        // Saving as published additionally needs a cover, which is never added.
        assertMissingFields(R.id.tv_save);              // no cover
        // A blank title counts as missing even though the field is not empty.
        title.setText(" ");
        assertMissingFields(R.id.tv_draft);             // no title
        title.setText("Nowhere");
        // Picking the already selected category again toggles it off.
        chooseCategory(NEW_TRIP, "FRAGMENT_CATEGORY_LIST", "City");     // unselects it
        assertMissingFields(R.id.tv_draft);             // no category
        synchronized (backend.store()) {
            assertFalse(backend.store().trips.values().stream().anyMatch(t -> "Nowhere".equals(t.title)));
        }
    }

    @Test
    public void editATripFromItsDetail() throws Exception {
        openOwnTrip("trip-edit@mail.example", "Paris days", "place-paris");
        tap(DETAIL, R.id.iv_options_icon);
        popupView(R.id.lo_edit_trip).performClick();
        host.run(100);
        TextView title = in(EDIT, R.id.et_trip_title);
        assertEquals("Paris days", title.getText().toString());
        // The edit form shows the trip's existing location.
        assertEquals(View.VISIBLE, in(EDIT, R.id.tv_trip_location).getVisibility());
        title.setText("Paris nights");
        ((TextView) in(EDIT, R.id.et_trip_description)).setText("Late #jazz");
        tap(EDIT, R.id.icon_edit_profile);
        choosePictureSource(Constants.REQUEST_WRITE_STORAGE);
        returnPicture(Constants.REQUEST_WRITE_STORAGE, new Intent().setData(picture(Color.RED)));
        // Once the new picture is in, the image selector turns invisible.
        waitFor(() -> in(EDIT, R.id.lo_image_selector).getVisibility() == View.INVISIBLE);
        tap(EDIT, R.id.tv_save);
        // Saving closes the edit form and returns to the detail.
        waitFor(() -> fragment(EDIT) == null && fragment(DETAIL) != null);
        synchronized (backend.store()) {
            Store.Trip trip = trip("Paris nights");
            assertEquals("Late #jazz", trip.description);
            assertEquals(Collections.singletonList("jazz"), names(backend.store().tags, trip.tags));
            // The category the trip had before editing is kept, since the edit form did not change
            // it.
            assertEquals(Collections.singletonList("City"), names(backend.store().categories, trip.categories));
            assertNotNull(trip.cover);
        }
    }

    @Test
    public void deleteATrip() {
        openOwnTrip("trip-delete@mail.example", "Short trip", "place-lisbon");
        // Leaves the detail, then opens the feed and discover lists so the trip is already loaded
        // in both before deletion.
        click(R.id.iv_back);
        tap("NAVIGATION_BAR_FRAGMENT", R.id.lo_my_feed);
        waitFor(() -> find(fragment("FRAGMENT_MY_FEED").getView(), "Short trip") != null);
        tap("NAVIGATION_BAR_FRAGMENT", R.id.lo_discover);
        waitFor(() -> find(fragment("FRAGMENT_DISCOVER").getView(), "Short trip") != null);
        tap("NAVIGATION_BAR_FRAGMENT", R.id.lo_myprofile);
        tapCard("FRAGMENT_MY_PROFILE", "Short trip");

        tap(DETAIL, R.id.iv_options_icon);
        popupView(R.id.lo_delete_trip).performClick();
        dialogView(R.id.bt_yes).performClick();
        waitFor(() -> fragment(DETAIL) == null);
        synchronized (backend.store()) {
            assertFalse(backend.store().trips.values().stream().anyMatch(t -> "Short trip".equals(t.title)));
        }
        // Each list that showed the card must drop it after the delete, without being reopened.
        for (String list : Arrays.asList("FRAGMENT_MY_PROFILE", "FRAGMENT_MY_FEED", "FRAGMENT_DISCOVER"))
            waitFor(() -> find(fragment(list).getView(), "Short trip") == null);
    }

    @Test
    public void closeATrip() {
        openOwnTrip("trip-close@mail.example", "Last stop", "place-cartagena");
        // An open trip offers adding moments; closing must hide both that and the finalize action.
        assertEquals(View.VISIBLE, in(DETAIL, R.id.lo_add_moment).getVisibility());
        tap(DETAIL, R.id.lo_finalize_trip);
        dialogView(R.id.bt_yes).performClick();
        waitFor(() -> in(DETAIL, R.id.lo_finalize_trip).getVisibility() != View.VISIBLE);
        assertNotEquals(View.VISIBLE, in(DETAIL, R.id.lo_add_moment).getVisibility());
        synchronized (backend.store()) {
            // Closing records an end date on the stored trip.
            assertNotNull(trip("Last stop").endDate);
        }
    }

    @Test
    public void viewATripWithItsMapAndPagedMoments() {
        BackendClient owner = BackendClient.signUp(backend.url(), "trip-view@mail.example", "vera", "view");
        String trip = publishTrip(owner, "Kyoto walks", "place-kyoto");
        // Twelve moments alternate between two places; the day is 1 + i / 4 and the hour 10 + i %
        // 4, so i = 5 gives place-inari on 2024-05-02 at 11:00, and the moments span three
        // distinct days, which the detail must count as 3.
        for (int i = 0; i < 12; i++)
            owner.call("POST", "/common/moment", "{\"trip\":\"" + trip + "\",\"placeId\":\"" + (i % 2 == 0 ? "place-kyoto" : "place-inari")
                    + "\",\"title\":\"Stop " + i + "\",\"description\":\"walk\",\"day\":\"2024-05-0" + (1 + i / 4) + "T1" + i % 4 + ":00:00.000Z\",\"draft\":false}");
        logIn("trip-view@mail.example", "secret1");
        tapCard("FRAGMENT_MY_PROFILE", "Kyoto walks");
        waitFor(() -> fragment(DETAIL) != null);
        assertEquals("Kyoto, Japan", ((TextView) in(DETAIL, R.id.tv_trip_location)).getText().toString());
        assertEquals("12", ((TextView) in(DETAIL, R.id.tv_moments_number)).getText().toString());
        assertEquals("3", ((TextView) in(DETAIL, R.id.tv_days_number)).getText().toString());
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) in(DETAIL, R.id.map)).getMapAsync(m -> map[0] = m);
        host.run(50);
        // One marker for each of the twelve moments.
        assertEquals(12, map[0].getMarkers().size());
        RecyclerView moments = in(DETAIL, R.id.rv_moments);
        // All twelve moments are laid out, and the last one is found by its title.
        waitFor(() -> moments.getChildCount() == 12);
        assertNotNull(find(moments, "Stop 11"));
    }

    @Test
    public void likeAndUnlikeATrip() {
        openOwnTrip("trip-like@mail.example", "Liked trip", "place-paris");
        ImageView like = in(DETAIL, R.id.iv_like);
        TextView likes = in(DETAIL, R.id.tv_likes);
        // The first click likes the trip: the count shows 1, the icon switches to the liked
        // drawable and the store records one liker.
        like.performClick();
        waitFor(() -> "1".equals(likes.getText().toString()));
        assertEquals(R.drawable.icon_liked, shadowOf(like.getDrawable()).getCreatedFromResId());
        synchronized (backend.store()) {
            assertEquals(1, backend.store().likes.get(trip("Liked trip").id).size());
        }
        // The second click undoes it: count back to 0, the plain icon, and an empty like set.
        like.performClick();
        waitFor(() -> "0".equals(likes.getText().toString()));
        assertEquals(R.drawable.icon_like1, shadowOf(like.getDrawable()).getCreatedFromResId());
        synchronized (backend.store()) {
            assertTrue(backend.store().likes.get(trip("Liked trip").id).isEmpty());
        }
    }

    /** Opens the new-trip form from the bottom bar's create button. */
    private void openNewTrip() {
        click(R.id.iv_create);
        dialogView(R.id.lo_add_trip).performClick();
        host.run(100);
    }

    /** Picks the first destination the Places autocomplete suggests for the text; the dialog closes a second later. */
    private void chooseDestination(String text) {
        tap(NEW_TRIP, R.id.lo_destination);
        chooseSuggestion(dialogView(R.id.et_filter), text);
        // 1100 ms covers the one-second delay before the destination dialog closes.
        host.run(1100);
    }

    /**
     * Taps the given save button, expects the missing-fields dialog text, then dismisses it with
     * OK so the next step can go on.
     */
    private void assertMissingFields(int button) {
        tap(NEW_TRIP, button);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mising_fields), dialogText());
        dialogView(R.id.bt_ok).performClick();
    }

    private Store.Trip trip(String title) {
        // First stored trip with that title; get() throws when none exists, failing the test.
        // Every call here is made while holding the store's monitor.
        return backend.store().trips.values().stream().filter(t -> title.equals(t.title)).findFirst().get();
    }
}
