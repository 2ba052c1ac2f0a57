/*
 * Builds the bottom navigation bar, passes its taps to the host activity, and swaps the icon
 * drawables so that only the selected section shows its "on" image. onAttach requires the host
 * context to implement both nested interfaces and throws ClassCastException otherwise. Each time
 * the view is created, init asks the host to color the proper icon. Each color method sets its own
 * icon's "on" drawable and resets the others. returnToOriginalColor picks the highlight from which
 * section fragment is present in the activity's fragment manager.
 */
package com.prineno.prineno.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prineno.prineno.R;

public class NavigationBarFragment extends Fragment implements View.OnClickListener {

    private OnInitAppListener initAppListener;
    private OnNavigationBarButtonClickListener mCallback;
    private ImageView iv_discover,
            iv_my_vacas,
            iv_myprofile,
            iv_create,
            iv_myplaces;
    private Context context;
    private FragmentManager fm;

    /**
     * Taps on four layouts and on the create icon itself all come to onClick, which tells them
     * apart by view id.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRoot = inflater.inflate(R.layout.navigation_bar_fragment, null);
        mRoot.findViewById(R.id.lo_discover).setOnClickListener(this);
        mRoot.findViewById(R.id.lo_my_feed).setOnClickListener(this);
        mRoot.findViewById(R.id.lo_myprofile).setOnClickListener(this);
        mRoot.findViewById(R.id.lo_myplaces).setOnClickListener(this);

        iv_discover = (ImageView) mRoot.findViewById(R.id.iv_discover);
        iv_my_vacas = (ImageView) mRoot.findViewById(R.id.iv_my_trips);
        iv_myprofile = (ImageView) mRoot.findViewById(R.id.iv_myprofile);
        iv_create = (ImageView) mRoot.findViewById(R.id.iv_create);
        iv_myplaces = (ImageView) mRoot.findViewById(R.id.iv_myplaces);

        iv_create.setOnClickListener(this);
        // Runs after every icon field is assigned, so the host can call the color methods from
        // colorBottomNavigationBarIcon.
        init();
        return mRoot;
    }


    /**
     * Both casts must succeed before any click or init call; a host missing either interface fails
     * here with a ClassCastException that names the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        fm = ((AppCompatActivity) context).getSupportFragmentManager();
        try {
            mCallback = (OnNavigationBarButtonClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnNavigationBarButtonClickListener");
        }
        this.context = context;
        try {
            initAppListener = (OnInitAppListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement first time");
        }

    }

    public void init() {
        initAppListener.colorBottomNavigationBarIcon();
    }

    /**
     * The host gets both the layout id and the matching text view id. For create, the layout id
     * lo_create is sent even though the click came from iv_create, and no highlight changes here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.lo_discover:
                mCallback.onNavigationBarButtonClick(R.id.lo_discover, R.id.tv_discover);
                colorDiscover();
                break;
            case R.id.lo_my_feed:
                mCallback.onNavigationBarButtonClick(R.id.lo_my_feed, R.id.tv_button_card_text);
                colorMyFeed();
                break;
            case R.id.iv_create:
                mCallback.onNavigationBarButtonClick(R.id.lo_create, R.id.tv_create);
                break;
            case R.id.lo_myprofile:
                mCallback.onNavigationBarButtonClick(R.id.lo_myprofile, R.id.tv_myprofile);
                colorMyProfile();
                break;
            case R.id.lo_myplaces:
                mCallback.onNavigationBarButtonClick(R.id.lo_myplaces, R.id.tv_myplaces);
                colorMyPlaces();
                break;
        }
    }

    public void colorDiscover() {
        iv_discover.setImageDrawable(context.getResources().getDrawable(R.drawable.discover2x));
        decolorPlaces();
        decolorMyProfile();
        decolorCreate();
        decolorMyVacas();
    }

    public void colorMyFeed() {
        iv_my_vacas.setImageDrawable(context.getResources().getDrawable(R.drawable.my_vacas2x));
        decolorCreate();
        decolorMyProfile();
        decolorPlaces();
        decolorDiscover();
    }

    /**
     * Unlike the other sections, this one does not reset the create button.
     */
    public void colorMyProfile() {
        iv_myprofile.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_my_profile_on));
        decolorDiscover();
        decolorPlaces();
        decolorMyVacas();
    }

    public void colorCreate() {

        // The create button is highlighted by its pressed state rather than by a drawable;
        // returnToOriginalColor clears it.
        iv_create.setPressed(true);
        decolorMyVacas();
        decolorPlaces();
        decolorDiscover();
        decolorMyProfile();
    }

    private void decolorCreate() {
    }

    public void colorMyPlaces() {
        iv_myplaces.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_places_on));
        decolorMyProfile();
        decolorDiscover();
        decolorMyVacas();
        decolorCreate();

    }

    public void decolorDiscover() {
        iv_discover.setImageDrawable(context.getResources().getDrawable(R.drawable.discover_icon2x));
    }

    public void decolorMyVacas() {
        iv_my_vacas.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_my_vacas2x));
    }

    public void decolorMyProfile() {
        iv_myprofile.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_my_profile_off));
    }

    public void decolorPlaces() {
        iv_myplaces.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_places_off));
    }

    /**
     * Fragments are checked in the order feed, discover, places, profile, and the first one found
     * wins. If none is present, no icon changes, but the create button is still unpressed.
     */
    public void returnToOriginalColor() {
        if (fm.findFragmentByTag("FRAGMENT_MY_FEED") != null) {
            colorMyFeed();
        } else if (fm.findFragmentByTag("FRAGMENT_DISCOVER") != null) {
            colorDiscover();
        } else if (fm.findFragmentByTag("FRAGMENT_MY_PLACES") != null) {
            colorMyPlaces();
        } else if (fm.findFragmentByTag("FRAGMENT_MY_PROFILE") != null) {
            colorMyProfile();
        }
        iv_create.setPressed(false);


    }

    public interface OnNavigationBarButtonClickListener {
        public void onNavigationBarButtonClick(int LinearLayoutId, int TextViewId);
    }

    public interface OnInitAppListener {
        public void colorBottomNavigationBarIcon();
    }
}
