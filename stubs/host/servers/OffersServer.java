/*
 * Keeps tokens per app id and user id, and completed offers per token, in maps that start empty
 * with each new instance; handle is synchronized so concurrent requests share them one at a time.
 * Image requests skip the token check. Any other request except POST /app with an unknown token
 * gets an Invalid token error, malformed JSON gives Bad request, both with status 200, and an
 * unknown path gives 404. Posting the offer anchor adds offer_level_complete, which then shows up
 * in /offer/list and as completed=true.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stands in for the offer framework's backend (http://offers.example), as BackendHelper and
 * JsonFactory speak to it: POST /app gives the app's token for a user, GET /app?token lists the
 * anchors, GET /anchor/ID?token gives an anchor's banner or offer with its media, POST
 * /anchor/ID?token registers it (completing its offer), GET /offer/list?token lists the completed
 * offers, GET /media/ANCHOR_ORIENTATION.png serves the images. One app is known.
 */
public final class OffersServer implements HttpHandler {

    public static final String HOST = "offers.example";
    public static final String APP_ID = "twisted_lands";
    public static final String APP_KEY = "6f1d2b7c9e4a";
    /** A banner anchor and an offer anchor (tier 5, for an app not installed). */
    public static final String BANNER = "main_menu";
    public static final String OFFER = "level_complete";

    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, Set<String>> completed = new HashMap<String, Set<String>>();

    /** Starts the backend afresh: no tokens, nothing completed. */
    public static void start() {
        Port80.serve(HOST, new OffersServer());
    }

    public static void stop() {
        Port80.serve(HOST, null);
    }

    public static String media(String anchor, String orientation) {
        return "http://" + HOST + "/media/" + anchor + "_" + orientation + ".png";
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean post = "POST".equals(exchange.getRequestMethod());
        if (path.startsWith("/media/") && path.endsWith(".png")) {
            Port80.reply(exchange, 200, "image/png", png(path.contains("_landscape")));
            return;
        }
        Object answer;
        try {
            answer = answer(path, post, Port80.query(exchange).get("token"), post ? Port80.body(exchange) : null);
        } catch (JSONException e) {
            answer = "{\"error\": {\"message\": \"Bad request\"}}";
        }
        Port80.reply(exchange, answer == null ? 404 : 200, "application/json",
                String.valueOf(answer).getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject answer(String path, boolean post, String token, String body) throws JSONException {
        if (path.equals("/app") && post) {
            JSONObject app = new JSONObject(body);
            if (!APP_ID.equals(app.optString("app_id")) || !APP_KEY.equals(app.optString("app_key"))) {
                return error("Unknown application");
            }
            String key = APP_ID + "/" + app.optString("user_id");
            if (!tokens.containsKey(key)) {
                tokens.put(key, UUID.randomUUID().toString());
            }
            return new JSONObject().put("token", tokens.get(key));
        }
        if (!tokens.containsValue(token)) {
            return error("Invalid token");
        }
        Set<String> done = completed.computeIfAbsent(token, t -> new LinkedHashSet<String>());
        if (path.equals("/app")) {
            return new JSONObject().put("anchors", new JSONArray().put(BANNER).put(OFFER));
        }
        if (path.equals("/offer/list")) {
            JSONArray list = new JSONArray();
            for (String offer : done) {
                list.put(new JSONObject().put("_id", offer).put("tier", tier()));
            }
            return new JSONObject().put("data", list);
        }
        if (path.startsWith("/anchor/")) {
            String anchor = path.substring("/anchor/".length());
            if (post && anchor.equals(OFFER)) {
                done.add("offer_" + OFFER);
            }
            return new JSONObject().put("data", anchor(anchor, done));
        }
        return null;
    }

    private static Object anchor(String anchor, Set<String> done) throws JSONException {
        JSONObject media = new JSONObject().put("images", new JSONObject()
                .put("landscape", media(anchor, "landscape")).put("portrait", media(anchor, "portrait")));
        if (anchor.equals(BANNER)) {
            return new JSONObject().put("banner", media.put("_id", "banner_" + anchor).put("url", "http://" + HOST + "/promo"));
        }
        if (anchor.equals(OFFER)) {
            JSONObject app = new JSONObject().put("_id", "lite").put("name", "Twisted Lands Lite")
                    .put("gplay_package", "com.welberex.TwistedLandsLite")
                    .put("app_store_url", "market://details?id=com.welberex.TwistedLandsLite");
            JSONObject offer = new JSONObject().put("_id", "offer_" + anchor).put("title", "Play Twisted Lands Lite")
                    .put("tier", tier()).put("application", app);
            return new JSONObject().put("offer", offer).put("resources", media).put("completed", done.contains("offer_" + anchor));
        }
        return new JSONArray();
    }

    private static JSONObject tier() throws JSONException {
        return new JSONObject().put("_id", "5").put("title", "5 coins");
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("message", message));
    }

    /** A plain PNG: 60x40 orange for landscape, 40x60 blue for portrait. */
    private static byte[] png(boolean landscape) throws IOException {
        BufferedImage image = new BufferedImage(landscape ? 60 : 40, landscape ? 40 : 60, BufferedImage.TYPE_INT_RGB);
        int rgb = (landscape ? Color.ORANGE : Color.BLUE).getRGB();
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
