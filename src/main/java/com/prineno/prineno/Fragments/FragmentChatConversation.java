/*
 * Shows one chat conversation as a full-screen dialog over the host activity. The host must
 * implement OnDialogShownListener, and setChat (plus setTrip or setFriendList) must be called
 * before the dialog is shown. onCreateView fills the header and then calls getSpecificChat, which
 * loads the newest page of messages and only then turns on the send button. Messages sent here or
 * passed in through addFriendMessage are added to the end of mMessages. A pull-to-refresh calls
 * loadMoreChats, which puts older pages in front, and the shared skip counter keeps each page
 * offset in line with both.
 */
package com.prineno.prineno.Fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.prineno.prineno.Adapters.MessagesAdapter;
import com.prineno.prineno.Connection.SocketSingleton;
import com.prineno.prineno.Connection.WebServices;
import com.prineno.prineno.Models.Chat;
import com.prineno.prineno.Models.Trip;
import com.prineno.prineno.Models.User;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentChatConversation extends DialogFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {


    private final String TAG = "FragmentChatConver";
    private Context context;
    private RecyclerView mMessagesView;
    private MessagesAdapter mAdapter;
    private EditText et_message;
    private ImageButton ib_send;
    /**
     * Messages on screen, oldest first: replaced by the first page, added to at the end for live
     * messages, and rebuilt with older pages in front.
     */
    private List<Chat.ChatMessage> mMessages = new ArrayList<>();
    private List<User.Friend> friendList;
    private Chat chat;
    public String chatId;
    private Trip trip;
    /**
     * Offset for the next older-page request: the count of messages already known, set by the
     * first page and raised by one for each live message.
     */
    private int skip = 0;
    /**
     * Page size for every message request.
     */
    private int rpp = 50;
    private SwipeRefreshLayout swipe_chat;
    private OnDialogShownListener listener;
    private SocketSingleton socketSingleton;

    public FragmentChatConversation() {
        // Empty constructor required for DialogFragment
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        // Makes the dialog fill the screen and adds its transition animation; skipped when there
        // is no dialog or window yet.
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.FragmentTransactionAnimation;
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CommentDialogStyle);
        // onAttach runs before onCreate, so listener is already set when the host is told the
        // dialog is about to show.
        listener.onDialogShowing();

    }

    /*onAttach*/
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        socketSingleton = SocketSingleton.getInstance((AppCompatActivity) getActivity());
        // The host activity must implement OnDialogShownListener; if it does not, attaching fails
        // with a ClassCastException that names the context.
        try {
            listener = (OnDialogShownListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnDialogShownListener");
        }

    }

    /*onCreateView*/
    @SuppressLint("CheckResult")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle bundle) {

        View rootView = inflater.inflate(R.layout.fragment_chat_conversation, parent, false);
        final LinearLayout container = (LinearLayout) rootView.findViewById(R.id.container2);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Top margin equal to the status bar height, so the content starts below it.
        layoutParams.topMargin = Utils.getStatusBarHeight(context);
        container.setLayoutParams(layoutParams);

        swipe_chat = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_chat);
        swipe_chat.setColorSchemeResources(R.color.profile_background_darkest, R.color.profile_background_darkest, R.color.profile_background_darkest, R.color.profile_background_darkest);
        swipe_chat.setOnRefreshListener(this);
        TextView tv_chat_receptor = (TextView) rootView.findViewById(R.id.tv_chat_receptor);
        ImageView iv_chat_receptor = (ImageView) rootView.findViewById(R.id.iv_chat_receptor);
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);
        ib_send = (ImageButton) rootView.findViewById(R.id.ib_send);
        et_message = (EditText) rootView.findViewById(R.id.et_message);
        // Group chats (a trip is set) show "Group: <title>" with no avatar; otherwise the first
        // friend's picture and capitalized first name are shown, so friendList must have at least
        // one entry when no trip is set.
        if (getTrip() != null) {
            iv_chat_receptor.setVisibility(View.GONE);
            tv_chat_receptor.setText(getResources().getString(R.string.group) + ": " + getTrip().getTitle());
        } else {
            try {
                RequestOptions requestOptions = new RequestOptions();
                // Avatar is requested at 100x100 and center-cropped; any load error is caught and
                // ignored, so the name below is still set.
                requestOptions.override(100, 100);
                requestOptions.centerCrop();
                requestOptions.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                Glide.with(context).setDefaultRequestOptions(requestOptions).load(getFriendList().get(0).getProfilePictureSmall().getUrl()).into(iv_chat_receptor);
            } catch (Exception e) {
            }
            tv_chat_receptor.setText(WordUtils.capitalize(getFriendList().get(0).getFirstName()));
        }

        mMessagesView = (RecyclerView) rootView.findViewById(R.id.messages);
        mMessagesView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Needs setChat to have been called first. The adapter is created here but only attached
        // to the RecyclerView once the first page arrives.
        mAdapter = new MessagesAdapter(getTrip(), chat.getChatMessages(), context);

        // Window.setStatusBarColor only exists from API 21.
        if (Build.VERSION.SDK_INT >= 21)
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.main_background_dark));
        getSpecificChat();
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Tells the host the dialog has stopped, so it can re-enable its button.
        listener.enableButton();
    }

    public Trip getTrip() {
        return trip;
    }

    public void setTrip(Trip trip) {
        this.trip = trip;
    }

    public List<User.Friend> getFriendList() {
        return friendList;
    }

    public void setFriendList(List<User.Friend> friendList) {
        this.friendList = friendList;
    }

    public Chat getChat() {
        return chat;
    }

    public void setChat(Chat chat) {
        this.chat = chat;


    }

    /*Get chat messages*/
    public void getSpecificChat() {
        // Requests rpp messages from offset skip. On the reply it stores the page size as skip,
        // records the chat id, attaches the adapter and scrolls to the newest message. The send
        // button only gets its handler here, so taps before the first page arrives do nothing.
        WebServices.getSpecificChat(context, getChat().get_id(), skip, rpp, new WebServices.ReturnChat() {
            @Override
            public void returnChat(Chat chat) {
                skip = chat.getChatMessages().size();
                setChatId(chat.get_id());
                mAdapter = mAdapter.updateAdapter(getTrip(), chat.getChatMessages());
                mMessages = chat.getChatMessages();
                mMessagesView.setAdapter(mAdapter);
                scrollToBottom();
                ib_send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!et_message.getText().toString().isEmpty()) {
                            String message = et_message.getText().toString();
                            if (!message.isEmpty()) {
                                // Only leading and trailing newlines are removed: "\n\nhi\n"
                                // becomes "hi", while inner newlines and spaces stay.
                                while (message.startsWith("\n")) {
                                    message = message.substring(1, message.length());
                                }
                                while (message.endsWith("\n")) {
                                    message = message.substring(0, message.length() - 1);
                                }
                                sendMessage(message);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // The back icon cancels the dialog instead of leaving through the host.
                getDialog().cancel();
                break;
        }
    }

    /*Method used to add own message to list and send the message to the server*/
    private void sendMessage(String message) {
        // The message is shown locally before it is emitted, so it appears even if building the
        // JSON fails. The payload holds the chat id and the text, and the input is cleared
        // afterwards.
        addOwnMessage(message);
        try {
            socketSingleton.emitChatMessage(new JSONObject().put("chat", getChat().get_id()).put("body", message));
        } catch (JSONException e) {
            Log.i(TAG, "sendMessage() sendMessage: " + e.getMessage());
            e.printStackTrace();

        }

        et_message.setText("");

    }

    public void addOwnMessage(String message) {
        // Keeps the older-page offset correct: with 50 loaded and 2 sent, the next request skips
        // 52.
        skip++;
        mMessages.add(new Chat.ChatMessage.Builder(0).message(message).build());
        mAdapter = mAdapter.updateAdapter(getTrip(), mMessages);
        mMessagesView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        scrollToBottom();
    }

    public void addFriendMessage(String message) {
        Log.i(TAG, "addFriendMessage() message: " + message);
        skip++;
        // Builder type 1 marks a friend's message, against 0 used in addOwnMessage.
        mMessages.add(new Chat.ChatMessage.Builder(1).message(message).build());
        mAdapter = mAdapter.updateAdapter(getTrip(), mMessages);
        mMessagesView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        scrollToBottom();
    }


    /*Automatically Scroll to the bottom of the RecycleView ListView*/
    private void scrollToBottom() {
        // Targets the adapter's last item, the newest message.
        mMessagesView.scrollToPosition(mAdapter.getItemCount() - 1);
    }

    private void scrollTo(int position) {
        mMessagesView.scrollToPosition(position);
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    @Override
    public void onRefresh() {
        // Loads older messages; the refresh indicator is stopped when they arrive.
        loadMoreChats();

    }

    private void loadMoreChats() {
        // Fetches the next older page from offset skip, stops the refresh spinner, raises skip by
        // the page size and puts the page in front of the current messages.
        WebServices.getSpecificChat(context, getChat().get_id(), skip, rpp, new WebServices.ReturnChat() {
            @Override
            public void returnChat(Chat chat) {
                Log.d("skip", "" + skip);
                swipe_chat.setRefreshing(false);
                skip = skip + chat.getChatMessages().size();
                setChatId(chat.get_id());
                List<Chat.ChatMessage> localList = new ArrayList<>();
                localList.addAll(chat.getChatMessages());
                // Keeps the reader in place. With 50 older messages loaded, index 49 is the last
                // of the new block, just above the messages already on screen.
                int scrollIndex = chat.getChatMessages().size() - 1;
                localList.addAll(mMessages);
                mMessages = localList;
                mAdapter = mAdapter.updateAdapter(getTrip(), mMessages);
                mMessagesView.setAdapter(mAdapter);
                scrollTo(scrollIndex);

            }
        });
    }

    /**
     * Callbacks the host activity provides: onDialogShowing when the dialog is created and
     * enableButton when it stops.
     */
    public interface OnDialogShownListener {
        void onDialogShowing();

        void enableButton();
    }


}
