/*
 * Gathers the app's shared fixed values as public static fields: request, search and card codes,
 * server base addresses, endpoint paths, key names, fragment tags, message texts, input-validation
 * patterns and a list of place types. The only run-time work is three System.getProperty lookups
 * and building the place-type array, both done once when the class initializes; every other value
 * is a literal. Each endpoint path begins with a slash and each base address has no trailing one,
 * so appending a path to a base gives a single separator. Two endpoint fields are not final and
 * can be reassigned while the app runs. The place-type list puts four area levels first and the
 * rest in alphabetical order, so the array as a whole is not sorted and a binary search over it
 * would not work.
 */
package com.prineno.prineno.Utilities;

/**
 * All members are static, so an instance would carry no state; fields are read as Constants.NAME.
 */
public class Constants {

    /**
     * LOGOUT_METHOD_ROUGH shares the value 1 with ORIGIN_ALREADY_IN_APP, SEARCH_LOCATIONS and
     * CARD_TRIP; integer codes are distinct only within their own family, so a value has to be
     * read in the context of the group it came from.
     */
    public static final int LOGOUT_METHOD_ROUGH = 1;
    /**
     * ORIGIN_FIRST_TIME is 0 and ORIGIN_ALREADY_IN_APP is 1, and 0 is also the default of an int
     * field that was never assigned.
     */
    public static final int ORIGIN_FIRST_TIME = 0;
    public static final int ORIGIN_ALREADY_IN_APP = 1;
    /**
     * The eight REQUEST_ codes, 1111, 2222, 3333, 4444, 5555, 6666, 112 and 2020, all differ, so a
     * returned code matches at most one of them, and each fits in 16 bits.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 1111;
    public static final int REQUEST_LOCATION = 2222;
    public static final int REQUEST_MAP = 3333;
    public static final int REQUEST_WRITE_STORAGE_CAMERA = 4444;
    public static final int REQUEST_FOR_COVER = 5555;
    public static final int REQUEST_FOR_PROFILE = 6666;
    public static final int REQUEST_WRITE_STORAGE = 112;
    public static final int REQUEST_IMAGE_GALLERY = 2020;
    /**
     * LOG is a compile-time constant, so javac copies its value into every class that reads it; a
     * change takes effect only once those classes are recompiled, and a branch guarded by it can
     * be dropped when it is false.
     */
    public static final boolean LOG = true;
    /**
     * Read from the system property prineno.url once, at class initialization, falling back to the
     * default host when the property is absent; setting the property afterwards does not change
     * this field. Because the value comes from a method call it is not a compile-time constant and
     * is not copied into other classes.
     */
    public static final String PRINENO_URL = System.getProperty("prineno.url", "https://test.travelapp.example");
    /**
     * Same lookup pattern with prineno.socket.url; SOCKET_PATH is kept as a separate field rather
     * than joined into this address.
     */
    public static final String SOCKET_URL = System.getProperty("prineno.socket.url", "https://sockets.travelapp.example");
    /**
     * With prineno.places.url unset this resolves to the Google Maps API host.
     */
    public static final String PLACES_URL = System.getProperty("prineno.places.url", "https://maps.googleapis.com");
    public static final String SOCKET_PATH = "/chat";
    public static final String PRINENO_KEY = "YOUR_API_KEY";
    /**
     * Error texts mix styles: some are readable sentences or lower-case phrases, others are
     * upper-case tokens equal to their own field names. String.equals is case-sensitive, so a
     * token such as MISSING_FIELDS matches only that exact text.
     */
    public static final String ERROR_GENERAL = "SAVE ERROR_GENERAL ERROR";
    public static final String ERROR_DUPLICATE_KEY = "duplicate key error collection";
    public static final String ERROR_SAVE_TRIP = "SAVE TRIP ERROR";
    public static final String INVALID_USER_PASSWORD = "You have entered an invalid username or password";
    public static final String INVALID_EMAIL_FORMAT = "INVALID_EMAIL_FORMAT";
    public static final String INVALID_RSS_FEED = "INVALID_RSS_FEED";
    public static final String MISSING_FIELDS = "MISSING_FIELDS";
    public static final String NO_USERDATA_FOUND = "NO USER DATA FOUND";
    public static final String ERROR_DUPLICATED_EMAIL = "ERROR_DUPLICATED_EMAIL";
    public static final String ERROR_DUPLICATED_USERNAME  = "ERROR_DUPLICATED_USERNAME";
    public static final String FRIEND_REQUEST_ALREADY_EXISTS = "error - request already exists";
    public static final String ERROR_UNAUTHORIZED = "error - 401 Unauthorized";
    public static final String USER_NOT_FOUND = "user not found";
    public static final String INCORRECT_PASSWORD = "incorrect password";
    public static final String PERMISSION_LOCATION_DENIED = "PERMISSION_LOCATION_DENIED";
    public static final String NO_CONNECTION = "It seems there is no connection with the server. Please try again later.";
    public static final String UNAUTHORIZED_USER = "UNAUTHORIZED_USER";
    /**
     * The search kinds run 1 through 5 with no gaps, so a value outside 1..5 matches none of them.
     */
    public static final int SEARCH_LOCATIONS = 1;
    public static final int SEARCH_MOMENTS = 2;
    public static final int SEARCH_TRIPS = 3;
    public static final int SEARCH_ARTICLES = 4;
    public static final int SEARCH_USERS = 5;
    /**
     * SEARCH_STRING and SEARCH_QUERY hold their own names as values, as do other upper-case keys
     * here such as USER_ID, PRIVACY and CAMERA_PERM, so each stays distinct for as long as the
     * field names do.
     */
    public static final String SEARCH_STRING = "SEARCH_STRING";
    public static final String SEARCH_QUERY = "SEARCH_QUERY";
    /**
     * PROFILE_OWNER starts with a capital letter, unlike the lower-case values around it;
     * case-sensitive comparisons must match that spelling.
     */
    public static final String PROFILE_OWNER = "Owner";
    public static final String USER_ID = "USER_ID";
    public static final String USER_TYPE = "USER_TYPE";
    public static final String USER = "USER";
    public static final String PLACE_ID = "placeId";
    public static final String PASSWORD = "password";
    public static final String TRAVELER = "traveler";
    public static final String PRIVACY = "PRIVACY";
    public static final String NOTIFICATIONS = "NOTIFICATIONS";
    public static final String SETTINGS_PRIVACY = "SETTINGS_PRIVACY";
    public static final String SETTINGS_NOTIFICATIONS = "SETTINGS_NOTIFICATIONS";
    public static final String CAMERA_PERM = "CAMERA_PERM";
    public static final String COOKIES_PRINENO = "cookies-prineno";
    public static final String COOKIES_PRINENO_2 = "prineno2";
    public static final String URL_TOS = "https://travelapp.example/terms-of-service";
    public static final String URL_PRIVACY = "https://travelapp.example/privacy-policy";
    /**
     * SESSION_COOKIE and SESSION_COOKIE_STRING hold different values, as do USER_COOKIE and
     * USER_COOKIE_STRING, so as keys in one map or store the plain and _STRING entries are kept
     * apart.
     */
    public static final String SESSION_COOKIE = "session_cookie";
    public static final String USER_COOKIE = "user_cookie";
    public static final String SESSION_COOKIE_STRING = "session_cookie_string";
    public static final String USER_COOKIE_STRING = "user_cookie_string";
    public static final String SET_COOKIE = "set_cookie";
    public static final String USER_DATA = "user_data";
    public static final String USERNAME = "username";
    public static final String LAST_NAME = "lastName";
    public static final String FIRST_NAME = "firstName";
    /**
     * Several values repeat: TRIP_TITLE and MOMENT_TITLE are both title, TRIP_DESCRIPTION and
     * MOMENT_DESCRIPTION are both description, and TRIP and NOTIFICATION_TRIP are both trip.
     * Fields with equal values cannot be told apart by comparing strings.
     */
    public static final String TRIP_TITLE = "title";
    public static final String TRIP_DESCRIPTION = "description";
    public static final String TRIP_CATEGORIES = "categories";
    public static final String INVITED_USERS = "invitedUsers";
    public static final String INVITED_ADMINS = "invitedAdmins";
    public static final String BIO = "bio";
    public static final String TRIP_LATITUDE = "latitude";
    public static final String TRIP_LONGITUDE = "longitude";
    public static final String EMAIL = "email";
    public static final String ERROR = "error";
    public static final String DRAFT = "draft";
    public static final String TRAVELER_TRAVEL_ACTIVITY = "travelActivity";
    public static final String TRAVELER_FRIENDS_ACTIVITY = "friendsActivity";
    public static final String TRAVELER_GROUPS_ACTIVITY = "groupsActivity";
    public static final String TRAVELER_RECEIVE_EMAIL = "receiveEmailFromUs";
    public static final String TRAVELER_ALLOW_SEARCH_ENGINE_LINK ="allowSearchEngineLink";
    /**
     * Each WHO_CAN key pairs a camelCase value with a twin ending in 1 whose value is its own
     * upper-case field name, so the two members of a pair are different strings.
     */
    public static final String TRAVELER_WHO_CAN_TAG = "whoCanTag";
    public static final String TRAVELER_WHO_CAN_TAG1 = "TRAVELER_WHO_CAN_TAG1";
    public static final String TRAVELER_WHO_CAN_SEE_POSTS = "whoCanSeePosts";
    public static final String TRAVELER_WHO_CAN_SEE_POSTS1 = "TRAVELER_WHO_CAN_SEE_POSTS1";
    public static final String TRAVELER_WHO_CAN_SEND_FRIEND_REQUESTS = "whoCanSendFriendRequests";
    public static final String TRAVELER_WHO_CAN_SEND_FRIEND_REQUESTS1 = "TRAVELER_WHO_CAN_SEND_FRIEND_REQUESTS1";
    public static final String TRAVELER_WHO_CAN_LOOK_UP_BY_EMAIL = "whoCanLookupByEmail";
    public static final String TRAVELER_WHO_CAN_LOOK_UP_BY_EMAIL1 = "TRAVELER_WHO_CAN_LOOK_UP_BY_EMAIL1";
    public static final String LOCATION_STRING = "locationString";
    public static final String MOMENT_TITLE = "title";
    public static final String MOMENT_DESCRIPTION = "description";
    public static final String BLOGGER = "blogger";
    public static final String DAY = "day";
    public static final String BODY = "body";
    public static final String TRIP = "trip";
    public static final String HASHTAGS_ARRAY = "tags";
    public static final String NOTIFICATION_TRIP = "trip";
    /**
     * NOTIFICATION_FRIEND_REQUEST is written all lower-case with no separator, friendrequest, and
     * exact-match comparisons must use that spelling.
     */
    public static final String NOTIFICATION_FRIEND_REQUEST = "friendrequest";
    /**
     * chatConnection and chatMessage start with the same letters as chat, so a prefix test such as
     * startsWith("chat") matches all three; only equals tells them apart.
     */
    public static final String CHAT = "chat";
    public static final String CHAT_CONNECTION = "chatConnection";
    public static final String CHAT_MESSAGE = "chatMessage";
    public static final String CONNECTED_TO_CHAT = "connectedToChat";
    public static final String NEW_MESSAGE = "newMessage";




