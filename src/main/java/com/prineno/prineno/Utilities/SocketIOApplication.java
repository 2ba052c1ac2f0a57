package com.prineno.prineno.Utilities;

import android.app.Application;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * The app's Application: it owns the one socket.io socket of the chat, built when first asked
 * for; SocketSingleton wires it up and connects it.
 */
public class SocketIOApplication extends Application {
    private Socket mSocket;

    public Socket getSocket() {
        if (mSocket == null) {
            IO.Options options = new IO.Options();
            options.path = Constants.SOCKET_PATH;
            try {
                mSocket = IO.socket(Constants.SOCKET_URL, options);
            } catch (URISyntaxException e) {
                throw new RuntimeException(e);
            }
        }
        return mSocket;
    }
}
