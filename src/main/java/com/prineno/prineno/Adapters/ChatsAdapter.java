/*
 * Backs a ListView of chats with a single row layout. Each row shows up to three avatars of the
 * other participants, a participant name or trip title, and the chat's creation date, and its taps
 * open a profile, the conversation, or a block/remove menu. getView first drops the current user
 * from each chat's participants, and the row's click listeners capture that filtered list. The
 * Context is cast to Activity in the constructor and to AppCompatActivity in the listeners, so it
 * must be an AppCompatActivity. Removing a friend deletes the row from the shared chat list,
 * redraws the list and writes it to the cache.
 */
package com.prineno.prineno.Adapters;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prineno.prineno.Connection.CacheService;
import com.prineno.prineno.Connection.WebServices;
import com.prineno.prineno.Fragments.FragmentChatConversation;
import com.prineno.prineno.Fragments.FragmentVisitFriendProfile;
import com.prineno.prineno.Models.Chat;
import com.prineno.prineno.Models.User;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Utils;
import com.joooonho.SelectableRoundedImageView;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class ChatsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Held by reference: updateAdpater replaces it, and the remove-friend callback deletes from
     * this same list object.
     */
    private List<Chat> chatList;
    private String TAG = "Chat_adapter";
    private CacheService cacheService;


    public ChatsAdapter(Context context, List<Chat> chats){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.chatList = chats;
        // The cast throws ClassCastException when the adapter is built with a Context that is not
        // an Activity, such as the application context.
        this.cacheService = CacheService.getInstance((Activity) context);
    }


    /**
     * Swaps in the new list and redraws every visible row from it.
     */
    public void updateAdpater(List<Chat> chatList){
        this.chatList = chatList;
        notifyDataSetChanged();
    }



    /**
     * One view type for every row: ListView reads the count only when the adapter is attached, so
     * it must not change with the list. getView sets every view of a reused row again.
     */
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getCount() {
        return chatList.size();
    }

    @Override
    public Object getItem(int position) {
        return chatList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift after updateAdpater or a removal and do not identify a
        // chat.
        return position;
    }
    public int getItemViewType(int position) {
        // Always 0, matching the single type that getViewTypeCount reports.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // A holder is created on every call, but it is kept only when a row is inflated; for a
        // recycled row it is replaced by the holder stored in the tag.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.section_chat_list, parent, false);
            holder.iv_trip_invited1_pic = (SelectableRoundedImageView) convertView.findViewById(R.id.iv_trip_invited1_pic);
            holder.iv_trip_invited2_pic = (SelectableRoundedImageView) convertView.findViewById(R.id.iv_trip_invited2_pic);
            holder.iv_trip_invited3_pic = (SelectableRoundedImageView) convertView.findViewById(R.id.iv_trip_invited3_pic);
            holder.iv_chat_options = (ImageView) convertView.findViewById(R.id.iv_chat_options);
            holder.tv_chat_emitter = (TextView) convertView.findViewById(R.id.tv_chat_emitter);
            holder.tv_chat_message = (TextView) convertView.findViewById(R.id.tv_chat_message);
            holder.iv_openchat = (ImageView) convertView.findViewById(R.id.iv_openchat);

            // Storing the holder in the tag lets a recycled row skip the findViewById lookups.
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        /*GET ALL THE FRIENDS THAT ARE NOT THE USER*/
        List<User.Friend> users = chatList.get(position).getChatUsers();
        // Built fresh on every call and captured by the listeners below, so each listener works on
        // the participants of the chat this row showed when it was bound.
        final List<User.Friend> friendList = new ArrayList<>();
        //remove user from the chat user list
        for (int i = 0; i<users.size(); i++)
            if(!users.get(i).get_id().equals(User.getInstance().get_id()))
                friendList.add(users.get(i));


        // When friendList is empty or the friend has no picture, the exception is caught and the
        // first avatar shows the default picture.
        try {Picasso.with(context).load(friendList.get(0).getProfilePictureSmall().getUrl()).
                resize(100 , 100).
                centerCrop().
                into(holder.iv_trip_invited1_pic);}catch(Exception e){Log.d(TAG, "no profile pic");
                holder.iv_trip_invited1_pic.setImageResource(R.drawable.avatar_traveler2x);}

        // With no other participant, friendList.get(0) throws, and the name falls back to the
        // current user's first name. A trip title set further down still replaces either name.
        try {holder.tv_chat_emitter.setText(WordUtils.capitalize(friendList.get(0).getFirstName()));}
        catch(Exception e) {holder.tv_chat_emitter.setText(WordUtils.capitalize(User.getInstance().getFirstName()));}

        // Opens the first other participant's profile over the under-toolbar container and adds it
        // to the back stack, so Back returns to the list. Later steps clear this listener when
        // there are two or more other participants or none.
        holder.iv_trip_invited1_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User.Friend friend = friendList.get(0);
                friend.setUserType(friend.getUserType());
                FragmentVisitFriendProfile fragment = new FragmentVisitFriendProfile();
                fragment.setVisitedFriend(friend);

                ((AppCompatActivity)context).getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_from_right ,
                        R.anim.exit_to_left,
                        R.anim.enter_from_left,
                        R.anim.exit_to_right)
                        .add(R.id.lo_fragment_container_undertoolbar, fragment, "FRAGMENT_VISIT").addToBackStack("FRAGMENT_VISIT")
                        .commit();

            }
        });

        // The second text line starts as the chat's creation date. With more than three other
        // participants, a "+N" count replaces it further down.
        holder.tv_chat_message.setText(Utils.convertDate(chatList.get(position).getCreatedAt()));

        // A trip title, when present, takes over the name line. A chat without a trip throws here,
        // and the participant name stays.
        try {
            if (chatList.get(position).getTrip().getTitle() != null)
                holder.tv_chat_emitter.setText(chatList.get(position).getTrip().getTitle());
        } catch (Exception e) {}
        // Example: participants [me, A, B] give friendList [A, B]. The second avatar then shows B,
        // the third stays hidden, and the first avatar stops opening a profile.
        if (friendList.size() >= 2) {
            holder.iv_trip_invited2_pic.setVisibility(View.VISIBLE);

            // A failed load is only logged; unlike the first avatar, no default image is set here.
            try{Picasso.with(context).load(friendList.get(1).getProfilePictureSmall().getUrl()).
                    resize(100 , 100).
                    centerCrop().
                    into(holder.iv_trip_invited2_pic);}catch(Exception e){Log.d(TAG, "no profile pic");}

            // With two or more other participants, tapping the first avatar does nothing.
            holder.iv_trip_invited1_pic.setOnClickListener(null);
        } else holder.iv_trip_invited2_pic.setVisibility(View.GONE);
        // A chat with no other participant has no profile to open either.
        if (friendList.isEmpty())
            holder.iv_trip_invited1_pic.setOnClickListener(null);
        if (friendList.size() >= 3) {
            holder.iv_trip_invited3_pic.setVisibility(View.VISIBLE);

            try{Picasso.with(context).load(friendList.get(2).getProfilePictureSmall().getUrl()).
                    resize(100 , 100).
                    centerCrop().
                    into(holder.iv_trip_invited3_pic);}catch(Exception e){Log.d(TAG, "no profile pic");}


            // Example: five other participants show three avatars, and "+2" replaces the date.
            if (friendList.size()-3 > 0)
                holder.tv_chat_message.setText("+" + (friendList.size()-3));
        } else holder.iv_trip_invited3_pic.setVisibility(View.GONE);

        // Opens the conversation as a dialog, passing the chat, its trip and the filtered
        // participant list. The chat is looked up by position when tapped, not when bound.
        holder.iv_openchat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentChatConversation fragmentChatConversation = new FragmentChatConversation();
                fragmentChatConversation.setChat(chatList.get(position));
                fragmentChatConversation.setTrip(chatList.get(position).getTrip());
                fragmentChatConversation.setFriendList(friendList);
                fragmentChatConversation.show(((AppCompatActivity)context).getSupportFragmentManager(), "FRAGMENT_CHAT_CONVERSATION");
            }
        });

        // A final copy, so the anonymous listener can anchor the popup to this row's options icon.
        final ViewHolder finalHolder = holder;
        holder.iv_chat_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The block/remove menu appears only for one-to-one chats; with zero or
                    // several other participants a tap does nothing. Any exception while building
                    // the popup is swallowed by the outer catch.
                    if (friendList.size() == 1) {
                        final PopupWindow popupWindow = new PopupWindow(context);

                        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View myView = inflater.inflate(R.layout.options_block_user, null);
                        popupWindow.setFocusable(true);
                        popupWindow.setWidth(context.getResources().getDimensionPixelSize(R.dimen.popup_width_big));
                        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                        popupWindow.setContentView(myView);
                        // The popup needs a background drawable to draw its card; without one the
                        // content has no frame.
                        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_cards_background));
                        popupWindow.showAsDropDown(finalHolder.iv_chat_options);

                        myView.findViewById(R.id.lo_block_user).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Blocks the single other participant through the web service. The
                                // popup closes right away without waiting, and the snackbar
                                // appears when the response callback runs.
                                WebServices.blockUser(context, friendList.get(0).get_id(), new WebServices.ReturnStringResponse() {
                                    @Override
                                    public void returnStringResponse(String response) {
                                        Snackbar.make(((AppCompatActivity)context).findViewById(R.id.lo_fragment_container_undertoolbar), "user blocked", Snackbar.LENGTH_SHORT).show();

                                    }
                                });
                                popupWindow.dismiss();
                            }
                        });

                        myView.findViewById(R.id.lo_remove_friend).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The popup is dismissed before the server replies; the list
                                // changes only inside the callback.
                                WebServices.removeFriend(context, friendList.get(0).get_id(), new WebServices.ReturnStringResponse() {
                                    @Override
                                    public void returnStringResponse(String response) {
                                        // Removes the row at the position captured when this row
                                        // was bound, then redraws, caches the list and shows the
                                        // snackbar. A cache write failure is only printed and does
                                        // not stop the rest.
                                        chatList.remove(position);
                                        notifyDataSetChanged();
                                        try {
                                            cacheService.cacheChats(chatList);
                                        } catch (IOException | ClassNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                        Snackbar.make(((AppCompatActivity)context).findViewById(R.id.lo_fragment_container_undertoolbar), "user removed", Snackbar.LENGTH_SHORT).show();
                                        // Refreshes the current user from the server and passes no
                                        // callback.
                                        WebServices.updateUser(context, null);
                                    }
                                });
                                popupWindow.dismiss();
                            }
                        });
                    }
                } catch (Exception e) {}
            }
        });

        return convertView;
    }



    /**
     * Per-row view references, created on inflation and reused through the row's tag.
     */
    private static class ViewHolder {
        SelectableRoundedImageView iv_trip_invited1_pic;
        SelectableRoundedImageView iv_trip_invited2_pic;
        SelectableRoundedImageView iv_trip_invited3_pic;

        ImageView iv_chat_options;
        ImageView iv_openchat;
        TextView tv_chat_emitter;
        TextView tv_chat_message;
    }
}
