/*
 * Lists the users the current user has blocked and lets each one be unblocked from its row.
 * onCreateView starts setFriendsList, which asks WebServices for the blocked list and installs a
 * BlockedUsersAdapter on the ListView when the list is non-empty. Each row shows the user's name
 * and small profile picture. Tapping the row's unblock text calls removeBlockedUser, and on reply
 * hides that row's blocked icon and text without removing the user from the list. Tapping a row
 * hands the whole list to TravelerMainActivity.setInvitedFriends.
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

import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.Connection.WebServices;
import com.prineno.prineno.Models.User;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Utils;
import com.joooonho.SelectableRoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FragmentBlockedUsers extends Fragment implements View.OnClickListener {

    private ListView lv_blocked_users;
    /**
     * Captured in onAttach, which runs before onCreateView, so setFriendsList and the adapter
     * receive the attached context.
     */
    private Context  context;
    List<User.Friend> friendList;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blocked_users, container, false);
        lv_blocked_users = (ListView) view.findViewById(R.id.lv_blocked_users);
        friendList = new ArrayList<>();
        setFriendsList();
        return view;
    }

    private void setFriendsList()
    {
        WebServices.getBlockedUsers(context, new WebServices.ReturnFriendsList() {
            @Override
            public void returnFriendsList(List<User.Friend> finalFriendList) {
                // An empty result leaves the ListView with no adapter, which also means
                // getViewTypeCount never returns zero.
                if (finalFriendList.size() > 0) {
                    final BlockedUsersAdapter adapter = new BlockedUsersAdapter(finalFriendList, context);
                    lv_blocked_users.setAdapter(adapter);
                    lv_blocked_users.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                            // The tapped position is not used: the full fetched list is passed on
                            // whichever row was tapped.
                            adapter.notifyDataSetChanged();
                            TravelerMainActivity.setInvitedFriends(finalFriendList);

                        }
                    });
                }
            }


        });
    }

    /**
     * Pops the back stack for the iv_back id and ignores other ids. The cast requires the host
     * context to be an AppCompatActivity.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                ((AppCompatActivity)context).getSupportFragmentManager().popBackStack();
                break;
        }
    }

    private class BlockedUsersAdapter extends BaseAdapter  {

        private String TAG = "invite adapter";

        private LayoutInflater inflater;
        private List<User.Friend> blockedUsersList;

        private Context context;

        public BlockedUsersAdapter(List<User.Friend> blockedUsersList, Context context) {
            this.context = context;
            this.blockedUsersList = blockedUsersList;
            inflater = LayoutInflater.from(context);

        }

        /**
         * Gives one view type per position, together with getItemViewType returning the position.
         * With three users the types are 0, 1 and 2, so the ListView only reuses a row's view for
         * the same position, and a hidden unblock state stays with its user.
         */
        @Override
        public int getViewTypeCount() {
            return getCount();
        }

        @Override
        public int getCount() {
            return blockedUsersList.size();
        }

        @Override
        public Object getItem(int i) {
            return blockedUsersList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder finalHolder;

            // A new row inflates the layout and caches its child views in a ViewHolder stored as
            // the tag. A reused row reads them back from the tag instead of looking them up again.
            if (convertView == null) {
                finalHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.section_blocked_users, parent, false);
                finalHolder.iv_friend_pic = (SelectableRoundedImageView) convertView.findViewById(R.id.iv_friend_pic);
                finalHolder.tv_friend_name = (TextView) convertView.findViewById(R.id.tv_friend_name);
                finalHolder.tv_blocked_user_text = (TextView) convertView.findViewById(R.id.tv_blocked_user_text);
                finalHolder.iv_icon_blocked = (ImageView) convertView.findViewById(R.id.iv_icon_blocked);

                convertView.setTag(finalHolder);

            } else {

                finalHolder = (ViewHolder) convertView.getTag();

            }
            finalHolder.tv_friend_name.setText(Utils.fullName(blockedUsersList.get(position)));

            // Any exception while building or starting the image request is logged, and the row
            // keeps its current picture instead of failing the whole list.
            try {
                Picasso.with(context)
                        .load(blockedUsersList.get(position).getProfilePictureSmall().getUrl())
                        .resize(100, 100)
                        .centerCrop()
                        .into(finalHolder.iv_friend_pic);
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }



            // The listener is set again on every bind and captures this position and holder, so
            // the request unblocks the user shown in this row.
            finalHolder.tv_blocked_user_text.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    WebServices.removeBlockedUser(context, blockedUsersList.get(position).get_id(), new WebServices.ReturnStringResponse() {
                        @Override
                        public void returnStringResponse(String response) {
                            // Only these two views are hidden. The user stays in blockedUsersList,
                            // and the row keeps its name and picture. Any string response is
                            // treated as success here.
                            finalHolder.iv_icon_blocked.setVisibility(View.INVISIBLE);
                            finalHolder.tv_blocked_user_text.setVisibility(View.INVISIBLE);
                        }
                    });
                }

            });

            return convertView;
        }

        class ViewHolder {
            SelectableRoundedImageView iv_friend_pic;
            TextView tv_friend_name;
            TextView tv_blocked_user_text;
            ImageView iv_icon_blocked;
        }

    }

}
