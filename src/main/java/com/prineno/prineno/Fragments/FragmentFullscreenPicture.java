/*
 * A full-screen dialog that shows one picture and a label naming the people tagged in it. The
 * caller sets the media, the picture and optionally a moment before showing it. Media, picture and
 * tagged list are static, so the static setter and getters see the values of the dialog last
 * configured. onCreateView loads the image from the picture's local URI. If reading that URI
 * throws, it uses the remote file URL instead, and it fills the label from the media's tagged
 * users. Tapping the picture opens FragmentTagFriends and hides the dialog. That tap is enabled
 * when there is no moment, or when the user may edit the moment while a new-moment or edit-moment
 * fragment is present. onStop clears the media and the tagged list.
 */
package com.prineno.prineno.Fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prineno.prineno.Models.Media;
import com.prineno.prineno.Models.Moment;
import com.prineno.prineno.Models.User;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Utils;
import com.prineno.prineno.Utilities.PermissionRules;
import com.prineno.prineno.Utilities.TouchImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class FragmentFullscreenPicture extends DialogFragment implements View.OnClickListener {

    // -----------------------Variables--------------------------------
    private static Media media;
    /**
     * Static so that the static setTaggedFriendsList can update the label of the dialog currently
     * on screen; null while no dialog view exists.
     */
    private static Media.MediaPictures mediaPicture;
    /**
     * Read by other code through getTaggedFriendsList; set to null in onStop, so it returns null
     * until setTaggedFriendsList runs again.
     */
    private static List<User.Friend> taggedFriendsList;
    private static TextView tv_tagged_friends;
    /**
     * A null moment selects the tag-people mode in onCreateView.
     */
    private Moment moment;

    private Context context;
    private FragmentManager fm;

    // -----------------------Inherited methods-----------------------
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Set in onStart because the dialog window exists by then; both sizes are MATCH_PARENT
            // so the dialog fills the screen.
            dialog.getWindow().getAttributes().windowAnimations = R.style.FragmentTransactionAnimation;
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullscreenDialogStyle);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        // Requires the host to be an AppCompatActivity; fm is used only for the fragment-tag
        // checks in onCreateView.
        fm = ((AppCompatActivity) context).getSupportFragmentManager();
    }

    @SuppressLint("CheckResult")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fullscreen_picture, container, false);

        TouchImageView iv = view.findViewById(R.id.iv_picture);
        TextView tvFooter = view.findViewById(R.id.tv_footer);
        TextView tvToolbarTitle = view.findViewById(R.id.tv_toolbar_title);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        // Assigned before setTaggedFriendsList runs below, so the label of this view is the one
        // that gets written.
        tv_tagged_friends = view.findViewById(R.id.tv_tagged_friends);

        String url;

        try {
            // If reading the local URI throws for any reason, such as a null URI, the remote file
            // URL is used instead.
            url = getMediaPicture().getMediaUri().toString();
        } catch (Exception e) {
            url = getMediaPicture().getFileMobile().getUrl();
        }

        try {
            // A failed load leaves the image empty and hides the footer.
            Picasso.with(context).load(url).into(iv);
        } catch (Exception e) {
            e.printStackTrace();
            tvFooter.setVisibility(View.INVISIBLE);
        }

        try {
            // Any failure here, such as a null media, is ignored, and the label keeps its layout
            // text.
            setTaggedFriendsList(getMedia().getTaggedUsers());
        } catch (Exception ignore) {
        }

        if (moment != null) {
            // Tagging is enabled only if the user may edit the moment and a new-moment or
            // edit-moment fragment is registered. Otherwise the footer and title are cleared.
            if (PermissionRules.canEdit(moment.getMomentCreator().get_id()) &&
                    (fm.findFragmentByTag("FRAGMENT_EDIT_MOMENT") != null ||
                    fm.findFragmentByTag("FRAGMENT_NEW_MOMENT") != null)) {
                iv.setOnClickListener(this);
            } else {
                tvFooter.setVisibility(View.INVISIBLE);
                tvToolbarTitle.setText("");
            }
        } else {
            // With no moment, the picture is always tappable and the title reads as tag people.
            iv.setOnClickListener(this);
            tvToolbarTitle.setText(context.getString(R.string.tag_people));
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.getDialog().dismiss();
                break;
            case R.id.iv_picture:
                FragmentTagFriends tagFriendsFragment = new FragmentTagFriends();
                // The tag screen is added on top under the tag FRAGMENT_INVITE and put on the back
                // stack.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                        .add(R.id.lo_fragment_container, tagFriendsFragment, "FRAGMENT_INVITE")
                        .addToBackStack("FRAGMENT_INVITE")
                        .commit();
                // The dialog is hidden, not dismissed, so this fragment and its static label stay
                // in place while tagging.
                this.getDialog().hide();
                break;
        }
    }

    // -----------------------Getters/Setters--------------------------
    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        FragmentFullscreenPicture.media = media;
    }

    public static Media.MediaPictures getMediaPicture() {
        return mediaPicture;
    }

    public void setMediaPicture(Media.MediaPictures mediaPicture) {
        FragmentFullscreenPicture.mediaPicture = mediaPicture;
    }

    public static List<User.Friend> getTaggedFriendsList() {
        return taggedFriendsList;
    }

    public Moment getMoment() {
        return moment;
    }

    public void setMoment(Moment moment) {
        this.moment = moment;
    }

    // -----------------------Setters/Getters--------------------------
    public static void setTaggedFriendsList(List<User.Friend> taggedFriendsList) {
        // Builds a comma-separated list of the capitalized names of entries marked tagged, e.g.
        // "Ann Lee, Bo Kim". A null or empty list clears the label. Without a dialog view only the
        // list is kept.
        FragmentFullscreenPicture.taggedFriendsList = taggedFriendsList;
        StringBuilder sb = new StringBuilder();
        if (taggedFriendsList != null && taggedFriendsList.size() > 0) {
            for (int i = 0; i < taggedFriendsList.size(); i++) {
                // Entries not marked as tagged are skipped, so a list that is not empty can still
                // give an empty label.
                if (taggedFriendsList.get(i).isTagged()) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(WordUtils.capitalize(Utils.fullName(taggedFriendsList.get(i))));
                }
            }
        }
        if (tv_tagged_friends != null)
            tv_tagged_friends.setText(sb);
    }

    @Override
    public void onDestroyView() {
        // The static label is released with its view, so it keeps no activity alive.
        tv_tagged_friends = null;
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
        setMedia(null);
        // mediaPicture is not cleared here, unlike media and the tagged list.
        taggedFriendsList = null;
    }
}
