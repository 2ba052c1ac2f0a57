// Stand-in for the app's chat server (which can't be had): socket.io on path /chat, part of the
// backend replacement. A "chatMessage" is saved and sent as "newMessage" to the chat's other members.
package backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.HandshakeData;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.LinkedHashMap;
import java.util.Map;

class ChatServer {
    private final SocketIOServer server;
    private final Store store;

    ChatServer(Store store, Api api, int port) {
        this.store = store;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setContext("/chat");
        config.getSocketConfig().setReuseAddress(true);
        config.setAuthorizationListener(data -> userOf(data) != null);
        server = new SocketIOServer(config);
        server.addConnectListener(client -> client.set("user", userOf(client.getHandshakeData())));
        server.addEventListener("chatConnection", Map.class, (client, data, ack) -> {
            synchronized (store) {
                Store.Chat chat = store.chats.get(String.valueOf(data.get("chat")));
                if (chat != null && chat.users.contains(client.<String>get("user"))) {
                    client.sendEvent("connectedToChat", data);
                }
            }
        });
        server.addEventListener("chatMessage", Map.class, (client, data, ack) -> {
            String user = client.get("user");
            synchronized (store) {
                Store.Chat chat = store.chats.get(String.valueOf(data.get("chat")));
                if (chat == null || !chat.users.contains(user)) {
                    return;
                }
                Map<String, Object> sent = new LinkedHashMap<>();
                sent.put("chat", chat.id);
                sent.put("message", Api.toMap(api.addMessage(chat, user, String.valueOf(data.get("body")))));
                for (SocketIOClient other : server.getAllClients()) {
                    String to = other.get("user");
                    if (!user.equals(to) && chat.users.contains(to)) {
                        other.sendEvent("newMessage", sent);
                    }
                }
            }
        });
    }

    /** The user of a handshake: by its session cookie, else by its userid header. */
    private String userOf(HandshakeData data) {
        synchronized (store) {
            String session = Backend.cookies(data.getHttpHeaders().getAll("Cookie")).get("session");
            String user = session == null ? null : store.sessions.get(session);
            String header = data.getHttpHeaders().get("userid");
            return user != null ? user : store.users.containsKey(header) ? header : null;
        }
    }

    void start() {
        server.start();
    }

    void stop() {
        server.stop();
    }
}
