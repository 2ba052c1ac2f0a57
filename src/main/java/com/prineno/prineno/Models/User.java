/*
 * Holds one user's profile as a plain Java-serializable data object, with nested types for the
 * points bag, user category, profile pictures, settings, privacy choices and notification
 * switches. One process-wide User is kept in a static field. getInstance creates it on first use,
 * getUser only reads it, and setUser and NullUser replace or clear it. Almost every other member
 * is a getter or setter that stores or returns the value exactly as given, with no checks, so null
 * and any text are accepted. Owner, Creator, Friend and Settings subclass User and so carry every
 * User field as well.
 */
package com.prineno.prineno.Models;

import java.io.Serializable;
import java.util.List;

/**
 * Suppresses the warning about the missing serialVersionUID. Without one, the JVM computes an id
 * from the class shape, so adding, removing or retyping a field makes streams written before the
 * change fail to read with InvalidClassException.
 */
@SuppressWarnings("serial")
public class User implements Serializable {

    private String _id;
    private String travelLogs;
    private String username;
    private String firstName;
    private String lastName;
    private String email;
    /**
     * These counts, like failedLoginCount below, are stored as strings rather than numbers.
     * Nothing here parses or checks them, so callers must handle null or non-numeric text
     * themselves.
     */
    private String numberOfMedia;
    private String numberOfTrips;
    private String numberOfArticleLikes;
    private String numberOfArticles;
    private String password;
    private String bio;
    /**
     * The locked flag and failedLoginCount are independent fields. No code in this class updates
     * one when the other changes.
     */
    private boolean accountLocked;
    private String failedLoginCount;
    private String pinterestId;
    private String twitterId;
    /**
     * Because the field name begins with "is", its accessors are isTripAdmin and setTripAdmin. The
     * setter can assign it without "this." because its parameter is named tripAdmin.
     */
    private boolean isTripAdmin;
    private boolean owner;

    private String webURL;

    /**
     * A structured location and the free-text locationString are stored separately and never
     * synchronized, so either can be set while the other is null.
     */
    private Location location;
    private String locationString;

    private boolean reachedHome;
    private Trip recentTrip;

    private ProfilePicture profilePictureSmall;
    private ProfilePicture profilePictureMedium;
    private ProfilePicture profilePictureLarge;
    private boolean deleted;
    private boolean passwordSetByUser;

    private String facebookId;
    private String rssURL;

    /**
     * These settings are held as raw strings. They are separate from the typed Settings objects in
     * mSettingsTraveler and mSettingsBlogger, and setting one pair leaves the other untouched.
     */
    private String settingsTraveler;
    private String settingsBlogger;

    /**
     * This field is reached through two interchangeable accessor pairs, getType/setType and
     * getUserType/setUserType. Both pairs read and write only this field.
     */
    private UserType type;

    /**
     * The getters return the very list object stored here, so a caller that adds to it changes
     * this User. The setters keep the caller's list rather than copying it. Each list is null
     * until set.
     */
    private List<String> following;
    private List<String> followers;
    private List<String> friends;

    /**
     * This is the shared instance. Being static, it is not written when a User is serialized, so a
     * deserialized User becomes the shared one only after it is passed to setUser.
     */
    private static User user;

    private Settings mSettingsTraveler;

    private Settings mSettingsBlogger;

    /**
     * This stays null until setPointsBag is called; nothing creates a PointsBag automatically.
     */
    private PointsBag pointsBag;

    /**
     * The four covers are separate fields with their own accessors; setting one does not fill in
     * or change the others.
     */
    private Trip.Cover profileCover;
    private Trip.Cover profileCoverWeb;
    private Trip.Cover profileCoverMobile;
    private Trip.Cover profileCoverWebMobile;



    private String updatedAt;
    private String createdAt;


    public String getSettingsTraveler() {
        return settingsTraveler;
    }

    public void setSettingsTraveler(String settingsTraveler) {
        this.settingsTraveler = settingsTraveler;
    }

    public String getSettingsBlogger() {
        return settingsBlogger;
    }

    public void setSettingsBlogger(String settingsBlogger) {
        this.settingsBlogger = settingsBlogger;
    }

    public boolean isOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public UserType getType() {
        return type;
    }

