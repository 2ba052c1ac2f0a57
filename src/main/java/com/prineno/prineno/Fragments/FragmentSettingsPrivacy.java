/*
 * Shows and edits a traveler's privacy choices: who can see posts, who can tag, who can send
 * friend requests, who can look the user up by email, and whether a search-engine link is allowed.
 * onCreateView borrows the shared toolbar of TravelerMainActivity, hiding its drawer, search and
 * notification icons and showing back and save, and onDestroyView puts them back. Once the view
 * exists, the fragment asks SettingsHelper for the settings. Its two callbacks store numeric
 * choice ids in fields and call fillViews, which fills the labels, the switch and four
 * single-choice dialogs from the SETTINGS_PRIVACY preferences. Dialog choices update those fields,
 * and the save button sends labels, ids and switch state to SettingsHelper.
 */
package com.prineno.prineno.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.PrinenoDialogs;
import com.prineno.prineno.Utilities.SettingsHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements both listener interfaces itself, so one onClick handles back, save and blocked-users
 * taps by view id, and onCheckedChanged tracks the switch.
 */
public class FragmentSettingsPrivacy extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Host captured in onAttach; it is cast to AppCompatActivity for back-stack work, so the host
     * has to be one.
     */
    private Context context;
    private SwitchCompat sw_allow;
    private SettingsHelper helper;
    /**
     * These views belong to the activity's toolbar, not to this fragment's layout, which is why
     * their visibility is changed on create and restored in onDestroyView.
     */
    private ImageView iv_back, iv_navigation_drawer, iv_search, iv_notifs;
    private TextView tv_posts, tv_tagme, tv_friend_req, tv_lookme, tv_save;
    /**
     * Selected option indices, set by the helper callbacks and by dialog choices; they are the ids
     * sent on save and the fallbacks for the preselected dialog rows.
     */
    private int whoCanSeePosts, whoCanLookupByEmail, whoCanSendFriendRequests, whoCanTag;
    /**
     * Kept in step with the switch by onCheckedChanged, although save reads the switch itself.
     */
    private boolean allowSearcEngineLink;
    private SharedPreferences privacySettings;


    public FragmentSettingsPrivacy() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mostramos los elementos del activity
        iv_back.setVisibility(View.INVISIBLE);
        iv_navigation_drawer.setVisibility(View.VISIBLE);
        iv_search.setVisibility(View.VISIBLE);
        iv_notifs.setVisibility(View.VISIBLE);
        // The save text is hidden again because its click listener points at this fragment.
        tv_save.setVisibility(View.INVISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_settings_privacy, container, false);
        // toolbar is a static field of TravelerMainActivity, so this only works while that
        // activity has set it; clearing the navigation icon removes the default up arrow in favour
        // of the custom iv_back image.
        TravelerMainActivity.toolbar.setVisibility(View.VISIBLE);
        TravelerMainActivity.toolbar.setNavigationIcon(null);
        // context comes from onAttach, which the fragment lifecycle runs before onCreateView.
        helper = new SettingsHelper(context);

        iv_back = (ImageView) TravelerMainActivity.toolbar.findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);

        sw_allow = (SwitchCompat) view.findViewById(R.id.sw_allow);
        // The listener is attached before fillViews calls setChecked, so loading a stored true
        // value also updates allowSearcEngineLink through onCheckedChanged.
        sw_allow.setOnCheckedChangeListener(this);

        iv_notifs = (ImageView) TravelerMainActivity.toolbar.findViewById(R.id.iv_notifs);
        iv_notifs.setVisibility(View.INVISIBLE);
        iv_search = (ImageView) TravelerMainActivity.toolbar.findViewById(R.id.iv_search);
        iv_search.setVisibility(View.INVISIBLE);
        tv_save = (TextView) TravelerMainActivity.toolbar.findViewById(R.id.tv_save);
        tv_save.setVisibility(View.VISIBLE);
        tv_save.setOnClickListener(this);

        iv_navigation_drawer = (ImageView) TravelerMainActivity.toolbar.findViewById(R.id.iv_navigation_drawer);
        iv_navigation_drawer.setVisibility(View.INVISIBLE);

        // This one private file supplies the PRIVACY marker checked in getPrivacySettings and
        // every label, option list and stored index read in fillViews.
        privacySettings = context.getSharedPreferences("SETTINGS_PRIVACY", Context.MODE_PRIVATE);

        view.findViewById(R.id.lo_blocked_users).setOnClickListener(this);
        tv_posts = (TextView) view.findViewById(R.id.tv_posts);
        tv_friend_req = (TextView) view.findViewById(R.id.tv_friend_req);
        tv_lookme = (TextView) view.findViewById(R.id.tv_lookme);
        tv_tagme = (TextView) view.findViewById(R.id.tv_tagme);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Loading waits until onCreateView has returned, so every text view and the preferences
        // used by fillViews already exist.
        getPrivacySettings();
    }

    /**
     * Branches on whether the PRIVACY key exists: when it is missing, the views stay empty until
     * the helper answers; when present, fillViews runs at once from stored values. In both
     * branches each callback that arrives stores two ids and refills the views.
     */
    private void getPrivacySettings() {
        if (privacySettings.getString("PRIVACY", null) == null) {
            Log.e("Settings privacy", "no settings found");
            try {
                helper.getTravelerPrivacySettings(new SettingsHelper.ReturnPrivacySettings() {

                    @Override
                    public void returnPrivacySettings(boolean allowSearchEngineLink, String whoCanSeePostsOptions, String whoCanSeePosts,
                                                      int whoCanSeePostsId, String whoCanTag, int whoCanTagId) {
                        // Only the numeric ids are kept; the strings passed in go unused, because
                        // fillViews takes its labels from the preferences.
                        setWhoCanSeePosts(whoCanSeePostsId);
                        setWhoCanTag(whoCanTagId);
                        fillViews();

                    }

                    @Override
                    public void returnPrivacyTexts(String whoCanSendFriendRequestsOptions, String whoCanSendFriendRequests,
                                                   int whoCanSendFriendRequestsId, String whoCanLookupByEmail, int whoCanLookupByEmailId) {
                        // Same pattern for the friend-request and email-lookup pair.
                        setWhoCanSendFriendRequests(whoCanSendFriendRequestsId);
                        setWhoCanLookupByEmail(whoCanLookupByEmailId);
                        fillViews();
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("Settings privacy", "settings found");
            // Shows the stored values immediately instead of waiting for the helper.
            fillViews();
            try {
                helper.getTravelerPrivacySettings(new SettingsHelper.ReturnPrivacySettings() {

                    @Override
                    public void returnPrivacySettings(boolean allowSearchEngineLink, String whoCanSeePostsOptions, String whoCanSeePosts,
                                                      int whoCanSeePostsId, String whoCanTag, int whoCanTagId) {
                        setWhoCanSeePosts(whoCanSeePostsId);
                        setWhoCanTag(whoCanTagId);
                        fillViews();

                    }

                    @Override
                    public void returnPrivacyTexts(String whoCanSendFriendRequestsOptions, String whoCanSendFriendRequests,
                                                   int whoCanSendFriendRequestsId, String whoCanLookupByEmail, int whoCanLookupByEmailId) {
                        setWhoCanSendFriendRequests(whoCanSendFriendRequestsId);
                        setWhoCanLookupByEmail(whoCanLookupByEmailId);
                        fillViews();
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the screen from the preferences on each call and replaces all four click listeners,
     * so after repeated calls the lists and indices of the latest call are the ones in effect.
     */
    public void fillViews() {
        // New lists on every call; the dialog listeners below capture these exact instances.
        final List<String> postsAndTagOptions = new ArrayList<>();
        final List<String> requestsAndLookupOptions = new ArrayList<>();
        final PrinenoDialogs dialogs = new PrinenoDialogs(context);
        // A missing key yields null, which a TextView displays as empty text.
        tv_posts.setText(privacySettings.getString("whoCanSeePosts", null));
        tv_tagme.setText(privacySettings.getString("whoCanTag", null));
        tv_friend_req.setText(privacySettings.getString("whoCanSendFriendRequests", null));
        tv_lookme.setText(privacySettings.getString("whoCanLookupByEmail", null));
        sw_allow.setChecked(privacySettings.getBoolean("allowSearchEngineLink", false));
        // postsAndTagOptions holds the choices for both the posts and the tag dialogs.
        // requestsAndLookupOptions holds them for both the friend-request and the lookup dialogs.
        String seePosts = privacySettings.getString("whoCanSeePostswhoCanTag", null);
        // Option lists are stored as JSON array strings under two concatenated keys, one shared by
        // posts and tag, the other by friend requests and lookup.
        String LookEmail = privacySettings.getString("whoCanSendFriendRequestswhoCanLookupByEmail", null);
        // The stored index wins and the field set by the callback is only the fallback: if
        // TRAVELER_WHO_CAN_SEE_POSTS1 is absent and the callback stored 2, the posts dialog opens
        // with row 2 selected.
        final int whoCanSeePosts = privacySettings.getInt("TRAVELER_WHO_CAN_SEE_POSTS1", getWhoCanSeePosts());
        final int whoCanTag = privacySettings.getInt("TRAVELER_WHO_CAN_TAG1", getWhoCanTag());

        final int whoCanSendFriendRequests = privacySettings.getInt("TRAVELER_WHO_CAN_SEND_FRIEND_REQUESTS1", getWhoCanSendFriendRequests());
        final int whoCanLookupByEmail = privacySettings.getInt("TRAVELER_WHO_CAN_LOOK_UP_BY_EMAIL1", getWhoCanLookupByEmail());


        // A stored string like ["Everyone","Friends"] becomes the list Everyone, Friends, so
        // dialog row 1 maps to Friends. If parsing fails, the exception is dropped and the lists
        // keep whatever was added so far; a failure on the first array also skips the second.
        try {
            JSONArray seePosts_ = new JSONArray(seePosts);
            for (int i = 0; i < seePosts_.length(); i++) {
                postsAndTagOptions.add(seePosts_.getString(i));
            }
            JSONArray LookEmail_ = new JSONArray(LookEmail);
            for (int i = 0; i < LookEmail_.length(); i++) {
                requestsAndLookupOptions.add(LookEmail_.getString(i));
            }
        } catch (Exception e) {

        }
        // The dialog preselects the index captured when fillViews ran, not a choice made since
        // then.
        tv_posts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.singleChoiceDialog(postsAndTagOptions, whoCanSeePosts, new PrinenoDialogs.ReturnChoice() {
                    @Override
                    public void returnChoice(int option) {
                        tv_posts.setText(postsAndTagOptions.get(option));
                        // The chosen row index becomes the id that save sends, so the id is simply
                        // the position in postsAndTagOptions.
                        setWhoCanSeePosts(option);
                    }
                }).show();
            }
        });
        tv_tagme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tagging reuses the posts option list, preselecting the captured tag index.
                dialogs.singleChoiceDialog(postsAndTagOptions, whoCanTag, new PrinenoDialogs.ReturnChoice() {
                    @Override
                    public void returnChoice(int option) {
                        tv_tagme.setText(postsAndTagOptions.get(option));
                        setWhoCanTag(option);
                    }
                }).show();

            }
        });
        tv_friend_req.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Friend requests and email lookup share the second list in the same way.
                dialogs.singleChoiceDialog(requestsAndLookupOptions, whoCanSendFriendRequests, new PrinenoDialogs.ReturnChoice() {
                    @Override
                    public void returnChoice(int option) {
                        tv_friend_req.setText(requestsAndLookupOptions.get(option));
                        setWhoCanSendFriendRequests(option);
                    }
                }).show();
            }
        });
        tv_lookme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.singleChoiceDialog(requestsAndLookupOptions, whoCanLookupByEmail, new PrinenoDialogs.ReturnChoice() {
                    @Override
                    public void returnChoice(int option) {
                        tv_lookme.setText(requestsAndLookupOptions.get(option));
                        setWhoCanLookupByEmail(option);

                    }
                }).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ((AppCompatActivity) context).getSupportFragmentManager().popBackStack();
                break;
            case R.id.lo_blocked_users:
                openBlockedUsersFragment();
                break;
            case R.id.tv_save:

                // Sends each label as currently shown beside its id field, and takes the
                // search-engine flag straight from the switch rather than from
                // allowSearcEngineLink.
                helper.saveTravelerPrivacySettings(tv_posts.getText().toString(),
                        getWhoCanSeePosts(), tv_tagme.getText().toString(), getWhoCanTag(),
                        tv_friend_req.getText().toString(), getWhoCanSendFriendRequests(),
                        tv_lookme.getText().toString(),
                        getWhoCanLookupByEmail(), sw_allow.isChecked());
                break;
        }
    }

    /**
     * Adds, rather than replaces, the blocked-users fragment in the container under the toolbar,
     * so this fragment's view stays beneath it; the back-stack entry lets back navigation remove
     * it, with the last two animations used on that pop.
     */
    private void openBlockedUsersFragment() {
        FragmentBlockedUsers fragmentBlockedUsers = new FragmentBlockedUsers();
        ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                        R.anim.enter_from_left, R.anim.exit_to_right)
                .add(R.id.lo_fragment_container_undertoolbar, fragmentBlockedUsers, "FRAGMENT_BLOCKED_USERS")
                .addToBackStack("FRAGMENT_BLOCKED_USERS").commit();
    }

    /**
     * Only mirrors the switch into the field; nothing is persisted until save is tapped.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setAllowSearcEngineLink(isChecked);

    }


    /**
     * The setters are called by helper callbacks and dialog choices, the getters by the fillViews
     * fallbacks and by save.
     */
    public int getWhoCanSeePosts() {
        return whoCanSeePosts;
    }

    public void setWhoCanSeePosts(int whoCanSeePosts) {
        this.whoCanSeePosts = whoCanSeePosts;
    }

    public int getWhoCanLookupByEmail() {
        return whoCanLookupByEmail;
    }

    public void setWhoCanLookupByEmail(int whoCanLookupByEmail) {
        this.whoCanLookupByEmail = whoCanLookupByEmail;
    }

    public int getWhoCanSendFriendRequests() {
        return whoCanSendFriendRequests;
    }

    public void setWhoCanSendFriendRequests(int whoCanSendFriendRequests) {
        this.whoCanSendFriendRequests = whoCanSendFriendRequests;
    }

    public int getWhoCanTag() {
        return whoCanTag;
    }

    public void setWhoCanTag(int whoCanTag) {
        this.whoCanTag = whoCanTag;
    }

    public boolean isAllowSearcEngineLink() {
        return allowSearcEngineLink;
    }

    public void setAllowSearcEngineLink(boolean allowSearcEngineLink) {
        this.allowSearcEngineLink = allowSearcEngineLink;
    }

}
