/*
 * Card model of one trip for the mixed lists: it extends UniversalModel and holds the trip's text,
 * dates, place, categories, tags, owner, invited users, four cover variants and the map points of
 * its moments. Nothing is computed; every value, even the counters, is stored as given. A Trip
 * created with new has model type 0, and only setTripType switches it to Constants.CARD_TRIP, so
 * code building Trips for a list has to call it before an adapter reads getModelType.
 */
package com.prineno.prineno.Models;

import com.prineno.prineno.Utilities.Constants;

import java.io.Serializable;
import java.util.List;

public class Trip extends UniversalModel {

    /**
     * The trip's identifier, read and written through get_id and set_id.
     */
    private String _id;
    private String updatedAt;
    private String createdAt;
    private List<Moment.Category> categories;
    private List<SocialRelated.Hashtag> tags;
    private Place place;
    private String description;
    /**
     * Dates are kept as strings and are neither parsed nor compared here, so nothing checks that
     * startDate comes before endDate.
     */
    private String startDate;
    private String endDate;
    private Location tripOrMomentLocation;
    /**
     * Permission values stored as plain strings; this class neither reads nor checks them.
     */
    private String permissionBlogger;
    private String permissionTraveler;
    private String title;
    private User.Owner owner;
    /**
     * groupTrip is false until set, and invitedUsers is a separate list, so nothing here keeps the
     * flag and the list in step.
     */
    private boolean groupTrip;
    /**
     * Four independent covers, each a url and a type; setting one does not fill the others, so a
     * Trip with only coverMobile set returns null from getCoverMini and getCoverWebMobile.
     */
    private Trip.Cover coverMobile;
    private Trip.Cover coverWeb;
    private Trip.Cover coverWebMobile;
    private Trip.Cover coverMini;
    private List<TripOrMomentLocation> momentsLocations;
    /**
     * Counters are strings: showing "12" likes needs no conversion, but adding one means
     * Integer.parseInt first, and a value never set is null, not "0".
     */
    private String numberOfLikes;
    private String numberOfComments;
    private String numberOfDays;
    private String numberOfMoments;
    private String numberOfKilometers;
    private List<User.Friend> invitedUsers;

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

    public List<Moment.Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Moment.Category> categories) {
        this.categories = categories;
    }

    public List<SocialRelated.Hashtag> getTags() {
        return tags;
    }

    public void setTags(List<SocialRelated.Hashtag> tags) {
        this.tags = tags;
    }

    public Place getPlace() {
        return place;
    }

    public void setPlace(Place place) {
        this.place = place;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setTripOrMomentLocation(Location tripOrMomentLocation) {
        this.tripOrMomentLocation = tripOrMomentLocation;
    }

    public void setPermissionBlogger(String permissionBlogger) {
        this.permissionBlogger = permissionBlogger;
    }

    public void setPermissionTraveler(String permissionTraveler) {
        this.permissionTraveler = permissionTraveler;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public User.Owner getOwner() {
        return owner;
    }

    public void setOwner(User.Owner owner) {
        this.owner = owner;
    }

    public boolean isGroupTrip() {
        return groupTrip;
    }

    public void setGroupTrip(boolean groupTrip) {
        this.groupTrip = groupTrip;
    }

    public Trip.Cover getCoverMobile() {
        return coverMobile;
    }

    public void setCoverMobile(Trip.Cover coverMobile) {
        this.coverMobile = coverMobile;
    }

    public void setCoverWeb(Trip.Cover coverWeb) {
        this.coverWeb = coverWeb;
    }

    public Trip.Cover getCoverWebMobile() {
        return coverWebMobile;
    }

    public void setCoverWebMobile(Trip.Cover coverWebMobile) {
        this.coverWebMobile = coverWebMobile;
    }

    public Trip.Cover getCoverMini() {
        return coverMini;
    }

    public void setCoverMini(Trip.Cover coverMini) {
        this.coverMini = coverMini;
    }

    public List<TripOrMomentLocation> getMomentsLocations() {
        return momentsLocations;
    }

    public void setMomentsLocations(List<TripOrMomentLocation> momentsLocations) {
        this.momentsLocations = momentsLocations;
    }

    public String getNumberOfLikes() {
        return numberOfLikes;
    }

    public void setNumberOfLikes(String numberOfLikes) {
        this.numberOfLikes = numberOfLikes;
    }

    public String getNumberOfComments() {
        return numberOfComments;
    }

    public void setNumberOfComments(String numberOfComments) {
        this.numberOfComments = numberOfComments;
    }

    public String getNumberOfDays() {
        return numberOfDays;
    }

    public void setNumberOfDays(String numberOfDays) {
        this.numberOfDays = numberOfDays;
    }

    public String getNumberOfMoments() {
        return numberOfMoments;
    }

    public void setNumberOfMoments(String numberOfMoments) {
        this.numberOfMoments = numberOfMoments;
    }

    public String getNumberOfKilometers() {
        return numberOfKilometers;
    }

    public void setNumberOfKilometers(String numberOfKilometers) {
        this.numberOfKilometers = numberOfKilometers;
    }

    public List<User.Friend> getInvitedUsers() {
        return invitedUsers;
    }

    public void setInvitedUsers(List<User.Friend> invitedUsers) {
        this.invitedUsers = invitedUsers;
    }

    /**
     * Marks this object as a trip card for the adapters by storing Constants.CARD_TRIP through
     * UniversalModel's protected setter; calling it again changes nothing.
     */
    public void setTripType() {
        setModelType(Constants.CARD_TRIP);
    }

    /**
     * Serializable because Trip is, and a Trip with covers writes each Cover when it is
     * serialized.
     */
    public static class Cover implements Serializable {
        private String url;
        private String type;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * A moment's or trip's map point; as a place's location it holds the type and coordinates
     * itself.
     */
    public static class TripOrMomentLocation extends Location {
        /**
         * The moment and trip ids are only written here; no getter reads them back.
         */
        private String momentId;
        private String id;
        /**
         * A Location held inside an object that is itself a Location: getLocation returns this
         * nested one, which can differ from, or be null beside, whatever this object inherits from
         * Location.
         */
        private Location location;
        private String tripId;

        public void setMomentId(String momentId) {
            this.momentId = momentId;
        }

        public void setId(String id) {
            this.id = id;
        }

        public Location getLocation() {
            return location;
        }

        public void setLocation(Location location) {
            this.location = location;
        }

        public void setTripId(String tripId) {
            this.tripId = tripId;
        }
    }
}
