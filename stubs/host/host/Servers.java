package host;

/*
 * Starts the backend replacement once per JVM on free ports and points the app's settings at it,
 * before the app's Constants are read.
 */

import backend.Backend;

import java.io.IOException;
import java.io.UncheckedIOException;

public class Servers {
    private static Backend backend;

    public static synchronized Backend start() {
        if (backend == null) {
            try {
                backend = Backend.start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("prineno.url", backend.url());
            System.setProperty("prineno.places.url", backend.url());
            System.setProperty("prineno.socket.url", backend.socketUrl());
        }
        return backend;
    }
}
