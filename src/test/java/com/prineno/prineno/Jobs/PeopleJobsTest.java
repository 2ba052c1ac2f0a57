/*
 * Robolectric tests of the app's people features: visiting profiles from search or the chat list,
 * sending, repeating, accepting and rejecting friend requests, and removing, blocking or reporting
 * users. Other accounts are created with `BackendClient` against the test backend, while the
 * device user signs up or logs in through the UI. Each test acts on views, popups and dialogs,
 * then checks shown text and the backend store, taking the store's lock before reading or changing
 * it. The private helpers find the visited profile's fragment, the found-users list and the
 * notification rows, so the tests share one way of reaching them.
 */
package com.prineno.prineno.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.prineno.prineno.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import backend.Store;

public class PeopleJobsTest extends AppTestBase {
    /**
     * Fragment tag of the visited profile, passed to `in` and `fragment` to find its views.
     */
    private static final String VISIT = "FRAGMENT_VISIT";

    @Test
    public void visitAUserFoundBySearch() throws InterruptedException {
        BackendClient rosa = BackendClient.signUp(backend.url(), "people-rosa@mail.example", "rosa", "diazmont");
        // Sets the bio that the visited profile shows later.
        rosa.call("PUT", "/common/profiledata", "{\"firstName\":\"rosa\",\"lastName\":\"diazmont\",\"bio\":\"Mountains\"}");
        String andes = publishTrip(rosa, "Andes", "place-bogota");
        // A draft trip, which must not be listed. This is why the trip count is 1 and the counter
        // reads "1".
        rosa.call("POST", "/common/trip", "{\"title\":\"Draft\",\"placeId\":\"place-kyoto\",\"draft\":true}");
        signUp("people-tom@mail.example", "tom", "hill", "secret1");
        visitFromSearch("rosa diazmont");
        RecyclerView trips = in(VISIT, R.id.rv_profile);
        waitFor(() -> find(trips, "Andes") != null);
        assertEquals(1, trips.getAdapter().getItemCount());
        // The stored lower-case names are shown title-cased.
        assertEquals("Rosa Diazmont", visitText(R.id.tv_profile_name));
        assertEquals("Mountains", visitText(R.id.tv_profile_bio));
        assertEquals("1", visitText(R.id.tv_vacas_number));
        // The map view keeps its map in a field named "map", read by reflection. One marker stands
        // for the one published trip.
        GoogleMap map = ReflectionHelpers.getField(in(VISIT, R.id.map), "map");
        waitFor(() -> map.getMarkers().size() == 1);

        // the trip is gone: a pull shows none
        synchronized (backend.store()) {
            // The trip is removed from the store directly, not through the API, so only a reload
            // can reveal it is gone.
            backend.store().trips.remove(andes);
        }
        pull(in(VISIT, R.id.swiperefresh));
        host.run(500);
        assertEquals(0, trips.getAdapter().getItemCount());
        assertNull(find(trips, "Andes"));

        // offline, a visit times out and says so
        host.current().onBackPressed();
        host.run(100);
        serverSilentFor(8000);
        ((RecyclerView) view(R.id.rv_found_users)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lo_section_invited).performClick();
        // The request must end in a shown dialog titled with the error string, not just any
        // dialog.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && string(R.string.error).equals(((TextView) dialogView(R.id.tv_title)).getText().toString()));
    }

    @Test
    public void visitAFriendFromTheChatList() {
        BackendClient lia = BackendClient.signUp(backend.url(), "people-lia@mail.example", "lia", "sand");
        publishTrip(lia, "Kyoto spring", "place-kyoto");
        signUp("people-max@mail.example", "max", "wolf", "secret1");
        // Becoming friends gives the device user a chat with Lia, whose picture opens her profile.
        befriend(lia, "people-max@mail.example", "secret1");
        click(R.id.iv_chats);
        waitFor(() -> fragment("FRAGMENT_CHAT") != null && ((ListView) view(R.id.lv_chat)).getChildCount() == 1);
        ((ListView) view(R.id.lv_chat)).getChildAt(0).findViewById(R.id.iv_trip_invited1_pic).performClick();
        waitFor(() -> fragment(VISIT) != null && fragment(VISIT).getView() != null && find(in(VISIT, R.id.rv_profile), "Kyoto spring") != null);
        assertEquals("Lia Sand", visitText(R.id.tv_profile_name));
        // For a friend, the profile's edit button shows the friends label.
        assertEquals(string(R.string.friends), visitText(R.id.bt_edit_profile));
    }

