/*
 * Shows a trip's chat messages in a RecyclerView, choosing a layout from each message's type: own
 * message, message from another user, or action. Each row shows the message body. In group trips,
 * messages from other users also show the sender's name, capitalized. The adapter and its holders
 * share the trip and message list and read them when binding.
 */
package com.prineno.prineno.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prineno.prineno.Models.Chat;
import com.prineno.prineno.Models.Trip;
import com.prineno.prineno.R;

import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.ViewHolder> {

    private String TAG = "message_adapter";

    private Context context;
    private Trip trip;
    private List<Chat.ChatMessage> chatMessages;

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Either view is null if the inflated layout lacks its id, and the matching setter then
         * does nothing.
         */
        private TextView mUsernameView, mMessageView;

        public ViewHolder(View itemView)
        {
            super(itemView);
            mUsernameView = (TextView) itemView.findViewById(R.id.username);
            mMessageView = (TextView) itemView.findViewById(R.id.message);
        }

        void setUsername(String username, int position) {
            if (null == mUsernameView) return;
            // The name view is made visible only under the same condition onBindViewHolder checks;
            // otherwise it keeps the visibility set in the layout.
            if(trip.isGroupTrip() && chatMessages.get(position).getmType() == 1)
                mUsernameView.setVisibility(View.VISIBLE);

            mUsernameView.setText(WordUtils.capitalize(username));
        }

        public void setMessage(String message) {
            if (null == mMessageView) return;
            mMessageView.setText(message);
        }
    }

    public MessagesAdapter(Trip trip, List<Chat.ChatMessage> chatMessages, Context context)
    {
        this.chatMessages = chatMessages;
        this.trip = trip;
        this.context = context;
    }

    /**
     * Points this adapter at the new trip and list, then returns a new adapter over the same two
     * objects; the caller must attach the returned adapter for it to be shown.
     */
    public MessagesAdapter updateAdapter(Trip trip, List<Chat.ChatMessage> chatMessages)
    {
        Log.i(TAG, "updateAdapter() trip: " + trip + ", messages: " + chatMessages);
        this.chatMessages = chatMessages;
        this.trip = trip;
        return new MessagesAdapter(trip, this.chatMessages, context);
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // A type other than 0, 1 or 2 leaves -1 here, and that value is what gets passed to
        // inflate.
        int layout = -1;
        // 0: own message, 1: message from another user, 2: action
        switch (viewType) {
            case 0:
                layout = R.layout.section_message_own;
                break;
            case 1:
                layout = R.layout.section_message_friend;
                break;
            case 2:
                layout = R.layout.item_action;
                break;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position)
    {
        holder.setMessage(chatMessages.get(position).getBody());
        // Errors while reading the trip or the sender name are logged, and the body set above
        // stays shown.
        try
        {
            if(trip.isGroupTrip() && chatMessages.get(position).getmType() == 1)
                holder.setUsername(WordUtils.capitalize(chatMessages.get(position).getUserName()), position);
        }
        catch (Exception e)
        {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public int getItemCount() {
        return chatMessages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The message's own type is the view type, matching the cases in onCreateViewHolder.
        return chatMessages.get(position).getmType();
    }

}
