/*
 * Lists the user's friends so some can be marked as tagged in a picture, sharing the tagged list
 * with FragmentFullscreenPicture through its static getter and setter. On each resume it reuses
 * that shared list when one exists and otherwise fetches the friends through WebServices. Tapping
 * a row flips the friend's tagged flag, toggles the row's check icon and writes the list back, so
 * the picture screen sees the choices. The back button pops this fragment and shows the picture
 * screen's dialog again.
 */
package com.prineno.prineno.Fragments;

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

import com.prineno.prineno.Connection.WebServices;
import com.prineno.prineno.Models.User;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Utils;
import com.joooonho.SelectableRoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FragmentTagFriends extends Fragment implements View.OnClickListener {
    private String TAG = "FragmentTagFriends";
    private ListView lv_friends_to_tag;
    private Context context;
    /**
     * Holds the shared list when one was present at resume; fetched lists go straight to
     * setFriendsList instead.
     */
    List<User.Friend> friendList;

    public FragmentTagFriends() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the invite-to-trip layout and only changes its header text.
        View view = inflater.inflate(R.layout.fragment_invite_to_trip, container, false);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_invite);
        tv_title.setText(getString(R.string.tag_people));
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        lv_friends_to_tag = (ListView) view.findViewById(R.id.lv_friends_to_invite);
        friendList = new ArrayList<>();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Because this runs in onResume, the check repeats each time the screen returns, so a list
        // saved on an earlier visit is reused rather than fetched again.
        if (FragmentFullscreenPicture.getTaggedFriendsList() == null) {
            Log.d(TAG, "getTaggedFriendsList null");

            WebServices.getUserFriends(context, new WebServices.ReturnFriendsList() {
                @Override
                public void returnFriendsList(List<User.Friend> friendsList) {
                    // Fetched results take the same setFriendsList path as the shared list.
                    setFriendsList(friendsList);
                }
            });

        } else {
            Log.d(TAG, "getTaggedFriendsList not null");
            friendList = FragmentFullscreenPicture.getTaggedFriendsList();
            setFriendsList(friendList);


        }
    }

    private void setFriendsList(final List<User.Friend> finalFriendList) {
        // An empty list sets neither an adapter nor item click handling.
        if (finalFriendList.size() > 0) {
            final TaggedFriendsAdapter adapter = new TaggedFriendsAdapter(finalFriendList, getActivity());
            lv_friends_to_tag.setAdapter(adapter);
            Log.d(TAG, "adapter set");
            lv_friends_to_tag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    User.Friend friend = (User.Friend) parent.getItemAtPosition(position);
                    // The tapped row's icon is toggled directly for immediate feedback before the
                    // adapter is told to redraw.
                    ImageView imageView = (ImageView) view.findViewById(R.id.iv_icon_invited);
                    if (friend.isTagged()) {
                        imageView.setVisibility(View.INVISIBLE);
                        friend.setTagged(false);
                        // The list entry is the object shared back with the picture screen below.
                        finalFriendList.get(position).setTagged(false);
                    } else {
                        imageView.setVisibility(View.VISIBLE);
                        friend.setTagged(true);
                        finalFriendList.get(position).setTagged(true);

                    }
                    adapter.notifyDataSetChanged();
                    // The whole list is written back on every tap, so the picture screen's tagged
                    // friends stay current without a separate confirm step.
                    FragmentFullscreenPicture.setTaggedFriendsList(finalFriendList);
                }
            });
        } else {
            Log.d(TAG, "adapter  not set");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                destroyFragments();
                break;
        }

    }

    /**
     * Pops the back stack first, then finds the picture fragment by its tag; its dialog is shown
     * again only while that fragment is still added.
     */
    private void destroyFragments() {
        ((AppCompatActivity) context).getSupportFragmentManager().popBackStack();
        FragmentFullscreenPicture fragmentFullscreenPicture = (FragmentFullscreenPicture) ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("FRAGMENT_FULLSCREEN_PICTURE");
        if (fragmentFullscreenPicture.isAdded()) {
            Log.d(TAG, " is added");
            fragmentFullscreenPicture.getDialog().show();
        }
    }

    private class TaggedFriendsAdapter extends BaseAdapter {
        private String TAG = "tagged adapter";
        private List<User.Friend> friendList;
        private Context context;
        private LayoutInflater inflater;

        public TaggedFriendsAdapter(List<User.Friend> friendList, Context context) {
            this.context = context;
            this.friendList = friendList;
            inflater = LayoutInflater.from(context);
        }


        /**
         * Every position is its own view type (type count equals item count, type equals
         * position), so the ListView hands a recycled row back only to the same position and a row
         * never shows another friend's name, picture or icon.
         */
        @Override
        public int getViewTypeCount() {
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // When a row is recycled, this new holder is replaced by the one kept in the row's
            // tag.
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.section_invite_list, parent, false);


                holder.iv_friend_pic = (SelectableRoundedImageView) convertView.findViewById(R.id.iv_friend_pic);
                holder.tv_friend_name = (TextView) convertView.findViewById(R.id.tv_friend_name);
                holder.iv_icon_tagged = (ImageView) convertView.findViewById(R.id.iv_icon_invited);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_friend_name.setText(Utils.fullName(friendList.get(position)));
            // The icon is only ever made visible here; hiding it on untag is done by the click
            // handler.
            if (friendList.get(position).isTagged()) {
                holder.iv_icon_tagged.setVisibility(View.VISIBLE);
            }
            // A failed load, for example a null small profile picture, is logged and the row keeps
            // its current image.
            try {
                Picasso.with(context).load(friendList.get(position).getProfilePictureSmall().getUrl()).into(holder.iv_friend_pic);
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
            return convertView;
        }

        /**
         * Caches the three child views, looked up once per inflated row.
         */
        class ViewHolder {
            SelectableRoundedImageView iv_friend_pic;
            TextView tv_friend_name;
            ImageView iv_icon_tagged;

        }
    }
}
