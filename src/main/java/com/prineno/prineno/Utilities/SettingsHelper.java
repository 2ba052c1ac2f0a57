/*
 * Keeps a traveler's privacy and notification settings in two private SharedPreferences files in
 * step with the server. Each get method opens its file, fetches the user's settings through
 * WebServices, writes labels, numeric ids and flags into the file, and then passes the same values
 * to an optional callback. Each save method writes the given values into the file first, then
 * posts them as a JSON object to a traveler settings path and ignores the reply. The preference
 * handles are fields set only by the get methods, so a save must follow the matching get on the
 * same instance.
 */
package com.prineno.prineno.Utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.prineno.prineno.Connection.WebServices;
import com.prineno.prineno.Models.User;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Traveler settings helper,
 * loads settings from the server and stores them locally,
 * saves settings locally and at the server.
 *
 */
public class SettingsHelper {
    /**
     * Used to open the preference files and for every WebServices call.
     */
    private Context context;
    /**
     * Assigned only in getTravelerPrivacySettings; saveTravelerPrivacySettings reads it, so that
     * getter must run first on this instance.
     */
    private SharedPreferences privacySettings;
    /**
     * Shared by both server replies of getTravelerPrivacySettings and replaced by a fresh edit()
     * on each save.
     */
    private SharedPreferences.Editor privacySettingsEditor;
    /**
     * Same lifecycle as privacySettings, assigned only in getTravelerNotificationsSettings.
     */
    private SharedPreferences notificationsSettings;
    private SharedPreferences.Editor notificationsSettingsEditor;

    /**
     * Only stores the context; no preference file is opened until a get method runs.
     */
    public SettingsHelper(Context context){
        this.context = context;
    }

    // Get privacy settings options / texts and current values
    public void getTravelerPrivacySettings(final SettingsHelper.ReturnPrivacySettings callback) throws JSONException {

        // The save method reuses this handle rather than opening the file again.
        privacySettings = context
                .getSharedPreferences("SETTINGS_PRIVACY", Context.MODE_PRIVATE);
        privacySettingsEditor = privacySettings.edit();

        // Filled inside the server replies and declared final so the anonymous classes can capture
        // them; each call to this method starts with empty arrays.
        final JSONArray whoCanSeePostsOptions = new JSONArray();
        final JSONArray whoCanSendFriendRequestsOptions = new JSONArray();

        // Everything below runs inside this reply, so nothing is written to the file until the
        // server answers.
        WebServices.getUserSettings(context, new WebServices.ReturnUserWithSettings() {
            @Override
            public void returnUserWithSettings(final User user) {
                // Passes the fetched user to User.setUser before the option lists are requested.
                User.setUser(user);
                // First of two option-list requests; its reply fills the posts and tag half of the
                // settings.
                WebServices.travelerSettingsSpinnerFiller(context, new WebServices.ReturnSettingsTexts() {
                    @Override
                    public void returnSettingsTexts(List<User.MValue> mList) {
                        int i;
                        // Keeps only each option's label, in list order; an empty list gives "[]".
                        for (i = 0; i < mList.size(); i++) {
                            whoCanSeePostsOptions.put(mList.get(i).getLabel());
                        }
                        privacySettingsEditor.putBoolean("allowSearchEngineLink", user.getmSettingsTraveler().isAllowSearchEngineLink());
                        // One options array is stored under this combined key and serves both the
                        // posts and the tag choices; for labels Everyone and Friends it stores
                        // ["Everyone","Friends"].
                        privacySettingsEditor.putString("whoCanSeePostswhoCanTag", whoCanSeePostsOptions.toString());
                        privacySettingsEditor.putString("whoCanSeePosts", user.getmSettingsTraveler().getWhoCanSeePosts().getmValue().getLabel());
                        // Integer.parseInt needs the id to be a decimal integer string, otherwise
                        // NumberFormatException is thrown and the apply below is not reached. For
                        // a current value labelled Friends with id "2", whoCanSeePosts gets
                        // Friends and this key gets 2.
                        privacySettingsEditor.putInt("TRAVELER_WHO_CAN_SEE_POSTS1", Integer.parseInt(user.getmSettingsTraveler().getWhoCanSeePosts().getmValue().get_id()));
                        privacySettingsEditor.putString("whoCanTag", user.getmSettingsTraveler().getWhoCanTag().getmValue().getLabel());
                        privacySettingsEditor.putInt("TRAVELER_WHO_CAN_TAG1", Integer.parseInt(user.getmSettingsTraveler().getWhoCanTag().getmValue().get_id()));
                        privacySettingsEditor.apply();

                        // The callback is optional; with null the file is still updated.
                        if (callback != null) {
                            // Arguments follow the interface order: flag, options JSON, posts
                            // label and id, tag label and id.
                            callback.returnPrivacySettings(user.getmSettingsTraveler().isAllowSearchEngineLink(), whoCanSeePostsOptions.toString(), user.getmSettingsTraveler().getWhoCanSeePosts().getmValue().getLabel(), Integer.parseInt(user.getmSettingsTraveler().getWhoCanSeePosts().getmValue().get_id()), user.getmSettingsTraveler().getWhoCanTag().getmValue().getLabel(), Integer.parseInt(user.getmSettingsTraveler().getWhoCanTag().getmValue().get_id()));
                        }

                    }
                }, "/common/travelerwhocanseepostsoptions");
                // Second option-list request, covering friend requests and e-mail lookup; it ends
                // in returnPrivacyTexts, so a caller receives two separate calls, and nothing here
                // orders them.
                WebServices.travelerSettingsSpinnerFiller(context, new WebServices.ReturnSettingsTexts() {
                    @Override
                    public void returnSettingsTexts(List<User.MValue> mList) {
                        int i;
                        for (i = 0; i < mList.size(); i++) {
                            whoCanSendFriendRequestsOptions.put(mList.get(i).getLabel());
                        }
                        // As with the first list, one options array backs both the friend-request
                        // and the e-mail lookup choices.
                        privacySettingsEditor.putString("whoCanSendFriendRequestswhoCanLookupByEmail", whoCanSendFriendRequestsOptions.toString());
                        privacySettingsEditor.putString("whoCanSendFriendRequests", user.getmSettingsTraveler().getWhoCanSendFriendRequests().getmValue().getLabel());
                        // Same integer id rule as for the posts id.
                        privacySettingsEditor.putInt("TRAVELER_WHO_CAN_SEND_FRIEND_REQUESTS1", Integer.parseInt(user.getmSettingsTraveler().getWhoCanSendFriendRequests().getmValue().get_id()));
                        privacySettingsEditor.putString("whoCanLookupByEmail", user.getmSettingsTraveler().getWhoCanLookupByEmail().getmValue().getLabel());
                        privacySettingsEditor.putInt("TRAVELER_WHO_CAN_LOOK_UP_BY_EMAIL1", Integer.parseInt(user.getmSettingsTraveler().getWhoCanLookupByEmail().getmValue().get_id()));
                        privacySettingsEditor.apply();

                        if (callback != null) {
                            callback.returnPrivacyTexts(whoCanSendFriendRequestsOptions.toString(), user.getmSettingsTraveler().getWhoCanSendFriendRequests().getmValue().getLabel(), Integer.parseInt(user.getmSettingsTraveler().getWhoCanSendFriendRequests().getmValue().get_id()), user.getmSettingsTraveler().getWhoCanLookupByEmail().getmValue().getLabel(), Integer.parseInt(user.getmSettingsTraveler().getWhoCanLookupByEmail().getmValue().get_id()));
                        }

                    }
                }, "/common/travelerwhocanlookupoptions");
                // Runs right after both requests are issued, without waiting in this code for
                // their replies.
                privacySettingsEditor.putString("PRIVACY", "USER");
                privacySettingsEditor.apply();
            }
        });

    }

