package com.prineno.prineno.Jobs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Another user of the backend, outside the app under test: signs up and then calls the backend
 * with its own session, as the app would for that user.
 */
public class BackendClient {
    private final String url;
    /**
     * Null until a reply sets a session cookie; each later call sends it back, and any later
     * session cookie replaces it.
     */
    private String session;
    public String id;

    public BackendClient(String url) {
        this.url = url;
    }

    public static BackendClient signUp(String url, String email, String firstName, String lastName) {
        BackendClient client = new BackendClient(url);
        try {
            // Every client made here gets the password secret1, which the tests' logIn and
            // befriend calls rely on; the signup reply both gives the id read below and, through
            // call, sets the session.
            JSONObject user = new JSONObject(client.call("POST", "/webapi/signup", new JSONObject()
                    .put("email", email).put("password", "secret1")
                    .put("firstName", firstName).put("lastName", lastName).toString()));
            client.id = user.getString("_id");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return client;
    }

    /** A JSON body, or none; the reply's text. Fails on an error status. */
    public String call(String method, String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url + path).openConnection();
            c.setRequestMethod(method);
            if (session != null)
                c.setRequestProperty("Cookie", "session=" + session);
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            // On an error status the connection may have no error stream; read then gives an empty
            // text.
            if (c.getResponseCode() >= 400)
                throw new IllegalStateException(method + " " + path + ": " + c.getResponseCode() + " " + read(c.getErrorStream()));
            // Header names are compared ignoring case, so Set-Cookie is found however the server
            // spells it.
            for (String cookie : c.getHeaderFields().entrySet().stream()
                    .filter(e -> "set-cookie".equalsIgnoreCase(e.getKey()))
                    .flatMap(e -> e.getValue().stream()).toArray(String[]::new)) {
                if (cookie.startsWith("session="))
                    session = cookie.substring(8, cookie.contains(";") ? cookie.indexOf(';') : cookie.length());
            }
            return read(c.getInputStream());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The session cookie's value. */
    public String session() {
        return session;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // A null stream reads as an empty text instead of failing.
        while (in != null && (n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }
}
