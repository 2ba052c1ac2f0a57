/*
 * Turns a Volley request into an Apache HttpClient request and runs it on the wrapped client, with
 * its own request building so that DELETE can carry a body. performRequest builds the
 * method-specific request, copies headers, lets the onPrepareRequest hook adjust it, sets timeouts
 * and executes it synchronously. Body-carrying methods get a Content-Type header and, when the
 * request supplies a body, a byte-array entity.
 */
package com.prineno.prineno.Connection;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpClientStack;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class OwnHttpClientStack extends HttpClientStack {

    private static final String HEADER_CONTENT_TYPE = "Content-Type";

    /**
     * The superclass keeps the client as mClient, which performRequest uses for every execute
     * call.
     */
    public OwnHttpClientStack(HttpClient client) {
        super(client);
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        HttpUriRequest httpRequest = createHttpRequest(request, additionalHeaders);
        // setHeader replaces a header of the same name, so the request's own headers, applied
        // second, win over additionalHeaders, and both replace any Content-Type added while
        // building.
        addHeaders(httpRequest, additionalHeaders);
        addHeaders(httpRequest, request.getHeaders());

        // The hook runs before the timeouts are set, so any timeout it puts on these params is
        // overwritten by the next lines.
        onPrepareRequest(httpRequest);
        HttpParams httpParams = httpRequest.getParams();
        int timeoutMs = request.getTimeoutMs();
        // fixed connection timeout of 5s; socket timeout follows the request
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        // For example, a request whose timeout is 2500 ms gets a 5000 ms connect timeout and a
        // 2500 ms read timeout.
        HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);

        // Blocks until a response arrives; network failures reach Volley as IOException.
        return mClient.execute(httpRequest);
    }


    private static void addHeaders(HttpUriRequest httpRequest, Map<String, String> headers) {
        for (String key : headers.keySet()) {
            httpRequest.setHeader(key, headers.get(key));
        }
    }

    /* creates the appropriate subclass of HttpUriRequest according to the custom method */
    static HttpUriRequest createHttpRequest(Request<?> request, Map<String, String> additionalHeaders) throws AuthFailureError {
        // Each case maps one Volley method constant to a request object; POST, PUT, PATCH and the
        // custom DELETE can carry a body, while GET, HEAD, OPTIONS and TRACE never do.
        switch (request.getMethod()) {
            case Request.Method.GET:
                return new HttpGet(request.getUrl());
            case Request.Method.DELETE: // added custom to support delete to also send data in the body
                OwnHttpDelete httpDelete = new OwnHttpDelete(request.getUrl());
                httpDelete.addHeader(HEADER_CONTENT_TYPE, request.getBodyContentType());
                setEntityIfNonEmptyBody(httpDelete, request);
                return httpDelete;
            case Request.Method.POST:
                HttpPost httpPost = new HttpPost(request.getUrl());
                httpPost.addHeader(HEADER_CONTENT_TYPE, request.getBodyContentType());
                setEntityIfNonEmptyBody(httpPost, request);
                return httpPost;
            case Request.Method.PUT:
                HttpPut httpPut = new HttpPut(request.getUrl());
                httpPut.addHeader(HEADER_CONTENT_TYPE, request.getBodyContentType());
                setEntityIfNonEmptyBody(httpPut, request);
                return httpPut;
            case Request.Method.HEAD:
                return new HttpHead(request.getUrl());
            case Request.Method.OPTIONS:
                return new HttpOptions(request.getUrl());
            case Request.Method.TRACE:
                return new HttpTrace(request.getUrl());
            case Request.Method.PATCH:
                HttpPatch httpPatch = new HttpPatch(request.getUrl());
                httpPatch.addHeader(HEADER_CONTENT_TYPE, request.getBodyContentType());
                setEntityIfNonEmptyBody(httpPatch, request);
                return httpPatch;
            case Request.Method.DEPRECATED_GET_OR_POST:
                // This legacy method is decided by getPostBody: with a body it becomes a POST
                // using getPostBodyContentType, and with null it becomes a plain GET.
                byte[] postBody = request.getPostBody();
                if (postBody != null) {
                    HttpPost postRequest = new HttpPost(request.getUrl());
                    postRequest.addHeader(HEADER_CONTENT_TYPE, request.getPostBodyContentType());
                    HttpEntity entity = new ByteArrayEntity(postBody);
                    postRequest.setEntity(entity);
                    return postRequest;
                } else {
                    return new HttpGet(request.getUrl());
                }
            default:
                // Reached only for a method constant not listed above.
                throw new IllegalStateException("Unknown request method.");
        }
    }

    private static void setEntityIfNonEmptyBody(HttpEntityEnclosingRequestBase httpRequest, Request<?> request) throws AuthFailureError {

        byte[] body = request.getBody();
        // Only null is skipped; a zero-length array still becomes an empty entity.
        if (body != null) {
            HttpEntity entity = new ByteArrayEntity(body);
            httpRequest.setEntity(entity);
        }
    }

    // a POST-based request that reports DELETE as its method, so a DELETE can carry a body
    private static class OwnHttpDelete extends HttpPost {

        /**
         * getMethod returns this name, so the request goes out as DELETE while the POST base class
         * still accepts setEntity.
         */
        public static final String METHOD_NAME = "DELETE";

        public OwnHttpDelete() {
            super();
        }

        public OwnHttpDelete(URI uri) {
            super(uri);
        }

        public OwnHttpDelete(String uri) {
            super(uri);
        }

        @Override
        public String getMethod() {
            return METHOD_NAME;
        }
    }

}
