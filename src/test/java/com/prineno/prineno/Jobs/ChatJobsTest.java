/*
 * Runs the app's chat screens against the backend replacement while a second user takes part from
 * outside it. That user signs up through BackendClient, becomes the app user's friend or invites
 * them to a trip, and then joins the chat server on its own socket.io socket carrying its session
 * cookie. Messages it sends reach the app through the server, and messages it receives are
 * collected in received. Results are checked on screen, in that list and in the backend's store,
 * which is read under the store's lock. connect must run before send, and disconnect closes the
 * socket after each test.
 */
package com.prineno.prineno.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.Connection.SocketSingleton;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.SocketIOApplication;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.Store;
import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.engineio.client.Transport;

public class ChatJobsTest extends AppTestBase {
    private Socket other;
    /** The bodies of the messages the other member's socket received. */
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());

    /** The other member, as a second app would be: a socket on the chat server with that user's session cookie. */
    private void connect(BackendClient member) throws URISyntaxException, InterruptedException {
        IO.Options options = new IO.Options();
        options.path = "/chat";
        // forceNew gives this socket a manager of its own, not shared with the app's socket to the
        // same server.
        options.forceNew = true;
        other = IO.socket(backend.socketUrl(), options);
        // Each new transport gets a hook that adds the member's session cookie to its request
        // headers, so the server takes this socket for that user.
        other.io().on(Manager.EVENT_TRANSPORT, t -> ((Transport) t[0]).on(Transport.EVENT_REQUEST_HEADERS, h -> {
            @SuppressWarnings("unchecked")
            Map<String, List<String>> headers = (Map<String, List<String>>) h[0];
            headers.put("Cookie", Collections.singletonList("session=" + member.session()));
        }));
        other.on("newMessage", m -> {
            try {
                // Runs on the socket's thread, which is why received is a synchronized list; the
                // body sits under message.
                received.add(((JSONObject) m[0]).getJSONObject("message").getString("body"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        other.connect();
        // Waits at most 200 times 25 ms, about 5 s, and does not fail if still unconnected; a
        // later waitFor times out instead.
        for (int i = 0; i < 200 && !other.connected(); i++)
            Thread.sleep(25);
    }

    private void send(String chat, String body) throws JSONException {
        other.emit("chatMessage", new JSONObject().put("chat", chat).put("body", body));
    }

    @After
    public void disconnect() {
        if (other != null)
            other.disconnect();
    }

    private static String chatOf(BackendClient member) {
        // The member's first chat, whichever the backend lists first; enough for tests where the
        // member has exactly one.
        for (JsonElement chat : JsonParser.parseString(member.call("GET", "/common/chats", null)).getAsJsonArray())
            return chat.getAsJsonObject().get("_id").getAsString();
        throw new AssertionError("no chat");
    }

    private List<String> stored(String chat) {
        List<String> bodies = new ArrayList<>();
        // Holding the store's lock keeps the list from changing mid-copy, and serverSilentFor in
        // AppTestBase takes the same lock.
        synchronized (backend.store()) {
            for (Store.Message m : backend.store().chats.get(chat).messages)
                bodies.add(m.body);
        }
        return bodies;
    }

    private RecyclerView messages() {
        return in("FRAGMENT_CHAT_CONVERSATION", R.id.messages);
    }

    /** Opens my chats from the toolbar and the chat in the row showing this name. */
    private void openChat(String name) {
        click(R.id.iv_chats);
        ListView chats = in("FRAGMENT_CHAT", R.id.lv_chat);
        waitFor(() -> texts(chats, R.id.tv_chat_emitter).contains(name));
        // The row clicked is the child view at the index of the name among the shown rows.
        int row = texts(chats, R.id.tv_chat_emitter).indexOf(name);
        chats.performItemClick(chats.getChildAt(row), row, row);
        waitFor(() -> fragment("FRAGMENT_CHAT_CONVERSATION") != null && messages().getAdapter() != null);
    }

    private void sendFromApp(String text) {
        ((TextView) in("FRAGMENT_CHAT_CONVERSATION", R.id.et_message)).setText(text);
        click(in("FRAGMENT_CHAT_CONVERSATION", R.id.ib_send));
    }

    @Test
    public void myChatsAreListedAndAnnouncedAndAChatWithAFriendGoesBothWays() throws Exception {
        BackendClient bea = BackendClient.signUp(backend.url(), "bea@chat.example", "bea", "ruiz");
        signUp("dan@chat.example", "dan", "gil", "secret1");
        befriend(bea, "dan@chat.example", "secret1");
        String chat = chatOf(bea);
        connect(bea);
        // 52 is two more than the fifty the chat screen loads first, so a pull has exactly two
        // older messages to add.
        for (int i = 0; i < 52; i++)
            send(chat, "old " + i);
        waitFor(() -> stored(chat).size() == 52);

        openChat("Bea");
        // the chat server answered the app's announcement of the chat
        assertTrue(ShadowLog.getLogsForTag("SocketSingletonx").stream().anyMatch(l -> l.msg.equals("connected to chat")));
        assertEquals("Bea", ((TextView) in("FRAGMENT_CHAT_CONVERSATION", R.id.tv_chat_receptor)).getText().toString());
        // the newest fifty, oldest first; pulling brings the two older ones
        assertEquals(50, messages().getAdapter().getItemCount());
        pull(in("FRAGMENT_CHAT_CONVERSATION", R.id.swipe_chat));
        waitFor(() -> messages().getAdapter().getItemCount() == 52);
        // Scrolling to the top makes the oldest row bound, so its text is found among the child
        // views.
        messages().scrollToPosition(0);
        host.run(50);
        assertEquals("old 0", texts(messages(), R.id.message).get(0));

        // The newlines around the text must not reach the other member or the store: both expect
        // hello bea.
        sendFromApp("\nhello bea\n");
        waitFor(() -> received.contains("hello bea"));
        // Index 52 because the 52 earlier messages fill 0 to 51.
        assertEquals("hello bea", stored(chat).get(52));
        assertEquals("", ((TextView) in("FRAGMENT_CHAT_CONVERSATION", R.id.et_message)).getText().toString());
        assertEquals("hello bea", texts(messages(), R.id.message).get(texts(messages(), R.id.message).size() - 1));

        send(chat, "hi dan");
        waitFor(() -> texts(messages(), R.id.message).contains("hi dan"));

        // the screen pauses and resumes twice: the socket keeps one transport hook
        TravelerMainActivity main = (TravelerMainActivity) host.current();
        for (int i = 0; i < 2; i++) {
            SocketSingleton.getInstance(main).turnSocketOff();
            SocketSingleton.getInstance(main).InitializeSocket(main);
        }
        assertEquals(1, ((SocketIOApplication) main.getApplication()).getSocket().io().listeners(Manager.EVENT_TRANSPORT).size());
    }

    @Test
    public void myChatsArePagedAndRefreshed() {
        signUp("dan@manychats.example", "dan", "gil", "secret1");
        for (int i = 0; i < 16; i++)
            befriend(BackendClient.signUp(backend.url(), "friend" + i + "@manychats.example", "friend" + i, "chat"), "dan@manychats.example", "secret1");
        click(R.id.iv_chats);
        ListView chats = view(R.id.lv_chat);
        // Sixteen friends give sixteen chats, and the first page holds 15.
        waitFor(() -> chats.getAdapter() != null && chats.getAdapter().getCount() == 15);
        // at the end of the list the next page is added after the first
        chats.setSelection(14);
        waitFor(() -> chats.getAdapter().getCount() == 16);
        // a pull loads the first page again
        SwipeRefreshLayout swipe = view(R.id.swipe_chats);
        // Set first so that the check below shows the app itself ended the refresh after reloading
        // the first page.
        swipe.setRefreshing(true);
        pull(swipe);
        waitFor(() -> chats.getAdapter().getCount() == 15 && !swipe.isRefreshing());
    }

    @Test
    public void aGroupTripsChatShowsWhoWrites() throws Exception {
        BackendClient bea = BackendClient.signUp(backend.url(), "bea@groupchat.example", "bea", "ruiz");
        signUp("dan@groupchat.example", "dan", "gil", "secret1");
        // Inviting the app user to the trip puts them in the trip's group chat, the only chat bea
        // has, so chatOf returns it.
        bea.call("POST", "/common/trip", "{\"title\":\"Coffee route\",\"description\":\"d\",\"categories\":[\"Food\"],"
                + "\"placeId\":\"place-bogota\",\"draft\":false,\"invitedAdmins\":[],\"invitedUsers\":[\"" + me() + "\"],\"tags\":[]}");
        String chat = chatOf(bea);
        connect(bea);
        send(chat, "welcome aboard");
        waitFor(() -> stored(chat).size() == 1);

        openChat("Coffee route");
        assertEquals("Group: Coffee route", ((TextView) in("FRAGMENT_CHAT_CONVERSATION", R.id.tv_chat_receptor)).getText().toString());
        // others' messages carry their names
        TextView name = (TextView) all(messages(), R.id.username).get(0);
        assertEquals(View.VISIBLE, name.getVisibility());
        // The sender's name shows with capitals even though bea signed up as bea ruiz.
        assertEquals("Bea Ruiz", name.getText().toString());
        send(chat, "see you there");
        waitFor(() -> texts(messages(), R.id.message).contains("see you there"));

        sendFromApp("thanks");
        waitFor(() -> received.contains("thanks"));
        // Index 2 after welcome aboard at 0 and see you there at 1.
        assertEquals("thanks", stored(chat).get(2));
    }
}