    // Save Privacy Settings
    public void saveTravelerPrivacySettings(String whoCanSeePosts,
                                            int whoCanSeePostsId,
                                            String whoCanTag,
                                            int whoCanTagId,
                                            String whoCanSendFriendRequests,
                                            int whoCanSendFriendRequestsId,
                                            String whoCanLookupByEmail,
                                            int whoCanLookupByEmailId,
                                            boolean allowSearchEngineLink) {

        // Starts a new edit on the handle opened by getTravelerPrivacySettings.
        privacySettingsEditor = privacySettings.edit();
        privacySettingsEditor.putString("whoCanSeePosts", whoCanSeePosts);
        privacySettingsEditor.putInt("TRAVELER_WHO_CAN_SEE_POSTS1", whoCanSeePostsId);

        privacySettingsEditor.putString("whoCanTag", whoCanTag);
        privacySettingsEditor.putInt("TRAVELER_WHO_CAN_TAG1", whoCanTagId);

        privacySettingsEditor.putString("whoCanSendFriendRequests", whoCanSendFriendRequests);
        privacySettingsEditor.putInt("TRAVELER_WHO_CAN_SEND_FRIEND_REQUESTS1", whoCanSendFriendRequestsId);

        privacySettingsEditor.putString("whoCanLookupByEmail", whoCanLookupByEmail);
        privacySettingsEditor.putInt("TRAVELER_WHO_CAN_LOOK_UP_BY_EMAIL1", whoCanLookupByEmailId);
        privacySettingsEditor.putBoolean("allowSearchEngineLink", allowSearchEngineLink);

        privacySettingsEditor.putString("PRIVACY", "USER");
        // Local values are applied before the server call, so the file holds them even if the
        // request below fails.
        privacySettingsEditor.apply();
        //save at server
        try {
            // Only the ids and the flag are sent, not the labels, under names matching the local
            // label keys.
            WebServices.updateSettingsTraveler(context, new JSONObject()
                            .put("whoCanSeePosts", whoCanSeePostsId)
                            .put("whoCanLookupByEmail", whoCanLookupByEmailId)
                            .put("whoCanSendFriendRequests", whoCanSendFriendRequestsId)
                            .put("allowSearchEngineLink", allowSearchEngineLink)
                            .put("whoCanTag", whoCanTagId),
                    "/traveler/privacysettings",
                    new WebServices.ReturnStringResponse() {
                        // The reply is ignored; no result reaches the caller.
                        @Override
                        public void returnStringResponse(String response) {

                        }
                    });
        } catch (JSONException e) {
            // JSONException is declared by JSONObject.put; here it is only printed, and the values
            // already applied locally stay.
            e.printStackTrace();
        }
    }

