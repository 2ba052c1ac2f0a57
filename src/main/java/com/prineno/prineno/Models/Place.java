/*
 * Holds a place: internal _id and external placeId, name and popular name, location text, and
 * coordinates both as a TripOrMomentLocation and as float latitude/longitude. It also has a cover,
 * phone, booking link, company, country and city. setPlaceType marks it as CARD_PLACE. The three
 * JSONArray fields come back null after a serialize/deserialize round trip, while the rest
 * survive.
 */
package com.prineno.prineno.Models;

import com.prineno.prineno.Utilities.Constants;

import org.json.JSONArray;

import java.io.Serializable;

/**
 * The JSON arrays (types, photos, friends) are transient: JSONArray does not serialize.
 */
public class Place extends UniversalModel {

    private String _id;
    /**
     * MapsActivityCurrentPlace returns this value as the "place_id" extra; _id is a different
     * value.
     */
    private String placeId;
    private String name;
    private String locationString;
    private String createdAt;
    private String updatedAt;
    private String namePopular;
    private String bookingUrl;
    /**
     * Kept as the string received, with a setter only.
     */
    private String feedOrder;
    private Trip.TripOrMomentLocation location;
    private Trip.Cover coverMobile;
    /**
     * Company holds only a url.
     */
    private Company company;
    private Country country;
    private transient JSONArray types;
    private transient JSONArray photos;
    private String numberOfTrips;
    private boolean popular;
    private boolean deleted;
    /**
     * Also transient, so it is lost with types and photos when the place is serialized.
     */
    private transient JSONArray friends;
    private String numberOfMedia;
    private String phone;
    private String timeOffset;
    /**
     * The city reuses the Country type, which has the same shape.
     */
    private Country city;
    /**
     * Floats keep about 7 significant digits. A latitude near 48 degrees rounds to steps of about
     * 3.8e-6 degrees, roughly 0.4 m.
     */
    private float latitude;
    private float longitude;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocationString() {
        return locationString;
    }

    public void setLocationString(String locationString) {
        this.locationString = locationString;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getNamePopular() {
        return namePopular;
    }

    public void setNamePopular(String namePopular) {
        this.namePopular = namePopular;
    }

    public String getBookingUrl() {
        return bookingUrl;
    }

    public void setBookingUrl(String bookingUrl) {
        this.bookingUrl = bookingUrl;
    }

    public void setFeedOrder(String feedOrder) {
        this.feedOrder = feedOrder;
    }

    public Trip.TripOrMomentLocation getLocation() {
        return location;
    }

    public void setLocation(Trip.TripOrMomentLocation location) {
        this.location = location;
    }

    public Trip.Cover getCoverMobile() {
        return coverMobile;
    }

    public void setCoverMobile(Trip.Cover coverMobile) {
        this.coverMobile = coverMobile;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public void setTypes(JSONArray types) {
        this.types = types;
    }

    public void setPhotos(JSONArray photos) {
        this.photos = photos;
    }

    public void setNumberOfTrips(String numberOfTrips) {
        this.numberOfTrips = numberOfTrips;
    }

    public void setPopular(boolean popular) {
        this.popular = popular;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setFriends(JSONArray friends) {
        this.friends = friends;
    }

    public void setNumberOfMedia(String numberOfMedia) {
        this.numberOfMedia = numberOfMedia;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setTimeOffset(String timeOffset) {
        this.timeOffset = timeOffset;
    }

    public Country getCity() {
        return city;
    }

    public void setCity(Country city) {
        this.city = city;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setPlaceType() {
        setModelType(Constants.CARD_PLACE);
    }

    /**
     * A place's country or city.
     */
    public static class Country implements Serializable {
        /**
         * The same fields as a place, but the location is a GeoJSON Location ([longitude,
         * latitude]) instead of a TripOrMomentLocation.
         */
        private String _id;
        private String placeId;
        private String name;
        private String locationString;
        /**
         * Transient like the outer arrays, so it is null after deserialization.
         */
        private transient JSONArray types;
        private Location location;
        private Trip.Cover coverMobile;

        public void set_id(String _id) {
            this._id = _id;
        }

        public void setPlaceId(String placeId) {
            this.placeId = placeId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setLocationString(String locationString) {
            this.locationString = locationString;
        }

        public void setTypes(JSONArray types) {
            this.types = types;
        }

        public void setLocation(Location location) {
            this.location = location;
        }

        public Trip.Cover getCoverMobile() {
            return coverMobile;
        }
    }

    /**
     * Holds only a URL, reached from a place through getCompany.
     */
    public static class Company implements Serializable {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
