package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for the services backend (http://services.example/entry.php) that
 * WelberexServicesAgent asks: GET /entry.php?ACTION&key=value...&hash=H, where H is the MD5 (32
 * hex digits) of the sorted parameter names followed by the app's hash key. The action
 * get-user-bonus-code gives each user of the app a bonus code of its own, kept for later asks.
 */
public final class ServicesServer implements HttpHandler {

    public static final String HOST = "services.example";
    public static final String APP_ID = "twisted_lands";
    public static final String HASH_KEY = "c81e728d9d4c";

    private final Map<String, String> codes = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();

    /** Starts the backend afresh: no codes given yet. */
    public static void start() {
        Port80.serve(HOST, new ServicesServer());
    }

    public static void stop() {
        Port80.serve(HOST, null);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = Port80.query(exchange);
        String action = query.isEmpty() ? "" : query.keySet().iterator().next();
        Map<String, String> parameters = new TreeMap<String, String>(query);
        parameters.remove(action);
        String hash = parameters.remove("hash");
        String answer;
        if (!exchange.getRequestURI().getPath().equals("/entry.php") || !"get-user-bonus-code".equals(action)) {
            answer = "{\"Error\": {\"message\": \"Unknown action\"}}";
        } else if (!APP_ID.equals(parameters.get("appid")) || hash == null
                || !hash.equals(md5(String.join("", parameters.keySet()) + HASH_KEY))) {
            answer = "{\"Error\": {\"message\": \"Invalid hash\"}}";
        } else {
            String user = parameters.get("appid") + "/" + parameters.get("userid");
            while (!codes.containsKey(user)) {
                String code = new BigInteger(40, random).toString(36);
                if (!codes.containsValue(code)) {
                    codes.put(user, code);
                }
            }
            answer = "{\"Response\": {\"code\": \"" + codes.get(user) + "\"}}";
        }
        Port80.reply(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
