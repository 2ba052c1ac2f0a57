/*
 * Shows the user's media as a grid of thumbnails in a RecyclerView and requests the next page when
 * the last row binds. Binding the final position calls onLoadMore once. isLoading guards the call
 * and stays set until the caller runs notifyDataChanged after updating the shared list.
 * setMoreDataAvailable(false) stops further requests. A null entry is a loading row, and tapping a
 * row opens its picture full screen.
 */
package com.prineno.prineno.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prineno.prineno.Fragments.FragmentFullscreenPicture;
import com.prineno.prineno.Models.Media;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.OnLoadMoreListener;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyMediaAdapter extends RecyclerView.Adapter<MyMediaAdapter.MediaViewHolder>
{
    private Context context;
    private List<Media.MediaPictures> mediaPicturesList;
    /**
     * The width of this view sets each thumbnail's height.
     */
    private RecyclerView rv;

    private OnLoadMoreListener loadMoreListener;

    private final int TYPE_ROW = 0;
    private final int TYPE_LOAD = 1;
    private boolean isLoading = false;
    /**
     * The caller clears this once the last page has been loaded, and no load-more request fires
     * after that.
     */
    private boolean isMoreDataAvailable = true;

    public class MediaViewHolder extends RecyclerView.ViewHolder
    {
        ImageView media;
        FrameLayout lo_thumbnail_container;

        public MediaViewHolder(View v)
        {
            super(v);
            media = (ImageView) v.findViewById(R.id.iv_thumbnails);
            lo_thumbnail_container = (FrameLayout) v.findViewById(R.id.lo_thumbnail_container);

            // Uses the holder's current adapter position, so the picture opened matches the row
            // even after items shift.
            v.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    FragmentFullscreenPicture fragmentFullscreenPicture = new FragmentFullscreenPicture();
                    fragmentFullscreenPicture.setMediaPicture(mediaPicturesList.get(getAdapterPosition()));
                    fragmentFullscreenPicture.show(((AppCompatActivity)context).getSupportFragmentManager(), "FRAGMENT_FULLSCREEN_PICTURE");
                }
            });
        }
    }

    public MyMediaAdapter(Context context, List<Media.MediaPictures> mediaPicturesList, RecyclerView rv)
    {
        this.context = context;
        this.mediaPicturesList = mediaPicturesList;
        this.rv = rv;
    }

    @NonNull
    @Override
    public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        MediaViewHolder holder = null;

        // Loading rows reuse MediaViewHolder with section_loading; onBindViewHolder uses the
        // holder's fields only for TYPE_ROW.
        if (viewType == TYPE_ROW)
            holder = new MediaViewHolder(inflater.inflate(R.layout.section_mymedia, parent, false));
        else
            holder = new MediaViewHolder(inflater.inflate(R.layout.section_loading, parent, false));

        return holder;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position)
    {
        // Example: with 30 items, binding position 29 triggers the request and position 28 does
        // not.
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null)
        {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }

        if (getItemViewType(position) == TYPE_ROW)
        {
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams)holder.lo_thumbnail_container.getLayoutParams();
            // The height is a third of the list width; for example, a 1080 pixel wide list gives
            // 360 pixel tall cells.
            params.height = rv.getWidth()/3;
            holder.lo_thumbnail_container.setLayoutParams(params);

            try{
                // Any error while building the request is ignored, and the thumbnail keeps its
                // current image.
                Picasso.with(context).load(mediaPicturesList.get(position).getFileMobile().getUrl()).centerCrop().resize(200, 200).into(holder.media);
            }catch (Exception e){}
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        return (mediaPicturesList.get(position) != null) ? TYPE_ROW : TYPE_LOAD;
    }

    @Override
    public int getItemCount()
    {
        return mediaPicturesList.size();
    }

    public void setMoreDataAvailable(boolean moreDataAvailable) { isMoreDataAvailable = moreDataAvailable; }

    /**
     * Call after changing the list: it redraws and clears isLoading, so the next bind of the last
     * row can request again.
     */
    public void notifyDataChanged()
    {
        notifyDataSetChanged();
        isLoading = false;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) { this.loadMoreListener = loadMoreListener; }
}
