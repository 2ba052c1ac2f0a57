/*
 * Runs the main screen: a side drawer, a toolbar, a bottom bar in its own container, and one
 * container under the toolbar that holds the tab and overlay fragments. Tab presses add each tab
 * fragment once and then switch between them with resurfaceFragment, which hides all the others.
 * Chats, notifications, search and settings are stacked on top with the back stack. Back presses
 * go through destroyFragments, which checks the trip and moment forms by tag. The class keeps
 * static views and static trip state (categories, invited friends, admins, category map) so that
 * static helpers and other code can reach them. The socket runs from onResume to onPause, and
 * activity and permission results are passed on to whichever form fragments are present.
 */
package com.prineno.prineno.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prineno.prineno.Connection.LoginSignup;
import com.prineno.prineno.Connection.SocketSingleton;
import com.prineno.prineno.Connection.WebServices;
import com.prineno.prineno.Fragments.FragmentChatConversation;
import com.prineno.prineno.Fragments.FragmentChats;
import com.prineno.prineno.Fragments.FragmentComments;
import com.prineno.prineno.Fragments.FragmentCreateNewMoment;
import com.prineno.prineno.Fragments.FragmentCreateNewTrip;
import com.prineno.prineno.Fragments.FragmentDiscover;
import com.prineno.prineno.Fragments.FragmentDiscoverArticles;
import com.prineno.prineno.Fragments.FragmentEditMoment;
import com.prineno.prineno.Fragments.FragmentEditProfile;
import com.prineno.prineno.Fragments.FragmentEditTrip;
import com.prineno.prineno.Fragments.FragmentMomentPickPlace;
import com.prineno.prineno.Fragments.FragmentMyFeed;
import com.prineno.prineno.Fragments.FragmentMyPlaces;
import com.prineno.prineno.Fragments.FragmentMyProfile;
import com.prineno.prineno.Fragments.FragmentNotifications;
import com.prineno.prineno.Fragments.FragmentSearchBar;
import com.prineno.prineno.Fragments.FragmentSettingsMenu;
import com.prineno.prineno.Fragments.NavigationBarFragment;
import com.prineno.prineno.Models.Article;
import com.prineno.prineno.Models.Moment;
import com.prineno.prineno.Models.Place;
import com.prineno.prineno.Models.User;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Constants;
import com.prineno.prineno.Utilities.PrinenoDialogs;
import com.prineno.prineno.Utilities.Utils;
import com.facebook.CallbackManager;
import com.facebook.internal.CallbackManagerImpl;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;
import com.google.firebase.iid.FirebaseInstanceId;
import com.joooonho.SelectableRoundedImageView;
import com.pinterest.android.pdk.PDKCallback;
import com.pinterest.android.pdk.PDKClient;
import com.pinterest.android.pdk.PDKResponse;
import com.squareup.picasso.Picasso;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONObject;

