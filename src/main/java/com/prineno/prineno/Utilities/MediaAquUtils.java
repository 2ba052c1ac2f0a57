/*
 * Starts picture and map requests through Activity.startActivityForResult with request codes from
 * Constants, and offers helpers for the results. The camera path is two-step: openCamera remembers
 * the target file in the static currentPhotoPath, and getImageFromResult or LoadImageAsynT read it
 * after the camera returns. So openCamera must run first, and each later call replaces the
 * remembered file. newPictureFile and saveJpeg turn bitmaps into JPEG files in app-private
 * storage.
 */
package com.prineno.prineno.Utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.prineno.prineno.Activities.MapsActivityCurrentPlace;
import com.prineno.prineno.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Getting pictures from the camera or the gallery. Every request is made on the Activity, so its
 * results reach TravelerMainActivity, which hands them on to the fragments.
 */
public class MediaAquUtils {
    private static final String TAG = "MediaAquUtils";
    /**
     * Must equal the authority of the FileProvider declared in the manifest, with a path entry
     * covering files/pictures; otherwise getUriForFile throws IllegalArgumentException and the
     * camera never starts.
     */
    private static final String AUTHORITY = "com.prineno.prineno.fileprovider";
    /** Where the camera writes the last photo asked of it. */
    static String currentPhotoPath;

    /**
     * Offers the camera or the gallery. Mode 0 picks one picture, mode 1 several.
     */
    public static void showImageGetPopUp(View anchor, Context context, final int mode) {
        // The context must be an Activity, since permission requests and results go through it;
        // anything else throws ClassCastException here.
        final Activity activity = (Activity) context;
        PopupMenu popup = new PopupMenu(context, anchor);
        popup.getMenu().add(0, Constants.REQUEST_WRITE_STORAGE_CAMERA, 0, R.string.take_photo);
        popup.getMenu().add(0, Constants.REQUEST_WRITE_STORAGE, 1, R.string.choose_from_gallery);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == Constants.REQUEST_WRITE_STORAGE_CAMERA) {
                    // Reads the cached flags in PermissionHelper, not the system; when either is
                    // false the permissions are requested instead, and nothing here opens the
                    // camera after the grant.
                    if (PermissionHelper.cameraPermission && PermissionHelper.hasPermissionWrite)
                        openCamera(activity);
                    else
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.REQUEST_WRITE_STORAGE_CAMERA);
                } else if (PermissionHelper.hasPermissionRead) {
                    // Any mode other than 0 opens multi-select, not just 1.
                    if (mode == 0)
                        openGallerySingle(activity);
                    else
                        openGalleryMultiple(activity);
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.REQUEST_WRITE_STORAGE);
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * The camera writes a full-size photo to a file of the app's own.
     */
    public static void openCamera(Activity activity) {
        // newPictureFile only names a new file for the camera to fill. The path is stored before
        // the camera starts, because a capture with EXTRA_OUTPUT usually returns no data to find
        // the file by.
        File photo = newPictureFile(activity);
        currentPhotoPath = photo.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, AUTHORITY, photo));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, Constants.REQUEST_IMAGE_CAPTURE);
    }

    /**
     * The camera hands back a small picture in the result instead of writing a file.
     */
    public static void getImageFromCamera(Activity activity) {
        // Without EXTRA_OUTPUT the camera returns a small bitmap under the "data" extra; it shares
        // REQUEST_IMAGE_CAPTURE with openCamera, so getImageFromResult has to handle both kinds of
        // result.
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Constants.REQUEST_IMAGE_CAPTURE);
    }

    public static void openGallerySingle(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // A single pick comes back under REQUEST_WRITE_STORAGE, the same code as the storage
        // permission request, while multiple picks use REQUEST_IMAGE_GALLERY.
        activity.startActivityForResult(intent, Constants.REQUEST_WRITE_STORAGE);
    }

    public static void openGalleryMultiple(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(intent, Constants.REQUEST_IMAGE_GALLERY);
    }

    public static void openMaps(Activity activity) {
        activity.startActivityForResult(new Intent(activity, MapsActivityCurrentPlace.class), Constants.REQUEST_MAP);
    }

    /**
     * The camera's picture when its result carries no Uri: the small picture in the result, saved
     * to a file, or else the file the camera was asked to write.
     */
    public static Uri getImageFromResult(Context context, int resultCode, Intent data) {
        // The instanceof test also covers a missing "data" extra, since null is never an instance
        // of Bitmap.
        if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            File photo = newPictureFile(context);
            try {
                // If saving fails, the error is logged and the method falls back to the remembered
                // camera file below.
                saveJpeg((Bitmap) data.getExtras().get("data"), photo);
                return Uri.fromFile(photo);
            } catch (IOException e) {
                Log.e(TAG, "getImageFromResult: " + e);
            }
        }
        // Null only when openCamera never ran; otherwise the Uri is returned whether or not the
        // camera wrote the file, for example after the user cancelled.
        return currentPhotoPath == null ? null : Uri.fromFile(new File(currentPhotoPath));
    }

    public static byte[] readBytes(Uri uri, Activity activity) throws IOException {
        InputStream in = activity.getContentResolver().openInputStream(uri);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in 8 KB chunks until read returns -1, so the whole content ends up in memory: a 3
        // MB picture becomes a 3 MB array.
        byte[] buffer = new byte[8192];
        int read;
        try {
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    public static Bitmap byteArrayToBitmap(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    static File newPictureFile(Context context) {
        File dir = new File(context.getFilesDir(), "pictures");
        // The mkdirs result is ignored; if the folder cannot be made, writing the file fails later
        // with an IOException.
        dir.mkdirs();
        // The nanoTime stamp gives names such as JPEG_123456789.jpg that differ between successive
        // calls, so a new picture gets its own file.
        return new File(dir, "JPEG_" + System.nanoTime() + ".jpg");
    }

    static void saveJpeg(Bitmap bitmap, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            // JPEG at quality 90 on the 0 to 100 scale; a null bitmap throws NullPointerException
            // here.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }
}