    public void setType(UserType type) {
        this.type = type;
    }

    // Clears the shared instance
    public static void NullUser() {
        user = null;
    }

    /**
     * The constructor is private, so code outside this class cannot create a User with new. The
     * nested subclasses below can still call it, because nested classes may use private members of
     * their enclosing class.
     */
    private User() {
    }

    /**
     * On the first call it builds a User with every field at its default: null references, false
     * booleans. It then returns that same object on each later call until NullUser or setUser
     * replaces it.
     */
    public static User getInstance() {

        if (user == null) {
            user = new User();
        }
        return user;
    }

    /**
     * Unlike getInstance, this never creates anything. It returns null before the first
     * getInstance and after NullUser, so callers must handle null.
     */
    public static User getUser() {
        return user;
    }

    /**
     * Any object may be installed, including a subclass such as Friend, and getInstance will then
     * return it. Passing null has the same effect as NullUser.
     */
    public static void setUser(User user) {
        User.user = user;
    }

    public boolean isReachedHome() {
        return reachedHome;
    }

    public void setReachedHome(boolean reachedHome) {
        this.reachedHome = reachedHome;
    }

    public Trip getRecentTrip() {
        return recentTrip;
    }

    public void setRecentTrip(Trip recentTrip) {
        this.recentTrip = recentTrip;
    }

    public Trip.Cover getProfileCover() {
        return profileCover;
    }

    public void setProfileCover(Trip.Cover profileCover) {
        this.profileCover = profileCover;
    }

    public Trip.Cover getProfileCoverWeb() {
        return profileCoverWeb;
    }

    public void setProfileCoverWeb(Trip.Cover profileCoverWeb) {
        this.profileCoverWeb = profileCoverWeb;
    }

    public String getTravelLogs() {
        return travelLogs;
    }

    public void setTravelLogs(String travelLogs) {
        this.travelLogs = travelLogs;
    }

    public Trip.Cover getProfileCoverMobile() {
        return profileCoverMobile;
    }

    public void setProfileCoverMobile(Trip.Cover profileCoverMobile) {
        this.profileCoverMobile = profileCoverMobile;
    }

    public Trip.Cover getProfileCoverWebMobile() {
        return profileCoverWebMobile;
    }

    public void setProfileCoverWebMobile(Trip.Cover profileCoverWebMobile) {
        this.profileCoverWebMobile = profileCoverWebMobile;
    }

    public String getNumberOfMedia() {
        return numberOfMedia;
    }

    public void setNumberOfMedia(String numberOfMedia) {
        this.numberOfMedia = numberOfMedia;
    }

    public String getNumberOfTrips() {
        return numberOfTrips;
    }

    public void setNumberOfTrips(String numberOfTrips) {
        this.numberOfTrips = numberOfTrips;
    }

    public String getNumberOfArticleLikes() {
        return numberOfArticleLikes;
    }

    public void setNumberOfArticleLikes(String numberOfArticleLikes) {
        this.numberOfArticleLikes = numberOfArticleLikes;
    }

    public String getNumberOfArticles() {
        return numberOfArticles;
    }

    public void setNumberOfArticles(String numberOfArticles) {
        this.numberOfArticles = numberOfArticles;
    }

    /**
     * This reads the same field as getType, so setType and setUserType overwrite each other.
     */
    public UserType getUserType() {
        return type;
    }

    public void setUserType(UserType type) {
        this.type = type;
    }

    public boolean isPasswordSetByUser() {
        return passwordSetByUser;
    }

    public void setPasswordSetByUser(boolean passwordSetByUser) {
        this.passwordSetByUser = passwordSetByUser;
    }

    public List<String> getFollowing() {
        return following;
    }

    public void setFollowing(List<String> following) {
        this.following = following;
    }

    public List<String> getFollowers() {
        return followers;
    }

    public void setFollowers(List<String> followers) {
        this.followers = followers;
    }

    public List<String> getFriends() {
        return friends;
    }

    public void setFriends(List<String> friends) {
        this.friends = friends;
    }

    public String getRssURL() {
        return rssURL;
    }