    // get notifications settings
    public void getTravelerNotificationsSettings(final SettingsHelper.ReturnNotificationsSettings callback) {

        // Separate file from the privacy settings.
        notificationsSettings = context
                .getSharedPreferences("SETTINGS_NOTIFICATIONS", Context.MODE_PRIVATE);
        // This editor is replaced again inside the reply, so only that fresh one writes.
        notificationsSettingsEditor = notificationsSettings.edit();

        WebServices.getUserSettings(context, new WebServices.ReturnUserWithSettings() {
            @Override
            public void returnUserWithSettings(User user) {

                notificationsSettingsEditor = notificationsSettings.edit();
                notificationsSettingsEditor.putBoolean("friendsActivity", user.getmSettingsTraveler().getNotificationsSettings().isFriendsActivity());
                notificationsSettingsEditor.putBoolean("groupsActivity", user.getmSettingsTraveler().getNotificationsSettings().isGroupsActivity());
                // Stored under travelActivity though read from isTravelerActivity;
                // saveNotificationsSettings uses the same key.
                notificationsSettingsEditor.putBoolean("travelActivity", user.getmSettingsTraveler().getNotificationsSettings().isTravelerActivity());
                notificationsSettingsEditor.putBoolean("receiveEmailFromUs", user.getmSettingsTraveler().isReceiveEmailFromUs());
                // Written together with the flags in a single apply, unlike the privacy path where
                // the marker is applied separately.
                notificationsSettingsEditor.putString("NOTIFICATIONS", "USER");
                notificationsSettingsEditor.apply();

                if (callback != null) {
                    callback.returnNotificationsSettings(user.getmSettingsTraveler().getNotificationsSettings().isFriendsActivity(), user.getmSettingsTraveler().getNotificationsSettings().isGroupsActivity(), user.getmSettingsTraveler().getNotificationsSettings().isTravelerActivity(), user.getmSettingsTraveler().isReceiveEmailFromUs());
                }
            }
        });

    }

    // Save notifications settings
    public void saveNotificationsSettings( boolean friendsActivity,boolean groupsActivity,
                                          boolean travelActivity,boolean receiveEmailFromUs) {

        // Relies on notificationsSettings having been opened by getTravelerNotificationsSettings
        // on this instance.
        notificationsSettingsEditor = notificationsSettings.edit();
        notificationsSettingsEditor.putBoolean("friendsActivity", friendsActivity);
        notificationsSettingsEditor.putBoolean("groupsActivity", groupsActivity);

        notificationsSettingsEditor.putBoolean("travelActivity", travelActivity);

        notificationsSettingsEditor.putBoolean("receiveEmailFromUs", receiveEmailFromUs);

        notificationsSettingsEditor.putString("NOTIFICATIONS", "USER");
        // Applied before the server call, as in the privacy save.
        notificationsSettingsEditor.apply();

        //save at server
        try {
            // All four flags are sent under the same names as their local keys.
            WebServices.updateSettingsTraveler(context, new JSONObject()
                            .put("friendsActivity", friendsActivity)
                            .put("groupsActivity", groupsActivity)
                            .put("travelActivity", travelActivity)
                            .put("receiveEmailFromUs", receiveEmailFromUs)
                    ,
                    "/traveler/notificationsettings",
                    new WebServices.ReturnStringResponse() {
                        @Override
                        public void returnStringResponse(String response) {

                        }
                    });
        } catch (JSONException e) {
            // Only printed; the flags already applied locally stay.
            e.printStackTrace();
        }
    }

    /**
     * Receives privacy settings in two halves, one per option-list reply.
     */
    public interface ReturnPrivacySettings {

        /**
         * whoCanSeePostsOptions is a JSON array string of labels shared by the posts and tag
         * choices; the ids are parsed integers.
         */
        void returnPrivacySettings(boolean allowSearchEngineLink, String whoCanSeePostsOptions, String whoCanSeePosts, int whoCanSeePostsId, String whoCanTag, int whoCanTagId);

        /**
         * whoCanSendFriendRequestsOptions likewise backs both the friend-request and the e-mail
         * lookup choices.
         */
        void returnPrivacyTexts(String whoCanSendFriendRequestsOptions, String whoCanSendFriendRequests, int whoCanSendFriendRequestsId, String whoCanLookupByEmail, int whoCanLookupByEmailId);
    }

    public interface ReturnNotificationsSettings {

        /**
         * Called once per server reply, after the flags are written locally.
         */
        void returnNotificationsSettings(boolean friendsActivity, boolean groupActivity, boolean travelActivity, boolean receiveEmailFromUs);
    }

}
