/*
 * Stands in for Facebook's Graph API (graph.facebook.com), which the real Facebook SDK asks after a
 * login: GET /{version}/me (LoginPresenter asks for the email, the SDK for the profile) and
 * /{version}/{user-id} answer from the Facebook logins made here, found by the request's
 * access_token; an unknown token gets the Graph API's OAuth error; anything else (app settings,
 * events) gets an empty JSON object. login() is what Facebook's login screen does on success: it
 * gives a new access token of a Facebook user; userOf() is what Firebase asks the Graph API to
 * verify a Facebook credential. One HTTP server on 127.0.0.1, port chosen at start.
 * pointFacebook() sets the SDK's Facebook domain so that its graph URL ("https://graph." + domain)
 * names this server, and gives the JVM an https handler that carries such URLs to it (and refuses
 * every other https host). The connection it gives behaves as Android's does for a GET after
 * setChunkedStreamingMode (the JDK's would insist on a body).
 */
package com.aldedor.cryptoertalk.stubs;

import com.facebook.FacebookSdk;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GraphServer {

    /** access token -> {user id, email}. */
    private static final Map<String, String[]> accounts = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static HttpServer server;

    /** Starts the server once and returns its port; https URLs to it are carried to it from then on. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                String query = exchange.getRequestURI().getRawQuery();
                String token = null;
                for (String pair : query == null ? new String[0] : query.split("&")) {
                    if (pair.startsWith("access_token=")) {
                        token = URLDecoder.decode(pair.substring(13), "UTF-8");
                    }
                }
                String[] path = exchange.getRequestURI().getPath().split("/");
                String node = path.length == 3 ? path[2] : "";
                String[] account = token == null ? null : accounts.get(token);
                JSONObject body = new JSONObject();
                int status = 200;
                try {
                    if (account != null && (node.equals("me") || node.equals(account[0]))) {
                        body.put("id", account[0]);
                        // The fields parameter is ignored. Here me always gives id and email and
                        // never a name, whereas the Graph API gives id and name unless fields asks
                        // for others.
                        if (node.equals("me")) {
                            body.put("email", account[1]);
                        }
                    } else if (node.equals("me")) {
                        status = 400;
                        body.put("error", new JSONObject().put("message", "Invalid OAuth access token.")
                                .put("type", "OAuthException").put("code", 190));
                    }
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
                byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(status, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.start();
            final int port = server.getAddress().getPort();
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (!url.getHost().equals("127.0.0.1") || url.getPort() != port) {
                        throw new IOException("no outside host from this machine: " + url.getHost());
                    }
                    return new Connection(url, (HttpURLConnection) new URL("http", "127.0.0.1", port, url.getFile()).openConnection());
                }
            });
        }
        return server.getAddress().getPort();
    }

    /** Starts the server and points the Facebook SDK's Graph API requests at it. */
    public static int pointFacebook() throws IOException {
        int port = start();
        // The SDK's graph URL is "https://graph." + domain: the user-info part keeps that prefix.
        FacebookSdk.setFacebookDomain("facebook@127.0.0.1:" + port);
        return port;
    }

    /** A Facebook user's login to the app, as Facebook's login screen makes it; gives its new access token. */
    public static String login(String userId, String email) {
        String token = "EAA" + Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        // Tokens here never expire and are never revoked, unlike Facebook's.
        accounts.put(token, new String[]{userId, email});
        return token;
    }

    /** The id of the Facebook user whose access token this is, or null for a token that Facebook did not give. */
    public static String userOf(String token) {
        String[] account = accounts.get(token);
        return account == null ? null : account[0];
    }

    /** An https connection to this server, carried over plain HTTP. */
    private static final class Connection extends HttpURLConnection {
        private final HttpURLConnection http;
        private int chunkLength = -1;

        Connection(URL url, HttpURLConnection http) {
            super(url);
            this.http = http;
        }

        @Override public void setChunkedStreamingMode(int length) { chunkLength = length; }
        @Override public void setRequestMethod(String method) throws java.net.ProtocolException { http.setRequestMethod(method); }
        @Override public String getRequestMethod() { return http.getRequestMethod(); }
        @Override public void setRequestProperty(String key, String value) { http.setRequestProperty(key, value); }
        @Override public void addRequestProperty(String key, String value) { http.addRequestProperty(key, value); }
        @Override public String getRequestProperty(String key) { return http.getRequestProperty(key); }
        @Override public void setDoOutput(boolean doOutput) { http.setDoOutput(doOutput); }
        @Override public boolean getDoOutput() { return http.getDoOutput(); }
        @Override public void setDoInput(boolean doInput) { http.setDoInput(doInput); }
        @Override public void setUseCaches(boolean useCaches) { http.setUseCaches(useCaches); }
        @Override public void setConnectTimeout(int timeout) { http.setConnectTimeout(timeout); }
        @Override public void setReadTimeout(int timeout) { http.setReadTimeout(timeout); }
        @Override public OutputStream getOutputStream() throws IOException {
            if (chunkLength >= 0) {
                http.setChunkedStreamingMode(chunkLength);
            }
            return http.getOutputStream();
        }
        @Override public InputStream getInputStream() throws IOException { return http.getInputStream(); }
        @Override public InputStream getErrorStream() { return http.getErrorStream(); }
        @Override public int getResponseCode() throws IOException { return http.getResponseCode(); }
        @Override public String getResponseMessage() throws IOException { return http.getResponseMessage(); }
        @Override public String getHeaderField(String name) { return http.getHeaderField(name); }
        @Override public String getHeaderField(int n) { return http.getHeaderField(n); }
        @Override public String getHeaderFieldKey(int n) { return http.getHeaderFieldKey(n); }
        @Override public Map<String, List<String>> getHeaderFields() { return http.getHeaderFields(); }
        @Override public String getContentType() { return http.getContentType(); }
        @Override public int getContentLength() { return http.getContentLength(); }
        @Override public void connect() throws IOException { http.connect(); }
        @Override public void disconnect() { http.disconnect(); }
        @Override public boolean usingProxy() { return false; }
    }
}