    @Test
    public void sendAFriendRequest() throws JSONException {
        BackendClient kai = BackendClient.signUp(backend.url(), "people-kai@mail.example", "kai", null);      // no last name
        signUp("people-jo@mail.example", "jo", "park", "secret1");
        visitFromSearch("kai");
        waitFor(() -> "Kai".equals(visitText(R.id.tv_profile_name)));
        waitFor(() -> string(R.string.add_friend).equals(visitText(R.id.bt_edit_profile)));
        // Tapping "add friend" must switch the button to pending once the request is stored.
        tap(VISIT, R.id.bt_edit_profile);
        waitFor(() -> string(R.string.pending).equals(visitText(R.id.bt_edit_profile)));
        Store.User jo = storedUser("people-jo@mail.example");
        // Kai's side confirms the request. It also gets a friend-request notification at index 0
        // that targets Jo.
        assertEquals("true", kai.call("GET", "/common/pendingfriendrequestbyuser?id=" + jo.id, null));
        JSONArray notifications = new JSONArray(kai.call("GET", "/common/notifications", null));
        assertEquals("friendrequest", notifications.getJSONObject(0).getJSONObject("type").getString("identifier"));
        assertEquals(jo.id, notifications.getJSONObject(0).getJSONObject("targetUser").getString("_id"));
    }

    @Test
    public void aFriendRequestAlreadyMadeIsTold() {
        BackendClient me = BackendClient.signUp(backend.url(), "people-ed@mail.example", "ed", "stone");
        BackendClient fay = BackendClient.signUp(backend.url(), "people-fay@mail.example", "fay", "moorcroft");
        logIn("people-ed@mail.example", "secret1");
        visitFromSearch("fay moorcroft");
        // Waiting for "add friend" proves the profile loaded before the duplicate request exists,
        // so the button still offers to send one.
        waitFor(() -> string(R.string.add_friend).equals(visitText(R.id.bt_edit_profile)));
        // meanwhile the same account asks from another device
        me.call("POST", "/common/sendfriendrequest", "{\"user\":\"" + fay.id + "\"}");
        // The server already holds the request, so this tap must end in the "already exists"
        // dialog.
        tap(VISIT, R.id.bt_edit_profile);
        waitFor(() -> string(R.string.friend_request_already_exists).equals(dialogText()));
    }

    @Test
    public void acceptAndRejectFriendRequestsFromTheNotifications() throws JSONException {
        BackendClient me = BackendClient.signUp(backend.url(), "people-gus@mail.example", "gus", "reed");
        BackendClient ava = BackendClient.signUp(backend.url(), "people-ava@mail.example", "ava", "fox");
        BackendClient ben = BackendClient.signUp(backend.url(), "people-ben@mail.example", "ben", "cole");
        ava.call("POST", "/common/sendfriendrequest", "{\"user\":\"" + me.id + "\"}");
        ben.call("POST", "/common/sendfriendrequest", "{\"user\":\"" + me.id + "\"}");
        logIn("people-gus@mail.example", "secret1");
        click(R.id.iv_notifs);
        // Waiting for row 1 ensures both request rows are bound before either is answered.
        waitFor(() -> fragment("FRAGMENT_NOTIFICATIONS") != null && notificationRow(1) != null);
        // newest first: ben's, then ava's; each row shows its request pending until answered
        answerFriendRequest(1, R.id.bt_accept);
        answerFriendRequest(0, R.id.bt_reject);
        synchronized (backend.store()) {
            Store.User gus = backend.store().users.get(me.id);
            // Accepting makes the friendship mutual and creates a single chat between the two
            // users; rejecting adds no friend.
            assertTrue(gus.friends.contains(ava.id) && backend.store().users.get(ava.id).friends.contains(me.id));
            assertFalse(gus.friends.contains(ben.id));
        }
        JSONArray chats = new JSONArray(me.call("GET", "/common/chats", null));
        assertEquals(1, chats.length());
        assertEquals(2, chats.getJSONObject(0).getJSONArray("users").length());
    }

    @Test
    public void removeAFriendOrBlockAUserFromTheChatList() {
        BackendClient cy = BackendClient.signUp(backend.url(), "people-cy@mail.example", "cy", "hart");
        BackendClient dee = BackendClient.signUp(backend.url(), "people-dee@mail.example", "dee", "vale");
        signUp("people-ida@mail.example", "ida", "lund", "secret1");
        befriend(cy, "people-ida@mail.example", "secret1");
        befriend(dee, "people-ida@mail.example", "secret1");
        click(R.id.iv_chats);
        ListView chats = view(R.id.lv_chat);
        // One chat per befriended user, so two rows.
        waitFor(() -> chats.getChildCount() == 2);
        // newest first: dee's chat, then cy's
        assertNotNull(find(chats.getChildAt(0), "Dee"));
        chats.getChildAt(0).findViewById(R.id.iv_chat_options).performClick();
        popupView(R.id.lo_remove_friend).performClick();
        // Removing Dee leaves only Cy's chat, which then becomes row 0 for the block.
        waitFor(() -> "user removed".equals(snackbarText()) && chats.getChildCount() == 1 && find(chats.getChildAt(0), "Cy") != null);
        chats.getChildAt(0).findViewById(R.id.iv_chat_options).performClick();
        popupView(R.id.lo_block_user).performClick();
        waitFor(() -> "user blocked".equals(snackbarText()));
        synchronized (backend.store()) {
            Store.User ida = backend.store().users.get(storedUser("people-ida@mail.example").id);
            // The friendship must be gone on both sides, and Cy must be on the blocked list.
            assertFalse(ida.friends.contains(dee.id) || backend.store().users.get(dee.id).friends.contains(ida.id));
            assertTrue(ida.blocked.contains(cy.id));
        }
    }

