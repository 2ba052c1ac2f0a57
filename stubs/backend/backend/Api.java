// Stand-in for the app's backend (which can't be had): the HTTP calls of the backend replacement,
// answered from the Store in the shapes Connection/Parsers.java and the callers read
// (shared/reference/protocol.md), plus the Places web service's text search and autocomplete.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class Api {
    private static final String UNAUTHORIZED = "error - 401 Unauthorized";

    /** A request: its parameters (query, form, JSON or multipart text parts) in one object. */
    static class Req {
        final String method, path;
        final JsonObject p = new JsonObject();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> cookies;
        Store.User me;

        Req(String method, String path, Map<String, String> cookies) {
            this.method = method;
            this.path = path;
            this.cookies = cookies;
        }

        String str(String k) {
            JsonElement e = p.get(k);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        int num(String k, int otherwise) {
            String v = str(k);
            return v == null ? otherwise : Integer.parseInt(v.trim());
        }

        boolean bool(String k) {
            return p.has(k) && p.get(k).getAsBoolean();
        }

        Double dbl(String k) {
            return p.has(k) ? p.get(k).getAsDouble() : null;
        }

        /** A JSON array, or a multipart text part holding one. */
        List<String> list(String k) {
            JsonElement e = p.get(k);
            if (e == null) {
                return null;
            }
            if (e.isJsonPrimitive()) {
                e = JsonParser.parseString(e.getAsString());
            }
            List<String> l = new ArrayList<>();
            for (JsonElement x : e.getAsJsonArray()) {
                l.add(x.getAsString());
            }
            return l;
        }
    }

    static class Res {
        final int status;
        final String type;
        final byte[] body;
        final List<String> cookies = new ArrayList<>();

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Res json(JsonElement e) {
            return new Res(200, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Res text(int status, String text) {
            return new Res(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final Store s;

    Api(Store s) {
        this.s = s;
    }

    Res route(Req r) {
        r.me = s.users.get(s.sessions.get(r.cookies.get("session")));
        switch (r.method + " " + r.path) {
            case "POST /webapi/checkemail":
                return Res.text(200, String.valueOf(s.byEmail(r.str("email")) != null));
            case "POST /webapi/signup":
                return signUp(r);
            case "POST /webapi/login":
                return login(r);
            case "POST /logout":
                s.sessions.remove(r.cookies.get("session"));
                return Res.text(200, "done");
            case "GET /webapi/usertypes":
                return Res.json(s.userTypes);
            case "POST /webapi/signupfacebook":
                return socialSignIn(r, "facebook");
            case "POST /webapi/signuptwitter":
                return socialSignIn(r, "twitter");
            case "POST /webapi/signuppinterest":
                return socialSignIn(r, "pinterest");
            case "GET /common/travelerwhocanseepostsoptions":
                return Res.json(s.seePostsOptions);
            case "GET /common/travelerwhocanlookupoptions":
                return Res.json(s.lookupOptions);
            case "GET /common/articlesfeed":
                return Res.json(arr(page(r, s.articles.values().stream()).map(this::articleJson)));
            case "GET /common/placesfeed":
                return Res.json(arr(page(r, s.places.values().stream().filter(p -> has(p.get("types"), "locality"))
                        .sorted(Comparator.comparing(p -> p.get("feedOrder").getAsInt()))).map(this::placeJson)));
            case "GET /common/place":
                return s.places.containsKey(r.str("id")) ? Res.json(placeJson(s.places.get(r.str("id")))) : Res.text(404, "error - place not found");
            case "GET /common/articlesbyplace":
                return Res.json(arr(page(r, s.places.values().stream().filter(p -> p.get("city").getAsString().equals(r.str("id"))
                        && !p.get("_id").getAsString().equals(r.str("id")) && has(p.get("types"), r.str("type")))).map(this::placeJson)));
            case "GET /maps/api/place/textsearch/json":
                return placesSearch(r);
            case "GET /maps/api/place/autocomplete/json":
                return placesAutocomplete(r);
        }
        if (r.method.equals("GET") && s.files.containsKey(r.path)) {
            return new Res(200, "image/jpeg", s.files.get(r.path));
        }
        if (r.me == null) {
            // a picture upload counts as failed only on the exact text "error"
            return Res.text(401, r.path.equals("/common/media") ? "error" : UNAUTHORIZED);
        }
        Store.User me = r.me;
        switch (r.method + " " + r.path) {
            case "PUT /webapi/selectusertype":
                return selectUserType(r);
            case "PUT /blogger/setrssurl":
                me.rssURL = r.str("rssURL");
                return Res.json(userJson(me, true));
            case "PUT /common/firebasetoken":
                me.firebaseToken = r.str("token");
                return Res.text(200, "done");
            case "GET /webapi/userdata":
                return Res.json(userJson(me, true));
            case "PUT /common/profiledata":
                me.firstName = r.str("firstName");
                me.lastName = r.str("lastName");
                me.bio = r.str("bio") == null ? "" : r.str("bio");
                me.updatedAt = Store.now();
                return Res.json(userJson(me, true));
            case "PUT /webapi/profilepicture":
                me.picture = s.saveFile(r.files.get("file"));
                return Res.json(obj("url", me.picture));
            case "PUT /common/profilecover":
                me.cover = s.saveFile(r.files.get("file"));
                return Res.json(obj("url", me.cover));
            case "PUT /webapi/changepassword":
                if (me.password != null && !me.password.equals(r.str("oldPassword"))) {
                    return Res.text(400, "incorrect password");
                }
                me.password = r.str("password");
                return Res.text(200, "done");
            case "PUT /common/accountdata":
                return accountData(r);
            case "PUT /traveler/privacysettings":
            case "PUT /traveler/notificationsettings":
                for (Map.Entry<String, JsonElement> e : r.p.entrySet()) {
                    if (me.settings.has(e.getKey())) {
                        me.settings.add(e.getKey(), e.getValue());
                    }
                }
                return Res.json(settingsJson(me));
            case "GET /common/usersettings":
                return Res.json(settingsJson(me));
            case "POST /common/connectfacebookaccount":
                return connect(r, "facebook");
            case "POST /common/connecttwitteraccount":
                return connect(r, "twitter");
            case "POST /common/connectpinterestaccount":
                return connect(r, "pinterest");
            case "POST /common/disconnectfacebookaccount":
            case "POST /common/disconnecttwitteraccount":
            case "POST /common/disconnectpinterestaccount":
                me.social.remove(r.path.substring("/common/disconnect".length(), r.path.length() - "account".length()));
                return Res.text(200, "done");

            case "GET /common/user":
                return s.users.containsKey(r.str("id")) ? Res.json(userJson(s.users.get(r.str("id")), false)) : Res.text(404, "user not found");
            case "GET /common/usersbyquery":
                return Res.json(arr(page(r, s.users.values().stream().filter(u -> u != me && !blocked(me, u.id)
                        && matches(r.str("query"), u.firstName + " " + u.lastName, u.username))).map(u -> userJson(u, false))));
            case "GET /common/userfriends":
                return Res.json(obj("friends", arr(me.friends.stream().map(this::summary))));
            case "GET /common/pendingfriendrequestbyuser":
                return Res.text(200, String.valueOf(s.pendingRequest(me.id, r.str("id")) != null));
            case "POST /common/sendfriendrequest":
                return sendFriendRequest(r);
            case "PUT /common/respondfriendrequest":
                return respondFriendRequest(r);
            case "POST /common/removefriend":
                s.users.get(r.str("id")).friends.remove(me.id);
                me.friends.remove(r.str("id"));
                s.chats.values().remove(s.chatBetween(me.id, r.str("id")));
                return Res.text(200, "done");
            case "POST /common/blockuser":
                if (!me.blocked.contains(r.str("id"))) {
                    me.blocked.add(r.str("id"));
                }
                return Res.text(200, "done");
            case "POST /common/removeblockeduser":
                me.blocked.remove(r.str("id"));
                return Res.text(200, "done");
            case "GET /common/userblockedUsers":
                return Res.json(obj("blockedUsers", arr(me.blocked.stream().map(this::summary))));
            case "GET /common/usertripslocations":
                return Res.json(tripsLocations(t -> t.owner.equals(me.id) && !t.draft));
            case "GET /common/tripslocationsbyuser":
                return Res.json(tripsLocations(t -> t.owner.equals(r.str("id")) && !t.draft && visible(me, t)));

            case "POST /common/trip":
                return saveTrip(r, null);
            case "PUT /common/trip":
                return saveTrip(r, s.trips.get(r.str("id")));
            case "PUT /common/tripcover":
                return tripCover(r);
            case "DELETE /common/trip":
                return deleteTrip(r);
            case "POST /common/tripclose":
                return closeTrip(r);
            case "GET /common/trip":
                return s.trips.containsKey(r.str("id")) && visible(me, s.trips.get(r.str("id")))
                        ? Res.json(tripJson(s.trips.get(r.str("id")))) : Res.text(404, "error - trip not found");
            case "GET /common/tripsfeed":
                return trips(r, t -> !t.draft && visible(me, t));
            case "GET /common/mytrips":
                return trips(r, t -> !t.draft && (t.owner.equals(me.id) || t.invitedUsers.contains(me.id)));
            case "GET /common/mydrafttrips":
                return trips(r, t -> t.draft && t.owner.equals(me.id));
            case "GET /common/tripsbyuser":
                return trips(r, t -> !t.draft && t.owner.equals(r.str("id")) && visible(me, t));
            case "GET /common/myfeed":
                return trips(r, t -> !t.draft && visible(me, t) && (t.owner.equals(me.id) || me.friends.contains(t.owner) || t.invitedUsers.contains(me.id)));
            case "GET /common/tripsbyquery":
                return trips(r, t -> !t.draft && visible(me, t) && matches(r.str("query"), t.title, t.description, placeName(t.placeId),
                        names(s.categories, t.categories), names(s.tags, t.tags)));
            case "GET /common/tripcategoriesbyquery":
                return Res.json(arr(s.categories.values().stream().filter(c -> matches(r.str("query"), c.name)).map(c -> obj("_id", c.id, "title", c.name))));
            case "POST /common/tripcategory":
                return Res.text(200, s.named(s.categories, r.str("title")).id);

            case "POST /common/moment":
                return saveMoment(r, null);
            case "PUT /common/moment":
                return saveMoment(r, s.moments.get(r.str("id")));
            case "DELETE /common/moment":
                return deleteMoment(r);
            case "GET /common/moment":
                return s.moments.containsKey(r.str("id")) && visible(me, s.trips.get(s.moments.get(r.str("id")).trip))
                        ? Res.json(momentJson(s.moments.get(r.str("id")), false)) : Res.text(404, "error - moment not found");
            case "GET /common/momentsbytrip":
                return Res.json(arr(page(r, s.moments.values().stream().filter(m -> m.trip.equals(r.str("trip")) && visible(me, s.trips.get(m.trip))
                        && (!m.draft || m.creator.equals(me.id)))).map(m -> momentJson(m, false))));
            case "GET /common/momentsbyquery":
                return Res.json(arr(page(r, newest(s.moments).filter(m -> !m.draft && !s.trips.get(m.trip).draft && visible(me, s.trips.get(m.trip))
                        && matches(r.str("query"), m.title, m.description, locationString(m), names(s.tags, m.tags)))).map(m -> momentJson(m, true))));
            case "POST /common/media":
                return saveMedia(r);
            case "GET /common/media":
                return Res.json(arr(page(r, s.media.values().stream().filter(m -> m.moment.equals(r.str("moment")))).map(this::mediaJson)));
            case "GET /common/mymedia":
                return Res.json(obj("mediaPicturesList", arr(page(r, newest(s.media).filter(m -> m.owner.equals(me.id))).map(this::mediaJson))));

            case "POST /common/tripcomment":
            case "POST /common/momentcomment":
            case "POST /common/articlecomment":
                return comment(r, r.path.substring("/common/".length(), r.path.length() - "comment".length()));
            case "POST /common/tripchildcomment":
            case "POST /common/momentchildcomment":
                return reply(r);
            case "GET /common/commentsbytrip":
            case "GET /common/commentsbymoment":
            case "GET /common/commentsbyarticle":
                String type = r.path.substring("/common/commentsby".length());
                return Res.json(arr(page(r, newest(s.comments).filter(c -> c.parent == null && c.parentType.equals(type) && c.parentId.equals(r.str(type))))
                        .map(this::commentJson)));
            case "GET /common/tripchildcomment":
            case "GET /common/momentchildcomment":
                return Res.json(arr(page(r, replies(r.str("comment"))).map(this::commentJson)));

            case "POST /common/triplike":
                return like(r, "trip");
            case "POST /common/momentlike":
                return like(r, "moment");
            case "POST /common/articlelike":
                return like(r, "article");
            case "GET /common/likebytrip":
            case "GET /common/momentlikebymoment":
            case "GET /common/articlelikebyarticle":
                return Res.text(200, String.valueOf(likes(r.str("id")).contains(me.id)));

            case "GET /common/notifications":
                return Res.json(arr(page(r, newest(s.notifications).filter(n -> n.user.equals(me.id))).map(this::notificationJson)));
            case "PUT /common/notificationread":
                Store.Notification n = s.notifications.get(r.str("id"));
                if (n != null && n.user.equals(me.id)) {
                    n.read = true;
                }
                return Res.text(200, "done");

            case "GET /common/chats":
                return Res.json(arr(page(r, s.chats.values().stream().filter(c -> c.users.contains(me.id))
                        .sorted(Comparator.comparing((Store.Chat c) -> c.updatedAt).reversed())).map(c -> chatJson(c, 0, 1))));
            case "GET /common/chat":
                Store.Chat chat = s.chats.get(r.str("id"));
                return chat != null && chat.users.contains(me.id)
                        ? Res.json(chatJson(chat, r.num("skip", 0), r.num("resultsPerPage", chat.messages.size()))) : Res.text(404, "error - chat not found");
        }
        return Res.text(404, "error - not found");
    }

    // accounts

    private Res signUp(Req r) {
        if (s.byEmail(r.str("email")) != null) {
            return duplicate("email", r.str("email"));
        }
        Store.User u = s.newUser();
        u.email = r.str("email");
        u.password = r.str("password");
        u.firstName = r.str("firstName");
        u.lastName = r.str("lastName");
        u.username = freeUsername(u.email.substring(0, u.email.indexOf('@') < 0 ? u.email.length() : u.email.indexOf('@')));
        return signIn(u);
    }

    private Res login(Req r) {
        Store.User u = s.byEmail(r.str("email"));
        if (u == null) {
            return Res.text(401, "user not found");
        }
        if (u.password == null || !u.password.equals(r.str("password"))) {
            return Res.text(401, "incorrect password");
        }
        return signIn(u);
    }

    /** The user's JSON with the two cookies, session and user. */
    private Res signIn(Store.User u) {
        String session = UUID.randomUUID().toString().replace("-", "");
        s.sessions.put(session, u.id);
        Res res = Res.json(userJson(u, true));
        res.cookies.add("session=" + session + "; Path=/");
        res.cookies.add("user=" + u.id + "; Path=/");
        return res;
    }

    /** Signs in the user whose account on that network has this access token, or signs one up. */
    private Res socialSignIn(Req r, String network) {
        String token = r.str("accessToken");
        if (token == null) {
            return Res.text(400, "error - no accessToken");
        }
        Store.User u = s.bySocial(network, token);
        if (u == null) {
            u = s.newUser();
            u.social.put(network, token);
            u.username = freeUsername(network + "user");
        }
        return signIn(u);
    }

    private Res connect(Req r, String network) {
        String id = r.str("accessToken") != null ? r.str("accessToken") : network + "-" + r.me.id;
        Store.User other = s.bySocial(network, id);
        if (other != null && other != r.me) {
            return duplicate(network + "Id", id);
        }
        r.me.social.put(network, id);
        return Res.json(userJson(r.me, true));
    }

    private Res selectUserType(Req r) {
        for (JsonElement t : s.userTypes) {
            if (t.getAsJsonObject().get("_id").getAsString().equals(r.str("type"))) {
                r.me.type = r.str("type");
                return Res.json(userJson(r.me, true));
            }
        }
        return Res.text(404, "error - no such user type");
    }

    private Res accountData(Req r) {
        for (Store.User u : s.users.values()) {
            if (u != r.me && u.email != null && u.email.equalsIgnoreCase(r.str("email"))) {
                return duplicate("email", r.str("email"));
            }
            if (u != r.me && u.username.equalsIgnoreCase(r.str("username"))) {
                return duplicate("username", r.str("username"));
            }
        }
        r.me.email = r.str("email");
        r.me.username = r.str("username");
        r.me.updatedAt = Store.now();
        return Res.json(userJson(r.me, true));
    }

    /** The database's text for a duplicate unique key, which the app looks for. */
    private static Res duplicate(String key, String value) {
        return Res.text(409, "E11000 duplicate key error collection: prineno.users index: " + key + "_1 dup key: { " + key + ": \"" + value + "\" }");
    }

    /** A free username of letters and digits, 3 to 35 of them, as the app's REGEX_USERNAME takes. */
    private String freeUsername(String wanted) {
        wanted = wanted.replaceAll("[^A-Za-z0-9]", "");
        wanted = wanted.length() < 3 ? wanted + "user" : wanted.substring(0, Math.min(wanted.length(), 30));
        String name = wanted;
        for (int i = 2; usernameTaken(name); i++) {
            name = wanted + i;
        }
        return name;
    }

    private boolean usernameTaken(String name) {
        for (Store.User u : s.users.values()) {
            if (name.equalsIgnoreCase(u.username)) {
                return true;
            }
        }
        return false;
    }

    // friends

    private Res sendFriendRequest(Req r) {
        Store.User to = s.users.get(r.str("user"));
        if (to == null) {
            return Res.text(404, "user not found");
        }
        if (to == r.me || r.me.friends.contains(to.id) || s.pendingRequest(r.me.id, to.id) != null) {
            return Res.text(409, "error - request already exists");
        }
        if (blocked(r.me, to.id)) {
            return Res.text(403, "error - user blocked");
        }
        Store.FriendRequest fr = new Store.FriendRequest();
        fr.id = s.id();
        fr.sender = r.me.id;
        fr.receiver = to.id;
        fr.createdAt = fr.updatedAt = Store.now();
        s.friendRequests.put(fr.id, fr);
        notify(to.id, r.me, "friendrequest", name(r.me) + " sent you a friend request", null).friendRequest = fr.id;
        return Res.json(friendRequestJson(fr));
    }

    private Res respondFriendRequest(Req r) {
        Store.FriendRequest fr = s.friendRequests.get(r.str("request"));
        if (fr == null || !fr.pending || !fr.receiver.equals(r.me.id)) {
            return Res.text(404, "error - request not found");
        }
        fr.pending = false;
        fr.accepted = r.bool("response");
        fr.updatedAt = Store.now();
        if (fr.accepted) {
            r.me.friends.add(fr.sender);
            s.users.get(fr.sender).friends.add(r.me.id);
            if (s.chatBetween(r.me.id, fr.sender) == null) {
                newChat(null, Arrays.asList(fr.sender, r.me.id));
            }
            notify(fr.sender, r.me, "friendrequestacceptance", name(r.me) + " accepted your friend request", null).friendRequest = fr.id;
        }
        return Res.json(friendRequestJson(fr));
    }

    /** Hidden from each other: either one blocked the other. */
    private boolean blocked(Store.User me, String other) {
        return me.blocked.contains(other) || s.users.get(other).blocked.contains(me.id);
    }

    // trips

    /** Who may see a trip: its owner and invitees; others when published, not blocked and allowed by the owner's whoCanSeePosts. */
    private boolean visible(Store.User me, Store.Trip t) {
        if (t.owner.equals(me.id) || t.invitedUsers.contains(me.id)) {
            return true;
        }
        int who = s.users.get(t.owner).settings.get("whoCanSeePosts").getAsInt();
        return !t.draft && !blocked(me, t.owner) && (who == 0 || who == 1 && me.friends.contains(t.owner));
    }

    private Res trips(Req r, Predicate<Store.Trip> which) {
        return Res.json(arr(page(r, newest(s.trips).filter(which)).map(this::tripJson)));
    }

    private Res saveTrip(Req r, Store.Trip t) {
        boolean created = t == null;
        if (created) {
            t = new Store.Trip();
            t.id = s.id();
            t.owner = r.me.id;
            t.createdAt = Store.now();
            s.trips.put(t.id, t);
        } else if (!t.owner.equals(r.me.id)) {
            return Res.text(403, UNAUTHORIZED);
        }
        List<String> before = t.invitedUsers;
        t.title = r.str("title");
        t.description = r.str("description");
        t.placeId = r.str("placeId");
        t.draft = r.bool("draft");
        t.updatedAt = Store.now();
        if (r.p.has("categories")) {
            t.categories = ids(s.categories, r.list("categories"));
        }
        if (r.p.has("tags")) {
            t.tags = ids(s.tags, r.list("tags"));
        }
        if (r.p.has("invitedAdmins")) {
            t.invitedAdmins = r.list("invitedAdmins");
        }
        if (r.p.has("invitedUsers")) {
            t.invitedUsers = r.list("invitedUsers");
        }
        for (String u : t.invitedUsers) {
            if (!before.contains(u)) {
                notify(u, r.me, "trip", name(r.me) + " added you to the group trip " + t.title, t.id);
            }
        }
        syncTripChat(t);
        // the app reads a draft saved without a cover as a trip, and anything else as the bare id
        return created && t.draft ? Res.json(tripJson(t)) : Res.text(200, t.id);
    }

    /** A group trip (one with invitees) has a chat of its owner and invitees. */
    private void syncTripChat(Store.Trip t) {
        Store.Chat chat = null;
        for (Store.Chat c : s.chats.values()) {
            if (t.id.equals(c.trip)) {
                chat = c;
            }
        }
        List<String> users = new ArrayList<>(t.invitedUsers);
        users.add(0, t.owner);
        if (t.invitedUsers.isEmpty()) {
            s.chats.values().remove(chat);
        } else if (chat == null) {
            newChat(t.id, users);
        } else {
            chat.users = users;
        }
    }

    private void newChat(String trip, List<String> users) {
        Store.Chat c = new Store.Chat();
        c.id = s.id();
        c.trip = trip;
        c.users = new ArrayList<>(users);
        c.createdAt = c.updatedAt = Store.now();
        s.chats.put(c.id, c);
    }

    /** The trip with that id when I own it, else null. */
    private Store.Trip myTrip(Req r, String id) {
        Store.Trip t = s.trips.get(id);
        return t != null && t.owner.equals(r.me.id) ? t : null;
    }

    private Res tripCover(Req r) {
        String id = r.str("id");
        // a draft's id is the JSON the app got back when it saved it
        Store.Trip t = myTrip(r, id.startsWith("{") ? JsonParser.parseString(id).getAsJsonObject().get("_id").getAsString() : id);
        if (t == null) {
            return Res.text(403, UNAUTHORIZED);
        }
        t.cover = s.saveFile(r.files.get("file"));
        return Res.json(obj("url", t.cover));
    }

    private Res deleteTrip(Req r) {
        Store.Trip t = myTrip(r, r.str("id"));
        if (t == null) {
            return Res.text(403, UNAUTHORIZED);
        }
        s.trips.remove(t.id);
        for (Store.Moment m : new ArrayList<>(s.moments.values())) {
            if (m.trip.equals(t.id)) {
                removeMoment(m);
            }
        }
        s.chats.values().removeIf(c -> t.id.equals(c.trip));
        s.notifications.values().removeIf(n -> t.id.equals(n.trip));
        return Res.json(obj("_id", t.id, "deleted", true));
    }

    private Res closeTrip(Req r) {
        Store.Trip t = myTrip(r, r.str("trip"));
        if (t == null) {
            return Res.text(403, UNAUTHORIZED);
        }
        t.endDate = t.updatedAt = Store.now();
        return Res.text(200, "done");
    }

    private List<String> ids(Map<String, Store.Named> in, List<String> names) {
        return names.stream().map(n -> s.named(in, n).id).collect(Collectors.toList());
    }

    // moments and pictures

    private boolean member(Store.User me, Store.Trip t) {
        return t.owner.equals(me.id) || t.invitedUsers.contains(me.id);
    }

    private Res saveMoment(Req r, Store.Moment m) {
        if (m == null) {
            Store.Trip t = s.trips.get(r.str("trip"));
            if (t == null || !member(r.me, t)) {
                return Res.text(403, UNAUTHORIZED);
            }
            m = new Store.Moment();
            m.id = s.id();
            m.trip = t.id;
            m.creator = r.me.id;
            m.createdAt = Store.now();
            s.moments.put(m.id, m);
        } else if (!m.creator.equals(r.me.id) && !s.trips.get(m.trip).owner.equals(r.me.id)) {
            return Res.text(403, UNAUTHORIZED);
        }
        m.title = r.str("title");
        m.description = r.str("description");
        m.day = r.str("day");
        m.draft = r.bool("draft");
        m.placeId = r.str("placeId");
        m.latitude = r.dbl("latitude");
        m.longitude = r.dbl("longitude");
        m.locationString = r.str("locationString");
        m.updatedAt = Store.now();
        if (r.p.has("categories")) {
            m.categories = ids(s.categories, r.list("categories"));
        }
        if (r.p.has("tags")) {
            m.tags = ids(s.tags, r.list("tags"));
        }
        return Res.text(200, m.id);
    }

    private Res deleteMoment(Req r) {
        Store.Moment m = s.moments.get(r.str("id"));
        if (m == null || !m.creator.equals(r.me.id) && !s.trips.get(m.trip).owner.equals(r.me.id)) {
            return Res.text(403, UNAUTHORIZED);
        }
        removeMoment(m);
        return Res.json(obj("_id", m.id, "deleted", true));
    }

    private void removeMoment(Store.Moment m) {
        s.moments.remove(m.id);
        s.media.values().removeIf(x -> x.moment.equals(m.id));
    }

    private Res saveMedia(Req r) {
        Store.Moment m = s.moments.get(r.str("moment"));
        if (m == null || !m.creator.equals(r.me.id) && !member(r.me, s.trips.get(m.trip)) || !r.files.containsKey("file")) {
            return Res.text(403, "error");
        }
        Store.Media x = new Store.Media();
        x.id = s.id();
        x.moment = m.id;
        x.owner = r.me.id;
        x.url = s.saveFile(r.files.get("file"));
        x.width = r.str("width");
        x.height = r.str("height");
        x.createdAt = Store.now();
        if (r.p.has("taggedUsers")) {
            x.taggedUsers = r.list("taggedUsers");
        }
        s.media.put(x.id, x);
        return Res.json(mediaJson(x));
    }

    // comments, likes, notifications

    /** The trip, moment or article with that id, as a title to tell of, or null. */
    private String titleOf(String type, String id) {
        if (id == null) {
            return null;
        }
        switch (type) {
            case "trip":
                return s.trips.containsKey(id) ? s.trips.get(id).title : null;
            case "moment":
                return s.moments.containsKey(id) ? s.moments.get(id).title : null;
            default:
                return s.articles.containsKey(id) ? s.articles.get(id).get("title").getAsString() : null;
        }
    }

    private Res comment(Req r, String type) {
        String id = r.str(type);
        if (titleOf(type, id) == null) {
            return Res.text(404, "error - " + type + " not found");
        }
        Store.Comment c = newComment(r, type, id, null);
        if (!type.equals("article")) {
            String owner = type.equals("trip") ? s.trips.get(id).owner : s.moments.get(id).creator;
            notify(owner, r.me, "trip", name(r.me) + " commented on your " + type + " " + titleOf(type, id), tripOf(type, id)).tripComment = c.id;
        }
        return Res.text(200, c.id);
    }

    private Res reply(Req r) {
        Store.Comment parent = s.comments.get(r.str("comment"));
        if (parent == null) {
            return Res.text(404, "error - comment not found");
        }
        Store.Comment c = newComment(r, parent.parentType, parent.parentId, parent.id);
        if (!parent.parentType.equals("article")) {
            notify(parent.user, r.me, "trip", name(r.me) + " replied to your comment", tripOf(parent.parentType, parent.parentId)).tripComment = c.id;
        }
        return Res.json(commentJson(c));
    }

    private Store.Comment newComment(Req r, String type, String id, String parent) {
        Store.Comment c = new Store.Comment();
        c.id = s.id();
        c.user = r.me.id;
        c.parentType = type;
        c.parentId = id;
        c.parent = parent;
        c.body = r.str("body");
        c.createdAt = Store.now();
        s.comments.put(c.id, c);
        return c;
    }

    private Stream<Store.Comment> replies(String comment) {
        return s.comments.values().stream().filter(c -> comment.equals(c.parent));
    }

    private String tripOf(String type, String id) {
        return type.equals("trip") ? id : type.equals("moment") ? s.moments.get(id).trip : null;
    }

    /** Toggles my like: "true" when it is now liked. */
    private Res like(Req r, String type) {
        String id = r.str(type);
        if (titleOf(type, id) == null) {
            return Res.text(404, "error - " + type + " not found");
        }
        Set<String> likes = s.likes.computeIfAbsent(id, k -> new HashSet<>());
        if (likes.remove(r.me.id)) {
            return Res.text(200, "false");
        }
        likes.add(r.me.id);
        if (!type.equals("article")) {
            String owner = type.equals("trip") ? s.trips.get(id).owner : s.moments.get(id).creator;
            notify(owner, r.me, "trip", name(r.me) + " liked your " + type + " " + titleOf(type, id), tripOf(type, id)).tripLike = s.id();
        }
        return Res.text(200, "true");
    }

    private Set<String> likes(String id) {
        return s.likes.getOrDefault(id, Collections.emptySet());
    }

    private long commentCount(String type, String id) {
        return s.comments.values().stream().filter(c -> c.parentType.equals(type) && c.parentId.equals(id)).count();
    }

    /** A notification for user about what from did; one for oneself is made but not kept. */
    private Store.Notification notify(String user, Store.User from, String type, String description, String trip) {
        Store.Notification n = new Store.Notification();
        n.id = s.id();
        n.user = user;
        n.targetUser = from.id;
        n.type = type;
        n.description = description;
        n.trip = trip;
        n.createdAt = Store.now();
        if (!user.equals(from.id)) {
            s.notifications.put(n.id, n);
        }
        return n;
    }

    /** Saves a chat message from user and returns it as JSON (used by the chat server). */
    JsonObject addMessage(Store.Chat chat, String user, String body) {
        Store.Message m = new Store.Message();
        m.id = s.id();
        m.user = user;
        m.userName = name(s.users.get(user));
        m.body = body;
        m.date = chat.updatedAt = Store.now();
        m.visibleTo = new ArrayList<>(chat.users);
        chat.messages.add(m);
        return messageJson(m);
    }

    // the Places web service

    private Stream<JsonObject> placesMatching(String text) {
        return s.places.values().stream().filter(p -> matches(text, p.get("name").getAsString(), p.get("locationString").getAsString()));
    }

    /**
     * Text search in this stub always answers status "OK", also with an empty results list, where
     * the Places web service answers "ZERO_RESULTS". No API key is read or required, unlike the
     * service. Each result carries only place_id, name, formatted_address, types and
     * geometry.location, with no viewport or other fields the service returns.
     */
    private Res placesSearch(Req r) {
        List<String> types = r.str("types") == null ? null : Arrays.asList(r.str("types").split("\\|"));
        // the places nearest to the given location ("lat,lng") come first, as the service ranks them
        String[] near = r.str("location") == null ? null : r.str("location").split(",");
        double[] at = near == null ? null : new double[]{Double.parseDouble(near[1]), Double.parseDouble(near[0])};
        return Res.json(obj("status", "OK", "results", arr(placesMatching(r.str("query"))
                .filter(p -> types == null || types.stream().anyMatch(t -> has(p.get("types"), t)))
                .sorted(Comparator.comparingDouble(p -> at == null ? 0 : distance(lngLat(p.get("placeId").getAsString()), at))).map(p -> {
                    JsonArray c = p.getAsJsonObject("location").getAsJsonArray("coordinates");
                    return obj("place_id", p.get("placeId"), "name", p.get("name"), "formatted_address", p.get("locationString"), "types", p.get("types"),
                            "geometry", obj("location", obj("lat", c.get(1), "lng", c.get(0))));
                }))));
    }

    /**
     * Autocomplete in this stub always answers status "OK", also with no predictions, unlike the
     * service's "ZERO_RESULTS". It matches the input as a case-insensitive substring anywhere in a
     * name or location string rather than predicting from the start of words. A missing or blank
     * input matches every country and place, where the service requires input. Predictions hold
     * only description, place_id and types, without the service's structured_formatting, terms and
     * matched_substrings.
     */
    private Res placesAutocomplete(Req r) {
        // the service predicts countries too
        Stream<JsonObject> countries = s.countries.values().stream().filter(c -> matches(r.str("input"), c.get("name").getAsString()));
        return Res.json(obj("status", "OK", "predictions", arr(Stream.concat(countries, placesMatching(r.str("input")))
                .map(p -> obj("description", p.get("locationString"), "place_id", p.get("placeId"), "types", p.get("types"))))));
    }

    // JSON shapes (protocol.md section 7)

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                o.add((String) keysAndValues[i], tree(keysAndValues[i + 1]));
            }
        }
        return o;
    }

    private static JsonElement tree(Object v) {
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        } else if (v instanceof String) {
            return new JsonPrimitive((String) v);
        } else if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        } else if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        return arr(((Collection<?>) v).stream().map(Api::tree));
    }

    private static JsonArray arr(Stream<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    private static <T> Stream<T> page(Req r, Stream<T> items) {
        return items.skip(r.num("skip", 0)).limit(r.num("resultsPerPage", Integer.MAX_VALUE));
    }

    private static <T> Stream<T> newest(Map<String, T> items) {
        List<T> l = new ArrayList<>(items.values());
        Collections.reverse(l);
        return l.stream();
    }

    private static boolean has(JsonElement array, String value) {
        return array.getAsJsonArray().contains(new JsonPrimitive(value));
    }

    /** Whether any of the texts holds the query, ignoring case; an empty query matches all. */
    private static boolean matches(String query, String... texts) {
        String q = query == null ? "" : query.trim().toLowerCase();
        for (String t : texts) {
            if (t != null && t.toLowerCase().contains(q)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject pic(String url) {
        return url == null ? null : obj("url", url);
    }

    private static String name(Store.User u) {
        return (u.firstName + " " + u.lastName).trim();
    }

    private JsonObject typeOf(Store.User u) {
        for (JsonElement t : s.userTypes) {
            if (t.getAsJsonObject().get("_id").getAsString().equals(u.type)) {
                return t.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user object (7.1); for others without e-mail, and safe for Gson's User (7.1b). */
    private JsonObject userJson(Store.User u, boolean self) {
        return obj("_id", u.id, "facebookId", u.social.get("facebook"), "twitterId", u.social.get("twitter"), "pinterestId", u.social.get("pinterest"),
                "type", typeOf(u), "bio", u.bio, "rssURL", u.rssURL, "profileCoverWebMobile", pic(u.cover), "profileCoverMobile", pic(u.cover),
                "updatedAt", u.updatedAt, "createdAt", u.createdAt, "lastName", u.lastName, "firstName", u.firstName, "username", u.username,
                "email", self ? u.email : null, "pointsBag", obj("amount", 0, "updatedAt", u.createdAt),
                "numberOfMedia", s.media.values().stream().filter(m -> m.owner.equals(u.id)).count(),
                "numberOfTrips", s.trips.values().stream().filter(t -> t.owner.equals(u.id) && !t.draft).count(),
                "following", new ArrayList<>(), "followers", new ArrayList<>(), "friends", u.friends,
                "numberOfArticleLikes", 0, "numberOfArticles", 0, "numberOfTravelLogs", 0,
                "profilePictureSmall", pic(u.picture), "profilePictureMedium", pic(u.picture), "profilePictureLarge", pic(u.picture),
                "passwordSetByUser", u.password != null);
    }

    /** The short user object (7.2) used inside other objects. */
    private JsonObject summary(String id) {
        Store.User u = s.users.get(id);
        return obj("_id", u.id, "firstName", u.firstName, "lastName", u.lastName, "type", typeOf(u),
                "profilePictureSmall", pic(u.picture), "profilePictureMedium", pic(u.picture));
    }

    private JsonObject settingsJson(Store.User u) {
        JsonObject v = u.settings;
        return obj("settingsTraveler", obj("_id", u.id, "updatedAt", u.updatedAt, "createdAt", u.createdAt, "__v", 0,
                "notifications", obj("friendsActivity", value(v, "friendsActivity"), "groupsActivity", value(v, "groupsActivity"),
                        "travelActivity", value(v, "travelActivity")),
                "receiveEmailFromUs", value(v, "receiveEmailFromUs"), "tagReview", obj("value", false),
                "allowSearchEngineLink", value(v, "allowSearchEngineLink"),
                "whoCanTag", obj("value", s.seePostsOptions.get(v.get("whoCanTag").getAsInt())),
                "whoCanSeePosts", obj("value", s.seePostsOptions.get(v.get("whoCanSeePosts").getAsInt())),
                "whoCanLookupByEmail", obj("value", s.lookupOptions.get(v.get("whoCanLookupByEmail").getAsInt())),
                "whoCanSendFriendRequests", obj("value", s.lookupOptions.get(v.get("whoCanSendFriendRequests").getAsInt()))));
    }

    private static JsonObject value(JsonObject settings, String key) {
        return obj("value", settings.get(key));
    }

    private JsonObject placeJson(JsonObject seed) {
        JsonObject p = seed.deepCopy();
        p.add("country", s.countries.get(seed.get("country").getAsString()));
        JsonObject city = s.places.get(seed.get("city").getAsString());
        p.add("city", obj("_id", city.get("_id"), "placeId", city.get("placeId"), "name", city.get("name"),
                "locationString", city.get("locationString"), "types", city.get("types"), "location", city.get("location")));
        return p;
    }

    private String placeName(String placeId) {
        JsonObject p = placeId == null ? null : s.placeByPlaceId(placeId);
        return p == null ? null : p.get("locationString").getAsString();
    }

    private static JsonObject point(double[] lngLat) {
        return lngLat == null ? null : obj("type", "Point", "coordinates", Arrays.asList(lngLat[0], lngLat[1]));
    }

    private double[] lngLat(String placeId) {
        JsonObject p = placeId == null ? null : s.placeByPlaceId(placeId);
        if (p == null) {
            return null;
        }
        JsonArray c = p.getAsJsonObject("location").getAsJsonArray("coordinates");
        return new double[]{c.get(0).getAsDouble(), c.get(1).getAsDouble()};
    }

    private double[] lngLat(Store.Moment m) {
        if (m.placeId != null) {
            return lngLat(m.placeId);
        }
        return m.latitude == null ? null : new double[]{m.longitude, m.latitude};
    }

    private String locationString(Store.Moment m) {
        return m.locationString != null ? m.locationString : placeName(m.placeId);
    }

    private JsonArray categoriesJson(List<String> ids) {
        return arr(ids.stream().map(id -> obj("_id", id, "title", s.categories.get(id).name)));
    }

    private JsonArray tagsJson(List<String> ids) {
        return arr(ids.stream().map(id -> obj("_id", id, "label", s.tags.get(id).name, "__v", 0)));
    }

    private static String names(Map<String, Store.Named> in, List<String> ids) {
        return ids.stream().map(id -> in.get(id).name).collect(Collectors.joining(" "));
    }

    /** The trip object (7.3); it also serves as a found trip (7.10). */
    private JsonObject tripJson(Store.Trip t) {
        List<Store.Moment> moments = s.moments.values().stream().filter(m -> m.trip.equals(t.id)).collect(Collectors.toList());
        JsonArray momentsLocations = new JsonArray();
        double km = 0;
        double[] last = null;
        for (Store.Moment m : moments) {
            double[] at = lngLat(m);
            if (at != null) {
                momentsLocations.add(obj("moment", m.id, "_id", m.id, "location", point(at)));
                km += last == null ? 0 : distance(last, at);
                last = at;
            }
        }
        JsonObject place = t.placeId == null ? null : s.placeByPlaceId(t.placeId);
        JsonObject cover = t.cover == null ? null : obj("url", t.cover);
        return obj("_id", t.id, "updatedAt", t.updatedAt, "createdAt", t.createdAt,
                "categories", categoriesJson(t.categories), "tags", tagsJson(t.tags), "place", place == null ? null : placeJson(place),
                "description", t.description, "startDate", t.createdAt, "endDate", t.endDate, "location", point(lngLat(t.placeId)),
                "permissionBlogger", "public", "permissionTraveler", "public", "title", t.title,
                "owner", summary(t.owner), "groupTrip", !t.invitedUsers.isEmpty(), "draft", t.draft,
                "coverOriginal", cover, "coverMobile", cover, "coverWeb", cover, "coverWebMobile", cover, "coverMini", cover,
                "momentsLocations", momentsLocations,
                "numberOfLikes", likes(t.id).size(), "numberOfComments", commentCount("trip", t.id),
                "numberOfDays", moments.stream().map(m -> String.valueOf(m.day).split("T")[0]).distinct().count(), "numberOfMoments", moments.size(),
                "numberOfKilometers", Math.round(km),
                "invitedUsers", arr(t.invitedUsers.stream().map(this::summary)), "invitedAdmins", t.invitedAdmins);
    }

    /** Great-circle distance in km between two [lng, lat] points. */
    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[1] - a[1]), dLng = Math.toRadians(b[0] - a[0]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[1])) * Math.cos(Math.toRadians(b[1])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private JsonObject tripsLocations(Predicate<Store.Trip> which) {
        return obj("tripsLocations", arr(s.trips.values().stream().filter(which).filter(t -> lngLat(t.placeId) != null)
                .map(t -> obj("trip", t.id, "location", point(lngLat(t.placeId))))));
    }

    /** The moment object (7.5); as a found moment (7.11) its trip is an object. */
    private JsonObject momentJson(Store.Moment m, boolean found) {
        JsonObject place = m.placeId == null ? null : s.placeByPlaceId(m.placeId);
        return obj("_id", m.id, "title", m.title, "updatedAt", m.updatedAt, "createdAt", m.createdAt, "day", m.day, "description", m.description,
                "location", point(lngLat(m)), "locationString", locationString(m),
                "categories", categoriesJson(m.categories), "tags", tagsJson(m.tags), "place", place == null ? null : placeJson(place),
                "creator", summary(m.creator), "trip", found ? obj("_id", m.trip, "title", s.trips.get(m.trip).title) : m.trip,
                "deleted", false, "draft", m.draft,
                "numberOfComments", commentCount("moment", m.id), "numberOfLikes", likes(m.id).size(),
                // its first pictures; the app pages the rest from /common/media
                "media", arr(s.media.values().stream().filter(x -> x.moment.equals(m.id)).limit(5).map(this::mediaJson)));
    }

    /** A moment's picture (7.6), also read by Gson as an item of Media's mediaPicturesList. */
    private JsonObject mediaJson(Store.Media x) {
        JsonObject file = obj("updatedAt", x.createdAt, "createdAt", x.createdAt, "url", x.url);
        return obj("_id", x.id, "fileOriginal", file, "fileWeb", file, "fileMobile", file, "fileWebMobile", file, "fileMini", file,
                "numberOfComments", 0, "numberOfLikes", 0);
    }

    private JsonObject articleJson(JsonObject seed) {
        JsonObject a = seed.deepCopy();
        a.addProperty("numberOfLikes", likes(seed.get("_id").getAsString()).size());
        a.addProperty("numberOfComments", commentCount("article", seed.get("_id").getAsString()));
        return a;
    }

    /**
     * A comment (7.7) with its replies; its parent is told by a "trip" or "moment" key, the only ones
     * the app reads: an article's comments carry "moment", as their replies go to the moment endpoints.
     */
    private JsonObject commentJson(Store.Comment c) {
        List<Store.Comment> replies = replies(c.id).collect(Collectors.toList());
        return obj("_id", c.id, "updatedAt", c.createdAt, "createdAt", c.createdAt, "body", c.body,
                c.parentType.equals("article") ? "moment" : c.parentType, c.parentId,
                "user", summary(c.user), "deleted", false, "childCommentsLength", replies.size(),
                "childComments", arr(replies.stream().map(this::commentJson)));
    }

    private JsonObject friendRequestJson(Store.FriendRequest fr) {
        return obj("_id", fr.id, "receiver", fr.receiver, "pending", fr.pending, "accepted", fr.accepted, "sender", summary(fr.sender),
                "createdAt", fr.createdAt, "updatedAt", fr.updatedAt);
    }

    private JsonObject notificationJson(Store.Notification n) {
        JsonObject type = null;
        for (JsonElement t : s.notificationTypes) {
            if (t.getAsJsonObject().get("identifier").getAsString().equals(n.type)) {
                type = t.getAsJsonObject();
            }
        }
        Store.User from = s.users.get(n.targetUser);
        return obj("_id", n.id, "updatedAt", n.createdAt, "createdAt", n.createdAt, "type", type, "targetUser", summary(n.targetUser),
                "trip", n.trip, "tripLike", n.tripLike, "tripComment", n.tripComment,
                "friendRequest", n.friendRequest == null ? null : friendRequestJson(s.friendRequests.get(n.friendRequest)),
                "userType", typeOf(from) == null ? "" : typeOf(from).get("identifier"),
                "description", n.description, "user", n.user, "read", n.read);
    }

    /** A chat (7.8) with one page of its messages, counted back from the newest, oldest first. */
    private JsonObject chatJson(Store.Chat c, int skip, int count) {
        int end = Math.max(0, c.messages.size() - skip);
        Store.Trip trip = c.trip == null ? null : s.trips.get(c.trip);
        return obj("_id", c.id, "updatedAt", c.updatedAt, "createdAt", c.createdAt, "deleted", false,
                "users", arr(c.users.stream().map(this::summary)), "trip", trip == null ? null : obj("_id", trip.id, "title", trip.title),
                "messages", arr(c.messages.subList(Math.max(0, end - count), end).stream().map(this::messageJson)));
    }

    private JsonObject messageJson(Store.Message m) {
        return obj("body", m.body, "userName", m.userName, "_id", m.id, "user", m.user, "date", m.date, "visibleTo", m.visibleTo);
    }

    /** For the chat server, whose JSON library takes maps. */
    static Map<?, ?> toMap(JsonObject o) {
        return new Gson().fromJson(o, Map.class);
    }
}
