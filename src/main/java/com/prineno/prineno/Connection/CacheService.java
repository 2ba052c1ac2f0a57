/*
 * Caches the signed-in user, the trip list, the chat list and the notification list as
 * Java-serialized files in the app's private storage, one fixed file per kind. Each cache method
 * overwrites its file with one object, and the matching load method reads that object back; the
 * list loaders copy it into a new ArrayList. One shared instance lives in a static field, and
 * every file call goes through the activity it was created with. deleteFiles clears all four
 * caches, while deleteCachedNotifications clears only the notification one.
 */
package com.prineno.prineno.Connection;

import android.app.Activity;
import android.util.Log;

import com.prineno.prineno.Models.Chat;
import com.prineno.prineno.Models.SocialRelated;
import com.prineno.prineno.Models.Trip;
import com.prineno.prineno.Models.User;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CacheService {

    private static final String CHATLIST_FILE_NAME = "chatlist.txt";
    private static final String TRIPLIST_FILE_NAME = "triplist.txt";
    private static final String USER_FILE_NAME = "user.txt";
    private static final String NOTIFICATIONS_FILE_NAME = "notiflist.txt";

    /**
     * Used for openFileOutput, openFileInput and deleteFile, and set once by the first getInstance
     * call.
     */
    private Activity activity;
    private static CacheService cacheService = null;
    private String TAG = "Cache service";

    private CacheService(Activity activity) {
        this.activity = activity;
    }

    /**
     * Creates the shared instance on first use; the activity passed on that first call is kept,
     * and the arguments of later calls are ignored.
     */
    public static CacheService getInstance(Activity activity){

        if(cacheService == null)
            cacheService = new CacheService(activity);

        return cacheService;
    }

    public void cacheUser(User user) throws IOException {
        // MODE_PRIVATE truncates any earlier user.txt, so only the latest user is kept; User and
        // everything it references must be Serializable or writeObject throws.
        FileOutputStream outputStream = activity.openFileOutput(USER_FILE_NAME, activity.MODE_PRIVATE);
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
        objectOutputStream.writeObject(user);
        objectOutputStream.close();
    }

    public User loadCachedUser() throws IOException, ClassNotFoundException {

        // If nothing was cached yet, openFileInput throws FileNotFoundException, which callers
        // receive as the declared IOException.
        ObjectInputStream objectInputStream = new ObjectInputStream(activity.openFileInput(USER_FILE_NAME));
        User user = (User) objectInputStream.readObject();
        objectInputStream.close();

        return user;
    }

    public void cacheMytrips(List<Trip> mTrips) throws IOException, ClassNotFoundException {
        FileOutputStream outputStream = activity.openFileOutput(TRIPLIST_FILE_NAME, activity.MODE_PRIVATE);
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
        objectOutputStream.writeObject(mTrips);
        objectOutputStream.close();
    }

    @SuppressWarnings("unchecked")
    public List<Trip> loadCachedTrips() throws IOException, ClassNotFoundException {

        List<Trip> tripList = new ArrayList<>();
        ObjectInputStream objectInputStream = new ObjectInputStream(activity.openFileInput(TRIPLIST_FILE_NAME));
        // The cast is unchecked, so element types are not verified here; a wrong element type
        // fails only when a caller reads an item as a Trip.
        tripList.addAll((List) objectInputStream.readObject());
        objectInputStream.close();

        return tripList;
    }

    public void cacheChats(List<Chat> chatList) throws IOException, ClassNotFoundException {
        FileOutputStream outputStream = activity.openFileOutput(CHATLIST_FILE_NAME, activity.MODE_PRIVATE);
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
        objectOutputStream.writeObject(chatList);
        objectOutputStream.close();
        // The count is logged after the stream is closed, so the message means the write finished.
        Log.d(TAG, "chats cached " + chatList.size() );
    }

    @SuppressWarnings("unchecked")
    public List<Chat> loadCachedChats() throws IOException, ClassNotFoundException {

        List<Chat> chatList = new ArrayList<>();

        ObjectInputStream objectInputStream = new ObjectInputStream(activity.openFileInput(CHATLIST_FILE_NAME));
        chatList.addAll((List) objectInputStream.readObject());
        objectInputStream.close();
        Log.d(TAG, "chats loaded " + chatList.size() );

        return chatList;
    }


    /**
     * deleteFile returns false for a missing file and that result is ignored, so calling this with
     * nothing cached changes nothing.
     */
    public void deleteFiles(){

        activity.deleteFile(CHATLIST_FILE_NAME);
        activity.deleteFile(NOTIFICATIONS_FILE_NAME);
        activity.deleteFile(USER_FILE_NAME);
        activity.deleteFile(TRIPLIST_FILE_NAME);
    }

    public void cacheNotifications(List<SocialRelated.Notifications> notificationList) throws IOException, ClassNotFoundException {
        FileOutputStream outputStream = activity.openFileOutput(NOTIFICATIONS_FILE_NAME, activity.MODE_PRIVATE);
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
        objectOutputStream.writeObject(notificationList);
        objectOutputStream.close();
        Log.d(TAG, "notif cached " + notificationList.size() );
    }

    @SuppressWarnings("unchecked")
    public List<SocialRelated.Notifications> loadCachedNotifications() throws IOException, ClassNotFoundException {

        List<SocialRelated.Notifications> notificationList = new ArrayList<>();

        ObjectInputStream objectInputStream = new ObjectInputStream(activity.openFileInput(NOTIFICATIONS_FILE_NAME));
        // This is the same unchecked copy as the trip and chat loaders, so the result is always a
        // new ArrayList, whatever list type was written.
        notificationList.addAll((List) objectInputStream.readObject());
        objectInputStream.close();
        Log.d(TAG, "notf loaded " + notificationList.size() );

        return notificationList;
    }

    /**
     * Leaves the user, trip and chat files in place, unlike deleteFiles.
     */
    public void deleteCachedNotifications(){
        Log.d(TAG, "notf deleted " );
        activity.deleteFile(NOTIFICATIONS_FILE_NAME);

    }

}