    @Test
    public void reportOrBlockTheOwnerOfAMomentFromItsCard() {
        BackendClient owner = BackendClient.signUp(backend.url(), "people-zed@mail.example", "zed", "quinnell");
        String trip = publishTrip(owner, "Lisbon days", "place-lisbon");
        postMoment(owner, trip, "Tram 28", "place-lisbon");
        signUp("people-amy@mail.example", "amy", "nash", "secret1");
        // The trip is reached through discover and then search, so both lists hold it before the
        // block.
        click(R.id.lo_discover);
        waitFor(() -> texts(discoverPage(0), R.id.tv_vaca_description).contains("Lisbon days"));
        search("Lisbon");
        waitFor(() -> texts(searchPage(0), R.id.tv_result_title).contains("Lisbon days"));
        click(all(searchPage(0), R.id.lo_common).get(0));
        waitFor(() -> fragment("FRAGMENT_TRIP_DETAIL") != null && fragment("FRAGMENT_TRIP_DETAIL").getView() != null);
        RecyclerView moments = in("FRAGMENT_TRIP_DETAIL", R.id.rv_moments);
        waitFor(() -> moments.findViewHolderForAdapterPosition(0) != null);
        View options = moments.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_options_icon);
        // Each pair links a popup row to the question its confirmation dialog must ask; the block
        // comes last because it closes the trip detail.
        int[][] rows = {{R.id.lo_report_user, R.string.query_report_user}, {R.id.lo_report_moment, R.string.query_report_moment},
                {R.id.lo_block_user, R.string.query_block_user}};
        for (int[] row : rows) {
            options.performClick();
            popupView(row[0]).performClick();
            host.run(50);
            assertEquals(string(row[1]), ((TextView) dialogView(R.id.tv_body)).getText().toString());
            dialogView(R.id.bt_yes).performClick();
            host.run(50);
        }
        // Exactly two MomentCard log lines mention "lo_report_", matching the two report rows.
        assertEquals(2, ShadowLog.getLogsForTag("MomentCard").stream().filter(l -> l.msg.contains("lo_report_")).count());
        waitFor(() -> fragment("FRAGMENT_TRIP_DETAIL") == null);
        // The blocked list must hold the owner alone.
        assertEquals(Collections.singletonList(owner.id), storedUser("people-amy@mail.example").blocked);
        // both lists the trip was found in are refreshed without it, no pull
        waitFor(() -> searchPage(0).findViewById(R.id.tv_no_results).getVisibility() == View.VISIBLE
                && !texts(discoverPage(0), R.id.tv_vaca_description).contains("Lisbon days"));
    }

    /** Searches from the toolbar and opens the first user found. */
    private void visitFromSearch(String query) {
        search(query);
        waitFor(() -> view(R.id.tab_layout) != null);
        ((ViewGroup) ((TabLayout) view(R.id.tab_layout)).getChildAt(0)).getChildAt(2).performClick();
        waitFor(() -> view(R.id.rv_found_users) != null && ((RecyclerView) view(R.id.rv_found_users)).findViewHolderForAdapterPosition(0) != null);
        ((RecyclerView) view(R.id.rv_found_users)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lo_section_invited).performClick();
        waitFor(() -> fragment(VISIT) != null && fragment(VISIT).getView() != null);
    }

    /**
     * Works for the edit button too, since a button is a `TextView`.
     */
    private String visitText(int id) {
        return ((TextView) in(VISIT, id)).getText().toString();
    }

    private View notificationRow(int position) {
        RecyclerView.ViewHolder row = ((RecyclerView) view(R.id.rv_notifications)).findViewHolderForAdapterPosition(position);
        // Null while the position has no bound row, so `waitFor` can poll until the list shows it.
        return row == null ? null : row.itemView;
    }

    /** Taps the pending friend request in that row and answers it; waits until the reloaded list shows it answered. */
    private void answerFriendRequest(int position, int answer) {
        // A visible read icon marks the request as pending. Answering it in the dialog must hide
        // the icon in the reloaded row at the same position.
        assertEquals(View.VISIBLE, notificationRow(position).findViewById(R.id.iv_icon_read).getVisibility());
        notificationRow(position).findViewById(R.id.lo_notification_section).performClick();
        host.run(50);
        dialogView(answer).performClick();
        waitFor(() -> notificationRow(position) != null && notificationRow(position).findViewById(R.id.iv_icon_read).getVisibility() != View.VISIBLE);
    }

    private String snackbarText() {
        TextView text = host.current().findViewById(R.id.snackbar_text);
        // Null while no snackbar is shown, so callers can compare it to expected text without a
        // null check.
        return text == null ? null : text.getText().toString();
    }
}