public class TravelerMainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        NavigationBarFragment.OnNavigationBarButtonClickListener, NavigationBarFragment.OnInitAppListener,
        View.OnClickListener, GoogleApiClient.OnConnectionFailedListener,
        FragmentChatConversation.OnDialogShownListener, FragmentMomentPickPlace.OnPlaceChosenListener,
        FragmentComments.OnUpdateFragmentListener{

    private static final String TAG = "Traveler Main Activity";

    /**
     * These drawer views are static so that the static fillNavigationDrawer can reach them without
     * an activity reference. They are only set once onCreate has run, so the static helpers depend
     * on that.
     */
    private static TextView tv_app_version, tv_user_name;
    private static   SelectableRoundedImageView profile_picture;
    private ImageView iv_navigation_drawer;
    private DrawerLayout drawer;

    public static Toolbar toolbar;
    public static AppBarLayout appbarlayout;

    /**
     * Built in onCreate and kept public and static, so code that holds no reference to this
     * activity can read the Places client.
     */
    public static GoogleApiClient mGoogleApiClient;
    public static NavigationView navigationView;

    private Activity activity;
    /**
     * Assigned in onStart, not onCreate, so every handler that reads fm depends on onStart having
     * run. onCreate itself calls getSupportFragmentManager() directly.
     */
    private FragmentManager fm;

    /**
     * Notification badge in the toolbar; arrivedNotification makes it visible.
     */
    public static ImageView iv_exist_notifs;
    /**
     * Fetched in onCreate and again in onResume. The socket is started in onResume and stopped in
     * onPause, so it only runs while the activity is in the foreground.
     */
    private SocketSingleton socketSingleton;
    /**
     * Polling thread created by clearSoftKeyboard and interrupted in onDestroy.
     */
    private Thread keyboardThread;
    /**
     * State of the trip creation flow that is shared with its fragments. Tab presses, opening
     * notifications and leaving the flow set the categories and invited friends to null, so
     * readers can get null rather than an empty list.
     */
    private static List<Moment.Category> tripCategoryList;
    /**
     * Nothing in this class clears categoryMap; setCategoryMap replaces the whole map.
     */
    public static HashMap<String, Moment.Category> categoryMap = new HashMap<String, Moment.Category>();
    public static List<User.Friend> invitedFriends = new ArrayList<User.Friend>();
    public static List<User.Friend> tripAdmins = new ArrayList<User.Friend>();
    /**
     * These login clients are static because connectWithFacebook and connectWithTwitter use them.
     * Both are created in onCreate, and their results come in through onActivityResult.
     */
    private static TwitterAuthClient twitterAuthClient;
    private static CallbackManager callbackManager;
    /**
     * Pinterest client. Its OAuth handler receives every activity result whose request code is not
     * Twitter's.
     */
    private PDKClient pdkClient;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the whole User singleton so that onCreate can put it back when the activity is
        // recreated. The cast on restore depends on User being Serializable.
        outState.putSerializable("user", User.getInstance());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG  ,"on resume") ;
        // The socket is set up again on every resume, which pairs with turnSocketOff in onPause.
        socketSingleton = SocketSingleton.getInstance(this);
        socketSingleton.InitializeSocket(this);

        // Refreshes the user from the server; the drawer is repainted only when the callback
        // fires.
        updateUser();
    }
    @Override protected void onStart() {
        super.onStart();
        fm = getSupportFragmentManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Restores the user saved by onSaveInstanceState before anything below runs.
        if (savedInstanceState != null)
            User.setUser((User) savedInstanceState.getSerializable("user"));

        // The Facebook callback manager has to exist before connectWithFacebook or
        // onActivityResult use it.
        callbackManager = CallbackManager.Factory.create();
        activity = this;
        socketSingleton = SocketSingleton.getInstance(this);
        // Each new activity starts with an empty admin list, which replaces any list left in the
        // static field by an earlier instance.
        tripAdmins = new ArrayList<>();
        /**********              PINTEREST                 **********/
        pdkClient = PDKClient.configureInstance(this, getString(R.string.pinterest_appid));
        pdkClient.onConnect(this);
        PDKClient.setDebugMode(true);

        /**********              TWITTER                 **********/
        TwitterAuthConfig twitterAuthConfig = new TwitterAuthConfig(
                getString(R.string.twitter_CONSUMER_KEY),
                getString(R.string.twitter_CONSUMER_SECRET));

        Twitter.initialize(new TwitterConfig.Builder(this)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(twitterAuthConfig)
                .debug(true)
                .build());

        twitterAuthClient = new TwitterAuthClient();

        Log.d(TAG, "on create");
        toolbar = (Toolbar) findViewById(R.id.toolbar_search);
        setSupportActionBar(toolbar);

        // enableAutoManage ties the client to this activity's lifecycle and sends connection
        // failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .enableAutoManage(this, this)
                .build();

        mGoogleApiClient.connect();



        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The drawer entries and the toolbar icons all go to onClick, which switches on the view
        // id.
        findViewById(R.id.lo_logout).setOnClickListener(this);
        findViewById(R.id.lo_settings).setOnClickListener(this);
        findViewById(R.id.lo_myprofile).setOnClickListener(this);
        findViewById(R.id.lo_myplaces).setOnClickListener(this);
        findViewById(R.id.iv_chats).setOnClickListener(this);
        toolbar.findViewById(R.id.iv_search).setOnClickListener(this);
        toolbar.findViewById(R.id.iv_notifs).setOnClickListener(this);
        iv_navigation_drawer = (ImageView) findViewById(R.id.iv_navigation_drawer);

        // Toggles the drawer: it closes while any part of it is visible and opens otherwise.
        iv_navigation_drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerVisible(GravityCompat.START)){
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });

        tv_app_version = (TextView) findViewById(R.id.tv_app_version);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        profile_picture = (SelectableRoundedImageView) findViewById(R.id.profile_picture);


        // On recreation the fragment manager has already restored its fragments, so an open moment
        // or trip form is found here and the toolbar is hidden for it.
        if (getSupportFragmentManager().findFragmentByTag("FRAGMENT_NEW_MOMENT") != null ||
                getSupportFragmentManager().findFragmentByTag("FRAGMENT_NEW_TRIP") != null) {
            toolbar.setVisibility(View.GONE);
            getSupportActionBar().hide();
        }
        // Profile is the starting tab. commitAllowingStateLoss does not throw even if the state
        // has already been saved.
        getSupportFragmentManager().beginTransaction().
                replace(R.id.lo_fragment_container_undertoolbar,
                        new FragmentMyProfile(), "FRAGMENT_MY_PROFILE").commitAllowingStateLoss();
        // The bottom bar has its own container, so replace calls on the main container never
        // remove it.
        getSupportFragmentManager().beginTransaction().
                replace(R.id.lo_navbar, new NavigationBarFragment(),
                        "NAVIGATION_BAR_FRAGMENT").commit();
        Log.d(TAG, "onCreate() toke_firebase: " + FirebaseInstanceId.getInstance().getToken());
        iv_exist_notifs = (ImageView) findViewById(R.id.iv_exist_notifs);
        // Keyboard polling starts last, after all the views exist.
        clearSoftKeyboard();
    }

    @Override
    protected void onPause() {
        super.onPause();
        socketSingleton.turnSocketOff();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        keyboardThread.interrupt();
    }

    /**
     * Polls every 100 ms and hides the keyboard unless an EditText has focus. The check is posted
     * to the main looper because it touches views. The loop never ends by itself; onDestroy
     * interrupts its sleep, and the exception that escapes ends it.
     */
    private void clearSoftKeyboard() {
        keyboardThread = new Thread() {
            @Override
            public void run() {
                try
                {
                    while (true) {
                        Thread.sleep(100); // Waits for 100 milliseconds.
                        // A new Handler is created on each pass. Each post queues one check on the
                        // main thread, so there are at most about ten checks per second.
                        new Handler(Looper.getMainLooper()).post(
                                new Runnable() {
                                    @Override public void run() {
                                        try
                                        {
                                            // getCurrentFocus returns null when no view has focus.
                                            // Null is not an EditText, so the keyboard is hidden
                                            // in that case as well.
                                            if ( !(getCurrentFocus() instanceof EditText)) {
                                                Utils.hideSoftKeyboard(activity);
                                            }
                                        } catch (Exception e) {
                                            // An error in one check is only printed, and polling
                                            // goes on.
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                }
                catch (Exception e)
                {
                    // Reached when onDestroy interrupts the sleep; returning ends the thread.
                    return;
                }
            }
        };
        keyboardThread.start();
    }

    /**
     * Asks the server for fresh user data. The callback ignores res and repaints the drawer from
     * the User singleton, so the name and picture can show old values until it fires.
     */
    public void updateUser() {
        WebServices.updateUser(this, new WebServices.ReturnUser() {
            @Override
            public void returnUser(String res) {
                Log.d(TAG, "user updated");
                fillNavigationDrawer(TravelerMainActivity.this);
            }
        });
    }

    @Override public void onBackPressed(){
        // A back press first closes an open drawer. Only when the drawer is closed does it go on
        // to the fragment rules in destroyFragments.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else {
            destroyFragments();
        }
    }


    @Override public boolean onNavigationItemSelected(MenuItem item) {
        // Menu items only close the drawer; returning true marks the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onNavigationBarButtonClick(int buttonId, int textViewId) {
        // Pressing any tab drops the invited friends and categories of the trip creation flow.
        setInvitedFriends(null);
        setTripCategoryList(null);

        boolean showDrawerIcon = true;
        switch (buttonId) {
            case R.id.lo_myplaces:
                // The tab fragment is added only once and is never replaced, so each tab keeps its
                // state. Switching tabs only changes which one is visible.
                // The add runs at once, so resurfaceFragment finds the new tab and hides the others.
                if (fm.findFragmentByTag("FRAGMENT_MY_PLACES") == null) {
                    fm.beginTransaction().add(R.id.lo_fragment_container_undertoolbar,
                            new FragmentMyPlaces(),
                            "FRAGMENT_MY_PLACES").commitNow();
                }
                resurfaceFragment(getSupportFragmentManager(),
                                  "FRAGMENT_MY_PLACES");
                break;
            case R.id.lo_create: // Either add Trip, or add Blog
                // Travelers get the trip dialog only when no trip selection, trip form or moment
                // form is open. Bloggers always get the blog dialog, and any other user type gets
                // nothing.
                if (User.getInstance().getUserType().getIdentifier().equals("traveler")
                    && fm.findFragmentByTag("FRAGMENT_SELECT_TRIP") == null
                    && fm.findFragmentByTag("FRAGMENT_NEW_TRIP") == null
                    && fm.findFragmentByTag("FRAGMENT_NEW_MOMENT") == null) {
                    PrinenoDialogs.showAddTripDialog(this, toolbar);
                } else if (User.getInstance().getUserType().getIdentifier().equals("blogger")) {
                    PrinenoDialogs.showAddBlogDialog(this, toolbar);
                }
                // Create opens a dialog, not a tab, so the toolbar icons are left as they are.
                showDrawerIcon = false;
                break;
            case R.id.lo_discover:
                if (fm.findFragmentByTag("FRAGMENT_DISCOVER") == null) {
                    fm.beginTransaction().add(R.id.lo_fragment_container_undertoolbar,
                            new FragmentDiscover(), "FRAGMENT_DISCOVER").commitNow();
                }
                resurfaceFragment(getSupportFragmentManager(), "FRAGMENT_DISCOVER");
                break;
            case R.id.lo_my_feed:
                if (fm.findFragmentByTag("FRAGMENT_MY_FEED") == null) {
                    fm.beginTransaction().add(R.id.lo_fragment_container_undertoolbar,
                            new FragmentMyFeed(), "FRAGMENT_MY_FEED").commitNow();
                }
                resurfaceFragment(getSupportFragmentManager(), "FRAGMENT_MY_FEED");
                break;
            case R.id.lo_myprofile:
                if (fm.findFragmentByTag("FRAGMENT_MY_PROFILE") == null) {
                    fm.beginTransaction().add(R.id.lo_fragment_container_undertoolbar,
                            new FragmentMyProfile(),
                            "FRAGMENT_MY_PROFILE").commitNow();
                }
                resurfaceFragment(getSupportFragmentManager(), "FRAGMENT_MY_PROFILE");
                break;
        }

        // After a real tab switch, the back arrow is hidden and the drawer icon is shown.
        if (showDrawerIcon) {
            toolbar.findViewById(R.id.iv_back).setVisibility(View.INVISIBLE);
            iv_navigation_drawer.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void colorBottomNavigationBarIcon() {
        // Colors the profile icon on the bottom bar when the bar fragment is found by its tag.
        NavigationBarFragment fragment = (NavigationBarFragment)
                getSupportFragmentManager().findFragmentByTag("NAVIGATION_BAR_FRAGMENT");
        if (fragment != null){
            fragment.colorMyProfile();
        }else
            new NavigationBarFragment().colorMyProfile();

    }

    @Override
    public void onClick(View view) {
        FragmentChats fragmentChats;
        FragmentSearchBar fragmentSearchBar;

        switch (view.getId()){
            case R.id.iv_chats:
               // A second tap does not reuse the chat list. It removes the list, clears the whole
               // back stack and adds a new instance, so the list comes back fresh on an empty
               // stack.
               fragmentChats=(FragmentChats) fm.findFragmentByTag("FRAGMENT_CHAT");
                if (fragmentChats == null) {
                    // Slides in from the right; the last two animations play when a back stack pop
                    // removes it.
                    fm.beginTransaction()
                            .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                                    R.anim.enter_from_left, R.anim.exit_to_right)
                            .add(R.id.lo_fragment_container_undertoolbar,
                                    new FragmentChats(),
                                    "FRAGMENT_CHAT").addToBackStack("FRAGMENT_CHAT")
                            .commit();
                }else {
                    fm.beginTransaction().remove(fragmentChats).commit();
                    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    fm.beginTransaction()
                            .add(R.id.lo_fragment_container_undertoolbar,
                                    new FragmentChats(),
                                    "FRAGMENT_CHAT").addToBackStack("FRAGMENT_CHAT")
                            .commit();
                }
                break;
            case R.id.iv_notifs:
                // Opening notifications also drops the invited friends and categories of the trip
                // flow.
                setInvitedFriends(null);
                setTripCategoryList(null);

                FragmentNotifications fragmentNotifications = (FragmentNotifications)
                        fm.findFragmentByTag("FRAGMENT_NOTIFICATIONS");

                // Same pattern as chats: the first tap adds the fragment to the back stack, and a
                // later tap removes it, clears the stack and adds a new one.
                if (fragmentNotifications == null){
                    fm.beginTransaction()
                            .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                                    R.anim.enter_from_left, R.anim.exit_to_right)
                            .add(R.id.lo_fragment_container_undertoolbar,
                                    new FragmentNotifications(),
                                    "FRAGMENT_NOTIFICATIONS")
                            .addToBackStack("FRAGMENT_NOTIFICATIONS")
                            .commit();
                }else {
                    fm.beginTransaction().remove(fragmentNotifications).commit();
                    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    fm.beginTransaction()
                            .add(R.id.lo_fragment_container_undertoolbar,
                                    new FragmentNotifications(),
                                    "FRAGMENT_NOTIFICATIONS")
                            .addToBackStack("FRAGMENT_NOTIFICATIONS")
                            .commit();
                }
                break;
            case R.id.iv_search:
                fragmentSearchBar = (FragmentSearchBar)
                        fm.findFragmentByTag("FRAGMENT_SEARCH");

                // Three cases. With no search fragment, a new one is added. If the found instance
                // reports isAdded, it is only shown again (for example after resurfaceFragment hid
                // it), and that show is not put on the back stack. Otherwise the same instance is
                // added back.
                if (fragmentSearchBar == null) {
                    FragmentSearchBar   fsb = new FragmentSearchBar();
                    fm.beginTransaction()
                            .setCustomAnimations(R.anim.enter_from_below, R.anim.exit_from_below,
                                                 R.anim.enter_from_below, R.anim.exit_from_below)
                            .add(R.id.lo_fragment_container_undertoolbar, fsb, "FRAGMENT_SEARCH")
                            .addToBackStack("FRAGMENT_SEARCH")
                            .commit();
                } else if (fragmentSearchBar.isAdded()) {
                    fm.beginTransaction()
                            .setCustomAnimations(R.anim.enter_from_below, R.anim.exit_from_below,
                                                 R.anim.enter_from_below, R.anim.exit_from_below)
                            .show(fragmentSearchBar).commit();
                } else{
                    fm.beginTransaction()
                            .setCustomAnimations(R.anim.enter_from_below, R.anim.exit_from_below,
                                                 R.anim.enter_from_below, R.anim.exit_from_below)
                            .add(R.id.lo_fragment_container_undertoolbar,
                                    fragmentSearchBar, "FRAGMENT_SEARCH")
                            .addToBackStack("FRAGMENT_SEARCH")
                            .commit();
                }
                break;
            case R.id.lo_logout:
                Log.d(TAG  ,"logging out") ;
                LoginSignup.logout(this, 1);
                break;
            case R.id.lo_myplaces:
                // The drawer's places entry works differently from the tab: it clears the back
                // stack and replaces everything in the container. The tabs kept by hiding are
                // removed, and later tab presses create them again because their tags are no
                // longer found.
                drawer.closeDrawer(GravityCompat.START);
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fm.beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                        R.anim.enter_from_left, R.anim.exit_to_right)
                        .replace(R.id.lo_fragment_container_undertoolbar,
                                new FragmentMyPlaces(),
                                "FRAGMENT_MY_PLACES").commit();
                // Keeps the highlight on the bottom bar in step with the screen that is shown.
                NavigationBarFragment fragment = (NavigationBarFragment)
                        fm.findFragmentByTag("NAVIGATION_BAR_FRAGMENT");
                if (fragment != null){
                    fragment.colorMyPlaces();
                }
                break;
            case R.id.lo_myprofile:
                drawer.closeDrawer(GravityCompat.START);
                // If the profile fragment already exists, it is shown again over the other tabs.
                if (fm.findFragmentByTag("FRAGMENT_MY_PROFILE") == null){
                    // Only when no profile exists are the stack cleared and the container
                    // replaced, the same way as for places.
                    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    fm.beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                            R.anim.enter_from_left, R.anim.exit_to_right)
                            .replace(R.id.lo_fragment_container_undertoolbar,
                                    new FragmentMyProfile(),
                                    "FRAGMENT_MY_PROFILE").commit();
                } else resurfaceFragment(fm, "FRAGMENT_MY_PROFILE");
                NavigationBarFragment fragmentNav = (NavigationBarFragment)
                        fm.findFragmentByTag("NAVIGATION_BAR_FRAGMENT");
                if (fragmentNav != null) fragmentNav.colorMyProfile();
                break;
            case R.id.lo_settings:
                drawer.closeDrawer(GravityCompat.START);
                openSettings();
                break;
        }
    }

    private void openSettings() {
        // The search overlay is removed first so that it does not stay above the settings menu.
        FragmentSearchBar fragmentSearchBar = (FragmentSearchBar)
                fm.findFragmentByTag("FRAGMENT_SEARCH");
        if (fragmentSearchBar != null)
            fm.beginTransaction().remove(fragmentSearchBar).commit();
        FragmentSettingsMenu fragmentSettingsMenu =
                (FragmentSettingsMenu) fm.findFragmentByTag("FRAGMENT_SETTINGS_MENU");

        // Same three cases as search in onClick, except that the plain show here has no animation.
        if (fragmentSettingsMenu == null) {
            FragmentSettingsMenu fsm = new FragmentSettingsMenu();
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                                         R.anim.enter_from_left, R.anim.exit_to_right)
                    .add(R.id.lo_fragment_container_undertoolbar, fsm, "FRAGMENT_SETTINGS_MENU")
                    .addToBackStack("FRAGMENT_SETTINGS_MENU")
                    .commit();
        } else if (fragmentSettingsMenu.isAdded()) {
            fm.beginTransaction().show(fragmentSettingsMenu).commit();
        } else{
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                                         R.anim.enter_from_left, R.anim.exit_to_right)
                    .add(R.id.lo_fragment_container_undertoolbar,
                            fragmentSettingsMenu,
                         "FRAGMENT_SETTINGS_MENU")
                    .addToBackStack("FRAGMENT_SETTINGS_MENU")
                    .commit();
        }
    }

    /**
     * Fill navigation drawer with user data
     * @param context
     */
    public static void fillNavigationDrawer(Context context){
        // Starts with the avatar for the user type. That image stays only if building the Picasso
        // request throws; otherwise the traveler placeholder shows while the picture loads.
        if (User.getInstance().getUserType().getIdentifier().equals("blogger"))
            profile_picture.setImageDrawable(
                    context.getResources().getDrawable(R.drawable.avatar_blogger2x));
        else
            profile_picture.setImageDrawable(
                    context.getResources().getDrawable(R.drawable.avatar_traveler2x));

        profile_picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Any exception from reading the picture URL or starting the load is dropped, which leaves
        // the drawable set above.
        try {
            Picasso.with(context).load(User.getInstance().getProfilePictureMedium().getUrl())
                    .placeholder(R.drawable.avatar_traveler2x).into(profile_picture);
        } catch (Exception e){

        }

        // The version text is the app version with V in front.
        tv_app_version.setText("V" + Utils.appVersion(context));
        // capitalize upper-cases the first letter of each word, so "first last" becomes "First
        // Last".
        tv_user_name.setText(WordUtils.capitalize(
                Utils.fullName(User.getInstance())));

    }

    /**
     * Leaves the trip flow: it clears the shared friends and categories, then pops the whole back
     * stack.
     */
    private void destroyAddTripFragments(){
        setInvitedFriends(null);
        setTripCategoryList(null);
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Back press rules for when the drawer is closed, checked in this order: the trip form, the
     * moment form, the profile editor, and then the default back handling.
     */
    private void destroyFragments(){
        if (fm.findFragmentByTag("FRAGMENT_NEW_TRIP") != null) {
            // Leaving the invite screen first hands the current invited friends back to the trip
            // form, then lets the default back handling run.
            if (fm.findFragmentByTag("FRAGMENT_INVITE") != null) {
                try {
                    ((FragmentCreateNewTrip) (fm.findFragmentByTag("FRAGMENT_NEW_TRIP")))
                            .setInvitedFriendsList(getInvitedFriends());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onBackPressed();
            } else if (fm.findFragmentByTag("FRAGMENT_TRIP_DETAIL") != null){
                 // A trip detail on top of the form is popped one level.
                 fm.popBackStack();
            } else {
                // Otherwise the category list or the form itself is being closed.
                destroyNewTripFragments();
            }
        } else if (fm.findFragmentByTag("FRAGMENT_NEW_MOMENT") != null) {
            // popBackStack is queued rather than run at once, so the checks below still see the
            // fragments as they were before this pop.
            fm.popBackStack();
            // The toolbar comes back only when a trip detail is open and no trip selection is; in
            // every other case it stays hidden.
            if (fm.findFragmentByTag("FRAGMENT_TRIP_DETAIL") != null
                && fm.findFragmentByTag("FRAGMENT_SELECT_TRIP") == null){
                toolbar.setVisibility(View.VISIBLE);
            } else {
                toolbar.setVisibility(View.GONE);
            }
        } else if (fm.findFragmentByTag("FRAGMENT_EDIT_PROFILE") != null){
            // The profile editor is popped one level.
            fm.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Inside the trip form: with the category list open, the form's hide(false) is called and the
     * form is given the chosen categories before the default back handling runs. Otherwise the
     * whole trip flow is dropped.
     */
    private void destroyNewTripFragments(){
        if (fm.findFragmentByTag("FRAGMENT_NEW_TRIP") != null) {
            if (fm.findFragmentByTag("FRAGMENT_CATEGORY_LIST") != null) {
                ((FragmentCreateNewTrip) (fm.findFragmentByTag("FRAGMENT_NEW_TRIP")))
                        .hide(false);
                try {
                    ((FragmentCreateNewTrip) (fm.findFragmentByTag("FRAGMENT_NEW_TRIP")))
                            .setTripCategoryList(getTripCategoryList());
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                super.onBackPressed();

            } else {
                destroyAddTripFragments();
            }
        } else{
            super.onBackPressed();
        }
    }

    /**
     * Static accessors for the shared trip state. The values live as long as the class, not the
     * activity, and can be null after a reset.
     */
    public static List<Moment.Category> getTripCategoryList() {
        return tripCategoryList;
    }

    public static void setTripCategoryList(List<Moment.Category> tripCategoryList) {
        TravelerMainActivity.tripCategoryList = tripCategoryList;
    }

    public static HashMap<String, Moment.Category> getCategoryMap() {
        return categoryMap;
    }

    public static void setCategoryMap(HashMap<String, Moment.Category> categoryMap) {
        TravelerMainActivity.categoryMap = categoryMap;
    }

    public static List<User.Friend> getInvitedFriends() {
        return invitedFriends;
    }

    public static void setInvitedFriends(List<User.Friend> invitedFriends) {
        TravelerMainActivity.invitedFriends = invitedFriends;
    }

    public static List<User.Friend> getTripAdmins() {
        return tripAdmins;
    }

    public static void setTripAdmins(List<User.Friend> tripAdmins) {
        TravelerMainActivity.tripAdmins = tripAdmins;
    }

    /**
     * Required by enableAutoManage; connection failures are ignored here.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {}

    @Override
    public void onDialogShowing() {
        // Changes the static flag on FragmentChats only while a chat list is attached. The dialog
        // callback turns it off, and enableButton turns it back on.
        FragmentChats fragmentChats = (FragmentChats) fm.findFragmentByTag("FRAGMENT_CHAT");
        if (fragmentChats != null){
            FragmentChats.enable = false;
        }
    }

    @Override
    public void enableButton() {
        FragmentChats fragmentChats = (FragmentChats) fm.findFragmentByTag("FRAGMENT_CHAT");
        if (fragmentChats != null){
            FragmentChats.enable = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are passed to every form fragment that is present. Each one gets the same
        // request code, result code and data.
        FragmentEditMoment fragmentEditMoment = (FragmentEditMoment) fm.findFragmentByTag("FRAGMENT_EDIT_MOMENT");
        if (fragmentEditMoment != null)
            fragmentEditMoment.handleActivityResult(requestCode, resultCode, data);

        FragmentCreateNewMoment fragmentCreateNewMoment = (FragmentCreateNewMoment) fm.findFragmentByTag("FRAGMENT_NEW_MOMENT");
        if (fragmentCreateNewMoment != null)
            fragmentCreateNewMoment.handleActivityResult(requestCode, resultCode, data);

        FragmentCreateNewTrip fragmentCreateNewTrip = (FragmentCreateNewTrip) fm.findFragmentByTag("FRAGMENT_NEW_TRIP");
        if (fragmentCreateNewTrip != null)
            fragmentCreateNewTrip.handleActivityResult(requestCode, resultCode, data);

        FragmentEditTrip fragmentEditTrip = (FragmentEditTrip) fm.findFragmentByTag("FRAGMENT_EDIT_TRIP");
        if (fragmentEditTrip != null)
            fragmentEditTrip.handleActivityResult(requestCode, resultCode, data);

        FragmentEditProfile fragmentEditProfile = (FragmentEditProfile) fm.findFragmentByTag("FRAGMENT_EDIT_PROFILE");
        if (fragmentEditProfile != null)
            fragmentEditProfile.handleActivityResult(requestCode, resultCode, data);

        // Facebook's result is passed on only for its login request code.
        if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
            Log.d(TAG, "facebook");
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        // The Twitter code goes to the Twitter client. Every other code, including Facebook's and
        // the ones the fragments handled, also reaches Pinterest's OAuth handler.
        if (requestCode == TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE) {
            Log.d(TAG, "twitter");
            twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        } else {
            pdkClient.onOauthResponse(requestCode, resultCode, data);
            Log.d(TAG, "pinterest login");
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission answers are passed to the form fragments that are present, the same way as
        // activity results.
        FragmentEditMoment fragmentEditMoment = (FragmentEditMoment) fm.findFragmentByTag("FRAGMENT_EDIT_MOMENT");
        if (fragmentEditMoment != null)
            fragmentEditMoment.handlePermissionsResult(requestCode, permissions, grantResults);

        FragmentCreateNewMoment fragmentCreateNewMoment = (FragmentCreateNewMoment) fm.findFragmentByTag("FRAGMENT_NEW_MOMENT");
        if (fragmentCreateNewMoment != null)
            fragmentCreateNewMoment.handlePermissionsResult(requestCode, permissions, grantResults);

        FragmentCreateNewTrip fragmentCreateNewTrip = (FragmentCreateNewTrip) fm.findFragmentByTag("FRAGMENT_NEW_TRIP");
        if (fragmentCreateNewTrip != null)
            fragmentCreateNewTrip.handlePermissionsResult(requestCode, permissions, grantResults);

        FragmentEditTrip fragmentEditTrip = (FragmentEditTrip) fm.findFragmentByTag("FRAGMENT_EDIT_TRIP");
        if (fragmentEditTrip != null)
            fragmentEditTrip.handlePermissionsResult(requestCode, permissions, grantResults);

        FragmentEditProfile fragmentEditProfile = (FragmentEditProfile) fm.findFragmentByTag("FRAGMENT_EDIT_PROFILE");
        if (fragmentEditProfile != null)
            fragmentEditProfile.handlePermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Static entry points for the social logins. They need onCreate to have built the callback
     * manager and the Twitter client, and their results come back through onActivityResult.
     */
    public static void connectWithFacebook(Context context){
        LoginSignup.facebookSignupLogin(context, callbackManager, Constants.ORIGIN_ALREADY_IN_APP);
    }

    public static void connectWithTwitter(Context context){
        LoginSignup.twitterLoginSignup(context, twitterAuthClient, Constants.ORIGIN_ALREADY_IN_APP);
    }

    public static void connectWithPinterest(final Context context){
        // Asks only for public read permission. On success, the Pinterest access token is wrapped
        // as accessToken in a JSON object and sent to the Pinterest signup endpoint, marked as
        // coming from inside the app.
        PDKClient.getInstance().login(context, Collections.singletonList(PDKClient.PDKCLIENT_PERMISSION_READ_PUBLIC), new PDKCallback() {
            @Override
            public void onSuccess(PDKResponse response) {
                LoginSignup.saveSocialNetworkUser(context, new JSONObject(Collections.singletonMap("accessToken",
                        PDKClient.getInstance().getAccessToken())), "/webapi/signuppinterest", Constants.ORIGIN_ALREADY_IN_APP);
            }
        });
    }

    public static void arrivedNotification(){
        Log.e("Notification", "1");
        // Changes a view, so callers must be on the main thread, and onCreate must already have
        // set the badge.
        iv_exist_notifs.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlaceChosen(Place place) {
        // The chosen place goes to whichever of the new moment and edit moment forms exist; both
        // can receive it.
        FragmentCreateNewMoment fragmentCreateNewMoment = (FragmentCreateNewMoment) fm.findFragmentByTag("FRAGMENT_NEW_MOMENT");
        if (fragmentCreateNewMoment != null)
            fragmentCreateNewMoment.bindPlace(place);

        FragmentEditMoment fragmentEditMoment = (FragmentEditMoment) fm.findFragmentByTag("FRAGMENT_EDIT_MOMENT");
        if (fragmentEditMoment!= null)
            fragmentEditMoment.bindPlace(place);
    }

    /**
     * Shows the fragment with the given tag over the others in one animated transaction. Nothing
     * is committed when the tag is not found, and no caller in this class uses the returned flag.
     */
    public static boolean resurfaceFragment(FragmentManager fragmentManager, String fragTag){
        Fragment fragment = fragmentManager.findFragmentByTag(fragTag);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                        R.anim.enter_from_left, R.anim.exit_to_right);

        if (fragment != null) {
            // Every fragment except the bottom bar is hidden, the target included. The show that
            // follows the loop in the same transaction leaves only the target visible.
            for (int i = 0; i < fragmentManager.getFragments().size(); i++) {
                Log.e("Fragment list", "" + fragmentManager.getFragments().size());
                Fragment frag = fragmentManager.getFragments().get(i);
                if (!(frag instanceof NavigationBarFragment))
                    fragmentTransaction.hide(frag);
                // Any fragment outside the four tab types, the bottom bar included, asks for a
                // full back stack pop, once per such fragment. For example, with the bar, profile,
                // feed and notifications attached and the tag FRAGMENT_MY_FEED, three are hidden,
                // the bar and notifications each ask for a pop, and feed is shown.
                if (!(frag instanceof FragmentMyFeed) &&
                    !(frag instanceof FragmentDiscover) &&
                    !(frag instanceof FragmentMyPlaces) &&
                    !(frag instanceof FragmentMyProfile))
                    fragmentManager.popBackStack(null,
                                                 FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            fragmentTransaction.show(fragment).commit();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onUpdateFragment(Article article) {
        // The tag has the form FragmentPagerAdapter gives the page with item id 2 of pager
        // R.id.pager. If that page is not found in this manager, nothing is refreshed.
        FragmentDiscoverArticles fragmentDiscoverArticles = (FragmentDiscoverArticles)
                fm.findFragmentByTag("android:switcher:" + R.id.pager + ":2");
        Log.d(TAG, "onUpdateFragment: " + (fragmentDiscoverArticles == null));
        if (fragmentDiscoverArticles != null) {
            fragmentDiscoverArticles.refreshArticle(article);
        }
    }
}