    public void setRssURL(String rssURL) {
        this.rssURL = rssURL;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public ProfilePicture getProfilePictureSmall() {
        return profilePictureSmall;
    }

    public void setProfilePictureSmall(ProfilePicture profilePictureSmall) {
        this.profilePictureSmall = profilePictureSmall;
    }

    public ProfilePicture getProfilePictureMedium() {
        return profilePictureMedium;
    }

    public void setProfilePictureMedium(ProfilePicture profilePictureMedium) {
        this.profilePictureMedium = profilePictureMedium;
    }

    public ProfilePicture getProfilePictureLarge() {
        return profilePictureLarge;
    }

    public void setProfilePictureLarge(ProfilePicture profilePictureLarge) {
        this.profilePictureLarge = profilePictureLarge;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public PointsBag getPointsBag() {
        return pointsBag;
    }

    public void setPointsBag(PointsBag pointsBag) {
        this.pointsBag = pointsBag;
    }

    public Settings getmSettingsTraveler() {return mSettingsTraveler;}

    public void setmSettingsTraveler(Settings mSettingsTraveler) {this.mSettingsTraveler = mSettingsTraveler;}

    public Settings getmSettingsBlogger() {return mSettingsBlogger;}

    public void setmSettingsBlogger(Settings mSettingsBlogger) {this.mSettingsBlogger = mSettingsBlogger;}

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTwitterId() {
        return twitterId;
    }

    public void setTwitterId(String twitterId) {
        this.twitterId = twitterId;
    }

    public String getPinterestId() {
        return pinterestId;
    }

    public void setPinterestId(String pinterestId) {
        this.pinterestId = pinterestId;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getWebURL() {
        return webURL;
    }

    public void setWebURL(String webURL) {
        this.webURL = webURL;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getLocationString() {
        return locationString;
    }

    public void setLocationString(String locationString) {
        this.locationString = locationString;
    }

    public String getFailedLoginCount() {
        return failedLoginCount;
    }

    public void setFailedLoginCount(String failedLoginCount) {
        this.failedLoginCount = failedLoginCount;
    }

    public boolean isAccountLocked() {
        return accountLocked;
    }

    public void setAccountLocked(boolean accountLocked) {
        this.accountLocked = accountLocked;
    }

    public boolean isTripAdmin() {
        return isTripAdmin;
    }

    /**
     * The parameter name differs from the field, which is why no "this." prefix is needed here.
     */
    public void setTripAdmin(boolean tripAdmin) {
        isTripAdmin = tripAdmin;
    }

    /**
     * Holds an amount as a string alongside its own _id and timestamp strings. No arithmetic or
     * validation happens here, so a caller that needs a number must parse amount.
     */
    public static class PointsBag implements Serializable {
        private String amount;

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        private String _id;
        private String updatedAt;
        private String createdAt;

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }

        public void setUpdatedAt(String updatedAt) {
            this.updatedAt = updatedAt;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }
    }

    /**
     * Describes a user category by label, identifier and two color strings. Only toString does
     * more than store and return values.
     */
    public static class UserType implements Serializable {

        public String getId() {
            return _id;
        }

        public void setId(String _id) {
            this._id = _id;
        }

        public String getColor1() {
            return color1;
        }

        public void setColor1(String color1) {
            this.color1 = color1;
        }

        public String getColor2() {
            return color2;
        }

        public void setColor2(String color2) {
            this.color2 = color2;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getIdentifier() {
            return identifier;
        }

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        private String _id;
        private String color1;
        private String color2;
        private String label;
        private String identifier;

        /**
         * {"_id":"","color1":"","color2":"","label":"","identifier":""}
         * */
        @Override
        public String toString() {

            // Each value is appended between quotes exactly as stored, with no escaping, so a null
            // field prints as the text null in quotes. For example, _id a, color1 b, color2 c,
            // label d and identifier e give {"_id":"a", "color1":"b", "color2": "c", "label":"d",
            // "identifier":"e"}, with a comma and space between entries and a space after the
            // color2 colon.
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            sb.append("\"_id\":\"").append(_id).append("\"");
            sb.append(", ");
            sb.append("\"color1\":\"").append(color1).append("\"");
            sb.append(", ");
            sb.append("\"color2\": \"").append(color2).append("\"");
            sb.append(", ");
            sb.append("\"label\":\"").append(label).append("\"");
            sb.append(", ");
            sb.append("\"identifier\":\"").append(identifier).append("\"");
            sb.append("}");

            return sb.toString();
        }


    }

    /**
     * One image URL with its timestamps. User holds three of these (small, medium, large) in
     * separate fields, each set on its own.
     */
    public static class ProfilePicture implements Serializable {

        private String updatedAt;
        private String url;
        private String createdAt;

        public String getUpdatedAt() {
            return updatedAt;
        }

        public void setUpdatedAt(String updatedAt) {
            this.updatedAt = updatedAt;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }

    }

    /**
     * Settings extends User, so every Settings also carries all User fields and instance methods
     * and can reach the static accessors. Settings.getInstance() still returns the shared User,
     * not a Settings. Its own fields add privacy choices, flags and a notification block.
     */
    public static class Settings extends User implements Serializable {
        private PrivacySettings whoCanSeePosts;
        private PrivacySettings whoCanSendFriendRequests;
        private PrivacySettings whoCanLookupByEmail;
        private PrivacySettings whoCanLookupByWebsite;
        private PrivacySettings whoCanTag;
        /**
         * Unset boolean flags read false, so a Settings whose flags were never set reports each
         * option as off.
         */
        private boolean tagReview;
        private boolean receiveEmailFromUs;
        private boolean allowSearchEngineLink;
        private NotificationsSettings notificationsSettings;
        /**
         * These fields nest further Settings objects, so a chain can run as deep as the data
         * provides. Java serialization writes an object reached twice only once, so shared or self
         * references do not loop forever.
         */
        private Settings travelerSettings;
        private Settings bloggerSettings;
        /**
         * This field is copied verbatim through get__v and set__v; nothing here reads or
         * interprets it.
         */
        private String __v;

        public String get__v() {
            return __v;
        }

        public void set__v(String v) {
            __v = v;
        }

        public NotificationsSettings getNotificationsSettings() {return notificationsSettings;}

        public void setNotificationsSettings(NotificationsSettings notificationsSettings) {this.notificationsSettings = notificationsSettings;}

        public void setWhoCanSeePosts(PrivacySettings whoCanSeePosts) {
            this.whoCanSeePosts = whoCanSeePosts;
        }

        public boolean isReceiveEmailFromUs() {
            return receiveEmailFromUs;
        }

        public void setReceiveEmailFromUs(boolean receiveEmailFromUs) {
            this.receiveEmailFromUs = receiveEmailFromUs;
        }

        public PrivacySettings getWhoCanSeePosts() {
            return whoCanSeePosts;
        }

        public PrivacySettings getWhoCanSendFriendRequests() {
            return whoCanSendFriendRequests;
        }

        public void setWhoCanSendFriendRequests(PrivacySettings whoCanSendFriendRequests) {
            this.whoCanSendFriendRequests = whoCanSendFriendRequests;
        }

        public PrivacySettings getWhoCanLookupByEmail() {
            return whoCanLookupByEmail;
        }

        public void setWhoCanLookupByEmail(PrivacySettings whoCanLookupByEmail) {
            this.whoCanLookupByEmail = whoCanLookupByEmail;
        }

        public PrivacySettings getWhoCanLookupByWebsite() {
            return whoCanLookupByWebsite;
        }

        public void setWhoCanLookupByWebsite(PrivacySettings whoCanLookupByWebsite) {
            this.whoCanLookupByWebsite = whoCanLookupByWebsite;
        }

        public PrivacySettings getWhoCanTag() {
            return whoCanTag;
        }

        public void setWhoCanTag(PrivacySettings whoCanTag) {
            this.whoCanTag = whoCanTag;
        }

        public boolean isTagReview() {
            return tagReview;
        }

        public void setTagReview(boolean tagReview) {
            this.tagReview = tagReview;
        }

        public boolean isAllowSearchEngineLink() {
            return allowSearchEngineLink;
        }

        public void setAllowSearchEngineLink(boolean allowSearchEngineLink) {
            this.allowSearchEngineLink = allowSearchEngineLink;
        }

        public Settings getTravelerSettings() {return travelerSettings;}

        public void setTravelerSettings(Settings travelerSettings) {this.travelerSettings = travelerSettings;}

        public Settings getBloggerSettings() {return bloggerSettings;}

        public void setBloggerSettings(Settings bloggerSettings) {this.bloggerSettings = bloggerSettings;}


    }

    /**
     * Wraps a single MValue holding the chosen option. getmValue returns null until setmValue is
     * called, so each Settings privacy field needs two null checks to reach a label.
     */
    public static class PrivacySettings implements Serializable {

        private MValue mValue;

        public MValue getmValue() {
            return mValue;
        }

        public void setmValue(MValue mValue) {
            this.mValue = mValue;
        }
    }

    /**
     * An option record with _id, label, identifier and a __v string. It is plain storage, and any
     * field may be null.
     */
    public static class MValue implements Serializable {

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getIdentifier() {
            return identifier;
        }

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        private
        String _id;

        private
        String label;

        private
        String identifier;

        private String __v;

        public String get__v() {
            return __v;
        }

        public void set__v(String v) {
            __v = v;
        }
    }

    /**
     * Adds no members. An Owner differs from a User only in its runtime type, which instanceof can
     * detect. It is unrelated to User's boolean owner field.
     */
    public static class Owner extends User implements Serializable {

    }

    /**
     * Like Owner, this adds no members; only its runtime type sets it apart from a plain User.
     */
    public static class Creator extends User implements Serializable {

    }

    /**
     * A User plus two flags recording whether this person has been invited or tagged.
     */
    public static class Friend extends User implements Serializable {

        /**
         * The explicit false matches Java's default for boolean fields, so a new Friend starts
         * neither invited nor tagged.
         */
        private boolean invited = false;
        private boolean tagged = false;

        public boolean isInvited() {
            return invited;
        }

        public void setInvited(boolean invited) {
            this.invited = invited;
        }

        public boolean isTagged() {
            return tagged;
        }

        public void setTagged(boolean tagged) {
            this.tagged = tagged;
        }
    }


    /**
     * Nine independent on/off switches, all false in a new object. Each getter returns only its
     * own field, and no switch affects another.
     */
    public static class NotificationsSettings implements Serializable {
        private boolean followers;
        private boolean friendRequest;
        private boolean friendRequestAcceptance;
        private boolean requestToAddYouToGroup;
        private boolean allChatMessages;
        private boolean newChatMessages;
        private boolean friendsActivity;
        private boolean groupsActivity;
        private boolean travelerActivity;

        public boolean isTravelerActivity() {
            return travelerActivity;
        }

        public void setTravelerActivity(boolean travelerActivity) {
            this.travelerActivity = travelerActivity;
        }

        public boolean isGroupsActivity() {
            return groupsActivity;
        }

        public void setGroupsActivity(boolean groupsActivity) {
            this.groupsActivity = groupsActivity;
        }


        public boolean isFriendsActivity() {
            return friendsActivity;
        }

        public void setFriendsActivity(boolean friendsActivity) {
            this.friendsActivity = friendsActivity;
        }

        public boolean isNewChatMessages() {
            return newChatMessages;
        }

        public void setNewChatMessages(boolean newChatMessages) {
            this.newChatMessages = newChatMessages;
        }

        public boolean isAllChatMessages() {
            return allChatMessages;
        }

        public void setAllChatMessages(boolean allChatMessages) {
            this.allChatMessages = allChatMessages;
        }

        public boolean isRequestToAddYouToGroup() {
            return requestToAddYouToGroup;
        }

        public void setRequestToAddYouToGroup(boolean requestToAddYouToGroup) {
            this.requestToAddYouToGroup = requestToAddYouToGroup;
        }

        public boolean isFriendRequestAcceptance() {
            return friendRequestAcceptance;
        }

        public void setFriendRequestAcceptance(boolean friendRequestAcceptance) {
            this.friendRequestAcceptance = friendRequestAcceptance;
        }

        public boolean isFriendRequest() {
            return friendRequest;
        }

        public void setFriendRequest(boolean friendRequest) {
            this.friendRequest = friendRequest;
        }

        public boolean isFollowers() {
            return followers;
        }

        /**
         * This setter takes a boolean, unlike User.setFollowers, which takes a list. The two
         * belong to different classes and never touch each other's data.
         */
        public void setFollowers(boolean followers) {
            this.followers = followers;
        }
    }
}
