/*
 * Shows the photos of the user held by User.getInstance() in a three-column grid, with that user's
 * name and profile picture above it. onViewCreated asks getMyMedia for the first page, which
 * replaces the list and attaches a new adapter. When that adapter asks for more, loadMore fetches
 * the next page at the running Skip offset and appends it. Skip is shared by both paths, and
 * pull-to-refresh sets it back to zero before reloading. The static toolbar of
 * TravelerMainActivity is made visible again when the fragment is destroyed.
 */
package com.prineno.prineno.Fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.Adapters.MyMediaAdapter;
import com.prineno.prineno.Connection.WebServices;
import com.prineno.prineno.Models.Media;
import com.prineno.prineno.Models.User;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Utils;
import com.prineno.prineno.Utilities.OnLoadMoreListener;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class FragmentPhotos extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private final String TAG = FragmentPhotos.class.getSimpleName();

    private Context context;

    private ImageView iv_creator;
    private TextView tv_creator_name;
    private SwipeRefreshLayout swipe_photos;
    private RecyclerView rv_photos;

    /**
     * Offset of the next page, equal to the number of items received so far. Example: a first page
     * of 20 and a second of 7 leave it at 27, which loadMore then sends as skip.
     */
    private int Skip = 0;
    /**
     * Page size sent with every request.
     */
    private int Rpp = 20;

    /**
     * Backing list shared with the adapter; while a page is in flight, loadMore keeps a null entry
     * at its end.
     */
    private List<Media.MediaPictures> globalMediaPicturesList = new ArrayList<>();

    MyMediaAdapter adapter;

    public FragmentPhotos() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Makes the activity's shared static toolbar visible again as this fragment goes away.
        TravelerMainActivity.toolbar.setVisibility(View.VISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_photos, container, false);
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);

        iv_creator = rootView.findViewById(R.id.iv_creator);
        tv_creator_name = rootView.findViewById(R.id.tv_creator_name);

        swipe_photos = rootView.findViewById(R.id.swipe_photos);
        swipe_photos.setOnRefreshListener(this);
        rv_photos = rootView.findViewById(R.id.rv_photos);
        return rootView;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // WordUtils.capitalize upper-cases the first letter of each whitespace-separated word of
        // the full name.
        tv_creator_name.setText(WordUtils.capitalize(Utils.fullName(User.getInstance())));
        // Any failure while loading the picture, such as a missing picture object, is swallowed,
        // and the image view keeps its current content.
        try {
            Picasso.with(context).load(User.getInstance().getProfilePictureMedium().getUrl()).into(iv_creator);
        } catch (Exception e) {
        }

        rv_photos.setLayoutManager(new GridLayoutManager(context, 3));
        rv_photos.setHasFixedSize(true);
        rv_photos.setNestedScrollingEnabled(false);
        getMyMedia(Skip, Rpp);
    }

    /**
     * Loads the first page. The response replaces the whole list and a new adapter is attached, so
     * this one method serves both the initial load and pull-to-refresh; Skip then advances by the
     * page size.
     */
    private void getMyMedia(int skip, int rpp) {
        WebServices.getMyMedia(context, skip, rpp, new WebServices.ReturnStringResponse() {
            @Override
            public void returnStringResponse(String response) {
                Log.d(TAG, "getMyMedia() media response: " + response + "response_end");
                Gson gson = new Gson();
                List<Media.MediaPictures> mediaPicturesList = gson.fromJson(response, Media.class).getMediaPicturesList();

                // A new list rather than the old one, so that a refresh drops the pages loaded
                // earlier.
                globalMediaPicturesList = new ArrayList<>();
                swipe_photos.setRefreshing(false);
                globalMediaPicturesList.addAll(mediaPicturesList);

                adapter = new MyMediaAdapter(context, globalMediaPicturesList, rv_photos);
                rv_photos.setAdapter(adapter);
                Skip += mediaPicturesList.size();

                adapter.setLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        // Posting runs loadMore after the RecyclerView finishes its current
                        // callback, so the list and adapter are not changed in the middle of that
                        // pass.
                        rv_photos.post(new Runnable() {
                            public void run() {
                                loadMore();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Appends one page. A null entry is added first and announced as an inserted item; it stays
     * there until the response arrives and is then removed.
     */
    private void loadMore() {
        globalMediaPicturesList.add(null);
        adapter.notifyItemInserted(globalMediaPicturesList.size() - 1);
        WebServices.getMyMedia(context, Skip, Rpp, new WebServices.ReturnStringResponse() {
            @Override
            public void returnStringResponse(String response) {
                Gson gson = new Gson();
                List<Media.MediaPictures> mediaPicturesList = gson.fromJson(response, Media.class).getMediaPicturesList();
                swipe_photos.setRefreshing(false);
                // Removes the null entry added before the request, which is still the last
                // element.
                globalMediaPicturesList.remove(globalMediaPicturesList.size() - 1);
                Skip += mediaPicturesList.size();
                if (mediaPicturesList.size() > 0) {
                    globalMediaPicturesList.addAll(mediaPicturesList);
                } else {
                    // An empty page means no more items exist, so the adapter stops asking for
                    // more.
                    adapter.setMoreDataAvailable(false);
                }
                adapter.notifyDataChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                ((AppCompatActivity)context).getSupportFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // With the offset back at zero, getMyMedia fetches the first page again and rebuilds both
        // the list and the adapter.
        Skip = 0;
        getMyMedia(Skip, Rpp);
    }
}
