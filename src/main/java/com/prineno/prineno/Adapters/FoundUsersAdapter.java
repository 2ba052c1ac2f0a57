/*
 * Shows a paged list of found users in a RecyclerView: each user row opens that user's profile
 * fragment, and a null entry in the list is drawn as a loading row. The constructor adds a scroll
 * listener to the given RecyclerView. Once the last visible row comes within ten rows of the end,
 * the listener asks the OnLoadMoreListener for more data and sets isLoading so no second request
 * fires. The caller must add the new rows to the list passed in and then call setLoaded before the
 * next request can start.
 */
package com.prineno.prineno.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prineno.prineno.Fragments.FragmentVisitFriendProfile;
import com.prineno.prineno.Models.User;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Utils;
import com.prineno.prineno.Utilities.LoadingProgressHolder;
import com.prineno.prineno.Utilities.OnLoadMoreListener;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class FoundUsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private String TAG = "users found adapter";

    private Context context;
    /**
     * Set when a load-more request fires and cleared only by setLoaded; while it is true the
     * scroll listener makes no further requests.
     */
    private boolean isLoading;
    private List<User.Friend> friendList;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Refreshed from the layout manager on every scroll event.
     */
    private int lastVisibleItem, totalItemCount;

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * How many rows from the end the last visible row must reach before more data is requested.
     */
    private int visibleThreshold = 10;

    /**
     * Holder for user rows; onBindViewHolder always hides the invited icon.
     */
    public class UsersViewHolder extends RecyclerView.ViewHolder {
         ImageView iv_profile_picture, iv_icon_invited;
         FrameLayout lo_section_invited;
         TextView tv_profile_name;

         public UsersViewHolder(View v)
         {
             super(v);

             iv_icon_invited = (ImageView) v.findViewById(R.id.iv_icon_invited);
             iv_profile_picture = (ImageView) v.findViewById(R.id.iv_friend_pic);
             tv_profile_name = (TextView) v.findViewById(R.id.tv_friend_name);
             lo_section_invited = (FrameLayout) v.findViewById(R.id.lo_section_invited);
         }
    }

    /**
     * If no listener is set, the threshold still sets isLoading, but no request is made.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener)
    {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    /**
     * The RecyclerView must already have a LinearLayoutManager, because it is cast and captured
     * here for the scroll listener.
     */
    public FoundUsersAdapter(Context context,  List<User.Friend> friendList, RecyclerView rv)
    {
        // Stable ids here are the row positions themselves, as returned by getItemId.
        setHasStableIds(true);

        this.friendList = friendList;
        this.context = context;

        final LinearLayoutManager layoutManager = (LinearLayoutManager)rv.getLayoutManager();

        rv.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Example: with 25 items and row 15 the last visible, 25 <= 15 + 10 holds and a
                // load starts; with row 14 last visible it does not.
                if (!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    isLoading = true;
                }
            }
        });
    }

    /**
     * A null entry in the list stands for the loading row, any other entry for a user row.
     */
    @Override
    public int getItemViewType(int position)
    {
        return friendList.get(position) != null ? VIEW_TYPE_ITEM : VIEW_TYPE_LOADING;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // The type comes from getItemViewType: a non-null entry gives a user row and a null entry
        // gives the loading row.
        if(viewType == VIEW_TYPE_ITEM)
        {
            View v = LayoutInflater.from(context).inflate(R.layout.section_invite_list, parent, false);
            return new UsersViewHolder(v);
        }
        else if(viewType == VIEW_TYPE_LOADING)
        {
            View v = LayoutInflater.from(context).inflate(R.layout.section_loading, parent, false);
            return new LoadingProgressHolder(v);
        }

        // Reached only for a view type other than the two handled above.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        // Loading holders take the other branch, which only sets their progress bar spinning
        // indeterminately.
        if (holder instanceof UsersViewHolder)
        {
            User.Friend friend =  friendList.get(position);
            final UsersViewHolder userHolder = (UsersViewHolder) holder;

            // The full name from Utils.fullName, with the first letter of each word upper-cased.
            userHolder.tv_profile_name.setText(WordUtils.capitalize(Utils.fullName(friend)));
            userHolder.iv_icon_invited.setVisibility(View.GONE);
            // The listener captures the position at bind time and reads the friend at that index
            // when the row is clicked.
            userHolder.lo_section_invited.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The profile fragment is added over the container under the toolbar and put
                    // on the back stack, so Back removes it with the reverse slide animation.
                    FragmentVisitFriendProfile visitFriendProfile = new FragmentVisitFriendProfile();
                    visitFriendProfile.setVisitedFriend(friendList.get(position));

                    ((AppCompatActivity)context).getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                            .add(R.id.lo_fragment_container_undertoolbar, visitFriendProfile, "FRAGMENT_VISIT")
                            .addToBackStack("FRAGMENT_VISIT")
                            .commit();
                }
            });

            // Any exception while building the Picasso request, such as a missing medium picture,
            // falls back to the default avatar drawable.
            try
            {
                Picasso.with(context)
                        .load(friendList.get(position).getProfilePictureMedium().getUrl())
                        .resize(100, 100)
                        .centerCrop()
                        .into(userHolder.iv_profile_picture);
            }
            catch (Exception e)
            {
                Log.e(TAG, "No profile picture found");
                userHolder.iv_profile_picture.setImageDrawable(context.getResources().getDrawable(R.drawable.avatar_traveler2x));
            }
        }
        else if(holder instanceof LoadingProgressHolder)
        {
            LoadingProgressHolder loadingProgressHolder = (LoadingProgressHolder) holder;
            loadingProgressHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as empty.
        return friendList==null ? 0:friendList.size();
    }

    /**
     * Must be called once new rows are delivered; until then the scroll listener never requests
     * another page.
     */
    public void setLoaded()
    {
        isLoading = false;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when rows are inserted before it.
        return position;
    }
}
