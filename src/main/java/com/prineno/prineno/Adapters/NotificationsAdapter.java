/*
 * Shows the user's notifications with an avatar, a capitalized description, a formatted date and,
 * for pending friend requests, an icon, and pages in more as the end of the list is bound. A null
 * entry in the shared list is a loading placeholder: getItemViewType maps it to TYPE_LOAD,
 * onCreateViewHolder gives it a LoadingProgressHolder, and onBindViewHolder skips binding it. As
 * in the other paging adapters, isLoading is set before onLoadMore and cleared by
 * notifyDataChanged once the caller has updated the list. Tapping a row marks it read on the
 * server and locally, then acts by notification type.
 */
package com.prineno.prineno.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prineno.prineno.Connection.WebServices;
import com.prineno.prineno.Fragments.FragmentTripDetail;
import com.prineno.prineno.Models.SocialRelated;
import com.prineno.prineno.Models.Trip;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.PrinenoDialogs;
import com.prineno.prineno.Utilities.LoadingProgressHolder;
import com.prineno.prineno.Utilities.OnLoadMoreListener;
import com.prineno.prineno.Utilities.Typefaces;
import com.prineno.prineno.Utilities.Utils;
import com.joooonho.SelectableRoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class NotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String TAG = "Notif_adapter";

    // View types: a notification row, or the loading indicator for a null entry
    public final int TYPE_ROW = 0;
    public final int TYPE_LOAD = 1;

    private boolean isLoading = false;
    private boolean isMoreDataAvailable = true;

    private Context context;
    /**
     * Held by reference from the constructor, so changes the caller makes to this list show after
     * notifyDataChanged.
     */
    private List<SocialRelated.Notifications> notificationsList;
    private OnLoadMoreListener loadMoreListener;


    public NotificationsAdapter(Context context, List<SocialRelated.Notifications> notificationsList) {
        // With stable ids on, getItemId supplies them; it returns the position, so an item's id is
        // simply its row index.
        setHasStableIds(true);
        this.context = context;
        this.notificationsList = notificationsList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_ROW) {
            return new NotificationsViewHolder(inflater.inflate(R.layout.section_notifications_list, parent, false));
        } else {
            return new LoadingProgressHolder(inflater.inflate(R.layout.section_loading, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // This runs for the last position even when that entry is a null placeholder, because the
        // check comes before the view-type test.
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }

        if(getItemViewType(position) == TYPE_ROW) {
            ((NotificationsViewHolder) holder).bind(notificationsList.get(position));
        }

    }

    @Override
    public int getItemViewType(int position) {
        // A null entry means a loading row; any other entry is a notification row.
        return notificationsList.get(position) == null ? TYPE_LOAD: TYPE_ROW;
    }

    @Override
    public int getItemCount() {
        return notificationsList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setMoreDataAvailable(boolean isMoreDataAvailable) {
        this.isMoreDataAvailable = isMoreDataAvailable;
    }

    public void notifyDataChanged(){
        notifyDataSetChanged();
        isLoading = false;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }


    class NotificationsViewHolder extends RecyclerView.ViewHolder {
        SelectableRoundedImageView iv_user_picture;
        ImageView iv_icon_read;
        TextView tv_notifcation_title, tv_notifcation_body;
        FrameLayout lo_notification_section;

        public NotificationsViewHolder(View itemView) {
            super(itemView);

            iv_user_picture = itemView.findViewById(R.id.iv_user_picture);
            iv_icon_read = itemView.findViewById(R.id.iv_icon_read);
            tv_notifcation_title = itemView.findViewById(R.id.tv_notifcation_title);
            tv_notifcation_body = itemView.findViewById(R.id.tv_notifcation_body);
            lo_notification_section = itemView.findViewById(R.id.lo_notification_section);
        }

        void bind(final SocialRelated.Notifications notification){
            // The avatar comes from the target user when there is one, otherwise from the friend
            // request's sender. Any exception on the way, including a missing picture, falls back
            // to the default avatar.
            if (notification.getTargetUser() != null) {
                try {
                    Picasso.with(context).load(notification.getTargetUser().getProfilePictureSmall().getUrl()).resize(100, 100).centerCrop().into(iv_user_picture);
                } catch (Exception e) {
                    Log.d(TAG , e.toString());
                    iv_user_picture.setImageDrawable(context.getResources().getDrawable(R.drawable.avatar_traveler2x));
                }
            } else {
                try {
                    Picasso.with(context).load(notification.getFriendRequest().getSender().getProfilePictureSmall().getUrl()).resize(100, 100).centerCrop().into(iv_user_picture);
                } catch (Exception e) {
                    Log.d(TAG , e.toString());
                    iv_user_picture.setImageDrawable(context.getResources().getDrawable(R.drawable.avatar_traveler2x));
                }
            }

            // Unread titles are bold and read ones regular here. An exception from the description
            // or the date is printed, and the row keeps whatever was already set.
            try {
                tv_notifcation_title.setText(WordUtils.capitalize(notification.getNotificationDescription()));
                tv_notifcation_body.setText(Utils.convertDate(notification.getCreatedAt()));

                if (!notification.isNotificationRead()) {//if the notification is not Read set title as boldfont
                    tv_notifcation_title.setTypeface(Typefaces.getInstance(context).setBold());
                } else {//otherwise just regular font
                    tv_notifcation_title.setTypeface(Typefaces.getInstance(context).setRegular());
                }

            }catch (Exception e){
                e.printStackTrace();
            }

            // This overrides the regular face set above, so a read notification ends up light.
            if (notification.isNotificationRead()) {
                tv_notifcation_title.setTypeface(Typefaces.getInstance(context).setLight());
            }
            
            //Next this statement is for a pending FRIENDREQUEST, meaning a drawable icon should be showed.
            // A recycled row starts without it.
            iv_icon_read.setVisibility(View.GONE);
            // Only the friendrequest type has a case here; every other identifier leaves the icon
            // hidden.
            switch (notification.getNotificationType().getIdentifier()) {
                case "friendrequest":
                    if (notification.getFriendRequest().isPending()) {
                        iv_icon_read.setVisibility(View.VISIBLE);
                    }
                    break;
            }

            lo_notification_section.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The server call and the local flag are both set so the row shows as read at
                    // once, without waiting for a reload; notifyDataSetChanged redraws it with the
                    // light title.
                    if (!notification.isNotificationRead()) {
                        //if message is not read, set 'read = true' w/service
                        WebServices.setNotificationRead(context,notification.getId());
                        //mark it read locally and refresh the notifications view list
                        notification.setNotificationRead(true);
                        notifyDataSetChanged();
                    }
                    
                    switch (notification.getNotificationType().getIdentifier()) {
                        case "friendrequest":
                            if (notification.getFriendRequest().isPending()) {
                                // Only a pending friend request opens the dialog; one that is no
                                // longer pending gets nothing beyond the read marking.
                                openFriendRequestDialog(notification);
                                notifyDataSetChanged();
                            }
                            break;

                        case "trip":
                            //means it was just a simple like
                            if (notification.getTripLike() != null) {
                                // A like fetches the full trip by id, and the detail fragment is
                                // added over the container with a back-stack entry once the trip
                                // arrives.
                                WebServices.getTrip(context, notification.getTripId(), new WebServices.ReturnTrip() {
                                    @Override
                                    public void returnTrip(Trip trip) {
                                        // This callback casts the adapter's context, so that
                                        // context must be an AppCompatActivity.
                                        FragmentTripDetail fragmentTripDetail = new FragmentTripDetail();
                                        fragmentTripDetail.setTrip(trip);
                                        ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction()
                                                .add(R.id.lo_fragment_container_undertoolbar, fragmentTripDetail, "FRAGMENT_TRIP_DETAIL")
                                                .addToBackStack("FRAGMENT_TRIP_DETAIL")
                                                .commit();
                                    }
                                });
                            } else if (notification.getTripComment() != null) {
                                //a comment is only logged
                                Log.d(TAG, "NotificationsViewHolder.class Click id NOTIFICATION_TRIP commment: " + notification.getTripComment());
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Builds a new dialog helper on each call and hands it the whole notification for the friend
     * request dialog.
     */
    private void openFriendRequestDialog(SocialRelated.Notifications notification){
        PrinenoDialogs dialogs = new PrinenoDialogs(context);
        dialogs.showFriendRequestDialog(notification);
    }

}
