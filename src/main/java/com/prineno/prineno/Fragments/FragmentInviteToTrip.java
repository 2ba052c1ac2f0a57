/*
 * Lets the user mark friends to invite to a trip, keeping the selection in TravelerMainActivity's
 * static invited-friends list. onCreateView reuses that list if it is already set, with its flags.
 * Otherwise it fetches the user's friends from WebServices. setFriendsList binds the list to a
 * ListView, and each tap flips the invited flag of one friend and writes the whole list back to
 * the activity. The back button pops the back stack, but only while a new-trip or edit-trip
 * fragment and this invite screen are registered. It then hands the activity's list to the trip
 * fragment found by its tag.
 */
package com.prineno.prineno.Fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.Connection.WebServices;
import com.prineno.prineno.Models.User;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Utils;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class FragmentInviteToTrip extends Fragment implements View.OnClickListener {

    // -----------------------Variables-------------------------------
    private Context context;
    private ListView lv_friends_to_invite;
    List<User.Friend> friendList;
    /**
     * Created empty in onCreateView; this class only touches it through its getter and setter.
     */
    private List<User.Friend> invitedFriendsList;

    // -----------------------Inherited methods-----------------------
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_to_trip, container, false);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        lv_friends_to_invite = view.findViewById(R.id.lv_friends_to_invite);
        invitedFriendsList = new ArrayList<>();
        friendList = new ArrayList<>();

        // A null value means no selection has been stored yet, so the friends come from the
        // server. Once a tap has stored the list, reopening this screen shows the earlier flags.
        if (TravelerMainActivity.getInvitedFriends() == null) {
            WebServices.getUserFriends(context, new WebServices.ReturnFriendsList() {
                @Override
                public void returnFriendsList(List<User.Friend> list) {
                    setFriendsList(list);
                }
            });
        } else {
            friendList = TravelerMainActivity.getInvitedFriends();
            setFriendsList(friendList);
        }

        return view;
    }

    private void setFriendsList(List<User.Friend> friendsList) {
        // An empty list sets no adapter and no click listener, so the ListView stays empty.
        if (friendsList.size() > 0) {

            final List<User.Friend> finalFriendList = friendsList;

            final FriendsToInviteAdapter adapter = new FriendsToInviteAdapter(finalFriendList, context);
            lv_friends_to_invite.setAdapter(adapter);
            lv_friends_to_invite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // getItem reads from the list the adapter was built with, which is
                    // finalFriendList, so this friend and finalFriendList.get(position) are the
                    // same object.
                    User.Friend friend = (User.Friend) parent.getItemAtPosition(position);

                    // The tick in the tapped row changes at once; notifyDataSetChanged then
                    // redraws the rows from the flags.
                    ImageView tick = view.findViewById(R.id.iv_icon_invited);
                    if (friend.isInvited()) {
                        tick.setVisibility(View.INVISIBLE);
                        friend.setInvited(false);
                        finalFriendList.get(position).setInvited(false);

                    } else {
                        tick.setVisibility(View.VISIBLE);
                        friend.setInvited(true);
                        finalFriendList.get(position).setInvited(true);

                    }
                    adapter.notifyDataSetChanged();
                    // The full friend list, with invited and not-invited entries alike, is stored
                    // after every tap, not just the invited ones.
                    TravelerMainActivity.setInvitedFriends(finalFriendList);
                }
            });
        }
    }

    public List<User.Friend> getInvitedFriendsList() {
        return invitedFriendsList;
    }

    public void setInvitedFriendsList(List<User.Friend> invitedFriendsList) {
        this.invitedFriendsList = invitedFriendsList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                destroyFragments();
                break;
        }
    }

    private void destroyFragments() {
        // The new-trip check comes first, so if both trip tags are registered the new-trip
        // fragment gets the list. If no trip tag is registered, the back button does nothing.
        if (((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("FRAGMENT_NEW_TRIP") != null) {
            if (((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("FRAGMENT_INVITE") != null) {
                ((AppCompatActivity) context).getSupportFragmentManager().popBackStack();
                FragmentCreateNewTrip fragmentCreateNewTrip = (FragmentCreateNewTrip) ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("FRAGMENT_NEW_TRIP");
                // Passes whatever the activity holds at this moment, which is the list written by
                // the last tap.
                fragmentCreateNewTrip.setInvitedFriendsList(TravelerMainActivity.getInvitedFriends());
            }
        } else if (((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("FRAGMENT_EDIT_TRIP") != null) {
            if (((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("FRAGMENT_INVITE") != null) {
                ((AppCompatActivity) context).getSupportFragmentManager().popBackStack();
                FragmentEditTrip fragmentEditTrip = (FragmentEditTrip) ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("FRAGMENT_EDIT_TRIP");
                fragmentEditTrip.setInvitedFriendsList(TravelerMainActivity.getInvitedFriends());
            }
        }
    }

    /**
     * Adapter over the friend list that shows each friend's picture, capitalized name and invited
     * tick.
     */
    private class FriendsToInviteAdapter extends BaseAdapter {

        // -----------------------Variables-------------------------------
        private String TAG = "invite adapter";
        private LayoutInflater inflater;
        private List<User.Friend> friendList;
        private Context context;

        public FriendsToInviteAdapter(List<User.Friend> friendList, Context context) {
            this.context = context;
            this.friendList = friendList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getViewTypeCount() {
            // Every position is its own view type, together with getItemViewType, so a row view is
            // only reused for the same position.
            return getCount();
        }

        @Override
        public int getCount() {
            return friendList.size();
        }

        @Override
        public Object getItem(int position) {
            return friendList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @SuppressLint("CheckResult")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // This new holder is only kept for a newly inflated row; a reused row supplies its
            // stored holder instead.
            ViewHolder holder = new ViewHolder();

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.section_invite_list, parent, false);
                holder.iv_friend_pic = convertView.findViewById(R.id.iv_friend_pic);
                holder.tv_friend_name = convertView.findViewById(R.id.tv_friend_name);
                holder.iv_icon_invited = convertView.findViewById(R.id.iv_icon_invited);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // WordUtils.capitalize uppercases the first letter of each space-separated word, so
            // "ann lee" becomes "Ann Lee".
            holder.tv_friend_name.setText(WordUtils.capitalize(Utils.fullName(friendList.get(position))));
            // Only invited friends change the tick here; the others keep the visibility the row
            // already has.
            if (friendList.get(position).isInvited()) {
                holder.iv_icon_invited.setVisibility(View.VISIBLE);
            }

            try {
                RequestOptions requestOptions = new RequestOptions();
                // The image is scaled to 100 by 100 pixels with Glide's automatic disk caching.
                requestOptions.override(100, 100);
                requestOptions.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                // Any exception, such as a friend without a small profile picture, is only logged,
                // and the row keeps whatever image it had.
                Glide.with(context)
                        .setDefaultRequestOptions(requestOptions)
                        .load(friendList.get(position).getProfilePictureSmall().getUrl())
                        .into(holder.iv_friend_pic);
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }

            return convertView;
        }

        class ViewHolder {
            SelectableRoundedImageView iv_friend_pic;
            TextView tv_friend_name;
            ImageView iv_icon_invited;
        }
    }
}
