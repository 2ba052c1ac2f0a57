/*
 * Turns JSON response text into the app's model objects: the current user and its settings, trips,
 * moments, media pictures, places, chats, comments, notifications and search results. Each method
 * parses its input with org.json, reads required keys in sequence and optional keys in their own
 * try blocks, and logs missing or malformed keys instead of throwing them, so callers get partly
 * filled or empty results. List and nested parsers pass each sub-object on as JSON text to a
 * single-item parser. For example, tripParser calls TripCategoryParser, HashtagsParser and
 * placeParser, and commentParser recurses through commentListParser for replies. userParser and
 * settingsParser write into the object from User.getInstance(), and chatMessageParser compares
 * each sender with that object's id, so how messages are classed depends on that id having been
 * filled first.
 */
package com.prineno.prineno.Connection;

import android.util.Log;

import com.prineno.prineno.Models.Chat;
import com.prineno.prineno.Models.Location;
import com.prineno.prineno.Models.Media;
import com.prineno.prineno.Models.Moment;
import com.prineno.prineno.Models.Place;
import com.prineno.prineno.Models.SocialRelated;
import com.prineno.prineno.Models.Trip;
import com.prineno.prineno.Models.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so every instance behaves the same, and methods can call each other or a fresh
 * Parsers without sharing any state.
 */
public class Parsers {
    //User parser

    public User userParser(String response) {
        // Fields are written onto the object returned by User.getInstance(), not onto a new User.
        // A key missing from the response skips its setter, so that object keeps whatever value it
        // already had for the field. The same object is returned.
        User topUser = User.getInstance();

        // If the response is not a JSON object or lacks "_id", control jumps to the final catch
        // before any field is set, and the object is returned unchanged.
        try {
            User.PointsBag pointsBag = new User.PointsBag();
            JSONObject user = new JSONObject(response);
            // _id is the only key whose absence stops the whole method. Every later key sits in
            // its own try, so one absent field does not stop the rest.
            topUser.set_id(user.getString("_id"));

            // rssURL and the three social network ids are independent optional keys. A failure on
            // one is logged and only that setter is skipped.
            try {
                topUser.setRssURL(user.getString("rssURL"));
            } catch (Exception e) {
                Log.e("User parser", e.toString());
            }
            try {
                topUser.setFacebookId(user.getString("facebookId"));
            } catch (Exception e) {
                Log.e("User parser", e.toString());
            }
            try {
                topUser.setTwitterId(user.getString("twitterId"));
            } catch (Exception e) {
                Log.e("User parser", e.toString());
            }
            try {
                topUser.setPinterestId(user.getString("pinterestId"));
            } catch (Exception e) {
                Log.e("User parser", e.toString());
            }



            // The type sub-object is turned back into text and handed to userTypeParser, which
            // never throws and returns whatever of _id, label and identifier it could read. Only a
            // missing "type" key reaches this catch.
            try {
                //User - User.UserType
                    User.UserType userType = new User.UserType();
                    userType = userTypeParser(user.getJSONObject("type").toString());
                topUser.setUserType(userType);
            } catch (Exception e) {
                Log.e("User parser", e.toString());
            }


            try {
                topUser.setBio(user.getString("bio"));
            } catch (Exception e) {
                Log.e("User parser", e.toString());
            }



            // A missing profileCoverWebMobile is treated as normal and logged at debug level, not
            // as an error.
            try {
                //User - Trip.Cover
                    Trip.Cover profileCoverWebMobile = new Trip.Cover();
                    profileCoverWebMobile.setUrl(user.getJSONObject("profileCoverWebMobile").getString("url"));
                topUser.setProfileCoverWebMobile(profileCoverWebMobile);
            } catch (Exception e) {
                Log.d("User parser", "no profile cover");
            }

            // These five keys share one try. If lastName is missing, firstName and username are
            // skipped as well, while updatedAt and createdAt, read first, are already set. Keep
            // this order in mind when adding keys to the block.
            try {
                topUser.setUpdatedAt(user.getString("updatedAt"));
                topUser.setCreatedAt(user.getString("createdAt"));
                topUser.setLastName(user.getString("lastName"));
                topUser.setFirstName(user.getString("firstName"));
                topUser.setUsername(user.getString("username"));
            } catch (Exception e) {
                Log.e("User parser", e.toString());
            }
            // Email is optional, and its absence is not logged at all.
            try {
                topUser.setEmail(user.getString("email"));
            } catch (Exception e) {
            }
            // The PointsBag made at the top is attached only when both updatedAt and amount exist
            // under pointsBag. Otherwise it is dropped silently and the user keeps its earlier
            // bag.
            try {
            //pointsBag
                pointsBag.setUpdatedAt(user.getJSONObject("pointsBag").getString("updatedAt"));
                pointsBag.setAmount(user.getJSONObject("pointsBag").getString("amount"));
                topUser.setPointsBag(pointsBag);
            } catch (Exception e) {
            }

            // Both counts are stored as strings. If numberOfMedia is missing, numberOfTrips is not
            // read either, and neither gets a "0" default, unlike the counts below.
            try {
                topUser.setNumberOfMedia(user.getString("numberOfMedia"));
                topUser.setNumberOfTrips(user.getString("numberOfTrips"));
            }catch (Exception e){
                Log.e("User parser", e.toString());
            }
            // The three id lists share one try, so a failure while reading following also skips
            // followers and friends. Each array is fetched with getString, which coerces it to its
            // JSON text, and is then parsed again as a JSONArray.
            try {
                //following, follower, friends
                List<String> mFollowing = new ArrayList<String>();
                JSONArray following = new JSONArray(user.getString("following"));
                for (int i = 0; i < following.length(); i++) {
                    // The cast requires each element to be a JSON string. A number or object
                    // element makes the cast throw, which abandons this list and any list not yet
                    // read.
                    String follow = (String) following.get(i);
                    mFollowing.add(follow);
                }
                topUser.setFollowing(mFollowing);

                List<String> mFollowers = new ArrayList<String>();
                JSONArray followers = new JSONArray(user.getString("followers"));
                for (int i = 0; i < followers.length(); i++) {
                    String follower = (String) followers.get(i);
                    mFollowers.add(follower);
                }
                topUser.setFollowers(mFollowers);

                List<String> mFriends = new ArrayList<String>();
                JSONArray friends = new JSONArray(user.getString("friends"));
                for (int i = 0; i < friends.length(); i++) {
                    String friend = (String) friends.get(i);
                    mFriends.add(friend);
                }
                topUser.setFriends(mFriends);
            }catch (Exception e){
                Log.e("User parser", e.toString());
            }
            // Article likes, articles and travel logs fall back to "0" when absent. So once _id
            // has parsed, these three are always set on the user.
            try {
                topUser.setNumberOfArticleLikes(user.getString("numberOfArticleLikes"));
            } catch (Exception e) {
                Log.e("User parser", e.toString());
                topUser.setNumberOfArticleLikes("0");
            }
            try {
                topUser.setNumberOfArticles(user.getString("numberOfArticles"));
            } catch (Exception e) {
                Log.e("User parser", e.toString());
                topUser.setNumberOfArticles("0");
            }
            try {
                topUser.setTravelLogs(user.getString("numberOfTravelLogs"));
            } catch (Exception e) {
                Log.e("User parser", e.toString());
                topUser.setTravelLogs("0");
            }



            // The three picture sizes are read independently, and each needs a url inside its own
            // object. A missing size is logged and keeps the user's earlier picture for that size.
            try {
                User.ProfilePicture profilePictureSmall = new User.ProfilePicture();
                profilePictureSmall.setUrl(user.getJSONObject("profilePictureSmall").getString("url"));
                topUser.setProfilePictureSmall(profilePictureSmall);
            } catch (Exception e) {
                Log.e("User parser", e.toString());
            }

            try {
                User.ProfilePicture profilePictureMedium = new User.ProfilePicture();
                profilePictureMedium.setUrl(user.getJSONObject("profilePictureMedium").getString("url"));
                topUser.setProfilePictureMedium(profilePictureMedium);
            } catch (Exception e) {
                Log.e("User parser", e.toString());
            }


            try {
                User.ProfilePicture profilePictureLarge = new User.ProfilePicture();
                profilePictureLarge.setUrl(user.getJSONObject("profilePictureLarge").getString("url"));
                topUser.setProfilePictureLarge(profilePictureLarge);
            } catch (Exception e) {
                Log.e("User parser", e.toString());
            }

            // profileCoverMobile is separate from profileCoverWebMobile above. Unlike that one,
            // its absence is logged as an error.
            try {
                Trip.Cover profileCoverMobile = new Trip.Cover();
                profileCoverMobile.setUrl(user.getJSONObject("profileCoverMobile").getString("url"));
                topUser.setProfileCoverMobile(profileCoverMobile);
            } catch (Exception e) {
                Log.e("User parser", e.toString());
            }

            try {
                // Read as a JSON boolean. If the key is missing, the error is logged and the flag
                // keeps its previous value.
                topUser.setPasswordSetByUser(user.getBoolean("passwordSetByUser"));

            } catch (Exception e) {
                Log.e("User parser", e.toString());
            }
        } catch (Exception e) {
            // In practice this only sees failures from parsing the response itself or from reading
            // _id, since every later step has its own catch.
            Log.e("User Parser", e.toString());
        }
        return topUser;
    }

    /**
     * Returns the types in array order. Parsing stops at the first element that is not a JSON
     * object and keeps the types already added. A response that is not an array gives an empty
     * list.
     */
    public List<User.UserType> userTypeListParser(String response) {
        List<User.UserType> userTypesList = new ArrayList<User.UserType>();
        try {


            JSONArray userTypes = new JSONArray(response);
            for (int i = 0; i < userTypes.length(); i++) {
                // Each element is turned back into text so that userTypeParser serves both nested
                // and list input.
                userTypesList.add(userTypeParser(
                        userTypes.getJSONObject(i).toString()));
            }
        } catch (Exception e) {
            Log.e("Error", e.toString());
        }
        return userTypesList;
    }

