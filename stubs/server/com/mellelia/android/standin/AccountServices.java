package com.mellelia.android.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the services ntlogin and thirdparty reach, on the seed data in accounts.json and
 * the accounts of users.json (which NtStoreApi shares):
 * <ul>
 * <li>the NT account API as ntlogin's GlobalConstant.ResourceUrl builds it: accounts, login
 * tokens (also for a bound third-party account), password resets, per-app user profiles and
 * bound third-party accounts. Each account has one token, sent as "Authorization: token ...".
 * Refused input is answered with {"errors": {...}}, a password reset for an unknown e-mail with
 * 422;</li>
 * <li>the QQ openid endpoint (/oauth2.0/me), answering JSONP like graph.qq.com;</li>
 * <li>the geocoder (/maps/api/geocode/json), answering the seeded place nearest to latlng in
 * Google's form;</li>
 * <li>image upload (/uploads): a multipart post stores the file and answers its url.</li>
 * </ul>
 */
public class AccountServices {

    /** The app_id meta-data of the app's manifest. */
    static final int APP_ID = 1;

    private static final Pattern ACCOUNT = Pattern.compile("/accounts/(\\d+)(/social_accounts(?:/(\\w+))?)?");
    private static final Pattern USER = Pattern.compile("/apps/" + APP_ID + "/users/(\\d+)");
    private static final Pattern EMAIL = Pattern.compile("[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}");

    private final String base;
    private final Map<Integer, JsonObject> accounts = new HashMap<Integer, JsonObject>();
    private final Map<Integer, JsonObject> profiles = new HashMap<Integer, JsonObject>();
    private final Map<String, String> qqOpenids = new HashMap<String, String>();
    private final JsonArray places;
    private final List<byte[]> uploads = new ArrayList<byte[]>();
    private final List<String> uploadTypes = new ArrayList<String>();

    public AccountServices(StandInServer standIn) {
        base = standIn.url();
        JsonObject seed = JsonParser.parseString(StandInServer.seed("accounts.json").replace("{server}", base)).getAsJsonObject();
        for (JsonElement user : JsonParser.parseString(StandInServer.seed("users.json")).getAsJsonArray()) {
            JsonObject account = user.getAsJsonObject();
            account.add("social_accounts", new JsonArray());
            accounts.put(account.get("id").getAsInt(), account);
        }
        for (JsonElement social : seed.getAsJsonArray("social_accounts")) {
            JsonObject entry = social.getAsJsonObject().deepCopy();
            accounts.get(entry.remove("id").getAsInt()).getAsJsonArray("social_accounts").add(entry);
        }
        for (JsonElement profile : seed.getAsJsonArray("profiles")) {
            profiles.put(profile.getAsJsonObject().get("id").getAsInt(), profile.getAsJsonObject());
        }
        for (JsonElement qq : seed.getAsJsonArray("qq")) {
            qqOpenids.put(qq.getAsJsonObject().get("access_token").getAsString(), qq.getAsJsonObject().get("openid").getAsString());
        }
        places = seed.getAsJsonArray("places");

        standIn.handle("/accounts", new Handler() {
            @Override
            void reply(HttpExchange exchange, String path) throws IOException {
                accounts(exchange, path);
            }
        });
        standIn.handle("/apps/" + APP_ID + "/tokens", new Handler() {
            @Override
            void reply(HttpExchange exchange, String path) throws IOException {
                JsonObject body = json(exchange);
                JsonObject account = byEmail(text(body, "email"));
                if (account == null || !account.get("password").getAsString().equals(text(body, "password"))) {
                    StandInServer.sendJson(exchange, 200, errors("password", "does not match the e-mail"));
                } else {
                    StandInServer.sendJson(exchange, 201, token(account).toString());
                }
            }
        });
        standIn.handle("/apps/" + APP_ID + "/social/tokens", new Handler() {
            @Override
            void reply(HttpExchange exchange, String path) throws IOException {
                socialToken(exchange);
            }
        });
        standIn.handle("/oauth2.0/me", new Handler() {
            @Override
            void reply(HttpExchange exchange, String path) throws IOException {
                String accessToken = StandInServer.params(exchange).get("access_token");
                String openid = accessToken == null ? null : qqOpenids.get(accessToken);
                // The client_id is fixed here, while the real endpoint answers the id of the app
                // the token was issued to; openids come only from the seeded qq tokens.
                int status = accessToken == null ? 400 : 200;
                String json = openid == null ? "{\"error\":100016,\"error_description\":\"access token check failed\"}"
                        : "{\"client_id\":\"YOUR_TENCENT_APP_ID\",\"openid\":\"" + openid + "\"}";
                StandInServer.send(exchange, status, "text/html", ("callback( " + json + " );").getBytes(StandardCharsets.UTF_8));
            }
        });
        standIn.handle("/maps/api/geocode/json", new Handler() {
            @Override
            void reply(HttpExchange exchange, String path) throws IOException {
                StandInServer.sendJson(exchange, 200, geocode(StandInServer.params(exchange).get("latlng")).toString());
            }
        });
        standIn.handle("/uploads", new Handler() {
            @Override
            void reply(HttpExchange exchange, String path) throws IOException {
                uploads(exchange, path);
            }
        });
    }

