package com.prineno.prineno.Utilities;

import android.app.Application;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * The app's Application: it owns the one socket.io socket of the chat, which SocketSingleton
 * wires up and connects.
 */
public class SocketIOApplication extends Application {
    private Socket mSocket;

    @Override
    public void onCreate() {
        super.onCreate();
        IO.Options options = new IO.Options();
        options.path = Constants.SOCKET_PATH;
        try {
            mSocket = IO.socket(Constants.SOCKET_URL, options);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    public Socket getSocket() {
        return mSocket;
    }
}
