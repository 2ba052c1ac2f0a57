/*
 * Robolectric tests that feed JSON literals to Parsers and check the models built from them,
 * including how each parser reacts to a missing or oddly shaped key. Some parsers stop at the
 * first broken entry, while the user summary list skips it. Models are also sent through Java
 * serialization, since they travel in Bundles and through CacheService. Tests that touch the
 * shared User singleton clear it before and after, so state does not leak between tests. Gson-read
 * models are checked to map the backend's keys directly.
 */
package com.prineno.prineno.Connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.prineno.prineno.Models.Article;
import com.prineno.prineno.Models.Chat;
import com.prineno.prineno.Models.Media;
import com.prineno.prineno.Models.Moment;
import com.prineno.prineno.Models.Place;
import com.prineno.prineno.Models.SocialRelated;
import com.prineno.prineno.Models.Trip;
import com.prineno.prineno.Models.User;
import com.prineno.prineno.Utilities.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    /**
     * JUnit creates a new test instance for each method, so each test gets its own Parsers.
     */
    private final Parsers parsers = new Parsers();

    // JSON written with single quotes to keep the literals short
    private static String j(String s) {
        // Every single quote becomes a double quote, so no value in these literals can contain an
        // apostrophe.
        return s.replace('\'', '"');
    }

    // what CacheService and a Bundle do to a model
    @SuppressWarnings("unchecked")
    private static <T> T serialized(T model) throws Exception {
        // Writes the object with Java serialization and reads it back. Any field in the graph that
        // is not Serializable throws and fails the test.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(model);
        out.close();
        return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    /**
     * The fixture has no closing brace, so each use appends "}" or extra keys first. Coordinates
     * are [longitude, latitude], here 12 and 41.9.
     */
    private static final String PLACE = "{'_id':'pl1','placeId':'g1','name':'Inn','locationString':'Rome',"
            + "'location':{'type':'Point','coordinates':[12,41.9]},'types':['lodging'],"
            + "'country':{'_id':'co','placeId':'g2','name':'Italy','locationString':'IT','types':[]}";

    @Test
    public void tripClosedOrOpenWithOptionalParts() throws Exception {
        // The first trip has every key, with categories given as plain strings. The second has no
        // endDate, title or coverOriginal, and gives its categories as objects with ids.
        List<Trip> trips = parsers.userTripsParser(j("[{'_id':'t1','updatedAt':'u','createdAt':'c','endDate':'e',"
                + "'categories':['Beach'],'tags':['sun'],'place':" + PLACE + "},"
                + "'permissionBlogger':'p','permissionTraveler':'p','title':'Alps',"
                + "'owner':{'_id':'u1','firstName':'Ann','lastName':'Lee'},'coverOriginal':{'url':'o'},"
                + "'coverMobile':{'url':'m'},'coverWeb':{'url':'w'},'coverWebMobile':{'url':'wm'},"
                + "'momentsLocations':[{'moment':'m1','location':{'type':'Point','coordinates':[2,48.85]}}]},"
                + "{'_id':'t2','updatedAt':'u','createdAt':'c','categories':[{'_id':'c1','title':'City'}],"
                + "'owner':{'_id':'u1','firstName':'Ann','lastName':'Lee'},'coverMobile':{'url':'m'}}]"));

        Trip closed = trips.get(0);
        Trip open = trips.get(1);
        assertEquals(2, trips.size());
        assertEquals("e", closed.getEndDate());
        assertNull(open.getEndDate());
        // A category given as a bare string is used as both its id and its title.
        assertEquals("Beach", closed.getCategories().get(0).get_id());
        assertEquals("Beach", closed.getCategories().get(0).getTitle());
        assertEquals("c1", open.getCategories().get(0).get_id());
        assertEquals("sun", closed.getTags().get(0).getLabel());
        assertEquals("Ann", closed.getOwner().getFirstName());
        assertEquals("wm", closed.getCoverWebMobile().getUrl());
        // no title: nothing after it is read; no coverOriginal: no covers
        assertNull(open.getOwner());
        assertNull(open.getCoverMobile());
        // coordinates come back as Doubles, [longitude, latitude]
        assertEquals(2.0, (double) closed.getMomentsLocations().get(0).getLocation().getCoordinates().get(0), 0);

        // a trip goes into a Bundle, so its whole graph serializes
        Trip restored = serialized(closed);
        // After the round trip, both the moment and place coordinate lists still hold Doubles.
        assertEquals(48.85, (Double) restored.getMomentsLocations().get(0).getLocation().getCoordinates().get(1), 0);
        assertEquals(41.9, (Double) restored.getPlace().getLocation().getCoordinates().get(1), 0);
        // The model type is only set by setTripType, and the set value has to survive
        // serialization.
        assertTrue(closed.getModelType() != Constants.CARD_ARTICLE);
        closed.setTripType();
        assertEquals(Constants.CARD_TRIP, serialized(closed).getModelType());
    }

    @Test
    public void placeStopsAtAMissingCity() throws Exception {
        // The first place has a phone and a city. The second is the bare fixture closed at once,
        // so it has no city key.
        List<Place> places = parsers.placeListParser(j("[" + PLACE + ",'phone':'1',"
                + "'city':{'_id':'ci','placeId':'g3','name':'Rome','locationString':'R','types':[]}}," + PLACE + "}]"));

        assertEquals("Rome", places.get(0).getCity().getName());
        assertEquals("Italy", places.get(1).getCountry().getName());
        // The country is still read, and only the city, which comes later, is left null.
        assertNull(places.get(1).getCity());
        Place restored = serialized(places.get(0));
        assertEquals("1", restored.getPhone());
        assertEquals(12.0, restored.getLocation().getCoordinates().getDouble(0), 0);
    }

    @Test
    public void searchPagesKeepTheEntriesBeforeABrokenOne() {
        List<Trip> trips = parsers.foundTripsListParser(j("[{'_id':'t1','createdAt':'c','title':'A',"
                + "'owner':{'_id':'u1','firstName':'Ann'},'coverMini':{'url':'mini'}},"
                + "{'_id':'t2','title':'B'},{'_id':'t3','createdAt':'c','title':'C'}]"));
        // t2 has no createdAt, so parsing stops there, and t3 is dropped although it is complete.
        assertEquals(1, trips.size());
        assertEquals("mini", trips.get(0).getCoverMini().getUrl());
        // An owner with no picture keys still gets a non-null medium picture.
        assertNotNull(trips.get(0).getOwner().getProfilePictureMedium());

        List<Moment> moments = parsers.foundMomentsListParser(j("[{'trip':{'_id':'t1'},'_id':'m1',"
                + "'media':[{'fileMini':{'url':'p'}}],'createdAt':'c'},{'trip':{'_id':'t1'},'_id':'m2','media':[],"
                + "'createdAt':'c'},{'trip':'t1','_id':'m3','createdAt':'c'}]"));
        assertEquals(2, moments.size());
        assertEquals("t1", moments.get(0).getTrip().get_id());
        assertEquals("p", moments.get(0).getMomentCardPreviewUrl());
        // m2 has an empty media array, so it has no preview url.
        assertNull(moments.get(1).getMomentCardPreviewUrl());

        // a user summary with a broken entry is skipped, the rest are kept
        assertEquals(2, parsers.foundUsersListParser(j("[{'_id':'u1'},5,{'_id':'u2'}]")).size());
    }

    @Test
    public void momentNeedsItsTripForCountsAndMedia() throws Exception {
        // The same file object is reused for all four media sizes.
        String file = "{'updatedAt':'u','createdAt':'c','url':'f'}";
        String head = "{'_id':'m1','title':'T','updatedAt':'u','createdAt':'c','day':'d','description':'x',"
                + "'location':{'type':'Point','coordinates':[2.35,48.85]},'numberOfLikes':3,'media':[{'_id':'p1',"
                + "'fileOriginal':" + file + ",'fileWeb':" + file + ",'fileMobile':" + file + ",'fileWebMobile':" + file + "}]";

        Moment moment = parsers.momentParser(j(head + ",'trip':'t1','deleted':false}"));
        // The numeric like count 3 is stored as the string "3".
        assertEquals("3", moment.getNumberOfLikes());
        assertEquals("f", moment.getMediaPictures().get(0).getFileMobile().getUrl());
        assertEquals(48.85, (Double) moment.getmLocation().getCoordinates().get(1), 0);

        Moment withoutTrip = parsers.momentParser(j(head + "}"));
        // Without a trip key, parsing stops before the like count and the media, so both stay
        // null.
        assertNull(withoutTrip.getNumberOfLikes());
        assertNull(withoutTrip.getFirstMedia());
    }

    /**
     * The object is left open after the "user" key, and each caller appends 'read' and the closing
     * brace. A non-empty extra must end with a comma.
     */
    private static String notification(String id, String identifier, String extra) {
        return "{'_id':'" + id + "','updatedAt':'u','createdAt':'c','type':{'_id':'y','label':'l','identifier':'"
                + identifier + "'}," + extra + "'description':'d','user':'me'";
    }

    @Test
    public void notificationsByType() throws Exception {
        String target = "'targetUser':{'_id':'u2','firstName':'A','lastName':'B'},'trip':'t1',";
        // n1 has a comment and a like, n2 only a like, n3 a friend request, and n4 is an
        // acceptance with no extra keys. n5 has no 'read' key.
        List<SocialRelated.Notifications> list = parsers.notificationsParser(j("["
                + notification("n1", "trip", target + "'tripComment':'c1','tripLike':'l1',") + ",'read':true},"
                + notification("n2", "trip", target + "'tripLike':'l1',") + ",'read':false},"
                + notification("n3", "friendrequest", "'friendRequest':{'_id':'fr1','receiver':'me','pending':true,"
                        + "'sender':{'_id':'u2','lastName':'B','firstName':'A'}},'userType':'traveler',") + ",'read':false},"
                + notification("n4", "friendrequestacceptance", "") + ",'read':false},"
                + notification("n5", "trip", target) + "}]"));

        // n5 lacks 'read', so it is left out, giving 4.
        assertEquals(4, list.size());
        assertEquals("c1", list.get(0).getTripComment());
        // When a trip comment is present, the like id is not read even though it is given.
        assertNull(list.get(0).getTripLike());
        assertTrue(list.get(0).isNotificationRead());
        assertEquals("l1", list.get(1).getTripLike());
        assertEquals("t1", list.get(1).getTripId());
        assertEquals("u2", list.get(1).getTargetUser().get_id());
        assertEquals("friendrequest", list.get(2).getNotificationType().getIdentifier());
        assertTrue(list.get(2).getFriendRequest().isPending());
        // An acceptance notification carries no friend request object.
        assertNull(list.get(3).getFriendRequest());

        // cached by CacheService
        assertEquals("u2", serialized(list).get(2).getFriendRequest().getSender().get_id());
    }

    @Test
    public void chatsOfAFriendAndOfAGroupTrip() throws Exception {
        // The shared user's id "me" decides each message's type: the user's own messages get 0 and
        // others' get 1.
        User.NullUser();
        User.getInstance().set_id("me");
        String message = "{'body':'hi','userName':'A','_id':'x','date':'d','visibleTo':['me'],'user':";
        // c1 is a chat with a friend, holding users and messages. c2 is a group trip chat with a
        // trip and no messages.
        List<Chat> chats = parsers.chatListParser(j("[{'_id':'c1','updatedAt':'u','createdAt':'c','deleted':false,"
                + "'users':[{'_id':'u2','lastName':'B','firstName':'A'}],"
                + "'messages':[" + message + "'me'}," + message + "'u2'}]},"
                + "{'_id':'c2','updatedAt':'u','createdAt':'c','deleted':false,'trip':{'_id':'t1','title':'Alps'}}]"));

        assertNull(chats.get(0).getTrip());
        assertEquals("u2", chats.get(0).getChatUsers().get(0).get_id());
        assertEquals(0, chats.get(0).getChatMessages().get(0).getmType());
        assertEquals(1, chats.get(0).getChatMessages().get(1).getmType());
        assertEquals("Alps", chats.get(1).getTrip().getTitle());
        assertNull(chats.get(1).getChatMessages());

        // cached by CacheService
        assertEquals("hi", serialized(chats).get(0).getChatMessages().get(1).getBody());
        User.NullUser();
    }

    @Test
    public void commentParentAndReplies() {
        String head = "{'_id':'c1','updatedAt':'u','createdAt':'c','body':'b',";
        SocialRelated.Comment comment = parsers.commentParser(j(head + "'moment':'m1','deleted':false,"
                + "'childCommentsLength':1,'childComments':[" + head + "'trip':'t1','moment':'m1','deleted':false}]}"));

        // The parent type is named after the key found. The child has both trip and moment, and
        // trip is the one reported.
        assertEquals("moment", comment.getParentType());
        assertEquals("m1", comment.getParentObjectId());
        assertEquals("1", comment.getChildCommentsLength());
        assertEquals("trip", comment.getChildComments().get(0).getParentType());
        // Without moment, trip and deleted keys, the child count is not read and stays null.
        assertNull(parsers.commentParser(j(head + "'childCommentsLength':1}")).getChildCommentsLength());
    }

    @Test
    public void userKeepsLinkedIdsAndDefaultsCounts() {
        // userParser fills the shared User in place, so it is cleared first to start empty.
        User.NullUser();
        User user = parsers.userParser(j("{'_id':'u1','facebookId':'fb1','following':['a'],'followers':[],"
                + "'friends':['b'],'profileCoverWebMobile':{'url':'cover'}}"));
        assertEquals("fb1", user.getFacebookId());
        assertEquals("b", user.getFriends().get(0));
        // A missing article count defaults to "0".
        assertEquals("0", user.getNumberOfArticles());
        assertEquals("cover", user.getProfileCoverWebMobile().getUrl());

        // the shared user is filled in place: a key left out keeps its value
        parsers.userParser(j("{'_id':'u1','twitterId':'tw1'}"));
        assertEquals("fb1", User.getInstance().getFacebookId());
        assertEquals("tw1", User.getInstance().getTwitterId());
        User.NullUser();
    }

    @Test
    public void gsonModelsTakeTheBackendKeys() {
        // These models are read by Gson directly, so their field names or annotations must match
        // the backend keys, _id included.
        Gson gson = new Gson();
        Article article = gson.fromJson(j("[{'_id':'a1','title':'T','body':'<b>x</b>','coverMobile':{'url':'cm'},"
                + "'coverMini':{'url':'mini'},'numberOfLikes':5,'numberOfComments':2}]"), Article[].class)[0];
        article.setArticleType();
        assertEquals("a1", article.get_id());
        assertEquals("cm", article.getCoverMobile().getUrl());
        // The numeric 5 is held as a string, which is why it is parsed back to an int.
        assertEquals(5, Integer.parseInt(article.getNumberOfLikes()));
        assertEquals(Constants.CARD_ARTICLE, article.getModelType());

        Media media = gson.fromJson(j("{'mediaPicturesList':[{'_id':'p1','fileMobile':{'url':'f'}}]}"), Media.class);
        assertEquals("f", media.getMediaPicturesList().get(0).getFileMobile().getUrl());

        User.Friend friend = gson.fromJson(j("{'_id':'u2','profileCoverWebMobile':{'url':'cover'}}"), User.Friend.class);
        assertEquals("cover", friend.getProfileCoverWebMobile().getUrl());
    }
}
