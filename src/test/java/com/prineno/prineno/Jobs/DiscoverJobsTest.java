/*
 * Robolectric tests of the browsing screens: Discover's trips and articles, the friends' feed, the
 * places list with a place's articles and lodgings, and search. Each test seeds content through a
 * BackendClient, signs up the app's own user, drives the UI and waits for lists to reach an
 * expected state. Paging is checked by scrolling a list to its end with scrollThrough, refreshing
 * by pulling the SwipeRefreshLayout around a list. Like counts go through likeTwice and icon,
 * which compare the shown count and the drawable after each tap, including the shortened 1.0K
 * form.
 */
package com.prineno.prineno.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.prineno.prineno.Fragments.FragmentTripDetail;
import com.prineno.prineno.R;

import org.junit.Test;

import java.util.LinkedHashSet;
import java.util.Set;

public class DiscoverJobsTest extends AppTestBase {

    /** The drawable resource the image with this id under root shows. */
    static int icon(View root, int id) {
        // Robolectric's shadow of the drawable gives the resource id it was made from; the like
        // checks compare it with icon_liked and icon_like1.
        return shadowOf(((ImageView) all(root, id).get(0)).getDrawable()).getCreatedFromResId();
    }

    /** Scrolls the list down to its end, as the user does; the texts seen on the way. */
    private Set<String> scrollThrough(RecyclerView list, int id) {
        // Starts from the rows already bound; the LinkedHashSet keeps first-seen order and drops
        // texts seen again on later steps.
        Set<String> seen = new LinkedHashSet<>(texts(list, id));
        // Forty steps of 300 px, each followed by 100 ms of host time for any page load, cover
        // 12000 px; a list longer than that is not seen to its end.
        for (int i = 0; i < 40; i++) {
            list.scrollBy(0, 300);
            host.run(100);
            seen.addAll(texts(list, id));
        }
        // Back to the top so later row() lookups find the first rows bound.
        list.scrollToPosition(0);
        host.run(100);
        return seen;
    }

