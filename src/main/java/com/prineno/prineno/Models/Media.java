/*
 * Groups a moment's pictures with the users tagged in them. MediaPictures can describe a stored
 * picture (id, counts, and four File renditions) or a picture chosen on the device (Uri, path, raw
 * bytes, position). File holds one stored rendition's URL and timestamps.
 */
package com.prineno.prineno.Models;

import android.net.Uri;

import java.util.List;

/**
 * Filled by Gson from the user's media too, so the field names are the JSON keys.
 */
public class Media {

    private List<MediaPictures> mediaPicturesList;
    /**
     * There is no setter, so this list is filled only by deserialization.
     */
    private List<User.Friend> taggedUsers;

    public List<MediaPictures> getMediaPicturesList() {
        return mediaPicturesList;
    }

    public void setMediaPicturesList(List<MediaPictures> mediaPicturesList) {
        this.mediaPicturesList = mediaPicturesList;
    }

    public List<User.Friend> getTaggedUsers() {
        return taggedUsers;
    }

    public static class MediaPictures {
        private String _id;
        private String numberOfComments;
        private String numberOfLikes;
        /**
         * Four renditions of one picture. Only the mobile one has a getter.
         */
        private File fileOriginal;
        private File fileWeb;
        private File fileMobile;
        private File fileWebMobile;
        /**
         * mediaUri, path, imageBytes and position describe a local picture. They are not read from
         * the server.
         */
        private Uri mediaUri;
        private String path;
        /**
         * Holds the whole encoded image in memory for each picture.
         */
        private byte[] imageBytes;
        private int position;
        /**
         * Like the outer list, this has no setter and comes only from deserialization.
         */
        private List<User.Friend> taggedUsers;

        public void set_id(String _id) {
            this._id = _id;
        }

        public void setNumberOfComments(String numberOfComments) {
            this.numberOfComments = numberOfComments;
        }

        public void setNumberOfLikes(String numberOfLikes) {
            this.numberOfLikes = numberOfLikes;
        }

        public void setFileOriginal(File fileOriginal) {
            this.fileOriginal = fileOriginal;
        }

        public void setFileWeb(File fileWeb) {
            this.fileWeb = fileWeb;
        }

        public File getFileMobile() {
            return fileMobile;
        }

        public void setFileMobile(File fileMobile) {
            this.fileMobile = fileMobile;
        }

        public void setFileWebMobile(File fileWebMobile) {
            this.fileWebMobile = fileWebMobile;
        }

        public Uri getMediaUri() {
            return mediaUri;
        }

        public void setMediaUri(Uri mediaUri) {
            this.mediaUri = mediaUri;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public byte[] getImageBytes() {
            return imageBytes;
        }

        public void setImageBytes(byte[] imageBytes) {
            this.imageBytes = imageBytes;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public List<User.Friend> getTaggedUsers() {
            return taggedUsers;
        }
    }

    /**
     * This is not java.io.File; inside Media and its users, File means this nested class.
     */
    public static class File {
        private String updatedAt;
        private String createdAt;
        private String url;

        public void setUpdatedAt(String updatedAt) {
            this.updatedAt = updatedAt;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
