/*
 * A profile header card that reads its placeholder picture, media background and header color from
 * XML attributes, inflates the profile card layout into itself and fills it from a User. Callers
 * set the user with setUser, then call bindViews to show the name, bio, pictures and counts. They
 * call isVisitingProfile to decide what the single button does: edit one's own profile, or show
 * friendship state and send a friend request to another traveler. Images load through Picasso, and
 * button state for other users arrives later in WebServices callbacks.
 */
package com.prineno.prineno.ViewModels;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.Connection.WebServices;
import com.prineno.prineno.Fragments.FragmentEditProfile;
import com.prineno.prineno.Fragments.FragmentPhotos;
import com.prineno.prineno.Models.User;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.PrinenoDialogs;
import com.prineno.prineno.Utilities.Utils;
import com.joooonho.SelectableRoundedImageView;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.text.WordUtils;

public class ProfileCard extends RelativeLayout {

    private View profileCard;
    /**
     * Drawable from the profileMediaBackground attribute, which init applies as the background of
     * the counts container.
     */
    private Drawable media_color;
    /**
     * Placeholder from profilePlaceholder, shown at first and while Picasso loads the real
     * picture.
     */
    private Drawable profilePicture;

    //user de la card de profile
    private User user;

    private Context context;
    /**
     * Header color from profileHeaderColor, read as an int and 0 when unset. init paints
     * iv_profile_background with it.
     */
    private int background;

    //controles de la card de profile
    private FrameLayout fl_open_photos;
    private LinearLayout lo_profile_data_container;

    private ImageView iv_profile_background;
    private ImageView card_profile_picture;

    private TextView tv_profile_name;
    private TextView tv_profile_bio;

    private Button bt_edit_profile;

    private TextView tv_vacas_number;
    private TextView tv_photos_number;
    private TextView tv_following_number;
    private TextView tv_friends_number;