    @Test
    public void discoverShowsTripsPagedAndRefreshedAndArticles() {
        BackendClient bea = BackendClient.signUp(backend.url(), "bea@discover.example", "bea", "ruiz");
        // i <= 10 publishes eleven trips, 0 to 10, the last one newest.
        for (int i = 0; i <= 10; i++)
            publishTrip(bea, "Discover trip " + i, "place-bogota");
        signUp("dan@discover.example", "dan", "gil", "secret1");
        click(R.id.lo_discover);
        assertTrue(fragment("FRAGMENT_MY_PROFILE").isHidden());         // the first tap on a tab hides the others
        RecyclerView all = discoverPage(0).findViewById(R.id.rv_trips);
        waitFor(() -> texts(all, R.id.tv_vaca_description).contains("Discover trip 10"));
        // Page 1 of the Discover pager lists the same trips, so it is waited on as well.
        waitFor(() -> texts(discoverPage(1), R.id.tv_vaca_description).contains("Discover trip 10"));
        // the eleventh comes with the second page
        assertTrue(scrollThrough(all, R.id.tv_vaca_description).contains("Discover trip 0"));

        // A trip with 999 likes from others, made after the list loaded, shows only once the list
        // is pulled.
        likedByOthers(publishTrip(bea, "Discover fresh", "place-bogota"), 999);
        pull((SwipeRefreshLayout) all.getParent());
        waitFor(() -> texts(all, R.id.tv_vaca_description).contains("Discover fresh"));
        // a count shown shortened (1.0K) is counted on from the trip's own count
        View fresh = row(all, R.id.tv_vaca_description, "Discover fresh");
        // Liked makes 1000, shown shortened as 1.0K; unliked shows 999 in full.
        likeTwice(fresh, "1.0K", "999");

        // The same like and unlike on the trip's detail give the same texts.
        click(fresh.findViewById(R.id.lo_click_handler));
        assertEquals("Discover fresh", ((FragmentTripDetail) fragment("FRAGMENT_TRIP_DETAIL")).getTrip().getTitle());
        likeTwice(fragment("FRAGMENT_TRIP_DETAIL").getView(), "1.0K", "999");
        // Back to Discover before its pager is switched to articles.
        host.current().onBackPressed();

        pager(R.id.vp_discover).setCurrentItem(2);
        waitFor(() -> texts(discoverPage(2), R.id.tv_article_title).contains("One day in Bogotá"));

        // the drawer's My profile brings the hidden profile back
        ((DrawerLayout) view(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        click(view(R.id.nav_view).findViewById(R.id.lo_myprofile));
        assertFalse(fragment("FRAGMENT_MY_PROFILE").isHidden());
        assertTrue(fragment("FRAGMENT_DISCOVER").isHidden());
    }

    @Test
    public void discoverPagesOnAfterTheAppComesBack() {
        BackendClient bea = BackendClient.signUp(backend.url(), "bea@comeback.example", "bea", "ruiz");
        // 25 trips, so the oldest lies beyond the first pages.
        for (int i = 0; i < 25; i++)
            publishTrip(bea, "Paged trip " + i, "place-bogota");
        signUp("dan@comeback.example", "dan", "gil", "secret1");
        click(R.id.lo_discover);
        // Both lists must hold their first page before the app is left.
        waitFor(() -> texts(discoverPage(0), R.id.tv_vaca_description).contains("Paged trip 24")
                && texts(discoverPage(1), R.id.tv_vaca_description).contains("Paged trip 24"));
        // coming back brings the next page, and paging goes on after it
        host.leaveAndReturn();
        // Reaching "Paged trip 0", the first published, by scrolling proves paging still works on
        // each list.
        assertTrue(scrollThrough(discoverPage(0).findViewById(R.id.rv_trips), R.id.tv_vaca_description).contains("Paged trip 0"));
        assertTrue(scrollThrough(discoverPage(1).findViewById(R.id.rv_trips), R.id.tv_vaca_description).contains("Paged trip 0"));
    }

    @Test
    public void likeAndUnlikeAnArticle() {
        signUp("dan@likearticle.example", "dan", "gil", "secret1");
        click(R.id.lo_discover);
        pager(R.id.vp_discover).setCurrentItem(2);
        waitFor(() -> texts(discoverPage(2), R.id.tv_article_title).contains("One day in Bogotá"));
        RecyclerView articles = discoverPage(2).findViewById(R.id.rv_trips);
        View card = row(articles, R.id.tv_article_title, "One day in Bogotá");
        // the card's own like state arrives first; a tap before it would be overwritten by it
        host.run(500);
        // The baseline is read after the wait, so it already includes the card's own like state.
        int before = Integer.parseInt(texts(card, R.id.tv_likes).get(0));

        click(all(card, R.id.iv_like).get(0));
        waitFor(() -> icon(card, R.id.iv_like) == R.drawable.icon_liked);
        assertEquals(String.valueOf(before + 1), texts(card, R.id.tv_likes).get(0));
        synchronized (backend.store()) {
            // The store's likes map is keyed by the liked item's id and holds the users who liked
            // it.
            assertTrue(backend.store().likes.get("ar-bogota-day").contains(me()));
        }

        click(all(card, R.id.iv_like).get(0));
        waitFor(() -> icon(card, R.id.iv_like) == R.drawable.icon_like1);
        assertEquals(String.valueOf(before), texts(card, R.id.tv_likes).get(0));
        synchronized (backend.store()) {
            assertFalse(backend.store().likes.get("ar-bogota-day").contains(me()));
        }

        // with a thousand likes the count is shown shortened, and still counted on
        likedByOthers("ar-bogota-day", 1000);
        pull((SwipeRefreshLayout) articles.getParent());
        waitFor(() -> texts(articles, R.id.tv_likes).contains("1.0K"));
        // Both texts are 1.0K: liked gives 1001, unliked 1000, and both shorten to the same label.
        likeTwice(row(articles, R.id.tv_article_title, "One day in Bogotá"), "1.0K", "1.0K");
    }

    /** Likes the card under root, then takes the like back; the counts shown after each. */
    private void likeTwice(View root, String liked, String unliked) {
        // Waits on the icon switch after each tap, then reads the count once.
        host.run(500);          // the card's own like state arrives first
        click(all(root, R.id.iv_like).get(0));
        waitFor(() -> icon(root, R.id.iv_like) == R.drawable.icon_liked);
        assertEquals(liked, texts(root, R.id.tv_likes).get(0));
        click(all(root, R.id.iv_like).get(0));
        waitFor(() -> icon(root, R.id.iv_like) == R.drawable.icon_like1);
        assertEquals(unliked, texts(root, R.id.tv_likes).get(0));
    }

    @Test
    public void myFeedShowsFriendsTripsPagedAndRefreshed() {
        BackendClient bea = BackendClient.signUp(backend.url(), "bea@feed.example", "bea", "ruiz");
        BackendClient sam = BackendClient.signUp(backend.url(), "sam@feed.example", "sam", "vidal");
        signUp("dan@feed.example", "dan", "gil", "secret1");
        // Only this user's trips should show in the feed; the third user stays a stranger.
        befriend(bea, "dan@feed.example", "secret1");
        for (int i = 0; i <= 10; i++)
            publishTrip(bea, "Feed trip " + i, "place-bogota");
        // A non-friend's trip, which the feed must not show.
        publishTrip(sam, "Stranger's trip", "place-bogota");
        click(R.id.lo_my_feed);
        RecyclerView feed = in("FRAGMENT_MY_FEED", R.id.rv_feed);
        waitFor(() -> texts(feed, R.id.tv_vaca_description).contains("Feed trip 10"));
        Set<String> seen = scrollThrough(feed, R.id.tv_vaca_description);
        assertTrue(seen.contains("Feed trip 0"));
        assertFalse(seen.contains("Stranger's trip"));

        // A trip made after the feed loaded appears once the feed is pulled.
        publishTrip(bea, "Feed fresh", "place-bogota");
        pull(in("FRAGMENT_MY_FEED", R.id.swiperefresh));
        waitFor(() -> texts(feed, R.id.tv_vaca_description).contains("Feed fresh"));
    }

    /** A new user's places list, opened from the bottom bar. */
    private RecyclerView myPlaces(String email) {
        // Each call signs up a user under the given email, then waits until the places list has a
        // row.
        signUp(email, "dan", "gil", "secret1");
        click(R.id.lo_myplaces);
        RecyclerView places = in("FRAGMENT_MY_PLACES", R.id.rv_places);
        waitFor(() -> places.getChildCount() > 0);
        return places;
    }

    @Test
    public void aPlaceWithoutLodgingsShowsItsArticles() {
        RecyclerView places = myPlaces("dan@nolodging.example");
        // Only articles are expected for this place; the test waits for a known article title.
        click(row(places, R.id.tv_place_name, "Cartagena de Indias"));
        RecyclerView contents = in("FRAGMENT_PLACE_CONTENTS", R.id.rv_detail_place);
        waitFor(() -> texts(contents, R.id.tv_article_title).contains("One day in Bogotá"));
    }

    @Test
    public void myPlacesOpenAPlaceItsContentsAndALodgingToBook() {
        RecyclerView places = myPlaces("dan@places.example");
        // A place row's description shows its country.
        assertEquals("Colombia", texts(row(places, R.id.tv_place_name, "Bogotá"), R.id.tv_place_desc).get(0));

        click(row(places, R.id.tv_place_name, "Bogotá"));
        RecyclerView contents = in("FRAGMENT_PLACE_CONTENTS", R.id.rv_detail_place);
        // the first page: two articles and the city's one lodging, shuffled
        waitFor(() -> contents.getAdapter().getItemCount() == 3);
        assertEquals("Bogotá", ((TextView) in("FRAGMENT_PLACE_CONTENTS", R.id.tv_place_name)).getText().toString());
        NestedScrollView scroll = in("FRAGMENT_PLACE_CONTENTS", R.id.nsv);
        // Scrolling the NestedScrollView by 5000 px reaches its end and loads the next page: 3
        // items become 5.
        scroll.scrollBy(0, 5000);
        waitFor(() -> contents.getAdapter().getItemCount() == 5);
        // a pull shows the first page again
        pull(in("FRAGMENT_PLACE_CONTENTS", R.id.swiperefresh));
        waitFor(() -> contents.getAdapter().getItemCount() == 3);
        // After the pull's reset to 3, scrolling loads page two again, to 5.
        scroll.scrollBy(0, 5000);
        waitFor(() -> contents.getAdapter().getItemCount() == 5);

        // The lodging's name is shown in the tv_article_title view; its book-now label is visible.
        View lodging = row(contents, R.id.tv_article_title, "Casa Candelaria Hotel");
        assertEquals(View.VISIBLE, lodging.findViewById(R.id.tv_booknow).getVisibility());
        click(lodging.findViewById(R.id.lo_container));
        // The phone number arrives with the lodging's data, so it is what the wait watches.
        waitFor(() -> "+57 1 555 0101".equals(((TextView) in("FRAGMENT_PLACE_DETAIL", R.id.tv_hotel_phone)).getText().toString()));
        assertEquals("Casa Candelaria Hotel", ((TextView) in("FRAGMENT_PLACE_DETAIL", R.id.tv_hotel_name)).getText().toString());
        // getMapAsync hands the map to a callback; the array slot receives it, and 50 ms of host
        // time lets the callback run before the marker and the zoom of 17 are read.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) in("FRAGMENT_PLACE_DETAIL", R.id.map)).getMapAsync(m -> map[0] = m);
        host.run(50);
        assertEquals(4.5966, map[0].getMarkers().get(0).getPosition().latitude, 1e-4);
        assertEquals(17f, map[0].getCameraUpdate().position.zoom, 0);

        // Book now shows the WebView and loads the lodging's bookingUrl as held in the store.
        click(in("FRAGMENT_PLACE_DETAIL", R.id.bt_book_now));
        WebView page = in("FRAGMENT_PLACE_DETAIL", R.id.wv_place_website);
        assertEquals(View.VISIBLE, page.getVisibility());
        synchronized (backend.store()) {
            assertEquals(backend.store().places.get("pl-casa-candelaria").get("bookingUrl").getAsString(), shadowOf(page).getLastLoadedUrl());
        }
    }

    @Test
    public void aLodgingWithoutBookingUrlOffersNoBooking() {
        RecyclerView places = myPlaces("dan@nobooking.example");
        // Lisboa lies further down, so the list is scrolled to position 3 before row() looks for
        // it.
        places.scrollToPosition(3);
        host.run(100);
        click(row(places, R.id.tv_place_name, "Lisboa"));
        RecyclerView contents = in("FRAGMENT_PLACE_CONTENTS", R.id.rv_detail_place);
        waitFor(() -> texts(contents, R.id.tv_article_title).contains("Alfama Guesthouse"));
        View lodging = row(contents, R.id.tv_article_title, "Alfama Guesthouse");
        // With no booking URL the list's book-now label is GONE, and so is the detail's button
        // below.
        assertEquals(View.GONE, lodging.findViewById(R.id.tv_booknow).getVisibility());
        click(lodging.findViewById(R.id.lo_container));
        waitFor(() -> "Alfama Guesthouse".equals(((TextView) in("FRAGMENT_PLACE_DETAIL", R.id.tv_hotel_name)).getText().toString()));
        assertEquals(View.GONE, in("FRAGMENT_PLACE_DETAIL", R.id.bt_book_now).getVisibility());
    }

    @Test
    public void searchFindsTripsMomentsAndUsersAndOpensThem() {
        BackendClient bea = BackendClient.signUp(backend.url(), "bea@search.example", "beatriz", "quetzal");
        String trip = publishTrip(bea, "Quetzal watching", "place-bogota");       // without a cover
        postMoment(bea, trip, "Quetzal at dawn", "place-bogota");
        signUp("dan@search.example", "dan", "gil", "secret1");
        search("quetzal");
        // Search pages: 0 holds trips, 1 moments, 2 users.
        View trips = searchPage(0), moments = searchPage(1);
        waitFor(() -> texts(trips, R.id.tv_result_title).contains("Quetzal watching")
                && texts(moments, R.id.tv_result_title).contains("Quetzal at dawn"));

        click(all(trips, R.id.lo_common).get(0));
        waitFor(() -> fragment("FRAGMENT_TRIP_DETAIL") != null);
        // The first trip result opens the detail of exactly the published trip id.
        assertEquals(trip, ((FragmentTripDetail) fragment("FRAGMENT_TRIP_DETAIL")).getTrip().get_id());
        // Back, plus 100 ms, so the search screen is on top again before the next tap.
        host.current().onBackPressed();
        host.run(100);

        click(all(moments, R.id.lo_common).get(0));
        waitFor(() -> fragment("FRAGMENT_MOMENT_DETAIL") != null);
        host.current().onBackPressed();
        host.run(100);

        pager(R.id.vp_queries).setCurrentItem(2);
        // The user result shows the lowercase sign-up names capitalised: "beatriz", "quetzal"
        // become "Beatriz Quetzal".
        waitFor(() -> texts(searchPage(2), R.id.tv_friend_name).contains("Beatriz Quetzal"));
        click(all(searchPage(2), R.id.lo_section_invited).get(0));
        waitFor(() -> fragment("FRAGMENT_VISIT") != null);
    }

    @Test
    public void searchWithoutMatchSaysNoResults() {
        signUp("dan@nomatch.example", "dan", "gil", "secret1");
        search("xyzzy nothing");
        // Each page's no-results label is checked only after the pager has been moved onto or next
        // to that page.
        pager(R.id.vp_queries).setCurrentItem(1);
        waitFor(() -> searchPage(0).findViewById(R.id.tv_no_results).getVisibility() == View.VISIBLE
                && searchPage(1).findViewById(R.id.tv_no_results).getVisibility() == View.VISIBLE);
        pager(R.id.vp_queries).setCurrentItem(2);
        waitFor(() -> searchPage(2).findViewById(R.id.tv_no_results).getVisibility() == View.VISIBLE);

        // a trip made meanwhile is found by a pull
        pager(R.id.vp_queries).setCurrentItem(0);
        waitFor(() -> searchPage(0).findViewById(R.id.tv_no_results).getVisibility() == View.VISIBLE);
        // A matching trip published by a new backend user after the empty search.
        publishTrip(BackendClient.signUp(backend.url(), "bea@nomatch.example", "bea", "ruiz"), "xyzzy nothing at all", "place-bogota");
        pull(searchPage(0).findViewById(R.id.swiperefresh));
        waitFor(() -> texts(searchPage(0), R.id.tv_result_title).contains("xyzzy nothing at all"));
        // After the pull the results list is shown and the no-results label is GONE.
        assertTrue(searchPage(0).findViewById(R.id.rv_results).isShown());
        assertEquals(View.GONE, searchPage(0).findViewById(R.id.tv_no_results).getVisibility());

        // the advanced search open, the device turns
        click(in("FRAGMENT_SEARCH", R.id.iv_advanced_search));
        // The wait passes once the screen has been rebuilt with the profile fragment visible.
        host.rotate();
        waitFor(() -> fragment("FRAGMENT_MY_PROFILE") != null && fragment("FRAGMENT_MY_PROFILE").isVisible());
    }
}