    /**
     * Most paths sit under /common, others under /webapi, /traveler or /blogger, and a few at the
     * root such as /tags, /logout and /setcookie. For example, with no property set, PRINENO_URL
     * followed by LOGIN_ENDPOINT gives the default host and then /webapi/login.
     */
    public static final String QUERY_TRIPS = "/common/tripsbyquery";
    public static final String QUERY_MOMENTS = "/common/momentsbyquery";
    public static final String QUERY_ARTICLES = "/common/articlesbyquery";
    public static final String QUERY_USERS = "/common/usersbyquery";
    /**
     * Not final, unlike its neighbours: any class can assign a new path here, and each reader gets
     * whatever value is current at the moment of reading. Being non-final, it is also never copied
     * into callers at compile time.
     */
    public static String ARTICLES_ENDPOINT = "/common/articlesfeed";
    public static final String CREATE_TRIP_CATEGORY_ENDPOINT = "/common/tripcategory";
    public static final String TRIP_LIKE_ENDPOINT = "/common/likebytrip";
    public static final String ARTICLE_LIKE_ENDPOINT = "/common/articlelikebyarticle";
    public static final String MOMENT_LIKE_BY_MOMENT = "/common/momentlikebymoment";
    public static final String TRIP_ENDPOINT = "/common/trip";
    public static final String TRIP_CATEGORIES_ENDPOINT = "/common/tripcategories";
    public static final String FIREBASE_TOKEN_ENDPOINT = "/common/firebasetoken";
    public static final String CHANGE_PASSWORD_ENDPOINT = "/webapi/changepassword";
    public static final String UPDATEUSER_ENDPOINT = "/webapi/userdata";
    public static final String GET_USER_TYPES_ENDPOINT = "/webapi/usertypes";
    public static final String CHECK_EMAIL_ENDPOINT = "/webapi/checkemail";
    public static final String SIGNUP_ENDPOINT = "/webapi/signup";
    public static final String SIGNUP_FACEBOOK_ENDPOINT = "/webapi/signupfacebook";
    public static final String SIGNUP_TWITTER_ENDPOINT = "/webapi/signuptwitter";
    public static final String SIGNUP_PINTEREST_ENDPOINT = "/webapi/signuppinterest";
    public static final String SELECT_USERTYPE_ENDPOINTY = "/webapi/selectusertype";
    public static final String LOGIN_ENDPOINT = "/webapi/login";
    public static final String CONNECT_FACEBOOK_ENDPOINT = "/common/connectfacebookaccount";
    public static final String CONNECT_TWITTER_ENDPOINT = "/common/connecttwitteraccount";
    public static final String CONNECT_PINTEREST_ENDPOINT = "/common/connectpinterestaccount";
    public static final String DISCONNECT_FACEBOOK_ACCOUNT_ENDPOINT = "/common/disconnectfacebookaccount";
    public static final String DISCONNECT_TWITTER_ACCOUNT_ENDPOINT = "/common/disconnecttwitteraccount";
    public static final String DISCONNECT_PINTEREST_ACCOUNT_ENDPOINT = "/common/disconnectpinterestaccount";
    public static final String UPDATE_TRAVELER_NOTIFICATIONS_SETTINGS_ENDPOINT = "/traveler/notificationsettings";
    public static final String UPDATE_PRIVACY_SETTINGS_ENDPOINT = "/traveler/privacysettings";
    public static final String USER_SETTINGS_ENDPOINT = "/common/usersettings";
    public static final String PENDING_FRIEND_REQUEST_TRAVELER_ENDPOINT = "/common/pendingfriendrequestbyuser";
    public static final String SEND_FRIEND_REQUEST_TRAVELER_ENDPOINT = "/common/sendfriendrequest";
    public static final String REMOVE_FRIEND_ENDPOINT = "/common/removefriend";
    public static final String PROFILE_DATA_ENDPOINT = "/common/profiledata";
    public static final String MY_TRIPS_ENDPOINT = "/common/mytrips";
    public static final String MY_DRAFTS_ENDPOINT = "/common/mydrafttrips";
    public static final String MY_PLACES_FEED_ENDPOINT = "/common/placesfeed";
    public static final String MY_PLACES_BY_CITY_ENDPOINT = "/common/articlesbyplace";
    public static final String MY_MEDIA_ENDPOINT = "/common/mymedia";
    public static final String HASHTAGS_ENDPOINT = "/tags";
    public static final String TRIP_CATEGORIES_BY_QUERY_ENDPOINT = "/common/tripcategoriesbyquery";
    /**
     * Also not final, with the same consequences as ARTICLES_ENDPOINT. Its value, articlecomment,
     * is a different path from COMMENTS_BY_ARTICLE_ENDPOINT, commentsbyarticle.
     */
    public static String COMMENTS_ARTICLE_ENDPOINT = "/common/articlecomment";
    public static final String TRIPS_BY_USER_ENDPOINT = "/common/tripsbyuser";
    public static final String TRIPS_LOCATIONS_BY_USER = "/common/tripslocationsbyuser";
    public static final String USER_TRIPS_LOCATIONS_ENDPOINT = "/common/usertripslocations";
    public static final String TRIPS_FEED_ENDPOINT = "/common/tripsfeed";
    public static final String COMMENTS_BY_TRIP_ENDPOINT = "/common/commentsbytrip";
    public static final String COMMENTS_BY_MOMENT_ENDPOINT = "/common/commentsbymoment";
    public static final String COMMENTS_BY_ARTICLE_ENDPOINT = "/common/commentsbyarticle";
    public static final String MOMENTS_FEED_ENDPOINT = "/common/momentsfeed";
    public static final String MOMENTS_BY_TRIP_ENDPOINT = "/common/momentsbytrip";
    /**
     * The value mixes case, userblockedUsers; the capital U is part of the path and must be kept
     * as written.
     */
    public static final String BLOCKED_USERS_ENDPOINT = "/common/userblockedUsers";
    public static final String REMOVE_BLOCKED_USER_ENDPOINT = "/common/removeblockeduser";
    public static final String BLOCK_USER_ENDPOINT = "/common/blockuser";
    public static final String NOTIFICATIONS_ENDPOINT = "/common/notifications";
    public static final String NOTIFICATION_READ_ENDPOINT = "/common/notificationread";
    public static final String TRAVELER_RESPOND_FRIEND_REQUEST_ENDPOINT = "/common/respondfriendrequest";
    public static final String GET_USER_FRIENDS_ENDPOINT = "/common/userfriends";
    public static final String LOGOUT_ENDPOINT = "/logout";
    public static final String OTHER_USER_PROFILE = "/common/user";
    public static final String COMMENTS_MOMENT_CHILDREN_ENDPOINT = "/common/momentchildcomment";
    public static final String COMMENTS_TRIP_CHILDREN_ENDPOINT = "/common/tripchildcomment";
    public static final String POST_TRIP_COMMENT_ENDPOINT = "/common/tripcomment";
    public static final String POST_MOMENT_COMMENT_ENDPOINT = "/common/momentcomment";
    public static final String MOMENT_ENDPOINT = "/common/moment";
    public static final String BLOGGER_RSS_FEED_ENDPOINT = "/blogger/setrssurl";
    public static final String CLOSE_TRIP_ENDPOINT = "/common/tripclose";
    public static final String MY_FEED_ENDPOINT = "/common/myfeed";
    public static final String MY_PLACE_ENDPOINT = "/common/place";
    public static final String SAVE_MEDIA_ENDPOINT = "/common/media";
    public static final String UPLOAD_TRIP_COVER_ENDPOINT = "/common/tripcover";
    public static final String UPLOAD_PROFILE_COVER_ENDPOINT = "/common/profilecover";
    public static final String UPLOAD_PROFILE_PICTURE_ENDPOINT = "/webapi/profilepicture";
    public static final String SPECIFIC_CHAT_ENDPOINT = "/common/chat";
    public static final String LIKE_A_TRIP_ENDPOINT = "/common/triplike";
    public static final String LIKE_A_MOMENT_ENDPOINT = "/common/momentlike";
    public static final String LIKE_AN_ARTICLE_ENDPOINT = "/common/articlelike";
    public static final String CHATS_ENDPOINT = "/common/chats";
    public static final String ACCOUNT_DATA_ENDPOINT = "/common/accountdata";
    public static final String SET_COOKIE_ENDPOINT = "/setcookie";
    public static final String TRAVELER_WHO_CAN_SEE_POSTS_ENDPOINT = "/common/travelerwhocanseepostsoptions";
    public static final String TRAVELER_WHO_CAN_LOOK_UP_BY_EMAIL_ENDPOINT = "/common/travelerwhocanlookupoptions";


