/*
 * Pages through a moment's pictures in a ViewPager, loading each into a cropped image view.
 * Tapping a picture opens a full-screen dialog with that picture and the moment. Each page view is
 * inflated, added to the container and returned as the page key, which is why isViewFromObject
 * compares the two directly.
 */
package com.prineno.prineno.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prineno.prineno.Fragments.FragmentFullscreenPicture;
import com.prineno.prineno.Models.Media;
import com.prineno.prineno.Models.Moment;
import com.prineno.prineno.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MomentMediaAdapter extends PagerAdapter {

    private Context context;
    private List<Media.MediaPictures> mediaPicturesList;
    private LayoutInflater inflater;
    private Moment moment;

    public MomentMediaAdapter(Context context, List<Media.MediaPictures> mediaPicturesList, Moment moment)
    {
        this.context = context;
        this.mediaPicturesList = mediaPicturesList;
        inflater = LayoutInflater.from(context);
        this.moment = moment;
    }

    @Override
    public int getCount()
    {
        return mediaPicturesList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @SuppressLint("CheckResult")
    @Override
    public Object instantiateItem(@NonNull  final ViewGroup container, final int position) {

        View view = inflater.inflate(R.layout.moment_pager, container, false);

        ImageView iv_moment = (ImageView) view.findViewById(R.id.iv_moment_pager);

        // A media URI, when set, is used instead of the mobile file's URL.
        String imageuri = mediaPicturesList.get(position).getMediaUri()!=null?
                                            mediaPicturesList.get(position).getMediaUri().toString():
                                            mediaPicturesList.get(position).getFileMobile().getUrl();
        // Errors while building the request are printed, and the page is left without an image.
        try{
            Picasso.with(context).load(imageuri).resize(600, 400).centerCrop().into(iv_moment);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        iv_moment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Stores the page index in the picture before it is handed to the fragment.
                mediaPicturesList.get(position).setPosition(position);

                FragmentFullscreenPicture fragmentFullscreenPicture = new FragmentFullscreenPicture();
                // The picture is looked up by the view's tag, which is set below to this same
                // position.
                fragmentFullscreenPicture.setMediaPicture(mediaPicturesList.get((Integer)view.getTag()));
                fragmentFullscreenPicture.setMoment(moment);

                fragmentFullscreenPicture.show(((AppCompatActivity)context).getSupportFragmentManager(), "FRAGMENT_FULLSCREEN_PICTURE");
            }
        });

        iv_moment.setTag(position);
        container.addView(view);

        return view;
    }

    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // Removes the view that instantiateItem returned; the cast needs the moment_pager layout's
        // root to be a LinearLayout.
        container.removeView((LinearLayout)object);
    }
}
