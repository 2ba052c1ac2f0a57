/*
 * Models one moment of a trip: text, day, location, categories, hashtags, place, creator, counts,
 * pictures and a preview image URL. The location is kept twice, as a GeoJSON Location and as
 * display text. The trip is held both as an id and as a full object. setMomentType marks the
 * moment as CARD_MOMENT through the inherited setModelType. Category carries a selected flag that
 * CategoriesAdapter uses to show its tick.
 */
package com.prineno.prineno.Models;

import com.prineno.prineno.Utilities.Constants;

import java.io.Serializable;
import java.util.List;

public class Moment extends UniversalModel {

    private String _id;
    private String title;
    private String updatedAt;
    private String createdAt;
    private String day;
    private String description;
    /**
     * The GeoJSON point stores coordinates as [longitude, latitude], not latitude first.
     */
    private Location mLocation;
    /**
     * Both getLocationString and getLocation return this same string.
     */
    private String locationString;
    private List<Category> categories;
    private List<SocialRelated.Hashtag> tags;
    private Place place;
    private User.Friend momentCreator;
    /**
     * Has a setter only. The full trip, when present, is in the trip field.
     */
    private String tripId;
    private boolean deleted;
    /**
     * Counts stay strings as received, so parse them before any arithmetic.
     */
    private String numberOfComments;
    private String numberOfLikes;
    /**
     * The list of pictures. firstMedia is a separate Media group, not the first entry of this
     * list.
     */
    private List<Media.MediaPictures> mediaPictures;
    private Media firstMedia;
    private Trip trip;
    private String momentCardPreviewUrl;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Location getmLocation() {
        return mLocation;
    }

    public void setmLocation(Location mLocation) {
        this.mLocation = mLocation;
    }

    public String getLocationString() {
        return locationString;
    }

    public void setLocationString(String locationString) {
        this.locationString = locationString;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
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

    public User.Friend getMomentCreator() {
        return momentCreator;
    }

    public void setMomentCreator(User.Friend momentCreator) {
        this.momentCreator = momentCreator;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getNumberOfComments() {
        return numberOfComments;
    }

    public void setNumberOfComments(String numberOfComments) {
        this.numberOfComments = numberOfComments;
    }

    public String getNumberOfLikes() {
        return numberOfLikes;
    }

    public void setNumberOfLikes(String numberOfLikes) {
        this.numberOfLikes = numberOfLikes;
    }

    public List<Media.MediaPictures> getMediaPictures() {
        return mediaPictures;
    }

    public void setMediaPictures(List<Media.MediaPictures> mediaPictures) {
        this.mediaPictures = mediaPictures;
    }

    public Media getFirstMedia() {
        return firstMedia;
    }

    public void setFirstMedia(Media firstMedia) {
        this.firstMedia = firstMedia;
    }

    public Trip getTrip() {
        return trip;
    }

    public void setTrip(Trip trip) {
        this.trip = trip;
    }

    public String getMomentCardPreviewUrl() {
        return momentCardPreviewUrl;
    }

    public void setMomentCardPreviewUrl(String momentCardPreviewUrl) {
        this.momentCardPreviewUrl = momentCardPreviewUrl;
    }

    // the location as text, shown on the moment's detail card
    public String getLocation() {
        return locationString;
    }

    public void setMomentType() {
        setModelType(Constants.CARD_MOMENT);
    }

    /**
     * Serializable, so the selection state survives being written out with the moment.
     */
    public static class Category implements Serializable {
        private String _id;
        private String title;
        /**
         * Drives the tick icon CategoriesAdapter shows for this row.
         */
        private boolean selected;

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