    /**
     * Each fragment tag equals its own field name, so the tags are unique exactly when the names
     * are; NAVIGATION_BAR_FRAGMENT puts the word FRAGMENT last but follows the same rule.
     */
    public static final String FRAGMENT_CHAT = "FRAGMENT_CHAT";
    public static final String FRAGMENT_CHAT_CONVERSATION = "FRAGMENT_CHAT_CONVERSATION";
    public static final String FRAGMENT_ADVANCED_SEARCH = "FRAGMENT_ADVANCED_SEARCH";
    public static final String FRAGMENT_RESULTS = "FRAGMENT_RESULTS";
    public static final String FRAGMENT_SETTINGS_MENU = "FRAGMENT_SETTINGS_MENU";
    public static final String FRAGMENT_SETTINGS_PRIVACY = "FRAGMENT_SETTINGS_PRIVACY";
    public static final String FRAGMENT_SETTINGS_NOTIFICATIONS = "FRAGMENT_SETTINGS_NOTIFICATIONS";
    public static final String FRAGMENT_MY_FEED = "FRAGMENT_MY_FEED";
    public static final String FRAGMENT_SETTINGS_ACCOUNT = "FRAGMENT_SETTINGS_ACCOUNT";
    public static final String FRAGMENT_EDIT_TRIP = "FRAGMENT_EDIT_TRIP";
    public static final String FRAGMENT_FULLSCREEN_PICTURE = "FRAGMENT_FULLSCREEN_PICTURE";
    public static final String FRAGMENT_EDIT_PROFILE = "FRAGMENT_EDIT_PROFILE";
    public static final String FRAGMENT_SEARCH = "FRAGMENT_SEARCH";
    public static final String FRAGMENT_NOTIFICATIONS = "FRAGMENT_NOTIFICATIONS";
    public static final String FRAGMENT_BLOCKED_USERS = "FRAGMENT_BLOCKED_USERS";
    public static final String FRAGMENT_BLOGGER_SIGNUP = "FRAGMENT_BLOGGER_SIGNUP";
    public static final String FRAGMENT_PICK_PLACE = "FRAGMENT_PICK_PLACE";
    public static final String FRAGMENT_MY_PLACES = "FRAGMENT_MY_PLACES";
    public static final String FRAGMENT_CATEGORY_LIST = "FRAGMENT_CATEGORY_LIST";
    public static final String FRAGMENT_NEW_TRIP = "FRAGMENT_NEW_TRIP";
    public static final String FRAGMENT_NEW_MOMENT = "FRAGMENT_NEW_MOMENT";
    public static final String FRAGMENT_INVITE = "FRAGMENT_INVITE";
    public static final String FRAGMENT_VISIT = "FRAGMENT_VISIT";
    public static final String FRAGMENT_CONNECT = "FRAGMENT_CONNECT";
    public static final String FRAGMENT_PLACE_CONTENTS = "FRAGMENT_PLACE_CONTENTS";
    public static final String FRAGMENT_TRIP_DETAIL = "FRAGMENT_TRIP_DETAIL";
    public static final String FRAGMENT_PLACE_DETAIL = "FRAGMENT_PLACE_DETAIL";
    public static final String FRAGMENT_PHOTOS = "FRAGMENT_PHOTOS";
    public static final String FRAGMENT_MOMENT_CATEGORY_LIST = "FRAGMENT_MOMENT_CATEGORY_LIST";
    public static final String FRAGMENT_SELECT_TRIP = "FRAGMENT_SELECT_TRIP";
    public static final String FRAGMENT_EDIT_MOMENT = "FRAGMENT_EDIT_MOMENT";
    public static final String FRAGMENT_MOMENT_DETAIL = "FRAGMENT_MOMENT_DETAIL";
    public static final String FRAGMENT_COMMENTS = "FRAGMENT_COMMENTS";
    public static final String FRAGMENT_DISCOVER = "FRAGMENT_DISCOVER";
    public static final String FRAGMENT_DISCOVER_TRIPS = "FRAGMENT_DISCOVER_TRIPS";
    public static final String FRAGMENT_DISCOVER_ALL = "FRAGMENT_DISCOVER_ALL";
    public static final String FRAGMENT_MY_PROFILE = "FRAGMENT_MY_PROFILE";
    public static final String FRAGMENT_COMMENT_REPLY = "FRAGMENT_COMMENT_REPLY";
    public static final String NAVIGATION_BAR_FRAGMENT = "NAVIGATION_BAR_FRAGMENT";