    //User.UserType parser
    public User.UserType userTypeParser(String response) {
        // Always returns a non-null UserType. Fields are read in the order _id, label, identifier,
        // so a missing label also leaves identifier unset.
        User.UserType userType = new User.UserType();

        try {
            JSONObject user = new JSONObject(response);
            userType.setId(user.getString("_id"));
            userType.setLabel(user.getString("label"));
            userType.setIdentifier(user.getString("identifier"));

        } catch (Exception e) {
            Log.e("Usertype", e.toString());
        }
        return userType;
    }

    //Categories parser
    public List<Moment.Category> TripCategoryParser(String response) {
        // Accepts two shapes: an array of objects with _id and title, or an array of plain
        // strings. The object form is tried first. For ["Beach","City"], getJSONObject(0) throws
        // on a string, so the catch runs the string pass, which builds two categories.
        List<Moment.Category> categories = new ArrayList<Moment.Category>();

        try {

            JSONArray categoriesJa = new JSONArray(response);
            for (int i = 0; i < categoriesJa.length(); i++) {
                Moment.Category category = new Moment.Category();
                // An element lacking _id or title ends the object pass, and the catch below then
                // starts the plain-string pass over the same text.
                category.set_id(categoriesJa.getJSONObject(i).getString("_id"));
                category.setTitle(categoriesJa.getJSONObject(i).getString("title"));
                categories.add(category);
            }
        } catch (Exception e) {
            // The first failure is only logged, because the catch goes on to retry the response as
            // a string array.
            Log.e("Categories Parser", e.toString());

            try {
                // if it is just an array of strings
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String category = jsonArray.getString(i);
                    Moment.Category cat = new Moment.Category();
                    cat.setTitle(category);
                    // Plain strings carry no separate id, so the title doubles as the id, and both
                    // are "Beach" in the example above.
                    cat.set_id(category);
                    categories.add(cat);
                }

            } catch (Exception e2) {
                Log.e("Categories Parser", e2.toString());
            }
        }
        return categories;
    }

    //Hashtags parser
    public List<SocialRelated.Hashtag> HashtagsParser(String response) {
        // Uses the same two-shape approach as TripCategoryParser, for tags. Object elements need
        // _id and label, while __v is optional and its absence only logged.
        List<SocialRelated.Hashtag> hashtagsList = new ArrayList<>();
        try {
            JSONArray hashtagsJa = new JSONArray(response);
            for (int i = 0; i < hashtagsJa.length(); i++) {
                SocialRelated.Hashtag hashtag = new SocialRelated.Hashtag();
                hashtag.setId(hashtagsJa.getJSONObject(i).getString("_id"));
                hashtag.setLabel(hashtagsJa.getJSONObject(i).getString("label"));
                try {
                    hashtag.set__v(hashtagsJa.getJSONObject(i).getString("__v"));
                } catch (Exception e) {
                    Log.e("Tags parser", e.toString());
                }
                // Tags parsed from objects always start unquoted. The string pass below neither
                // calls setQuoted nor sets an id.
                hashtag.setQuoted(false);
                hashtagsList.add(hashtag);
            }
        } catch (Exception e) {
            Log.e("Tags parser", e.toString());
            try {
                // if it is just an array of strings
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String hashtag = jsonArray.getString(i);
                    SocialRelated.Hashtag ht = new SocialRelated.Hashtag();
                    // Only the label is known for a plain-string tag.
                    ht.setLabel(hashtag);
                    hashtagsList.add(ht);
                }

            } catch (Exception e2) {
                Log.e("Tags parser", e2.toString());
            }

        }
        return hashtagsList;
    }

    /**
     * Hands each element to tripParser as text. An element that is not an object ends the loop and
     * keeps the earlier trips; a non-array response prints a stack trace and yields an empty list.
     */
    public List<Trip> userTripsParser(String response) {
        List<Trip> userTrips = new ArrayList<>();
        try {
            JSONArray userTripsArray = new JSONArray(response);
            for (int i = 0; i < userTripsArray.length(); i++) {
                // tripParser always returns a Trip, so a trip missing later required keys still
                // enters the list, partly filled.
                Trip trip = tripParser(userTripsArray.getJSONObject(i).toString());
                userTrips.add(trip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userTrips;
    }

    //Trip parser
    public Trip tripParser(String response) {
        // Always returns this Trip, even on failure. _id, updatedAt and createdAt are required
        // first, and if any of them is missing nothing else is read.
        Trip trip = new Trip();
        try {
            JSONObject tripJa = new JSONObject(response);
            trip.set_id(tripJa.getString("_id"));
            trip.setUpdatedAt(tripJa.getString("updatedAt"));
            trip.setCreatedAt(tripJa.getString("createdAt"));
            // categories and tags go through the two-shape list parsers, so either objects or
            // plain strings are accepted. A missing array is only logged.
            try {
                trip.setCategories(TripCategoryParser(tripJa.getJSONArray("categories").toString()));
            } catch (Exception e) {
                Log.e("tripParser", e.getMessage());
            }
            try {
                trip.setTags(HashtagsParser(tripJa.getJSONArray("tags").toString()));
            } catch (Exception e) {
                Log.e("tripParser", e.getMessage());
            }
            try {
                // placeParser never throws, so only a missing place object reaches this catch. A
                // place lacking its city still comes back with its earlier fields set.
                trip.setPlace(new Parsers().placeParser(tripJa.getJSONObject("place").toString()));
            } catch (Exception e) {
                Log.e("tripParser", e.getMessage());
            }
            // description, startDate and endDate are optional and fail silently.
            try {
                trip.setDescription(tripJa.getString("description"));
            } catch (Exception e) {
            }
            try {
                trip.setStartDate(tripJa.getString("startDate"));
            } catch (Exception e) {
            }
            try {
                trip.setEndDate(tripJa.getString("endDate"));
            } catch (Exception e) {
            }
            // The coordinates are stored as the raw JSONArray. The location is attached only when
            // both type and coordinates exist.
            try {
                Location tripLocation = new Location();
                tripLocation.setType(tripJa.getJSONObject("location").getString("type"));

                JSONArray coordinates = tripJa.getJSONObject("location").getJSONArray("coordinates");

                tripLocation.setCoordinates(coordinates);
                trip.setTripOrMomentLocation(tripLocation);
            } catch (Exception e) {
            }

            // These three keys are required. A missing one throws a JSONException that is caught
            // at the end of the method, so owner, covers, moment locations, counts and invited
            // users all stay unset on the returned trip.
            trip.setPermissionBlogger(tripJa.getString("permissionBlogger"));
            trip.setPermissionTraveler(tripJa.getString("permissionTraveler"));
            trip.setTitle(tripJa.getString("title"));

            // An owner is attached only when _id, firstName and lastName are all present. Its
            // small picture is optional, and a failure there is silent.
            try{
                User.Owner owner = new User.Owner();
                owner.set_id(tripJa.getJSONObject("owner").getString("_id"));
                owner.setFirstName(tripJa.getJSONObject("owner").getString("firstName"));
                owner.setLastName(tripJa.getJSONObject("owner").getString("lastName"));

                try{
                User.ProfilePicture profilePictureSmall = new User.ProfilePicture();
                profilePictureSmall.setUrl(tripJa.getJSONObject("owner").getJSONObject("profilePictureSmall").getString("url"));
                owner.setProfilePictureSmall(profilePictureSmall);
                } catch (Exception e){
                }

                trip.setOwner(owner);

            } catch (Exception e){
                Log.w("tripParser", "Owner irregular");
            }

            // If groupTrip is missing or not a boolean, the failure is logged at debug level and
            // the setter is skipped.
            try {
                trip.setGroupTrip(tripJa.getBoolean("groupTrip"));
            } catch (Exception e) {
                Log.d("tripParser", e.toString());
            }

            // the remaining covers are only read when coverOriginal is present
            try {
                // The cover keys are read in sequence inside one try. For example, if coverWeb is
                // missing, coverMobile is already set on the trip but coverWebMobile is not.
                Trip.Cover coverOriginal = new Trip.Cover();
                coverOriginal.setUrl(tripJa.getJSONObject("coverOriginal").getString("url"));

                Trip.Cover coverMobile = new Trip.Cover();
                coverMobile.setUrl(tripJa.getJSONObject("coverMobile").getString("url"));
                trip.setCoverMobile(coverMobile);

                Trip.Cover coverWeb = new Trip.Cover();
                coverWeb.setUrl(tripJa.getJSONObject("coverWeb").getString("url"));
                trip.setCoverWeb(coverWeb);

                Trip.Cover coverWebMobile = new Trip.Cover();
                coverWebMobile.setUrl(tripJa.getJSONObject("coverWebMobile").getString("url"));
                trip.setCoverWebMobile(coverWebMobile);
            } catch (Exception e) {
            }

            // Each entry needs moment and a location with type and coordinates, while _id is
            // optional. The list is assigned only after the loop, so one bad entry discards every
            // entry, including those already parsed.
            try {
                    List<Trip.TripOrMomentLocation> listTripOrMomentLocation = new ArrayList<Trip.TripOrMomentLocation>();
                            JSONArray momentArray = new JSONArray(tripJa.getString("momentsLocations"));
                            for (int i = 0; i < momentArray.length(); i++) {

                                Trip.TripOrMomentLocation tripOrMomentLocation = new Trip.TripOrMomentLocation();

                                tripOrMomentLocation.setMomentId(momentArray.getJSONObject(i).getString("moment"));

                                try {
                                    tripOrMomentLocation.setId(momentArray.getJSONObject(i).getString("_id"));

                                } catch (Exception e) {
                                }

                                Location tripLocation = new Location();
                                tripLocation.setType(momentArray.getJSONObject(i).getJSONObject("location").getString("type"));

                                JSONArray coordinates = momentArray.getJSONObject(i).getJSONObject("location").getJSONArray("coordinates");

                                tripLocation.setCoordinates(coordinates);
                                tripOrMomentLocation.setLocation(tripLocation);

                                listTripOrMomentLocation.add(tripOrMomentLocation);

                        }
                    trip.setMomentsLocations(listTripOrMomentLocation);
            } catch (Exception e) {
                            e.printStackTrace();
            }

            try {
                trip.setNumberOfLikes(tripJa.getString("numberOfLikes"));
            } catch (Exception e) {
                Log.d("tripParser", e.toString());
            }
            try {
                trip.setNumberOfComments(tripJa.getString("numberOfComments"));
            } catch (Exception e) {
                Log.d("tripParser", e.toString());
            }

            // Days, moments and kilometers share one try, so a missing numberOfDays skips the
            // other two silently.
            try {
                trip.setNumberOfDays(tripJa.getString("numberOfDays"));
                trip.setNumberOfMoments(tripJa.getString("numberOfMoments"));
                trip.setNumberOfKilometers(tripJa.getString("numberOfKilometers"));
            } catch (Exception e) {
            }
            // invitedUsers is read as text and parsed again. Each user needs _id, firstName and
            // lastName, and one missing name drops the whole list, because setInvitedUsers runs
            // only after the loop. A missing picture skips just that picture.
            try {


                JSONArray invitedUsersArray = new JSONArray(tripJa.getString("invitedUsers"));
                List<User.Friend> invitedUsersList = new ArrayList<>();
                for (int y = 0; y < invitedUsersArray.length(); y++) {
                    User.Friend invitedUser = new User.Friend();
                    invitedUser.set_id(invitedUsersArray.getJSONObject(y).getString("_id"));
                    invitedUser.setFirstName(invitedUsersArray.getJSONObject(y).getString("firstName"));
                    invitedUser.setLastName(invitedUsersArray.getJSONObject(y).getString("lastName"));

                    try {
                        User.ProfilePicture profilePictureSmall = new User.ProfilePicture();
                        profilePictureSmall.setUrl(invitedUsersArray.getJSONObject(y).getJSONObject("profilePictureSmall").getString("url"));
                        invitedUser.setProfilePictureSmall(profilePictureSmall);
                    } catch (Exception e) {
                        Log.d("tripParser", "No user picture");
                    }


                    invitedUsersList.add(invitedUser);
                }

                trip.setInvitedUsers(invitedUsersList);
            } catch (Exception e) {
                Log.d("tripParser", "No invited users");
            }

        } catch (JSONException e) {
            // Only JSONException is caught here, which is what the org.json getters above throw
            // for a missing or mistyped key.
            e.printStackTrace();
        }


        return trip;
    }

    /**
     * Follows the same pattern as userTripsParser, handing each element to momentParser. That
     * method always returns a Moment, so partly parsed moments are kept.
     */
    public List<Moment> momentsByTripParser(String response) {
        List<Moment> moments = new ArrayList<>();
        try {

            JSONArray momentsArray = new JSONArray(response);

            for (int i = 0; i < momentsArray.length(); i++) {
                Moment moment = momentParser(momentsArray.getJSONObject(i).toString());
                moments.add(moment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return moments;
    }

    /**
     * Every picture must carry all four file objects, each with updatedAt, createdAt and url. A
     * missing one throws to the outer catch, which ends the loop and keeps the earlier pictures.
     * Comment and like counts are optional and only print a stack trace.
     */
    public List<Media.MediaPictures> mediaPicturesListParser(String response) {
        List<Media.MediaPictures> mediaPicturesList = new ArrayList<>();

        try {

            JSONArray mediaPicturesListJa = new JSONArray(response);
            for (int i = 0; i < mediaPicturesListJa.length(); i++) {
                Media.MediaPictures mediaPictures = new Media.MediaPictures();

                mediaPictures.set_id(mediaPicturesListJa.getJSONObject(i).getString("_id"));

                //create a file called fileOriginal
                Media.File fileOriginal = new Media.File();
                fileOriginal.setUpdatedAt(mediaPicturesListJa.getJSONObject(i).getJSONObject("fileOriginal").getString("updatedAt"));
                fileOriginal.setCreatedAt(mediaPicturesListJa.getJSONObject(i).getJSONObject("fileOriginal").getString("createdAt"));
                fileOriginal.setUrl(mediaPicturesListJa.getJSONObject(i).getJSONObject("fileOriginal").getString("url"));

                //create a file called fileWeb
                Media.File fileWeb = new Media.File();
                fileWeb.setUpdatedAt(mediaPicturesListJa.getJSONObject(i).getJSONObject("fileWeb").getString("updatedAt"));
                fileWeb.setCreatedAt(mediaPicturesListJa.getJSONObject(i).getJSONObject("fileWeb").getString("createdAt"));
                fileWeb.setUrl(mediaPicturesListJa.getJSONObject(i).getJSONObject("fileWeb").getString("url"));

                //create a file called fileMobile
                Media.File fileMobile = new Media.File();
                fileMobile.setUpdatedAt(mediaPicturesListJa.getJSONObject(i).getJSONObject("fileMobile").getString("updatedAt"));
                fileMobile.setCreatedAt(mediaPicturesListJa.getJSONObject(i).getJSONObject("fileMobile").getString("createdAt"));
                fileMobile.setUrl(mediaPicturesListJa.getJSONObject(i).getJSONObject("fileMobile").getString("url"));

                //create a file called fileWebMobile
                Media.File fileWebMobile = new Media.File();
                fileWebMobile.setUpdatedAt(mediaPicturesListJa.getJSONObject(i).getJSONObject("fileWebMobile").getString("updatedAt"));
                fileWebMobile.setCreatedAt(mediaPicturesListJa.getJSONObject(i).getJSONObject("fileWebMobile").getString("createdAt"));
                fileWebMobile.setUrl(mediaPicturesListJa.getJSONObject(i).getJSONObject("fileWebMobile").getString("url"));

                try {
                    mediaPictures.setNumberOfComments(mediaPicturesListJa.getJSONObject(i).getString("numberOfComments"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    mediaPictures.setNumberOfLikes(mediaPicturesListJa.getJSONObject(i).getString("numberOfLikes"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //setting all files to the picture
                mediaPictures.setFileOriginal(fileOriginal);
                mediaPictures.setFileWeb(fileWeb);
                mediaPictures.setFileMobile(fileMobile);
                mediaPictures.setFileWebMobile(fileWebMobile);

                // A picture reaches this line only after all four files were read, so every
                // picture in the list has a complete set.
                mediaPicturesList.add(mediaPictures);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaPicturesList;
    }

    /**
     * Parsing runs in two phases. momentJa is declared before the first try so the later blocks
     * can use it. Java accepts this only because the catch returns early, which proves momentJa
     * was assigned whenever execution passes it.
     */
    public Moment momentParser(String response) {
        Moment moment = new Moment();
        JSONObject momentJa;

        try {
            momentJa = new JSONObject(response);
            // _id, title, updatedAt, createdAt, day and description are required in this order. A
            // missing one makes the method return early, without counts or media.
            moment.set_id(momentJa.getString("_id"));
            moment.setTitle(momentJa.getString("title"));
            moment.setUpdatedAt(momentJa.getString("updatedAt"));
            moment.setCreatedAt(momentJa.getString("createdAt"));
            moment.setDay(momentJa.getString("day"));
            moment.setDescription(momentJa.getString("description"));

            // location, locationString, categories, tags, place and creator are each optional and
            // parsed independently. Only locationString fails without logging.
            try {
                Location momentLocation = new Location();
                momentLocation.setType(momentJa.getJSONObject("location").getString("type"));

                JSONArray coordinates = momentJa.getJSONObject("location").getJSONArray("coordinates");

                momentLocation.setCoordinates(coordinates);
                moment.setmLocation(momentLocation);
            } catch (Exception e) {
                Log.e("momentParser: ", e.getMessage());
            }
            try {

                moment.setLocationString(momentJa.getString("locationString"));
            } catch (Exception e) {
            }


            try {
                moment.setCategories(TripCategoryParser(momentJa.getJSONArray("categories").toString()));
            } catch (Exception e) {
                Log.e("moment parser", e.getMessage());
            }
            try {
                moment.setTags(HashtagsParser(momentJa.getJSONArray("tags").toString()));
            } catch (Exception e) {
                Log.e("moment parser", e.getMessage());
            }

            try {
                moment.setPlace(placeParser(momentJa.getJSONObject("place").toString()));
            } catch (Exception e) {
                Log.e("moment parser", e.getMessage());
            }

            // The creator is attached only when its _id, firstName and lastName exist. The small
            // picture is optional.
            try {
                User.Friend momentCreator = new User.Friend();
                momentCreator.set_id(momentJa.getJSONObject("creator").getString("_id"));
                momentCreator.setFirstName(momentJa.getJSONObject("creator").getString("firstName"));
                momentCreator.setLastName(momentJa.getJSONObject("creator").getString("lastName"));

                try {
                    User.ProfilePicture profilePictureSmall = new User.ProfilePicture();
                    profilePictureSmall.setUrl(momentJa.getJSONObject("creator").getJSONObject("profilePictureSmall").getString("url"));
                    momentCreator.setProfilePictureSmall(profilePictureSmall);
                } catch (Exception e) {
                }

                moment.setMomentCreator(momentCreator);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // trip and deleted are also required, though they are read after the optional blocks.
            // A missing one still triggers the early return, while the optional fields already set
            // stay on the moment.
            moment.setTripId(momentJa.getString("trip"));

            moment.setDeleted(momentJa.getBoolean("deleted"));

        } catch (Exception e) {
            e.printStackTrace();
            return moment;
        }


        // The counts are read outside the main try, and only for moments that passed every
        // required key.
        try {
            moment.setNumberOfComments(momentJa.getString("numberOfComments"));
        } catch (Exception e) {
        }

        try {
            moment.setNumberOfLikes(momentJa.getString("numberOfLikes"));
        } catch (Exception e) {
        }

        // The media array is parsed twice into separate lists. One list is stored on the moment,
        // and the other is wrapped in a Media set as firstMedia. Both follow
        // mediaPicturesListParser's rule that a picture missing any file ends the list.
        try {
            Media media = new Media();
            JSONArray mediaJA = new JSONArray(momentJa.getString("media"));

            moment.setMediaPictures(mediaPicturesListParser(mediaJA.toString()));
            media.setMediaPicturesList(mediaPicturesListParser(mediaJA.toString()));

            moment.setFirstMedia(media);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return moment;

    }

    /**
     * Never drops a user for missing fields. Each field group has its own try, so a user object
     * lacking names or type is still added with those fields unset. Only an element that is not a
     * JSON object is skipped, by the per-element catch, and the loop then goes on to the next
     * element.
     */
    public List<User.Friend> foundUsersListParser(String response) {
        List<User.Friend> foundUsers = new ArrayList<User.Friend>();

        try {

            JSONArray foundUsersArray = new JSONArray(response);
            for (int y = 0; y < foundUsersArray.length(); y++) {
                try {

                    User.Friend foundUser = new User.Friend();
                    JSONObject userJa = foundUsersArray.getJSONObject(y);

                    try {
                        foundUser.set_id(userJa.getString("_id"));
                        foundUser.setLastName(userJa.getString("lastName"));
                        foundUser.setFirstName(userJa.getString("firstName"));
                    } catch (Exception e) {
                        Log.e("user list parser", e.toString());
                    }

                    // The type is attached only when _id, label and identifier are present. color1
                    // and color2 are optional, and if color1 is missing, color2 is skipped too.
                    try {
                        User.UserType friendType = new User.UserType();
                        friendType.setId(userJa.getJSONObject("type").getString("_id"));
                        friendType.setLabel(userJa.getJSONObject("type").getString("label"));
                        friendType.setIdentifier(userJa.getJSONObject("type").getString("identifier"));
                            try {
                                friendType.setColor1(userJa.getJSONObject("type").getString("color1"));
                                friendType.setColor2(userJa.getJSONObject("type").getString("color2"));
                            } catch (Exception e) {

                            }
                        foundUser.setUserType(friendType);
                    } catch (Exception e) {
                        Log.e("user list parser", e.toString());
                    }

                    // The medium and small pictures are read independently, and each needs its own
                    // url.
                    try {
                        User.ProfilePicture friendProfilePictureMedium = new User.ProfilePicture();
                        friendProfilePictureMedium.setUrl(userJa.getJSONObject("profilePictureMedium").getString("url"));
                        foundUser.setProfilePictureMedium(friendProfilePictureMedium);
                    } catch (Exception e) {
                        Log.e("user list parser", e.toString());
                    }

                    try {
                        User.ProfilePicture friendProfilePictureSmall = new User.ProfilePicture();
                        friendProfilePictureSmall.setUrl(userJa.getJSONObject("profilePictureSmall").getString("url"));
                        foundUser.setProfilePictureSmall(friendProfilePictureSmall);
                    } catch (Exception e) {
                        Log.e("user list parser", e.toString());
                    }

                    // Reached for every element that is a JSON object, whatever fields parsed
                    // above.
                    foundUsers.add(foundUser);
                } catch (Exception e) {
                    Log.e("user list parser", e.toString());
                }
            }

        } catch (Exception e) {
            Log.w("user list parser", e.toString());
        }


        return foundUsers;

    }

    /**
     * Builds lightweight trips for search results. Each element needs _id, createdAt and title,
     * and a missing one ends the loop while keeping the earlier trips.
     */
    public List<Trip> foundTripsListParser(String response) {
        List<Trip> foundTrips = new ArrayList<Trip>();

        try {
            JSONArray tripJa = new JSONArray(response);
            for (int i = 0; i < tripJa.length(); i++) {
                Trip trip = new Trip();
                trip.set_id(tripJa.getJSONObject(i).getString("_id"));
                trip.setCreatedAt(tripJa.getJSONObject(i).getString("createdAt"));
                trip.setTitle(tripJa.getJSONObject(i).getString("title"));

                // The owner needs _id and firstName. lastName is optional, and its absence is only
                // logged.
                try {
                    User.Owner ownerFriend = new User.Owner();
                    ownerFriend.set_id(tripJa.getJSONObject(i).getJSONObject("owner").getString("_id"));
                    ownerFriend.setFirstName(tripJa.getJSONObject(i).getJSONObject("owner").getString("firstName"));
                    try {
                        ownerFriend.setLastName(tripJa.getJSONObject(i).getJSONObject("owner").getString("lastName"));
                    } catch (Exception e) {
                        Log.e("found tripsParser", e.toString());
                    }

                    // The medium picture object is attached even when its url is missing, so
                    // callers get a ProfilePicture with no url set rather than no picture.
                    User.ProfilePicture ownerProfilePictureMedium = new User.ProfilePicture();
                    try {
                        ownerProfilePictureMedium.setUrl(tripJa.getJSONObject(i).getJSONObject("owner").getJSONObject("profilePictureMedium").getString("url"));
                    } catch (Exception e) {
                    }

                    ownerFriend.setProfilePictureMedium(ownerProfilePictureMedium);

                    trip.setOwner(ownerFriend);
                } catch (Exception e) {
                }

                try {
                    trip.setDescription(tripJa.getJSONObject(i).getString("description"));
                } catch (Exception e) {
                }

                // Only the coverMini size is read for search results, and it is optional.
                try {
                    Trip.Cover coverMini = new Trip.Cover();
                    coverMini.setUrl(tripJa.getJSONObject(i).getJSONObject("coverMini").getString("url"));
                    trip.setCoverMini(coverMini);
                } catch (Exception e) {
                }


                foundTrips.add(trip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return foundTrips;

    }

    /**
     * Builds search-result moments. Each needs trip._id and _id, read first, and createdAt, read
     * last. A missing createdAt throws after the moment is filled but before it is added, so that
     * moment and all later ones are lost.
     */
    public List<Moment> foundMomentsListParser(String response) {
        List<Moment> foundMoments = new ArrayList<Moment>();

        try {
            JSONArray momentJa = new JSONArray(response);
            for (int i = 0; i < momentJa.length(); i++) {
                Moment moment = new Moment();
                Trip trip = new Trip();
                trip.set_id(momentJa.getJSONObject(i).getJSONObject("trip").getString("_id"));
                moment.setTrip(trip);
                moment.set_id(momentJa.getJSONObject(i).getString("_id"));
                // The creator is created up front and attached near the end whether or not its
                // fields parsed, so a moment may carry an empty or partial creator.
                User.Friend creator = new User.Friend();
                try {
                    moment.setTitle(momentJa.getJSONObject(i).getString("title"));
                } catch (Exception e) {
                }

                try {
                    creator.set_id(momentJa.getJSONObject(i).getJSONObject("creator").getString("_id"));
                    creator.setFirstName(momentJa.getJSONObject(i).getJSONObject("creator").getString("firstName"));
                    creator.setLastName(momentJa.getJSONObject(i).getJSONObject("creator").getString("lastName"));
                    // The picture object is attached to the creator even if its url could not be
                    // read.
                    User.ProfilePicture momentCreatorProfPict = new User.ProfilePicture();
                    try {
                        momentCreatorProfPict.setUrl(momentJa.getJSONObject(i).getJSONObject("creator").getJSONObject("profilePictureMedium").getString("url"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    creator.setProfilePictureMedium(momentCreatorProfPict);

                } catch (Exception e) {
                }


                try {
                    // The preview url comes from the first media item's fileMini. An empty media
                    // array or a missing fileMini only prints a stack trace and leaves the preview
                    // unset.
                    moment.setMomentCardPreviewUrl(momentJa.getJSONObject(i).getJSONArray("media").getJSONObject(0).getJSONObject("fileMini").getString("url"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    moment.setLocationString(momentJa.getJSONObject(i).getString("locationString"));
                } catch (Exception e) {
                }

                moment.setMomentCreator(creator);
                // createdAt is the last required key, so its failure discards a fully built
                // moment.
                moment.setCreatedAt(momentJa.getJSONObject(i).getString("createdAt"));
                foundMoments.add(moment);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return foundMoments;

    }

    /**
     * Expects an object whose friends key holds an array of user objects. The array is passed as
     * JSON text to foundUsersListParser. A missing key or a non-object response returns the empty
     * list made above.
     */
    public List<User.Friend> friendListParser(String response) {
        List<User.Friend> friendList = new ArrayList<>();

        try {
            JSONObject userObj = new JSONObject(response);
            friendList = foundUsersListParser(userObj.getString("friends"));

        } catch (Exception e) {
            Log.d("friend list parser", e.toString());
        }

        return friendList;
    }

    /**
     * Each notification needs _id, updatedAt, createdAt, type.identifier, description, user and
     * read. If any of these is missing, the exception goes to the outer catch, which drops that
     * notification and every later one but keeps the earlier ones.
     */
    public List<SocialRelated.Notifications> notificationsParser(String response) {
        List<SocialRelated.Notifications> notificationsList = new ArrayList<>();

        try {

            JSONArray notificationsArray = new JSONArray(response);

            for (int k = 0; k < notificationsArray.length(); k++) {

                JSONObject notificationJSONObject = notificationsArray.getJSONObject(k);
                SocialRelated.Notifications notification = new SocialRelated.Notifications();

                notification.setId(notificationJSONObject.getString("_id"));
                notification.setUpdatedAt(notificationJSONObject.getString("updatedAt"));
                notification.setCreatedAt(notificationJSONObject.getString("createdAt"));

                // The type identifier decides which extra data is read. Identifiers other than the
                // three listed add nothing beyond the common fields.
                switch (notificationJSONObject.getJSONObject("type").getString("identifier")) {
                    case "trip":
                        try {
                            User.Friend targetUser = new User.Friend();
                            targetUser.set_id(notificationJSONObject.getJSONObject("targetUser").getString("_id"));
                            targetUser.setFirstName(notificationJSONObject.getJSONObject("targetUser").getString("firstName"));
                            targetUser.setLastName(notificationJSONObject.getJSONObject("targetUser").getString("lastName"));
                            try {
                                User.ProfilePicture profilePicture = new User.ProfilePicture();
                                profilePicture.setUrl(notificationJSONObject.getJSONObject("targetUser").getJSONObject("profilePictureSmall").getString("url"));

                                targetUser.setProfilePictureSmall(profilePicture);
                            } catch (Exception e) {
                                Log.d("Notifications_parser", "User.ProfilePicture profilePicture TRY: error: " + e.getMessage());
                            }
                            // trip is required in this branch. If it is missing, tripComment,
                            // tripLike and the target user stay unset, because setTargetUser comes
                            // last.
                            notification.setTripId(notificationJSONObject.getString("trip"));
                            // tripComment takes priority, so when both keys exist only tripComment
                            // is stored.
                            if (notificationJSONObject.has("tripComment")) {
                                notification.setTripComment(notificationJSONObject.getString("tripComment"));
                            } else if (notificationJSONObject.has("tripLike")) {
                                notification.setTripLike(notificationJSONObject.getString("tripLike"));
                            }

                            notification.setTargetUser(targetUser);
                        } catch (Exception e) {
                            Log.d("Notifications_parser", "User.Friend targetUser  TRY: error: " + e.getMessage());
                        }

                        break;
                    // Both identifiers carry a friendRequest object and share this parsing.
                    case "friendrequest":
                    case "friendrequestacceptance":
                        try {
                            SocialRelated.FriendRequest friendRequest = new SocialRelated.FriendRequest();

                            friendRequest.setId(notificationJSONObject.getJSONObject("friendRequest").getString("_id"));
                            friendRequest.setReceiver(notificationJSONObject.getJSONObject("friendRequest").getString("receiver"));

                            friendRequest.setPending(notificationJSONObject.getJSONObject("friendRequest").getBoolean("pending"));


                            User.Friend sender = new User.Friend();
                            sender.set_id(notificationJSONObject.getJSONObject("friendRequest").getJSONObject("sender").getString("_id"));
                            sender.setLastName(notificationJSONObject.getJSONObject("friendRequest").getJSONObject("sender").getString("lastName"));
                            sender.setFirstName(notificationJSONObject.getJSONObject("friendRequest").getJSONObject("sender").getString("firstName"));


                            try {
                                User.ProfilePicture profilePicture = new User.ProfilePicture();
                                profilePicture.setUrl(notificationJSONObject.getJSONObject("friendRequest").getJSONObject("sender").getJSONObject("profilePictureSmall").getString("url"));
                                sender.setProfilePictureSmall(profilePicture);

                            } catch (Exception e) {
                                Log.d("Notifications_parser", e.getMessage());
                            }

                            // userType is read before the friend request is attached, so a missing
                            // userType also leaves the sender and the friend request off the
                            // notification.
                            notification.setUserType(notificationJSONObject.getString("userType"));
                            friendRequest.setSender(sender);
                            notification.setFriendRequest(friendRequest);
                        } catch (Exception e) {
                            Log.d("Notifications_parser", "SocialRelated.FriendRequest friendRequest  TRY: error: " + e.getMessage());
                            // On any failure in this branch, the target user is set to null, and
                            // friendRequest stays unset because setFriendRequest is the last step.
                            notification.setTargetUser(null);
                        }

                        break;
                    default:
                        break;
                }
                notification.setNotificationDescription(notificationJSONObject.getString("description"));
                notification.setUserId(notificationJSONObject.getString("user"));


                try {
                    // The type object is read a second time into a NotificationType. Since
                    // identifier already parsed for the switch, this block fails only when _id or
                    // label is missing.
                    SocialRelated.NotificationType notificationType = new SocialRelated.NotificationType();
                    notificationType.setId(notificationsArray.getJSONObject(k).getJSONObject("type").getString("_id"));
                    notificationType.setLabel(notificationsArray.getJSONObject(k).getJSONObject("type").getString("label"));
                    notificationType.setIdentifier(notificationsArray.getJSONObject(k).getJSONObject("type").getString("identifier"));

                    notification.setNotificationType(notificationType);
                } catch (Exception e) {
                    Log.d("Notifications_parser", "SocialRelated.NotificationType notificationType  TRY: error: " + e.getMessage());
                }


                // read is required and is read last, so a missing read drops this notification and
                // all later ones after all the other fields were parsed.
                notification.setNotificationRead(notificationsArray.getJSONObject(k).getBoolean("read"));
                notificationsList.add(notification);
            }

        } catch (Exception e) {
            Log.d("Notifications_parser", "JSONArray notificationsArray = new JSONArray(response)  TRY: error: " + e.getMessage());
        }

        return notificationsList;


    }

    /**
     * Writes settings into the object returned by User.getInstance() and returns that object.
     * Traveler and blogger settings are built in fresh objects and attached whenever their header
     * keys parse. A failed header leaves the user's previous settings object for that role in
     * place.
     */
    public User settingsParser(String response) {

        User.Settings tmpSettingsTraveler = new User.Settings();
        User.Settings tmpSettingsBlogger = new User.Settings();


        User topUser = User.getInstance();


        try {
            JSONObject user = new JSONObject(response);


            try {
                // _id, updatedAt, createdAt and __v form the required header of settingsTraveler.
                // A missing one skips the whole traveler block, including the final assignment.
                tmpSettingsTraveler.set_id(user.getJSONObject("settingsTraveler").getString("_id"));
                tmpSettingsTraveler.setUpdatedAt(user.getJSONObject("settingsTraveler").getString("updatedAt"));
                tmpSettingsTraveler.setCreatedAt(user.getJSONObject("settingsTraveler").getString("createdAt"));
                tmpSettingsTraveler.set__v(user.getJSONObject("settingsTraveler").getString("__v"));


                // Each notification toggle sits under notifications, then the toggle name, then
                // value, and each is read and logged separately.
                User.NotificationsSettings notificationsSettings = new User.NotificationsSettings();


                try {
                    notificationsSettings.setFriendsActivity(user.getJSONObject("settingsTraveler").getJSONObject("notifications").getJSONObject("friendsActivity").getBoolean("value"));
                } catch (Exception e) {
                    Log.e("settings parser", e.toString());

                }

                try {
                    notificationsSettings.setGroupsActivity(user.getJSONObject("settingsTraveler").getJSONObject("notifications").getJSONObject("groupsActivity").getBoolean("value"));

                } catch (Exception e) {
                    Log.e("settings parser", e.toString());

                }

                try {
                    // The JSON key here is travelActivity, while the setter is
                    // setTravelerActivity.
                    notificationsSettings.setTravelerActivity(user.getJSONObject("settingsTraveler").getJSONObject("notifications").getJSONObject("travelActivity").getBoolean("value"));

                } catch (Exception e) {
                    Log.e("settings parser", e.toString());

                }


                tmpSettingsTraveler.setNotificationsSettings(notificationsSettings);

                try {
                    tmpSettingsTraveler.setReceiveEmailFromUs(user.getJSONObject("settingsTraveler").getJSONObject("receiveEmailFromUs").getBoolean("value"));

                } catch (Exception e) {
                    Log.e("settings parser", e.toString());

                }

                // Privacy choices arrive as value objects with _id, label and __v. They are stored
                // as an MValue inside a PrivacySettings, and all three keys are needed or that
                // setting is skipped.
                try {
                    User.PrivacySettings privacySettings = new User.PrivacySettings();
                    User.MValue whoCanTag = new User.MValue();

                    whoCanTag.set_id(user.getJSONObject("settingsTraveler").getJSONObject("whoCanTag").getJSONObject("value").getString("_id"));
                    whoCanTag.setLabel(user.getJSONObject("settingsTraveler").getJSONObject("whoCanTag").getJSONObject("value").getString("label"));
                    whoCanTag.set__v(user.getJSONObject("settingsTraveler").getJSONObject("whoCanTag").getJSONObject("value").getString("__v"));
                    privacySettings.setmValue(whoCanTag);
                    tmpSettingsTraveler.setWhoCanTag(privacySettings);
                } catch (Exception e) {
                    Log.e("settings parser", e.toString());

                }


                try {
                    tmpSettingsTraveler.setTagReview(user.getJSONObject("settingsTraveler").getJSONObject("tagReview").getBoolean("value"));
                } catch (Exception e) {
                    Log.e("settings parser", e.toString());

                }
                try {
                    tmpSettingsTraveler.setAllowSearchEngineLink(user.getJSONObject("settingsTraveler").getJSONObject("allowSearchEngineLink").getBoolean("value"));
                } catch (Exception e) {
                    Log.e("settings parser", e.toString());

                }
                try {
                    User.PrivacySettings privacySettings = new User.PrivacySettings();
                    User.MValue whoCanLookupEmail = new User.MValue();
                    whoCanLookupEmail.set_id(user.getJSONObject("settingsTraveler").getJSONObject("whoCanLookupByEmail").getJSONObject("value").getString("_id"));
                    whoCanLookupEmail.setLabel(user.getJSONObject("settingsTraveler").getJSONObject("whoCanLookupByEmail").getJSONObject("value").getString("label"));
                    whoCanLookupEmail.set__v(user.getJSONObject("settingsTraveler").getJSONObject("whoCanLookupByEmail").getJSONObject("value").getString("__v"));
                    privacySettings.setmValue(whoCanLookupEmail);
                    tmpSettingsTraveler.setWhoCanLookupByEmail(privacySettings);
                } catch (Exception e) {
                    Log.e("settings parser", e.toString());

                }


                // whoCanSendFriendRequests is read only in the traveler block. The blogger block
                // reads whoCanLookupByWebsite instead.
                try {
                    User.PrivacySettings privacySettings = new User.PrivacySettings();
                    User.MValue whoCanSendFriendRequests = new User.MValue();
                    whoCanSendFriendRequests.set_id(user.getJSONObject("settingsTraveler").getJSONObject("whoCanSendFriendRequests").getJSONObject("value").getString("_id"));
                    whoCanSendFriendRequests.setLabel(user.getJSONObject("settingsTraveler").getJSONObject("whoCanSendFriendRequests").getJSONObject("value").getString("label"));
                    whoCanSendFriendRequests.set__v(user.getJSONObject("settingsTraveler").getJSONObject("whoCanSendFriendRequests").getJSONObject("value").getString("__v"));
                    privacySettings.setmValue(whoCanSendFriendRequests);
                    tmpSettingsTraveler.setWhoCanSendFriendRequests(privacySettings);
                } catch (Exception e) {
                    Log.e("settings parser", e.toString());

                }

                try {
                    User.PrivacySettings privacySettings = new User.PrivacySettings();
                    User.MValue whoCanSeePosts = new User.MValue();
                    whoCanSeePosts.set_id(user.getJSONObject("settingsTraveler").getJSONObject("whoCanSeePosts").getJSONObject("value").getString("_id"));
                    whoCanSeePosts.setLabel(user.getJSONObject("settingsTraveler").getJSONObject("whoCanSeePosts").getJSONObject("value").getString("label"));
                    whoCanSeePosts.set__v(user.getJSONObject("settingsTraveler").getJSONObject("whoCanSeePosts").getJSONObject("value").getString("__v"));

                    privacySettings.setmValue(whoCanSeePosts);
                    tmpSettingsTraveler.setWhoCanSeePosts(privacySettings);
                } catch (Exception e) {
                    Log.e("settings parser", e.toString());

                }

                //set the Traveler Settings to User
                topUser.setmSettingsTraveler(tmpSettingsTraveler);

            } catch (Exception e) {
                Log.e("settings parser", e.toString());

            }

            // No _id is read for the blogger header, but updatedAt, createdAt and __v are
            // required.
            try {
                tmpSettingsBlogger.setUpdatedAt(user.getJSONObject("settingsBlogger").getString("updatedAt"));
                tmpSettingsBlogger.setCreatedAt(user.getJSONObject("settingsBlogger").getString("createdAt"));
                tmpSettingsBlogger.set__v(user.getJSONObject("settingsBlogger").getString("__v"));


                // The blogger notifications use different toggles from the traveler ones and are
                // kept in a separate NotificationsSettings.
                User.NotificationsSettings notificationsSettings = new User.NotificationsSettings();


                try {
                    notificationsSettings.setNewChatMessages(user.getJSONObject("settingsBlogger").getJSONObject("notifications").getJSONObject("newChatMessages").getBoolean("value"));

                } catch (Exception e) {
                    Log.e("settings parser", e.toString());

                }


                try {
                    notificationsSettings.setAllChatMessages(user.getJSONObject("settingsBlogger").getJSONObject("notifications").getJSONObject("allChatMessages").getBoolean("value"));

                } catch (Exception e) {
                    Log.e("settings parser", e.toString());

                }

                try {
                    notificationsSettings.setRequestToAddYouToGroup(user.getJSONObject("settingsBlogger").getJSONObject("notifications").getJSONObject("requestToAddYouToGroup").getBoolean("value"));

                } catch (Exception e) {
                    Log.e("settings parser", e.toString());

                }

                try {
                    notificationsSettings.setFollowers(user.getJSONObject("settingsBlogger").getJSONObject("notifications").getJSONObject("followers").getBoolean("value"));

                } catch (Exception e) {
                    Log.e("settings parser", e.toString());

                }


                tmpSettingsBlogger.setNotificationsSettings(notificationsSettings);


                try {
                    tmpSettingsBlogger.setReceiveEmailFromUs(user.getJSONObject("settingsBlogger").getJSONObject("receiveEmailFromUs").getBoolean("value"));

                } catch (Exception e) {
                    Log.e("settings parser", e.toString());

                }

                try {
                    User.PrivacySettings privacySettings = new User.PrivacySettings();
                    User.MValue whoCanTag = new User.MValue();

                    whoCanTag.set_id(user.getJSONObject("settingsBlogger").getJSONObject("whoCanTag").getJSONObject("value").getString("_id"));
                    whoCanTag.setLabel(user.getJSONObject("settingsBlogger").getJSONObject("whoCanTag").getJSONObject("value").getString("label"));
                    whoCanTag.set__v(user.getJSONObject("settingsBlogger").getJSONObject("whoCanTag").getJSONObject("value").getString("__v"));
                    privacySettings.setmValue(whoCanTag);
                    tmpSettingsBlogger.setWhoCanTag(privacySettings);
                } catch (Exception e) {
                    Log.e("settings parser", e.toString());

                }


                try {
                    tmpSettingsBlogger.setTagReview(user.getJSONObject("settingsBlogger").getJSONObject("tagReview").getBoolean("value"));
                } catch (Exception e) {
                    Log.e("settings parser", e.toString());

                }
                try {
                    tmpSettingsBlogger.setAllowSearchEngineLink(user.getJSONObject("settingsBlogger").getJSONObject("allowSearchEngineLink").getBoolean("value"));
                } catch (Exception e) {
                    Log.e("settings parser", e.toString());

                }
                // whoCanLookupByWebsite is read only for the blogger settings and follows the same
                // _id, label, __v shape.
                try {
                    User.PrivacySettings privacySettings = new User.PrivacySettings();
                    User.MValue whoCanLookupByWebsite = new User.MValue();
                    whoCanLookupByWebsite.set_id(user.getJSONObject("settingsBlogger").getJSONObject("whoCanLookupByWebsite").getJSONObject("value").getString("_id"));
                    whoCanLookupByWebsite.setLabel(user.getJSONObject("settingsBlogger").getJSONObject("whoCanLookupByWebsite").getJSONObject("value").getString("label"));
                    whoCanLookupByWebsite.set__v(user.getJSONObject("settingsBlogger").getJSONObject("whoCanLookupByWebsite").getJSONObject("value").getString("__v"));
                    privacySettings.setmValue(whoCanLookupByWebsite);
                    tmpSettingsBlogger.setWhoCanLookupByWebsite(privacySettings);
                } catch (Exception e) {
                    Log.e("settings parser", e.toString());

                }

                try {
                    User.PrivacySettings privacySettings = new User.PrivacySettings();
                    User.MValue whoCanLookupEmail = new User.MValue();
                    whoCanLookupEmail.set_id(user.getJSONObject("settingsBlogger").getJSONObject("whoCanLookupByEmail").getJSONObject("value").getString("_id"));
                    whoCanLookupEmail.setLabel(user.getJSONObject("settingsBlogger").getJSONObject("whoCanLookupByEmail").getJSONObject("value").getString("label"));
                    whoCanLookupEmail.set__v(user.getJSONObject("settingsBlogger").getJSONObject("whoCanLookupByEmail").getJSONObject("value").getString("__v"));
                    privacySettings.setmValue(whoCanLookupEmail);
                    tmpSettingsBlogger.setWhoCanLookupByEmail(privacySettings);
                } catch (Exception e) {
                    Log.e("settings parser", e.toString());

                }

                try {
                    User.PrivacySettings privacySettings = new User.PrivacySettings();
                    User.MValue whoCanSeePosts = new User.MValue();
                    whoCanSeePosts.set_id(user.getJSONObject("settingsBlogger").getJSONObject("whoCanSeePosts").getJSONObject("value").getString("_id"));
                    whoCanSeePosts.setLabel(user.getJSONObject("settingsBlogger").getJSONObject("whoCanSeePosts").getJSONObject("value").getString("label"));
                    whoCanSeePosts.set__v(user.getJSONObject("settingsBlogger").getJSONObject("whoCanSeePosts").getJSONObject("value").getString("__v"));
                    privacySettings.setmValue(whoCanSeePosts);
                    tmpSettingsBlogger.setWhoCanSeePosts(privacySettings);
                } catch (Exception e) {
                    Log.e("settings parser", e.toString());

                }

                //set the Blogger Settings to User
                topUser.setmSettingsBlogger(tmpSettingsBlogger);

            } catch (Exception e) {
                Log.e("settings parser", e.toString());

            }


        } catch (Exception e) {
            Log.e("settings parser", e.toString());
        }

        return topUser;

    }

    /**
     * Reads the options offered for a privacy choice as _id and label pairs, without __v. A bad
     * element ends the list, keeping the options already read.
     */
    public List<User.MValue> travelerSettingsSpinnerParser(String response) {
        List<User.MValue> mValueList = new ArrayList<User.MValue>();

        try {
            JSONArray myValueArray = new JSONArray(response);
            for (int k = 0; k < myValueArray.length(); k++) {

                User.MValue mValue = new User.MValue();
                mValue.set_id(myValueArray.getJSONObject(k).getString("_id"));
                mValue.setLabel(myValueArray.getJSONObject(k).getString("label"));

                mValueList.add(mValue);
            }
        } catch (Exception e) {
            Log.e("travelerSettingsSpinner", e.toString());
        }

        return mValueList;
    }

    /**
     * Builds a User.Friend for another user's profile. _id, firstName and lastName are required,
     * and if any is missing the rest is skipped and a mostly empty Friend is returned.
     */
    public User.Friend visitFriendParser(String response) {
        User.Friend foundUser = new User.Friend();

        try {
            JSONObject userJo = new JSONObject(response);

            foundUser.set_id(userJo.getString("_id"));

            foundUser.setFirstName(userJo.getString("firstName"));
            foundUser.setLastName(userJo.getString("lastName"));

            // The type goes through userTypeParser as text. Only a missing type object reaches
            // this catch.
            try {
                User.UserType userType = new User.UserType();
                userType = userTypeParser(userJo.getJSONObject("type").toString());
                foundUser.setUserType(userType);
            } catch (Exception e) {
                Log.e("Visit friend parser", e.toString());
            }


            try {
                foundUser.setBio(userJo.getString("bio"));
            } catch (Exception e) {
                Log.e("Visit friend parser", e.toString());
            }

            // The counts default to "0" when absent, so after the required names they are always
            // set.
            try {
                foundUser.setNumberOfTrips(userJo.getString("numberOfTrips"));
            } catch (Exception e) {
                Log.e("Visit friend parser", e.toString());
                foundUser.setNumberOfTrips("0");
            }

            try {
                foundUser.setNumberOfMedia(userJo.getString("numberOfMedia"));
            } catch (Exception e) {
                Log.e("Visit friend parser", e.toString());
                foundUser.setNumberOfMedia("0");
            }

            try {
                foundUser.setNumberOfTrips(userJo.getString("numberOfTrips"));
            } catch (Exception e) {
                Log.e("Visit friend parser", e.toString());
                foundUser.setNumberOfTrips("0");
            }

            try {
                foundUser.setNumberOfArticleLikes(userJo.getString("numberOfArticleLikes"));
            } catch (Exception e) {
                Log.e("Visit friend parser", e.toString());
                foundUser.setNumberOfArticleLikes("0");
            }

            try {
                foundUser.setNumberOfArticles(userJo.getString("numberOfArticles"));
            } catch (Exception e) {
                Log.e("Visit friend parser", e.toString());
                foundUser.setNumberOfArticles("0");
            }


            try {
                foundUser.setTravelLogs(userJo.getString("numberOfTravelLogs"));
            } catch (Exception e) {
                Log.e("Visit friend parser", e.toString());
                foundUser.setTravelLogs("0");
            }

            // Unlike in userParser, each id list has its own try and is always assigned. A list is
            // empty when its key is missing, and partly filled when a non-string element stops it
            // midway, e.g. two ids kept if the third element fails.
            List<String> friendsList = new ArrayList<>();
            try {
                JSONArray friendsArray = new JSONArray(userJo.getString("friends"));

                for (int i = 0; i < friendsArray.length(); i++) {
                    friendsList.add((String) friendsArray.get(i));
                }
            } catch (Exception e) {
                Log.e("Visit friend parser", e.toString());

            }
            foundUser.setFriends(friendsList);

            List<String> followingList = new ArrayList<>();
            try {
                JSONArray friendsArray = new JSONArray(userJo.getString("following"));

                for (int i = 0; i < friendsArray.length(); i++) {
                    followingList.add((String) friendsArray.get(i));
                }
            } catch (Exception e) {
                Log.e("Visit friend parser", e.toString());

            }
            foundUser.setFollowing(followingList);

            //Array of followers IDs
            List<String> followersList = new ArrayList<>();
            try {
                JSONArray followersArray = new JSONArray(userJo.getString("followers"));

                for (int i = 0; i < followersArray.length(); i++) {
                    followersList.add((String) followersArray.get(i));
                }
            } catch (Exception e) {
                Log.e("Visit friend parser", e.toString());

            }

            foundUser.setFollowers(followersList);

            try {
                User.ProfilePicture friendProfilePictureSmall = new User.ProfilePicture();
                friendProfilePictureSmall.setUrl(userJo.getJSONObject("profilePictureSmall").getString("url"));
                foundUser.setProfilePictureSmall(friendProfilePictureSmall);
            } catch (Exception e) {
                Log.e("Visit friend parser", e.toString());
            }
            try {
                User.ProfilePicture friendProfilePictureMedium = new User.ProfilePicture();
                friendProfilePictureMedium.setUrl(userJo.getJSONObject("profilePictureMedium").getString("url"));
                foundUser.setProfilePictureMedium(friendProfilePictureMedium);
            } catch (Exception e) {
                Log.e("Visit friend parser", e.toString());
            }

            // The profile cover uses the Trip.Cover type and is optional.
            try {
                Trip.Cover friendProfileCoverMobile = new Trip.Cover();
                friendProfileCoverMobile.setUrl(userJo.getJSONObject("profileCoverMobile").getString("url"));
                foundUser.setProfileCoverMobile(friendProfileCoverMobile);
            } catch (Exception e) {
                Log.e("Visit friend parser", e.toString());
            }



        } catch (Exception e) {
            Log.d("Visit friend parser", e.toString());
        }


        return foundUser;

    }

/**
 * Expects an object whose tripsLocations array holds entries with trip and location. The
 * coordinates are kept as the raw JSONArray. A bad entry stops the loop and keeps the earlier
 * ones.
 */
public List<Trip.TripOrMomentLocation> tripsLocationsParser(String response) {
    List<Trip.TripOrMomentLocation> tripsLocations = new ArrayList<Trip.TripOrMomentLocation>();
    try {
        JSONObject tripsLocationsJO = new JSONObject(response);

        JSONArray tripsLocatArray = new JSONArray(tripsLocationsJO.getString("tripsLocations"));

        for (int i=0;i<tripsLocatArray.length();i++) {
            Trip.TripOrMomentLocation trip = new Trip.TripOrMomentLocation();

            // Only the trip id is set on each entry, not a moment id.
            trip.setTripId(tripsLocatArray.getJSONObject(i).getString("trip"));
                Location tripLocation = new Location();
            tripLocation.setType(tripsLocatArray.getJSONObject(i).getJSONObject("location").getString("type"));

            JSONArray coordinates = tripsLocatArray.getJSONObject(i).getJSONObject("location").getJSONArray("coordinates");

            tripLocation.setCoordinates(coordinates);
                trip.setLocation(tripLocation);

            tripsLocations.add(trip);
        }
    }
    catch (Exception e){
        e.printStackTrace();
    }

    return tripsLocations;
}

public  List<Chat> chatListParser(String response){
    List<Chat> chatList = new ArrayList<>();
    try{
        JSONArray chatArray = new JSONArray(response);
        for(int i=0; i<chatArray.length(); i++){
            // chatParser always returns a Chat, so only a non-object element stops this loop.
            Chat chat = chatParser(chatArray.getJSONObject(i).toString());
            chatList.add(chat);
        }
    }catch (Exception e){
        Log.d("chat list parser", e.toString());
    }
    return chatList;
}

/**
 * _id, updatedAt, createdAt and deleted are required. users, trip and messages are each optional
 * and parsed independently.
 */
public Chat chatParser(String response){
    Chat chat = new Chat();
    try{
            JSONObject chatObject = new JSONObject(response);

            chat.set_id(chatObject.getString("_id"));
            chat.setUpdatedAt(chatObject.getString("updatedAt"));
            chat.setCreatedAt(chatObject.getString("createdAt"));
            // deleted must be a JSON boolean. If it is missing, users, trip and messages are all
            // skipped.
            chat.setDeleted(chatObject.getBoolean("deleted"));

            try{
                List<User.Friend> users;
                // users is passed as JSON text to foundUsersListParser, which keeps every object
                // element even when some of its fields are missing.
                users = foundUsersListParser(chatObject.getString("users"));
                chat.setChatUsers(users);
            }catch (Exception e){
                Log.d("chat parser", e.toString());
            }

            try{
                Trip trip = new Trip();
                trip.set_id(chatObject.getJSONObject("trip").getString("_id"));
                trip.setTitle(chatObject.getJSONObject("trip").getString("title"));
                // only a group trip has a chat
                trip.setGroupTrip(true);
                chat.setTrip(trip);
            }catch (Exception e){
                Log.d("chat parser", e.toString());
            }

            try{
                List<Chat.ChatMessage> chatMessageList = new ArrayList<>();
                // Each message goes through chatMessageParser, which never throws, so a message
                // with missing keys is still added, partly filled. A non-object element aborts the
                // loop, and the list is then not set at all.
                JSONArray chatMessagesArray = new JSONArray(chatObject.getString("messages"));
                for(int i=0; i<chatMessagesArray.length(); i++){
                    Chat.ChatMessage chatMessage = chatMessageParser(chatMessagesArray.getJSONObject(i).toString());
                    chatMessageList.add(chatMessage);
                }
                chat.setChatMessages(chatMessageList);

            }catch (Exception e){
                Log.e("chat parser", e.toString());
            }
    }

    catch (Exception e){
        Log.e("chat parser", e.toString());
    }


    return chat;
}

/**
 * The fields are required in the order body, userName, _id, user, date, visibleTo. A missing one
 * leaves the later fields unset, including mType.
 */
public Chat.ChatMessage chatMessageParser(String response){
    Chat.ChatMessage chatMessage = new Chat.ChatMessage();
    try{
        JSONObject chatMessageObject = new JSONObject(response);
        chatMessage.setBody(chatMessageObject.getString("body"));
        chatMessage.setUserName(chatMessageObject.getString("userName"));
        chatMessage.set_id(chatMessageObject.getString("_id"));
        chatMessage.setChatUser(chatMessageObject.getString("user"));
        chatMessage.setDate(chatMessageObject.getString("date"));
        // visibleTo is read as text and parsed again. Each element is stored as a string id.
        JSONArray visibleToArray = new JSONArray(chatMessageObject.getString("visibleTo"));
        List<String> visibleTo = new ArrayList<>();
        for(int i=0; i<visibleToArray.length(); i++){
            visibleTo.add(visibleToArray.getString(i));

        }
        chatMessage.setVisibleTo(visibleTo);
        // 0: written by the current user, 1: written by someone else
        if(chatMessage.getChatUser().equals(User.getInstance().get_id())){
            // Taken only when the sender id equals the id of the User.getInstance() object. If
            // that id is not yet set, equals fails and the message gets type 1.
            chatMessage.setmType(0);
        }else{
            chatMessage.setmType(1);
        }

    }catch (Exception e){
        Log.d("Chat message parser", e.toString());
    }

    return chatMessage;
}

/**
 * Used both for top-level comment lists and, through commentParser, for nested replies.
 */
public List<SocialRelated.Comment> commentListParser(String response){
    List<SocialRelated.Comment> commentList = new ArrayList<>();
    try{
        JSONArray commentsArray = new JSONArray(response);
        for(int i=0; i<commentsArray.length(); i++){
            SocialRelated.Comment comment = commentParser(commentsArray.getJSONObject(i).toString());
            commentList.add(comment);
        }
    }catch (Exception e){
        Log.e("commentListParser", e.toString());
    }

    return commentList;
}

/**
 * _id, updatedAt, createdAt and body are required. deleted is also required but is read after the
 * parent and the user, so a missing deleted leaves those set and skips the child fields.
 */
public SocialRelated.Comment commentParser(String response){
    SocialRelated.Comment comment = new SocialRelated.Comment();

    try{
        JSONObject commentJO = new JSONObject(response);

        comment.setId(commentJO.getString("_id"));
        comment.setUpdatedAt(commentJO.getString("updatedAt"));
        comment.setCreatedAt(commentJO.getString("createdAt"));

        comment.setBody(commentJO.getString("body"));


        // The parent is a trip when trip is present and a moment otherwise. With neither key, the
        // parent id and type stay unset and both failures are logged.
        try {
            comment.setParentObjectId(commentJO.getString("trip"));
            comment.setParentType("trip");
        } catch (Exception e) {
            Log.e("comment parser", e.toString());

            try {
                comment.setParentObjectId(commentJO.getString("moment"));
                comment.setParentType("moment");
            } catch (Exception e1) {
                Log.e("comment parser", e1.toString());
            }
        }

        try{
            User.Friend commentCreator = new User.Friend();
            commentCreator.set_id(commentJO.getJSONObject("user").getString("_id"));
            commentCreator.setFirstName(commentJO.getJSONObject("user").getString("firstName"));
            commentCreator.setLastName(commentJO.getJSONObject("user").getString("lastName"));
            try{
                User.ProfilePicture profilePicture = new User.ProfilePicture();
                profilePicture.setUrl(commentJO.getJSONObject("user").getJSONObject("profilePictureSmall").getString("url"));
                commentCreator.setProfilePictureSmall(profilePicture);
            }catch (Exception e){
                Log.e("comment parser", e.toString());
            }
            comment.setUser(commentCreator);

        }
        catch (Exception e){
            Log.e("comment parser", e.toString());
        }

        // deleted must be a JSON boolean. If it is missing, control goes to the outer catch and
        // the replies below are never read.
        comment.setDeleted(commentJO.getBoolean("deleted"));

        try{
            comment.setChildCommentsLength(commentJO.getString("childCommentsLength"));
        }
        catch (Exception e){
        }

        // Replies recurse through commentListParser, so the nesting depth follows the JSON. A
        // missing childComments key is ignored.
        try{
            comment.setChildComments(commentListParser(commentJO.getString("childComments")));
        }catch (Exception e){
        }

    }catch (Exception e){
        e.printStackTrace();
    }



    return comment;
}
    /**
     * _id, placeId, name and locationString are required first. The many optional keys follow,
     * each in its own silent try, and city is required again at the end. A place without a city
     * keeps every earlier field but gets no city, because the outer catch swallows the failure.
     */
    public Place placeParser(String response){
        Place place = new Place();
        try{
            JSONObject placeObject = new JSONObject(response);
            place.set_id(placeObject.getString("_id"));
            place.setPlaceId(placeObject.getString("placeId"));
            place.setName(placeObject.getString("name"));
            place.setLocationString(placeObject.getString("locationString"));

            try{
                place.setCreatedAt(placeObject.getString("createdAt"));
                place.setUpdatedAt(placeObject.getString("updatedAt"));
            }catch (Exception e){

            }
            try{
                place.setNamePopular(placeObject.getString("namePopular"));
            }catch (Exception e){

            }
            try{
                place.setBookingUrl(placeObject.getString("bookingUrl"));
            }catch (Exception e){

            }

            try{
                place.setFeedOrder(placeObject.getString("feedOrder"));
            }catch (Exception e){
                Log.e("placeParser", e.getMessage());
            }

            // The place's own location uses TripOrMomentLocation, while country and city use
            // Location. All of them keep the coordinates as a raw JSONArray.
            try{
                Trip.TripOrMomentLocation location = new Trip.TripOrMomentLocation();
                location.setType(placeObject.getJSONObject("location").getString("type"));

                JSONArray coordinates = placeObject.getJSONObject("location").getJSONArray("coordinates");

                location.setCoordinates(coordinates);
                place.setLocation(location);
            }catch (Exception e){
                Log.e("placeParser", e.getMessage());
            }

            // The cover comes from coverWebMobile, with both url and type, and is stored as the
            // place's mobile cover.
            try {
                Trip.Cover cover = new Trip.Cover();
                cover.setUrl(placeObject.getJSONObject("coverWebMobile").getString("url"));
                cover.setType(placeObject.getJSONObject("coverWebMobile").getString("type"));

                place.setCoverMobile(cover);
            } catch (Exception e) {
            }

            try{
                Place.Company company = new Place.Company();
                // Only the company's small picture url is kept.
                company.setUrl(placeObject.getJSONObject("company").getJSONObject("profilePictureSmall").getString("url"));

                place.setCompany(company);
            }catch (Exception e){

            }
            // The country needs _id, placeId, name, locationString and types. Its location is
            // optional.
            try{
                Place.Country country = new Place.Country();
                country.set_id(placeObject.getJSONObject("country").getString("_id"));
                country.setPlaceId(placeObject.getJSONObject("country").getString("placeId"));
                country.setName(placeObject.getJSONObject("country").getString("name"));
                country.setLocationString(placeObject.getJSONObject("country").getString("locationString"));
                // The types array, like photos and friends below, is stored as the raw JSONArray.
                country.setTypes(placeObject.getJSONObject("country").getJSONArray("types"));
                try{
                    Location countryLocation = new Location();
                    countryLocation.setType(placeObject.getJSONObject("country").getJSONObject("location").getString("type"));
                    countryLocation.setCoordinates(placeObject.getJSONObject("country").getJSONObject("location").getJSONArray("coordinates"));
                    country.setLocation(countryLocation);
                }catch (Exception e){

                }

                place.setCountry(country);
            }catch (Exception e){

            }
            try{
                place.setTypes(placeObject.getJSONArray("types"));
            }catch (Exception e){

            }
            try{
                place.setPhotos(placeObject.getJSONArray("photos"));
            }catch (Exception e){

            }
            try{
                place.setNumberOfTrips(placeObject.getString("numberOfTrips"));
            }catch (Exception e){

            }

            try{
                place.setPopular(placeObject.getBoolean("popular"));
            }catch (Exception e){

            }
            try{
                place.setDeleted(placeObject.getBoolean("deleted"));
            }catch (Exception e){

            }
            try{
                place.setFriends(placeObject.getJSONArray("friends"));
            }catch (Exception e){

            }
            try{
                place.setNumberOfMedia(placeObject.getString("numberOfMedia"));
            }catch (Exception e){

            }
            try{
                place.setPhone(placeObject.getString("phone"));
            }catch (Exception e){

            }
            try{
                place.setTimeOffset(placeObject.getString("timeOffset"));
            }catch (Exception e){

            }

            // The city reuses the Place.Country type and needs the same five keys. A missing one
            // ends parsing here without setting the city.
            Place.Country city = new Place.Country();

            city.set_id(placeObject.getJSONObject("city").getString("_id"));
            city.setPlaceId(placeObject.getJSONObject("city").getString("placeId"));
            city.setName(placeObject.getJSONObject("city").getString("name"));
            city.setLocationString(placeObject.getJSONObject("city").getString("locationString"));
            city.setTypes(placeObject.getJSONObject("city").getJSONArray("types"));
            try{
                Location cityLocation = new Location();

                cityLocation.setType(placeObject.getJSONObject("city").getJSONObject("location").getString("type"));

                cityLocation.setCoordinates(placeObject.getJSONObject("city").getJSONObject("location").getJSONArray("coordinates"));

                city.setLocation(cityLocation);
            }catch (Exception e){

            }

            // Reached only when the city parsed, so the city is the last field set.
            place.setCity(city);

        }catch (Exception e){

        }



        return place;
    }

    /**
     * Hands each element to placeParser, which never throws. Only an element that is not an object
     * ends the list early.
     */
    public List<Place> placeListParser(String response){
        List<Place> places = new ArrayList<>();
        try{
            JSONArray placesArray = new JSONArray(response);
            for(int i=0; i<placesArray.length(); i++){
                Place place = placeParser(placesArray.getJSONObject(i).toString());
                places.add(place);
            }
        }catch (Exception e){
            Log.e("places list parser", e.toString());
        }

        return places;
    }
}
