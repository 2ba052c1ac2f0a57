// Stand-in for the app's backend (which can't be had): the in-memory data of the backend
// replacement, with what must exist before anyone signs up read from seed.json beside it.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

public class Store {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    public static class User {
        public String id, email, password, firstName = "", lastName = "", username, bio = "", type, rssURL, firebaseToken, picture, cover, createdAt, updatedAt;
        /** "facebook", "twitter" or "pinterest" to the linked account's id. */
        public final Map<String, String> social = new HashMap<>();
        public final List<String> friends = new ArrayList<>(), blocked = new ArrayList<>();
        /** Privacy (option indices) and notification switches, keyed as the app sends them. */
        public JsonObject settings;
    }

    public static class Trip {
        public String id, owner, title, description, placeId, cover, endDate, createdAt, updatedAt;
        public boolean draft;
        public List<String> categories = new ArrayList<>(), tags = new ArrayList<>(), invitedUsers = new ArrayList<>(), invitedAdmins = new ArrayList<>();
    }

    public static class Moment {
        public String id, trip, creator, title, description, day, placeId, locationString, createdAt, updatedAt;
        public Double latitude, longitude;
        public boolean draft;
        public List<String> categories = new ArrayList<>(), tags = new ArrayList<>();
    }

    public static class Media {
        public String id, moment, owner, url, width, height, createdAt;
        public List<String> taggedUsers = new ArrayList<>();
    }

    public static class Comment {
        /** parentType is "trip", "moment" or "article"; parent is the replied comment's id, or null. */
        public String id, user, parentType, parentId, parent, body, createdAt;
    }

    public static class FriendRequest {
        public String id, sender, receiver, createdAt, updatedAt;
        public boolean pending = true, accepted;
    }

    public static class Notification {
        /** type is the identifier: "trip", "friendrequest" or "friendrequestacceptance". */
        public String id, user, type, description, targetUser, trip, tripLike, tripComment, friendRequest, createdAt;
        public boolean read;
    }

    public static class Chat {
        /** trip is set for a group trip's chat, null for a chat between two friends. */
        public String id, trip, createdAt, updatedAt;
        public List<String> users = new ArrayList<>();
        public final List<Message> messages = new ArrayList<>();
    }

    public static class Message {
        public String id, user, userName, body, date;
        public List<String> visibleTo;
    }

    /** A trip or moment category (its title) or hashtag (its label). */
    public static class Named {
        public String id, name;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    /** session cookie value to user id */
    public final Map<String, String> sessions = new HashMap<>();
    public final Map<String, Trip> trips = new LinkedHashMap<>();
    public final Map<String, Moment> moments = new LinkedHashMap<>();
    public final Map<String, Media> media = new LinkedHashMap<>();
    public final Map<String, Comment> comments = new LinkedHashMap<>();
    public final Map<String, FriendRequest> friendRequests = new LinkedHashMap<>();
    public final Map<String, Notification> notifications = new LinkedHashMap<>();
    public final Map<String, Chat> chats = new LinkedHashMap<>();
    public final Map<String, Named> categories = new LinkedHashMap<>(), tags = new LinkedHashMap<>();
    /** liked object's id (trip, moment or article) to the ids of the users who like it */
    public final Map<String, Set<String>> likes = new HashMap<>();
    /** path under the backend's address ("/uploads/<id>.jpg") to the picture's bytes */
    public final Map<String, byte[]> files = new HashMap<>();

    // from the seed
    public final JsonArray userTypes, notificationTypes, seePostsOptions, lookupOptions;
    public final JsonObject settingsDefaults;
    public final Map<String, JsonObject> countries = new LinkedHashMap<>(), places = new LinkedHashMap<>(), articles = new LinkedHashMap<>();

    private final String base;
    private final long epoch = Instant.now().getEpochSecond();
    private long seq;

    /** base is the backend's own address, put before the paths of the pictures it serves. */
    Store(String base, Path seed) throws IOException {
        this.base = base;
        JsonObject s = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        paint(s);
        userTypes = s.getAsJsonArray("userTypes");
        notificationTypes = s.getAsJsonArray("notificationTypes");
        seePostsOptions = s.getAsJsonArray("whoCanSeePostsOptions");
        lookupOptions = s.getAsJsonArray("whoCanLookupOptions");
        settingsDefaults = s.getAsJsonObject("settingsDefaults");
        for (JsonElement title : s.getAsJsonArray("categories")) {
            named(categories, title.getAsString());
        }
        index(s.getAsJsonArray("countries"), countries);
        index(s.getAsJsonArray("places"), places);
        index(s.getAsJsonArray("articles"), articles);
    }

    private static void index(JsonArray items, Map<String, JsonObject> into) {
        for (JsonElement item : items) {
            into.put(item.getAsJsonObject().get("_id").getAsString(), item.getAsJsonObject());
        }
    }

    /** A seed picture is given as a colour ("url": "#rrggbb"): it becomes a served picture of that colour. */
    private void paint(JsonElement e) throws IOException {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                paint(x);
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("url") && o.get("url").getAsString().startsWith("#")) {
                BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
                int rgb = Integer.parseInt(o.get("url").getAsString().substring(1), 16);
                for (int x = 0; x < 320; x++) {
                    for (int y = 0; y < 200; y++) {
                        img.setRGB(x, y, rgb);
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "jpg", out);
                o.addProperty("url", saveFile(out.toByteArray()));
            }
            for (Map.Entry<String, JsonElement> x : o.entrySet()) {
                paint(x.getValue());
            }
        }
    }

    String id() {
        return String.format("%08x%016x", epoch, ++seq);
    }

    static String now() {
        return DATE.format(Instant.now());
    }

    /** Keeps an uploaded picture and returns the URL it is served at. */
    String saveFile(byte[] bytes) {
        String path = "/uploads/" + id() + ".jpg";
        files.put(path, bytes);
        return base + path;
    }

    User newUser() {
        User u = new User();
        u.id = id();
        u.createdAt = u.updatedAt = now();
        u.settings = settingsDefaults.deepCopy();
        // Every account starts as a traveler; choosing a type may make it a blogger.
        u.type = userTypes.get(0).getAsJsonObject().get("_id").getAsString();
        users.put(u.id, u);
        return u;
    }

    User byEmail(String email) {
        for (User u : users.values()) {
            if (u.email != null && u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    User bySocial(String network, String id) {
        for (User u : users.values()) {
            if (id.equals(u.social.get(network))) {
                return u;
            }
        }
        return null;
    }

    /** The category or tag with this name, made when there is none yet. */
    Named named(Map<String, Named> in, String name) {
        for (Named n : in.values()) {
            if (n.name.equalsIgnoreCase(name)) {
                return n;
            }
        }
        Named n = new Named();
        n.id = id();
        n.name = name;
        in.put(n.id, n);
        return n;
    }

    /** The seed place with this Places-service place_id, or null. */
    JsonObject placeByPlaceId(String placeId) {
        for (JsonObject p : places.values()) {
            if (p.get("placeId").getAsString().equals(placeId)) {
                return p;
            }
        }
        return null;
    }

    Chat chatBetween(String a, String b) {
        for (Chat c : chats.values()) {
            if (c.trip == null && c.users.contains(a) && c.users.contains(b)) {
                return c;
            }
        }
        return null;
    }

    FriendRequest pendingRequest(String a, String b) {
        for (FriendRequest r : friendRequests.values()) {
            if (r.pending && (r.sender.equals(a) && r.receiver.equals(b) || r.sender.equals(b) && r.receiver.equals(a))) {
                return r;
            }
        }
        return null;
    }
}