    /** The profiles, handed on by NtStoreApi, which serves /apps/1/users/. */
    final HttpHandler users = new Handler() {
        @Override
        void reply(HttpExchange exchange, String path) throws IOException {
            users(exchange, path);
        }
    };

    /** Runs one reply at a time, so the data needs no further locking. */
    private abstract class Handler implements HttpHandler {
        abstract void reply(HttpExchange exchange, String path) throws IOException;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            synchronized (AccountServices.this) {
                reply(exchange, exchange.getRequestURI().getPath());
            }
        }
    }

    private void accounts(HttpExchange exchange, String path) throws IOException {
        boolean post = "POST".equals(exchange.getRequestMethod());
        JsonObject body = post ? json(exchange) : new JsonObject();
        if (path.equals("/accounts")) {
            String email = text(body, "email");
            String password = text(body, "password");
            if (email == null || !EMAIL.matcher(email).matches()) {
                StandInServer.sendJson(exchange, 200, errors("email", "is not an e-mail address"));
            } else if (byEmail(email) != null) {
                StandInServer.sendJson(exchange, 200, errors("email", "has already been taken"));
            } else if (password == null || password.length() < 6) {
                StandInServer.sendJson(exchange, 200, errors("password", "is too short"));
            } else {
                JsonObject account = newAccount();
                account.addProperty("email", email);
                account.addProperty("password", password);
                JsonObject reply = token(account);
                reply.addProperty("email", email);
                StandInServer.sendJson(exchange, 201, reply.toString());
            }
            return;
        }
        if (path.equals("/accounts/password_reseters")) {
            if (byEmail(text(body, "email")) == null) {
                StandInServer.sendJson(exchange, 422, errors("email", "is not registered"));
            } else {
                StandInServer.sendJson(exchange, 201, "{}");
            }
            return;
        }
        Matcher m = ACCOUNT.matcher(path);
        if (!m.matches() || !accounts.containsKey(Integer.valueOf(m.group(1)))) {
            notFound(exchange);
            return;
        }
        JsonObject account = accounts.get(Integer.valueOf(m.group(1)));
        if (!account.equals(caller(exchange))) {
            StandInServer.sendJson(exchange, 401, "{\"message\":\"Unauthorized\"}");
            return;
        }
        JsonArray social = account.getAsJsonArray("social_accounts");
        if (m.group(2) != null && post && m.group(3) == null) {
            // Binding: one account per platform, and a third-party account binds to one account.
            String platform = text(body, "platform");
            String openid = text(body, "openid");
            if (platform == null || openid == null) {
                StandInServer.sendJson(exchange, 200, errors("social_account", "needs platform and openid"));
                return;
            }
            JsonObject owner = bySocial(platform, openid);
            if (owner != null && owner != account) {
                StandInServer.sendJson(exchange, 200, errors("openid", "is bound to another account"));
                return;
            }
            unbind(social, platform);
            JsonObject entry = new JsonObject();
            entry.addProperty("platform", platform);
            entry.addProperty("openid", openid);
            social.add(entry);
            StandInServer.sendJson(exchange, 201, publicAccount(account).toString());
        } else if (m.group(3) != null && post) {
            // Unbinding: a post to the platform's entry removes it.
            if (!unbind(social, m.group(3))) {
                StandInServer.sendJson(exchange, 200, errors("platform", "is not bound"));
            } else {
                StandInServer.sendJson(exchange, 200, publicAccount(account).toString());
            }
        } else if (m.group(2) == null && !post) {
            StandInServer.sendJson(exchange, 200, publicAccount(account).toString());
        } else {
            notFound(exchange);
        }
    }

    /**
     * Logs in the account bound to the third-party account, making one for a new user. A QQ
     * access token must be the one graph.qq.com gave for that openid.
     */
    private void socialToken(HttpExchange exchange) throws IOException {
        JsonObject body = json(exchange);
        String platform = text(body, "platform");
        String openid = text(body, "openid");
        if (platform == null || openid == null) {
            StandInServer.sendJson(exchange, 200, errors("social_account", "needs platform and openid"));
            return;
        }
        if ("tencent".equals(platform) && !openid.equals(qqOpenids.get(text(body, "access_token")))) {
            StandInServer.sendJson(exchange, 200, errors("access_token", "is not valid for the openid"));
            return;
        }
        JsonObject account = bySocial(platform, openid);
        if (account == null) {
            account = newAccount();
            JsonObject entry = new JsonObject();
            entry.addProperty("platform", platform);
            entry.addProperty("openid", openid);
            account.getAsJsonArray("social_accounts").add(entry);
        }
        StandInServer.sendJson(exchange, 201, token(account).toString());
    }

    /**
     * Profiles in the app: anyone reads one; its own account creates (creators) or changes it.
     */
    private void users(HttpExchange exchange, String path) throws IOException {
        boolean post = "POST".equals(exchange.getRequestMethod());
        JsonObject caller = caller(exchange);
        if (path.equals("/apps/" + APP_ID + "/users/creators") && post) {
            if (caller == null) {
                StandInServer.sendJson(exchange, 401, "{\"message\":\"Unauthorized\"}");
                return;
            }
            int id = caller.get("id").getAsInt();
            if (profiles.containsKey(id)) {
                StandInServer.sendJson(exchange, 200, errors("user", "already has a profile"));
                return;
            }
            JsonObject profile = json(exchange);
            profile.addProperty("id", id);
            profiles.put(id, profile);
            StandInServer.sendJson(exchange, 201, profile.toString());
            return;
        }
        Matcher m = USER.matcher(path);
        JsonObject profile = m.matches() ? profiles.get(Integer.valueOf(m.group(1))) : null;
        if (profile == null) {
            notFound(exchange);
        } else if (!post) {
            StandInServer.sendJson(exchange, 200, profile.toString());
        } else if (caller == null || caller.get("id").getAsInt() != profile.get("id").getAsInt()) {
            StandInServer.sendJson(exchange, 401, "{\"message\":\"Unauthorized\"}");
        } else {
            for (Map.Entry<String, JsonElement> field : json(exchange).entrySet()) {
                if (!field.getKey().equals("id")) {
                    profile.add(field.getKey(), field.getValue());
                }
            }
            StandInServer.sendJson(exchange, 200, profile.toString());
        }
    }

    private JsonObject geocode(String latlng) {
        JsonObject reply = new JsonObject();
        JsonArray results = new JsonArray();
        reply.add("results", results);
        String[] parts = latlng == null ? new String[0] : latlng.split(",");
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(parts[0]);
            lng = Double.parseDouble(parts[1]);
        } catch (RuntimeException e) {
            reply.addProperty("status", "INVALID_REQUEST");
            return reply;
        }
        // The seeded place with the smallest squared difference in degrees always wins, however
        // far away. The reply is therefore never ZERO_RESULTS, as Google's can be, and it holds
        // only district, city and province.
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement element : places) {
            JsonObject place = element.getAsJsonObject();
            double dLat = place.get("lat").getAsDouble() - lat;
            double dLng = place.get("lng").getAsDouble() - lng;
            if (dLat * dLat + dLng * dLng < best) {
                best = dLat * dLat + dLng * dLng;
                nearest = place;
            }
        }
        JsonObject result = new JsonObject();
        JsonArray components = new JsonArray();
        components.add(component(nearest, "district", "sublocality"));
        components.add(component(nearest, "city", "locality"));
        components.add(component(nearest, "province", "administrative_area_level_1"));
        result.add("address_components", components);
        result.addProperty("formatted_address", nearest.get("province").getAsString() + nearest.get("city").getAsString()
                + nearest.get("district").getAsString());
        results.add(result);
        reply.addProperty("status", "OK");
        return reply;
    }

    private static JsonObject component(JsonObject place, String key, String type) {
        JsonObject component = new JsonObject();
        component.addProperty("long_name", place.get(key).getAsString());
        component.addProperty("short_name", place.get(key).getAsString());
        JsonArray types = new JsonArray();
        types.add(type);
        types.add("political");
        component.add("types", types);
        return component;
    }

    /**
     * A multipart post stores its file part; GET /uploads/n serves the n-th file back.
     */
    private void uploads(HttpExchange exchange, String path) throws IOException {
        if ("GET".equals(exchange.getRequestMethod()) && path.matches("/uploads/\\d+")) {
            int n = Integer.parseInt(path.substring("/uploads/".length()));
            if (n >= 1 && n <= uploads.size()) {
                StandInServer.send(exchange, 200, uploadTypes.get(n - 1), uploads.get(n - 1));
            } else {
                notFound(exchange);
            }
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        // Bytes as ISO-8859-1 text, so positions found in the text are positions in the bytes.
        String body = new String((byte[]) exchange.getAttribute("bytes"), StandardCharsets.ISO_8859_1);
        if (b >= 0) {
            String boundary = "--" + type.substring(b + "boundary=".length()).replace("\"", "");
            for (String part : body.split(Pattern.quote(boundary))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd < 0 || !part.substring(0, headerEnd).contains("filename=")) {
                    continue;
                }
                Matcher m = Pattern.compile("(?i)Content-Type: *([^\r\n]+)").matcher(part.substring(0, headerEnd));
                uploadTypes.add(m.find() ? m.group(1).trim() : "application/octet-stream");
                // The part's content ends with the CRLF that comes before the next boundary.
                uploads.add(part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                StandInServer.sendJson(exchange, 201, "{\"url\":\"" + base + "/uploads/" + uploads.size() + "\"}");
                return;
            }
        }
        StandInServer.sendJson(exchange, 200, errors("image", "is missing"));
    }

    private JsonObject newAccount() {
        JsonObject account = new JsonObject();
        int id = Collections.max(accounts.keySet()) + 1;
        account.addProperty("id", id);
        account.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        account.add("social_accounts", new JsonArray());
        accounts.put(id, account);
        return account;
    }

    /** The account's login token: {"id": ..., "token": ...}. */
    private static JsonObject token(JsonObject account) {
        JsonObject reply = new JsonObject();
        reply.add("id", account.get("id"));
        reply.add("token", account.get("token"));
        return reply;
    }

    /** The account whose token the Authorization header carries, or null. */
    JsonObject caller(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("token ")) {
            return null;
        }
        for (JsonObject account : accounts.values()) {
            if (authorization.substring("token ".length()).equals(text(account, "token"))) {
                return account;
            }
        }
        return null;
    }

    private JsonObject byEmail(String email) {
        for (JsonObject account : accounts.values()) {
            if (account.has("email") && account.get("email").getAsString().equalsIgnoreCase(String.valueOf(email))) {
                return account;
            }
        }
        return null;
    }

    private JsonObject bySocial(String platform, String openid) {
        for (JsonObject account : accounts.values()) {
            for (JsonElement social : account.getAsJsonArray("social_accounts")) {
                if (platform.equals(text(social.getAsJsonObject(), "platform")) && openid.equals(text(social.getAsJsonObject(), "openid"))) {
                    return account;
                }
            }
        }
        return null;
    }

    private static boolean unbind(JsonArray social, String platform) {
        for (int i = 0; i < social.size(); i++) {
            if (platform.equals(text(social.get(i).getAsJsonObject(), "platform"))) {
                social.remove(i);
                return true;
            }
        }
        return false;
    }

    /** The account without its password and token. */
    private static JsonObject publicAccount(JsonObject account) {
        JsonObject copy = account.deepCopy();
        copy.remove("password");
        copy.remove("token");
        return copy;
    }

    private static JsonObject json(HttpExchange exchange) {
        try {
            return JsonParser.parseString(StandInServer.body(exchange)).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String errors(String field, String message) {
        JsonObject errors = new JsonObject();
        JsonArray messages = new JsonArray();
        messages.add(message);
        errors.add(field, messages);
        JsonObject reply = new JsonObject();
        reply.add("errors", errors);
        return reply.toString();
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        StandInServer.sendJson(exchange, 404, "{\"message\":\"Not Found\"}");
    }
}
