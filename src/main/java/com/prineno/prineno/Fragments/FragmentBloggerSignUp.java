/*
 * Asks a user whether to register as a blogger, using a two-step screen tracked by state. State 0
 * shows the yes/no choice. Choosing yes switches to the welcome panel with a feed field and a
 * different background, and sets state 1. Submitting a non-empty feed sets the user type to
 * blogger with that feed, while no and skip set it to traveler. The back arrow returns to the
 * choice from state 1, and from state 0 leaves the screen and logs out.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.prineno.prineno.Activities.SplashActivity;
import com.prineno.prineno.Connection.LoginSignup;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.PrinenoDialogs;
import com.prineno.prineno.Utilities.Utils;

public class FragmentBloggerSignUp extends Fragment implements View.OnClickListener {

    private Context context;
    private EditText et_add_feed;
    private ImageView iv_background;
    private LinearLayout lo_welcome_blogger, lo_yesno;
    private FragmentManager fm;
    /**
     * Is 0 while the yes/no choice is shown and 1 while the blogger welcome panel is shown; only
     * bt_yes and iv_arrow change it.
     */
    private int state = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blogger_signup, container, false);
        fm =  getActivity().getSupportFragmentManager();
        LinearLayout lo_toolbar = (LinearLayout)view.findViewById(R.id.lo_toolbar);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pushes the toolbar down by the status bar height; context is already set here because
        // onAttach runs before onCreateView.
        layoutParams.topMargin = Utils.getStatusBarHeight(context);
        lo_toolbar.setLayoutParams(layoutParams);
        lo_toolbar.findViewById(R.id.iv_arrow).setOnClickListener(this);
        et_add_feed = (EditText)view.findViewById(R.id.et_add_feed);
        iv_background = (ImageView)view.findViewById(R.id.iv_background);
        lo_welcome_blogger = (LinearLayout)view.findViewById(R.id.lo_welcome_blogger);
        lo_yesno = (LinearLayout)view.findViewById(R.id.lo_yesno);
        view.findViewById(R.id.bt_submit).setOnClickListener(this);
        view.findViewById(R.id.bt_yes).setOnClickListener(this);
        view.findViewById(R.id.bt_no).setOnClickListener(this);
        view.findViewById(R.id.tv_skip).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_yes:
                lo_yesno.setVisibility(View.GONE);
                lo_welcome_blogger.setVisibility(View.VISIBLE);
                iv_background.setImageDrawable(getResources().getDrawable(R.drawable.background_62x));
                state = 1;
                break;
            case R.id.bt_no:
                skip();
                break;
            case R.id.bt_submit:
                // Only emptiness is checked, so whitespace or any other non-empty text is sent as
                // the feed. An empty field shows the INVALID_RSS_FEED error dialog instead.
                if (!et_add_feed.getText().toString().isEmpty()) {
                    LoginSignup.setUserType(context,"blogger", et_add_feed.getText().toString(), null);
                } else {
                    PrinenoDialogs.showErrorDialog(context, "INVALID_RSS_FEED");
                }
                break;
            case R.id.iv_arrow:
                // In state 0 the arrow pops this fragment, logs out with argument 0, and also
                // finishes the host when the host is a SplashActivity.
                if (state == 0) {
                    fm.popBackStack();
                    LoginSignup.logout(context, 0);
                    if(context instanceof SplashActivity)
                        ((AppCompatActivity)context).finish();
                } else {
                    // In state 1 the arrow reverses bt_yes: the starting background and panels
                    // come back, and state returns to 0.
                    iv_background.setImageDrawable(getResources().getDrawable(R.drawable.background_52x));
                    lo_welcome_blogger.setVisibility(View.GONE);
                    lo_yesno.setVisibility(View.VISIBLE);
                    state = 0;
                }
                break;
            case R.id.tv_skip:
                skip();
                break;
        }
    }

    /**
     * Shared by bt_no and tv_skip, so declining and skipping end the same way: the user type
     * becomes traveler with no feed.
     */
    private void skip() {
        LoginSignup.setUserType(context, "traveler", null, null);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

}
