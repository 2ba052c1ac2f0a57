package com.prineno.prineno.Utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads picked pictures off the main thread into local JPEG files, ready for upload. With an
 * ImageView the picture is shown and handed back as a bitmap (modes 0 camera, 1 gallery); with a
 * ReturnPathListener each picture's file is handed back with its Uri (modes 2 gallery, 3 camera;
 * a camera task given no Uri reads the photo the camera was asked to write).
 */
public class LoadImageAsynT extends AsyncTask<Uri, Object, Bitmap> {
    private static final String TAG = "LoadImageAsynT";
    private Context context;
    private ImageView imageView;
    private int mode;
    private ReturnBitmapListener returnBitmapListener;
    private ReturnPathListener returnPathListener;
    private String path;

    public interface ReturnBitmapListener {
        void OnReturnBitmap(Bitmap bitmap, String path);
    }

    public interface ReturnPathListener {
        void OnReturnPath(String path, Uri uri);
    }

    public LoadImageAsynT(Context context, ImageView imageView, int mode, ReturnBitmapListener listener) {
        this.context = context;
        this.imageView = imageView;
        this.mode = mode;
        this.returnBitmapListener = listener;
    }

    public LoadImageAsynT(Context context, int mode, ReturnPathListener listener) {
        this.context = context;
        this.mode = mode;
        this.returnPathListener = listener;
    }

    @Override
    protected Bitmap doInBackground(Uri... uris) {
        if (uris.length == 0 && MediaAquUtils.currentPhotoPath != null)
            uris = new Uri[]{Uri.fromFile(new File(MediaAquUtils.currentPhotoPath))};
        Bitmap bitmap = null;
        for (Uri uri : uris) {
            try {
                bitmap = toLocalJpeg(uri);
                if (returnPathListener != null)
                    publishProgress(path, uri);
            } catch (IOException | NullPointerException e) {
                Log.e(TAG, "mode " + mode + ", " + uri + ": " + e);
            }
        }
        return bitmap;
    }

    private Bitmap toLocalJpeg(Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        File file = MediaAquUtils.newPictureFile(context);
        MediaAquUtils.saveJpeg(bitmap, file);
        path = file.getAbsolutePath();
        return bitmap;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        returnPathListener.OnReturnPath((String) values[0], (Uri) values[1]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (returnBitmapListener != null && bitmap != null) {
            imageView.setImageBitmap(bitmap);
            returnBitmapListener.OnReturnBitmap(bitmap, path);
        }
    }
}
