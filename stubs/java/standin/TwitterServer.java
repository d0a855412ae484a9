package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import twitter4j.conf.ConfigurationBuilder;

/**
 * Stand-in for Twitter's servers (they can't be reached here): a small HTTP server on this
 * machine, on the port of twitter4j's restBaseURL setting, for the calls the app makes. OAuth 1.0a
 * request_token (for the consumer key it was started with), an authorize page standing for the
 * browser sign-in (it sends the user back to the callback with oauth_token and oauth_verifier),
 * access_token, and statuses/update_with_media, whose statuses it keeps.
 */
public class TwitterServer {

    /** A status posted through the stand-in: its text and its picture. */
    public static class Status {
        public final String text;
        public final byte[] media;

        Status(String text, byte[] media) {
            this.text = text;
            this.media = media;
        }
    }

    public final List<Status> statuses = Collections.synchronizedList(new ArrayList<Status>());

    private final String mConsumerKey;
    private final HttpServer mServer;
    /** Request token -> its callback URL, then its verifier once authorized. */
    private final Map<String, String[]> mRequestTokens = Collections.synchronizedMap(new HashMap<String, String[]>());
    private final Map<String, String> mAccessTokens = Collections.synchronizedMap(new HashMap<String, String>());

    public TwitterServer(String consumerKey) throws IOException {
        mConsumerKey = consumerKey;
        int port = URI.create(new ConfigurationBuilder().build().getRestBaseURL()).getPort();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Only the parameter values are read: oauth_signature, timestamp, nonce and token secrets
        // are never checked, whereas Twitter rejects a request whose signature does not match.
        Map<String, String> oauth = oauthParameters(exchange.getRequestHeaders().getFirst("Authorization"));
        String token = oauth.get("oauth_token");
        if (path.equals("/oauth/request_token")) {
            if (!mConsumerKey.equals(oauth.get("oauth_consumer_key")) || oauth.get("oauth_callback") == null) {
                reply(exchange, 401, "text/plain", "Unknown consumer");
                return;
            }
            String requestToken = newToken();
            mRequestTokens.put(requestToken, new String[] { oauth.get("oauth_callback"), null });
            reply(exchange, 200, "application/x-www-form-urlencoded", "oauth_token=" + requestToken
                    + "&oauth_token_secret=" + newToken() + "&oauth_callback_confirmed=true");
        } else if (path.equals("/oauth/authorize")) {
            String requestToken = query(exchange.getRequestURI().getRawQuery()).get("oauth_token");
            String[] pending = requestToken == null ? null : mRequestTokens.get(requestToken);
            if (pending == null) {
                reply(exchange, 404, "text/plain", "Unknown request token");
                return;
            }
            // No sign-in or consent page is shown: the redirect back to the callback happens at
            // once, where Twitter first asks the user to sign in and allow the app.
            pending[1] = newToken();
            exchange.getResponseHeaders().set("Location",
                    pending[0] + "?oauth_token=" + requestToken + "&oauth_verifier=" + pending[1]);
            exchange.sendResponseHeaders(302, -1);
        } else if (path.equals("/oauth/access_token")) {
            String[] pending = token == null ? null : mRequestTokens.get(token);
            if (pending == null || pending[1] == null || !pending[1].equals(oauth.get("oauth_verifier"))) {
                reply(exchange, 401, "text/plain", "Invalid request token or verifier");
                return;
            }
            mRequestTokens.remove(token);
            String accessToken = newToken();
            String secret = newToken();
            // Access tokens here never expire or get revoked, and the stored secret is never
            // compared against anything.
            mAccessTokens.put(accessToken, secret);
            // user_id 1 and screen_name scanthat are the same for every sign-in.
            reply(exchange, 200, "application/x-www-form-urlencoded", "oauth_token=" + accessToken
                    + "&oauth_token_secret=" + secret + "&user_id=1&screen_name=scanthat");
        } else if (path.equals("/1.1/statuses/update_with_media.json")) {
            if (token == null || !mAccessTokens.containsKey(token)) {
                reply(exchange, 401, "application/json",
                        "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
                return;
            }
            Map<String, byte[]> parts = multipart(exchange);
            String text = new String(parts.get("status"), StandardCharsets.UTF_8);
            int id;
            synchronized (statuses) {
                statuses.add(new Status(text, parts.get("media[]")));
                // Ids run 1, 2, 3 in posting order, unlike Twitter's large unique status ids.
                id = statuses.size();
            }
            String createdAt = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
            // The reply holds only id, id_str, text, created_at and a fixed user, far fewer fields
            // than a Twitter status object carries.
            reply(exchange, 200, "application/json", "{\"id\":" + id + ",\"id_str\":\"" + id
                    + "\",\"text\":\"" + text.replace("\\", "\\\\").replace("\"", "\\\"")
                    + "\",\"created_at\":\"" + createdAt + "\",\"user\":{\"id\":1,\"screen_name\":\"scanthat\"}}");
        } else {
            // Every other Twitter endpoint answers 404 here.
            reply(exchange, 404, "text/plain", "Not found");
        }
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The parameters of an "OAuth k="v", ..." Authorization header. */
    private static Map<String, String> oauthParameters(String header) {
        Map<String, String> parameters = new HashMap<String, String>();
        if (header != null && header.startsWith("OAuth ")) {
            for (String pair : header.substring(6).split(",")) {
                String[] keyValue = pair.trim().split("=", 2);
                if (keyValue.length == 2) {
                    parameters.put(keyValue[0], decode(keyValue[1].replace("\"", "")));
                }
            }
        }
        return parameters;
    }

    private static Map<String, String> query(String query) {
        Map<String, String> parameters = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] keyValue = pair.split("=", 2);
                parameters.put(decode(keyValue[0]), keyValue.length == 2 ? decode(keyValue[1]) : "");
            }
        }
        return parameters;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    /** The named parts of a multipart/form-data body. */
    private static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] boundary = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
        InputStream in = exchange.getRequestBody();
        in.transferTo(body);
        byte[] data = body.toByteArray();
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        int start = indexOf(data, boundary, 0);
        while (start >= 0) {
            int partStart = start + boundary.length + 2;
            int end = indexOf(data, boundary, partStart);
            if (end < 0) {
                break;
            }
            byte[] part = Arrays.copyOfRange(data, partStart, end);
            int headersEnd = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            String headers = new String(part, 0, headersEnd, StandardCharsets.ISO_8859_1);
            int nameStart = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameStart, headers.indexOf('"', nameStart));
            parts.put(name, Arrays.copyOfRange(part, headersEnd + 4, part.length));
            start = end;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }
}
