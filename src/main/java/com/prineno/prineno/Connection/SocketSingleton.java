/*
 * Wraps the application's shared Socket.IO socket in one process-wide instance that activities use
 * to join chats and send messages. getInstance builds it once from the first activity's
 * application. InitializeSocket must then be called with the current activity: it stores the
 * activity, registers the connection and chat listeners, adds a cookie and user id header to each
 * transport request, and connects. Incoming newMessage events are moved onto the UI thread and
 * passed to the open chat conversation fragment when they belong to its chat. turnSocketOff
 * removes the registrations and disconnects.
 */
package com.prineno.prineno.Connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.prineno.prineno.Fragments.FragmentChatConversation;
import com.prineno.prineno.Models.User;
import com.prineno.prineno.Utilities.SocketIOApplication;

import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.Transport;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketSingleton {
    private static final String TAG = "SocketSingletonx";

    /**
     * Taken from the application object, so every caller shares one connection; this class never
     * creates or replaces the socket itself.
     */
    private Socket mSocket;
    private SharedPreferences user_credentials;

    /**
     * Set only by InitializeSocket. The disconnect, error and new-message listeners use it to
     * reach the UI thread and the fragment manager, and they are registered in that same call
     * after it is set.
     */
    private AppCompatActivity activity;

    private static SocketSingleton socketSingletonInstance;

    private SocketSingleton(AppCompatActivity activity) {
        SocketIOApplication app = (SocketIOApplication)activity.getApplication();
        mSocket = app.getSocket();
    }

    /**
     * Lazily creates the instance on the first call. Later calls return it unchanged and do not
     * use their activity argument, so the socket always comes from the first activity's
     * application.
     */
    public static SocketSingleton getInstance(AppCompatActivity activity) {
        if (socketSingletonInstance == null) {
            socketSingletonInstance = new SocketSingleton(activity);
        }

        return socketSingletonInstance;
    }

    public void InitializeSocket(AppCompatActivity activity) {
        this.activity = activity;

        mSocket.on(Socket.EVENT_CONNECT,onConnect);
        mSocket.on(Socket.EVENT_DISCONNECT,onDisconnect);
        mSocket.on(Socket.EVENT_CONNECT_ERROR,onConnectError);
        mSocket.on(Socket.EVENT_CONNECT_TIMEOUT,onConnectError);
        mSocket.on("newMessage",newMessageListener);
        mSocket.on("connectedToChat",connectedToChatListener);

        // The header hook below reads set_cookie from these preferences at each transport request,
        // not here, so a cookie saved after this call is still sent.
        user_credentials = activity.getBaseContext().getSharedPreferences("prineno2", Context.MODE_PRIVATE);

        // The manager emits EVENT_TRANSPORT each time it creates a transport, so the request
        // headers below are attached to every transport it opens.
        mSocket.io().on(Manager.EVENT_TRANSPORT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Transport transport = (Transport)args[0];

                transport.on(Transport.EVENT_REQUEST_HEADERS, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        @SuppressWarnings("unchecked")
                        Map<String, List<String>> headers = (Map<String, List<String>>)args[0];

                        // The stored cookie string gets a trailing semicolon; when nothing is
                        // stored, getString returns null and the header text becomes null followed
                        // by the semicolon.
                        headers.put("Cookie", Arrays.asList(user_credentials.getString("set_cookie", null) + ";"));
                        headers.put("userid", Arrays.asList(User.getInstance().get_id()));
                    }
                });
                transport.on(Transport.EVENT_RESPONSE_HEADERS, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        @SuppressWarnings("unchecked")
                        Map<String, List<String>> headers = (Map<String, List<String>>)args[0];
                    }
                });
            }
        });

        // Connecting comes last so that the first handshake already carries the headers and every
        // listener is in place for the first events.
        mSocket.connect();
    }

    public void emitChatConnection(JSONObject chat) {
        Log.i(TAG, "emitChatConnection() chat: " + chat);
        mSocket.emit("chatConnection",chat);

    }

    public void emitChatMessage(JSONObject message) {
        Log.i(TAG, "emitChatMessage() message: " + message);
        mSocket.emit("chatMessage", message);
    }

    private Emitter.Listener onConnect = new Emitter.Listener()
    {
        @Override
        public void call(Object... args)
        {
            Log.i(TAG, "Socket_connected");
            Log.i(TAG, "Socket_connected, id: " + mSocket.id() );

        }
    };

    private Emitter.Listener onDisconnect = new Emitter.Listener()
    {
        @Override
        public void call(Object... args)
        {
            SocketSingleton.this.activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Log.i(TAG, "disconnected");
                }
            });
        }
    };

    private Emitter.Listener onConnectError = new Emitter.Listener()
    {
        @Override
        public void call(final Object... args)
        {
            SocketSingleton.this.activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Log.e(TAG, "Error connecting");

                }
            });
        }
    };

    private Emitter.Listener newMessageListener = new Emitter.Listener()
    {
        @Override
        public void call(final Object... args)
        {
            // Socket callbacks arrive off the main thread, while receiveChatMessage looks up a
            // fragment and updates its views, so the work is posted to the activity's UI thread.
            SocketSingleton.this.activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Log.i(TAG, "messages_received" + args[0].toString());
                    receiveChatMessage(args[0].toString());
                }
            });
        }
    };

    private Emitter.Listener connectedToChatListener = new Emitter.Listener()
    {
        @Override
        public void call(final Object... args)
        {
            Log.i(TAG, "connected to chat");
        }
    };

    /**
     * Expects a payload like {chat: c1, message: {user: u2, body: hi}}. With current user u1 and
     * an open fragment whose chat id is c1, hi is added as a friend message. The same payload from
     * user u1, or for chat c2, changes nothing. Malformed text or a missing key throws
     * JSONException, which is printed and the message is dropped.
     */
    private void receiveChatMessage(String messageString) {
        JSONObject chatMessageData;

        //If a new chat item occurs while the chat fragment is open, update the chat UI

        try {
            chatMessageData = new JSONObject(messageString);

            FragmentChatConversation fragmentChatConversation = (FragmentChatConversation)activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_CHAT_CONVERSATION");

            //If the chat fragment is not open, it will be null
            if(fragmentChatConversation != null) {

                // Messages whose author is the current user are skipped, so only other users'
                // messages are added as friend messages.
                if (!chatMessageData.getJSONObject("message").getString("user").equals(User.getInstance().get_id())) {
                    if(chatMessageData.getString("chat").equals(fragmentChatConversation.getChatId())) {
                        fragmentChatConversation.addFriendMessage(chatMessageData.getJSONObject("message").getString("body"));
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void offChatConnection() {
        mSocket.off("connectedToChat", connectedToChatListener);
    }

    public void offNewMessage() {
        mSocket.off("newMessage", newMessageListener);
    }

    /**
     * Removes every socket listener InitializeSocket added and the transport header hook on io(),
     * then disconnects.
     */
    public void turnSocketOff() {
        mSocket.off(Socket.EVENT_CONNECT,onConnect);
        mSocket.off(Socket.EVENT_DISCONNECT,onDisconnect);
        mSocket.off(Socket.EVENT_CONNECT_ERROR,onConnectError);
        mSocket.off(Socket.EVENT_CONNECT_TIMEOUT,onConnectError);
        offChatConnection();
        offNewMessage();
        // Called without a listener, off removes every listener on the manager's transport event,
        // not only the header hook added in InitializeSocket.
        mSocket.io().off(Manager.EVENT_TRANSPORT);
        mSocket.disconnect();
    }


}
