/*
 * Lists the user's chats in pages of 15, with pull-to-refresh and loading of more pages when the
 * list is scrolled to the end. getCloudChats loads the first page and drawChats builds the
 * adapter; each later page from getMoreChats is added to globalChatList and pushed into the same
 * adapter. skip, moreItems and loadingMore are the state the scroll callback uses to decide when
 * to fetch. Each chat id that arrives is emitted on the shared socket. Tapping a row opens
 * FragmentChatConversation with the chat, its trip and every participant except the current user.
 * While the fragment is shown the shared toolbar shows a back arrow instead of the drawer icon.
 */
package com.prineno.prineno.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.Adapters.ChatsAdapter;
import com.prineno.prineno.Connection.SocketSingleton;
import com.prineno.prineno.Connection.WebServices;
import com.prineno.prineno.Models.Chat;
import com.prineno.prineno.Models.User;
import com.prineno.prineno.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentChats extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    private ListView lv_chat;
    private String TAG = "FragmentChatsx";
    /**
     * Offset for the next page: the number of chats received so far.
     */
    private int skip = 0;
    private Context context;
    private int rpp = 15;
    private List<Chat> globalChatList = new ArrayList<>();
    private ChatsAdapter adapter;
    private CardView cv_chats;
    /**
     * True after a non-empty page; an empty page sets it false and stops loading on scroll.
     */
    private boolean moreItems = false;
    private SwipeRefreshLayout swipe_chats;
    private ImageView iv_navigation_drawer, iv_back;
    private FragmentManager fm;
    /**
     * Shared static flag; a tapped chat only opens its conversation while it is true.
     */
    public static boolean enable = true;
    /**
     * True while a page request is pending, so onScroll does not start a second one.
     */
    private boolean loadingMore;
    private SocketSingleton socketSingleton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        fm = ((AppCompatActivity) this.context).getSupportFragmentManager();
        socketSingleton = SocketSingleton.getInstance((AppCompatActivity) getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Puts back the drawer icon and hides the back arrow only when none of these tagged
        // fragments is still in the manager; otherwise the toolbar is left as it is.
        if (fm.findFragmentByTag("FRAGMENT_TRIP_DETAIL") == null && fm.findFragmentByTag("FRAGMENT_MOMENT_DETAIL") == null && fm.findFragmentByTag("FRAGMENT_PLACE_CONTENTS") == null && fm.findFragmentByTag("FRAGMENT_PLACE_DETAIL") == null && fm.findFragmentByTag("FRAGMENT_EDIT_PROFILE") == null && fm.findFragmentByTag("FRAGMENT_NOTIFICATIONS") == null && fm.findFragmentByTag("FRAGMENT_SEARCH") == null) {
            iv_back.setVisibility(View.INVISIBLE);
            iv_navigation_drawer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_chat, parent, false);
        // The toolbar is a static field on the activity; this fragment shows its back arrow (which
        // pops the back stack) and hides the drawer icon.
        TravelerMainActivity.toolbar.setVisibility(View.VISIBLE);


        /*We wire the widgets*/
        swipe_chats = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_chats);
        swipe_chats.setOnRefreshListener(this);
        lv_chat = (ListView) rootView.findViewById(R.id.lv_chat);
        lv_chat.setOnItemClickListener(this);
        lv_chat.setOnScrollListener(this);
        swipe_chats.setColorSchemeResources(R.color.profile_background_darkest, R.color.profile_background_darkest, R.color.profile_background_darkest, R.color.profile_background_darkest);
        swipe_chats.setOnRefreshListener(this);
        cv_chats = (CardView) rootView.findViewById(R.id.cv_chats);
        iv_back = (ImageView) TravelerMainActivity.toolbar.findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AppCompatActivity) context).getSupportFragmentManager().popBackStack();
            }
        });
        iv_navigation_drawer = (ImageView) TravelerMainActivity.toolbar.findViewById(R.id.iv_navigation_drawer);
        iv_navigation_drawer.setVisibility(View.INVISIBLE);
        getCloudChats();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    /*Get the first page of chats from the server*/
    private void getCloudChats() {
        Log.e(TAG, "getCachedChats: OPEN");
        loadingMore = true;
        // The refresh spinner is stopped as the request starts, not when the reply arrives.
        swipe_chats.setRefreshing(false);
        // The first page always starts at offset 0, and its size becomes the next offset: 15 chats
        // returned gives skip = 15. It also starts the list that later pages are added to.
        WebServices.getUserChats(context, 0, rpp, new WebServices.ReturnChatList() {
            @Override
            public void returnChatList(List<Chat> chatList) {
                loadingMore = false;
                skip = chatList.size();
                // Copied into a new list, so later pages extend this copy and not the list from
                // the reply.
                globalChatList = new ArrayList<>(chatList);
                drawChats(chatList);
                if (chatList.size() > 0) {
                    moreItems = true;
                }
            }
        });
    }

    private void emitChatConnection(List<Chat> chatList) {
        Log.d(TAG, "emitChatConnection() chatList: " + chatList.size());
        // Emits one connection event on the socket for each chat in the page, carrying its id.
        for (int i = 0; i < chatList.size(); i++) {
            try {
                Log.d(TAG, "emitChatConnection() chatList: " + chatList.get(i).get_id());
                socketSingleton.emitChatConnection(new JSONObject().put("chat", chatList.get(i).get_id()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // friendList gets every chat user whose id differs from the current user's; the trip is
        // passed too, so group chats show their title.
        Chat chat = (Chat) parent.getItemAtPosition(position);

        FragmentChatConversation fragmentChatConversation = new FragmentChatConversation();
        fragmentChatConversation.setChat(chat);
        fragmentChatConversation.setTrip(chat.getTrip());
        List<User.Friend> friendList = new ArrayList<>();
        for (int i = 0; i < chat.getChatUsers().size(); i++) {
            if (!chat.getChatUsers().get(i).get_id().equals(User.getInstance().get_id())) {
                friendList.add(chat.getChatUsers().get(i));
            }
        }
        fragmentChatConversation.setFriendList(friendList);

        if (FragmentChats.enable) {
            fragmentChatConversation.show(((AppCompatActivity) context).getSupportFragmentManager(), "FRAGMENT_CHAT_CONVERSATION");

        }
    }

    @Override
    public void onRefresh() {

        // Starts again from the first page; getCloudChats always requests offset 0 and resets skip
        // from its reply.
        skip = 0;
        globalChatList = new ArrayList<>();
        getCloudChats();
    }

    private void getMoreChats() {
        Log.d(TAG, "getMoreChats() OPEN:");
        WebServices.getUserChats(context, skip, rpp, new WebServices.ReturnChatList() {
            @Override
            public void returnChatList(List<Chat> chatListC) {
                loadingMore = false;
                // Example: with skip 15, a reply of 15 chats makes it 30; a reply of 0 leaves it
                // at 15 and sets moreItems false.
                skip = skip + chatListC.size();
                if (chatListC.size() > 0) {
                    moreItems = true;
                    globalChatList.addAll(chatListC);
                    adapter.updateAdpater(globalChatList);
                    adapter.notifyDataSetChanged();
                    emitChatConnection(chatListC);
                } else {
                    moreItems = false;
                }
            }
        });
        // Runs right after the request is queued, before the reply.
        swipe_chats.setRefreshing(false);
    }

    void drawChats(List<Chat> chatList) {
        Log.d(TAG, "drawChats() OPEN:");
        if (chatList.size() > 0) {
            moreItems = true;
            cv_chats.setVisibility(View.VISIBLE);
            // Each first page gets a new adapter; later pages reach it through updateAdpater with
            // globalChatList.
            adapter = new ChatsAdapter(context, chatList);
            lv_chat.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            emitChatConnection(chatList);
        } else {
            moreItems = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        int last = lv_chat.getLastVisiblePosition();
        // Bottom reached when the last visible index is at least totalItemCount - 1. With 15 rows
        // and row 14 visible, the next page is loaded if moreItems is true and no load is pending.
        if (last >= totalItemCount - 1 && !loadingMore) {
            if (moreItems) {
                loadingMore = true;
                getMoreChats();
            }
        }
        // Pull-to-refresh is enabled only when the first row is at the top with its top edge not
        // above the list, so pulling while scrolled down scrolls instead. An empty list counts as
        // at the top.
        int topRowVerticalPosition = (lv_chat == null || lv_chat.getChildCount() == 0) ? 0 : lv_chat.getChildAt(0).getTop();
        swipe_chats.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
    }
}