    /**
     * Card kinds use the spaced values 1, 3, 10, 19, 20 and 21. All differ, so they can be
     * compared directly, but they cannot serve as consecutive array indices without a mapping.
     */
    public static final int CARD_TRIP = 1;
    public static final int CARD_MOMENT = 3;
    public static final int CARD_TRIP_DETAIL = 10;
    public static final int CARD_PLACE = 19;
    public static final int CARD_ARTICLE = 20;
    public static final int CARD_SPONSOR = 21;

    /**
     * ID holds plain id, a value no other field here shares.
     */
    public static final String ID = "id";
    /**
     * Accepts only ASCII letters and digits, 3 to 35 of them: abc passes, ab fails on length, and
     * a_b fails because the underscore is outside the class. The ^ and $ anchors make a
     * Matcher.find call test the whole input, as String.matches already does.
     */
    public static final String REGEX_USERNAME = "^[a-zA-Z0-9]{3,35}$"; //No points
    /**
     * Accepts the listed accented letters, ASCII letters and whitespace, 1 to 80 characters.
     * Digits are rejected, so Ana 2 fails, and letters not in the list, such as ß or ø, also fail.
     * In Java source \\s becomes the regex \s, which also admits tabs and line breaks.
     */
    public static final String REGEX_NAME = "^[áàãâäéèêëíìîïóòõôöúùûüÁÀÃÂÄÉÈÊËÍÌÎÏÓÒÕÖÔÚÙÛÜÝýỲỳŶŷŸÿỸỹçÇñÑa-zA-Z\\s]{1,80}$"; //No points
    /**
     * Passwords of 4 to 20 characters drawn from letters, digits, whitespace and the listed
     * symbols: abc fails on length, ab cd passes, and abc@d fails because @ is not in the class.
     * The hyphen is escaped so it is a literal rather than a range, and ^ inside the brackets is
     * literal because it is not the first character.
     */
    public static final String REGEX_PASSWORD = "^[áàãâäéèêëíìîïóòõôöúùûüÁÀÃÂÄÉÈÊËÍÌÎÏÓÒÕÖÔÚÙÛÜÝýỲỳŶŷŸÿỸỹçÇñÑa-zA-Z0-9.,;_·#$~%&¬=*+\\-?¿¡!^<>\\s]{4,20}$";
    public static final String REGEX_BIO = "^[áàãâäéèêëíìîïóòõôöúùûüÁÀÃÂÄÉÈÊËÍÌÎÏÓÒÕÖÔÚÙÛÜÝýỲỳŶŷŸÿỸỹçÇñÑa-zA-Z0-9.:,;%=\\/*+\\-_?¿¡!$\\s@]{1,200}$";
    /**
     * Comments of 1 to 500 characters use the bio set plus #, parentheses, the apostrophe and the
     * double quote, so #travel (day 2) passes here even though it fails the bio pattern.
     */
    public static final String REGEX_TRIP_COMMENT = "^[áàãâäéèêëíìîïóòõôöúùûüÁÀÃÂÄÉÈÊËÍÌÎÏÓÒÕÖÔÚÙÛÜÝýỲỳŶŷŸÿỸỹçÇñÑa-zA-Z0-9.:,;%=\\/*+\\-_?¿¡!$\\s@#()'\"]{1,500}$";
    /**
     * Entries are compared as exact strings, lower-case with underscores, as the Places service
     * spells its types.
     */
    public static final String[] MOMENT_OPTIONS = {"country","administrative_area_level_2","locality","point_of_interest","airport","amusement_park","aquarium","art_gallery","atm","bakery","bar", "bus_station","cafe", "campground", "casino","cemetery","church","city_hall","clothing_store", "convenience_store","department_store","electronics_store","embassy","funeral_home","gas_station", "hardware_store","hindu_temple","home_goods_store","hospital","jewelry_store","library","liquor_store","local_government_office","lodging","meal_takeaway","mosque","movie_theater","museum","night_club","park","parking","pet_store","police","restaurant","rv_park","school","shoe_store", "shopping_mall","spa","stadium","store","subway_station","supermarket","synagogue","train_station", "travel_agency","zoo"};



}