    public ProfileCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The attributes are read before init because init applies media_color, profilePicture and
        // background to the inflated views.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.ProfileCard,
                0, 0);
        media_color = a.getDrawable(R.styleable.ProfileCard_profileMediaBackground);
        profilePicture = a.getDrawable(R.styleable.ProfileCard_profilePlaceholder);
        background = a.getInt(R.styleable.ProfileCard_profileHeaderColor, 0);
        init();
    }

    private void init() {
        profileCard = inflate(getContext(), R.layout.card_profile, this);

        tv_profile_name =  (TextView) findViewById(R.id.tv_profile_name);
        tv_profile_bio =  (TextView) findViewById(R.id.tv_profile_bio);

        tv_vacas_number =  (TextView) findViewById(R.id.tv_vacas_number);
        tv_photos_number =  (TextView) findViewById(R.id.tv_photos_number);
        tv_following_number =  (TextView) findViewById(R.id.tv_following_number);
        tv_friends_number =  (TextView) findViewById(R.id.tv_friends_number);

        iv_profile_background = (ImageView) findViewById(R.id.iv_profile_background);
        iv_profile_background.setBackgroundColor(background);

        bt_edit_profile = (Button) findViewById(R.id.bt_edit_profile);
        fl_open_photos = (FrameLayout) findViewById(R.id.fl_open_photos);

        // The cast shows the layout element is a SelectableRoundedImageView. It is held as a plain
        // ImageView because only ImageView methods are used on it.
        card_profile_picture = (SelectableRoundedImageView) findViewById(R.id.card_profile_picture);
        card_profile_picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        card_profile_picture.setImageDrawable(profilePicture);

        lo_profile_data_container = (LinearLayout) findViewById(R.id.lo_profile_data_container);
        lo_profile_data_container.setBackground(media_color);
    }

    /**
     * Every field comes from getUser(), so setUser must be called first. A null user makes the
     * first getter throw, the outer catch prints the trace and nothing is filled in.
     */
    public void bindViews() {
        try {
            // The first name is written first, so it stays shown if the full-name line below
            // throws. A missing last name is left out.
            tv_profile_name.setText(WordUtils.capitalize(getUser().getFirstName()));
            try {
                tv_profile_name.setText(WordUtils.capitalize(Utils.fullName(getUser())));
            } catch (Exception e1) {
                //no hago nada, porke defino dos veces el tv_profile_name si tiene last name.
            }

            try {
                // The cover is resized to 600 by 400 pixels before display. A missing cover object
                // throws here and is swallowed, so the rest of the card still binds.
                Picasso.with(context).load(getUser().getProfileCoverWebMobile().getUrl()).resize(600, 400).into(iv_profile_background);
            }catch (Exception e){
                //nada que hacer... por las dudas dejo esto en blanco
            }
            try {
                // The placeholder from the attributes stays shown until the download finishes, or
                // if it fails.
                Picasso.with(context).load(getUser().getProfilePictureMedium().getUrl()).placeholder(profilePicture).into(card_profile_picture);
            }catch (Exception e){
                //nada que hacer
            }

            // Trip and media counts arrive as strings and go straight to formatBigNumbers.
            // Following and friends are counted from collection sizes and turned into strings for
            // the same formatter. A null anywhere here skips the remaining lines, because the
            // outer catch ends the method.
            tv_profile_bio.setText(getUser().getBio());
            tv_vacas_number.setText(Utils.formatBigNumbers(getUser().getNumberOfTrips()));
            tv_photos_number.setText(Utils.formatBigNumbers(getUser().getNumberOfMedia()));
            tv_following_number.setText(Utils.formatBigNumbers(String.valueOf(getUser().getFollowing().size())));
            tv_friends_number.setText(Utils.formatBigNumbers(String.valueOf(getUser().getFriends().size())));

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    //CUANDO SE VA A VISIT PROFILE, EL BUTTON ES USADO PARA ENVIAR FRIEND REQUEST, ROMPIENDOSE LA FUNCION DE EDIT PROFILE
    //PARA RESTAURAR DICHA FUNCION, USAMOS ESTA, AL SETEAR ISVISITPROFILE COMO FALSE
    private void openEditProfile() {
        // Adding rather than replacing keeps the profile underneath. The back-stack entry lets
        // Back pop the edit fragment with the reverse animations.
        FragmentEditProfile editProfile = new FragmentEditProfile();
        ((AppCompatActivity)context).getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                .add(R.id.lo_fragment_container, editProfile, "FRAGMENT_EDIT_PROFILE")
                .addToBackStack("FRAGMENT_EDIT_PROFILE")
                .commit();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public Drawable getMedia_color() {
        return media_color;
    }

    public void setMedia_color(Drawable media_color) {
        this.media_color = media_color;
        invalidate();
        requestLayout();
    }

    /**
     * bindViews passes profilePicture to Picasso as the placeholder, so a drawable set here is
     * used by the next bindViews call.
     */
    public void setProfilePicture(Drawable profilePicture) {
        this.profilePicture = profilePicture;
        invalidate();
        requestLayout();
    }

    /**
     * This overload takes a color int and is separate from View.setBackground(Drawable). It stores
     * the value and requests a redraw and relayout.
     */
    public void setBackground(int background) {
        this.background = background;
        invalidate();
        requestLayout();
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    //false: es el usuario, lo carga para editar su profile.
    //true: no es el usuario, lo carga para visitar el profile
    public void isVisitingProfile(boolean isVisitingProfileBoolean){

        // On one's own profile the button gets the edit label, an icon and padding of 10 and 20
        // density points. The button and the photos frame both open fragments in
        // lo_fragment_container.
        if (!isVisitingProfileBoolean) {
            //IS CURRENT USER, ENABLE EDIT PROFILE
            Drawable edit = context.getResources().getDrawable(R.drawable.icon_edit_gray);
            bt_edit_profile.setText(context.getString(R.string.edit));
            bt_edit_profile.setCompoundDrawablesWithIntrinsicBounds(edit, null, null, null);
            bt_edit_profile.setPadding((int) Utils.densityPointsToInt(10, context), 0, (int) Utils.densityPointsToInt(20, context), 0);

            bt_edit_profile.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEditProfile();
                }
            });

            fl_open_photos.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    FragmentPhotos fragmentPhotos = new FragmentPhotos();
                    ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                            .add(R.id.lo_fragment_container, fragmentPhotos, "FRAGMENT_PHOTOS")
                            .addToBackStack("FRAGMENT_PHOTOS")
                            .commit();

                    // The photos fragment is shown with the main activity's shared static toolbar
                    // hidden.
                    TravelerMainActivity.toolbar.setVisibility(GONE);
                }
            });

        } else {
            //IS ANOTHER USER
            if (user.get_id().equals(User.getInstance().get_id())) {
                bt_edit_profile.setVisibility(INVISIBLE);
            }

            // Only traveler accounts get friend handling. For any other type the button is left as
            // it is.
            if (user.getUserType().getIdentifier().equals("traveler")) {

                // Friendship is decided locally, by whether the user's friends collection holds
                // the current user's id, with no server call.
                if (user.getFriends().contains(User.getInstance().get_id())) {
                    bt_edit_profile.setText(context.getResources().getString(R.string.friends));
                } else {
                    final WebServices services = new WebServices(context);
                    // Otherwise the server is asked whether a request is pending. The reply is
                    // checked with contains, so any response text holding "true" marks the request
                    // as pending.
                    WebServices.pendingFriendRequestTraveler(context, user.get_id(), new WebServices.ReturnStringResponse() {
                        @Override
                        public void returnStringResponse(String jsonBoolean) {
                            if (jsonBoolean.contains("true")) {
                                bt_edit_profile.setText(context.getResources().getString(R.string.pending));
                            } else {
                                // With no pending request, the button becomes Add friend with zero
                                // padding. Tapping it sends the request through the WebServices
                                // instance kept in services.
                                bt_edit_profile.setPadding(0, 0, 0, 0);
                                bt_edit_profile.setText(context.getResources().getString(R.string.add_friend));
                                bt_edit_profile.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        services.sendFriendRequestTraveler(user.get_id(), new WebServices.ReturnStringResponse() {
                                            @Override
                                            public void returnStringResponse(String jsonResponse) {
                                                // A duplicate request is reported in an error
                                                // dialog. Any other reply is taken as success: the
                                                // button is locked at Pending, and updateUser is
                                                // called with a null callback.
                                                if (jsonResponse.contains("error - request already exists")) {
                                                    PrinenoDialogs.showErrorDialog(context, "error - request already exists");
                                                }else{
                                                    bt_edit_profile.setClickable(false);
                                                    bt_edit_profile.setText(context.getResources().getString(R.string.pending));
                                                    WebServices.updateUser(context, null);
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    });
                }
            }

        }
        try {
            if (user.getUserType().getIdentifier().equals("traveler") && user.getUserType().getIdentifier().equals("blogger")) {
                bt_edit_profile.setVisibility(INVISIBLE);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }
}
