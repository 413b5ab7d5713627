package com.mellelia.android.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the NT store API as ntstore's GlobalConstant.ResourceUrl builds it, for the app id
 * of the manifest (1), on the seed data in stubs/server-data: commodities with sort, direction,
 * cursor paging by commodity_id, collection, term and city filters; collections,
 * recommendations, recommended apps, shops and the app version; collecting and liking commodities
 * and shops per user behind "Authorization: token ..." (AccountServices' accounts); and the
 * reports, whose bodies StandInServer records. "{server}" in the seed text becomes the server's
 * address.
 */
public class NtStoreApi {

    static final String APP = "/apps/1";

    private final JsonArray commodities;
    private final JsonArray collections;
    private final JsonArray shops;
    private final AccountServices accounts;
    private final Map<Integer, Set<String>> collectedCommodities = new HashMap<Integer, Set<String>>();
    private final Map<Integer, Set<String>> collectedShops = new HashMap<Integer, Set<String>>();
    private final Map<String, Set<Integer>> likers = new HashMap<String, Set<Integer>>();

    public NtStoreApi(final StandInServer server, AccountServices accounts) {
        this.accounts = accounts;
        commodities = seed(server, "commodities.json").getAsJsonArray();
        collections = seed(server, "collections.json").getAsJsonArray();
        shops = seed(server, "shops.json").getAsJsonArray();
        final JsonElement recommendations = seed(server, "recommendations.json");
        final JsonElement apps = seed(server, "recommended_apps.json");
        final JsonElement version = seed(server, "version.json");

        server.handle(APP + "/commodities", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String[] parts = rest(exchange, APP + "/commodities");
                if (parts.length == 0) {
                    StandInServer.sendJson(exchange, 200, filter(StandInServer.params(exchange)).toString());
                } else if (parts.length == 1) {
                    one(exchange, find(commodities, "commodity_id", parts[0]));
                } else {
                    act(exchange, find(commodities, "commodity_id", parts[0]), parts[0], parts[1], collectedCommodities, "c");
                }
            }
        });
        server.handle(APP + "/search", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StandInServer.sendJson(exchange, 200, filter(StandInServer.params(exchange)).toString());
            }
        });
        server.handle(APP + "/taobao_commodities/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                one(exchange, find(commodities, "taobao_id", rest(exchange, APP + "/taobao_commodities")[0]));
            }
        });
        server.handle(APP + "/collections", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String[] parts = rest(exchange, APP + "/collections");
                if (parts.length == 0) {
                    StandInServer.sendJson(exchange, 200, collections.toString());
                } else {
                    one(exchange, find(collections, "id", parts[0]));
                }
            }
        });
        server.handle(APP + "/recommendations", fixed(recommendations));
        server.handle(APP + "/recommended_apps", fixed(apps));
        server.handle(APP + "/version", fixed(version));
        server.handle(APP + "/recommended_shops", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonArray list = new JsonArray();
                for (JsonElement shop : shops) {
                    if (shop.getAsJsonObject().get("recommended").getAsBoolean()) list.add(shop);
                }
                StandInServer.sendJson(exchange, 200, list.toString());
            }
        });
        server.handle(APP + "/shops", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String[] parts = rest(exchange, APP + "/shops");
                if (parts.length == 0) {
                    // The term is looked for in the nickname and the shop's title.
                    String term = lower(StandInServer.params(exchange).get("term"));
                    JsonArray list = new JsonArray();
                    for (JsonElement shop : shops) {
                        JsonObject object = shop.getAsJsonObject();
                        if (lower(text(object, "taobao_nickname")).contains(term)
                                || lower(text(object.getAsJsonObject("tb_shop"), "title")).contains(term)) {
                            list.add(shop);
                        }
                    }
                    StandInServer.sendJson(exchange, 200, list.toString());
                } else {
                    act(exchange, find(shops, "id", parts[0]), parts[0], parts.length > 1 ? parts[1] : "", collectedShops, "s");
                }
            }
        });
        server.handle(APP + "/taobao_shops", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String nickname = StandInServer.params(exchange).get("nickname");
                JsonArray list = new JsonArray();
                for (JsonElement shop : shops) {
                    if (text(shop.getAsJsonObject(), "taobao_nickname").equals(nickname)) list.add(shop);
                }
                StandInServer.sendJson(exchange, 200, list.toString());
            }
        });
        for (String report : new String[]{"stats", "starts", "closes", "local_shoppings", "orders"}) {
            server.handle(APP + "/" + report, new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    boolean post = "POST".equals(exchange.getRequestMethod());
                    StandInServer.sendJson(exchange, post ? 201 : 405, "{}");
                }
            });
        }
        server.handle(APP + "/users/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // /users/<id>/collected_commodities[/...] and /users/<id>/collected_shops; the
                // other paths are the account API's profiles.
                String[] parts = rest(exchange, APP + "/users");
                if (parts.length < 2 || !parts[0].matches("\\d+") || !parts[1].matches("collected_(commodities|shops)")) {
                    accounts.users.handle(exchange);
                    return;
                }
                int id = Integer.parseInt(parts[0]);
                if (!owner(exchange, id)) return;
                if (parts[1].equals("collected_commodities")) collectedCommodities(exchange, id);
                else StandInServer.sendJson(exchange, 200, pick(shops, "id", set(collectedShops, id), "is_collected").toString());
            }
        });
    }

    private static JsonElement seed(StandInServer server, String name) {
        return JsonParser.parseString(StandInServer.seed(name).replace("{server}", server.url()));
    }

    private static HttpHandler fixed(final JsonElement reply) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StandInServer.sendJson(exchange, 200, reply.toString());
            }
        };
    }

    /**
     * The path's segments after the prefix, e.g. "/apps/1/commodities/3/likers" after
     * "/apps/1/commodities" gives ["3", "likers"].
     */
    private static String[] rest(HttpExchange exchange, String prefix) {
        String rest = exchange.getRequestURI().getPath().substring(prefix.length()).replaceAll("^/+|/+$", "");
        return rest.isEmpty() ? new String[0] : rest.split("/");
    }

    private static void one(HttpExchange exchange, JsonObject object) throws IOException {
        if (object == null) {
            StandInServer.sendJson(exchange, 404, "{\"message\":\"Not Found\"}");
        } else {
            StandInServer.sendJson(exchange, 200, object.toString());
        }
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            if (text(element.getAsJsonObject(), key).equals(value)) return element.getAsJsonObject();
        }
        return null;
    }

    private static String text(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase();
    }

    /**
     * The commodities the query asks for: filtered by collections (any of the comma-separated
     * ids), term (in the name) and city; sorted by sortby in direction (desc unless "asc"); then
     * those after the cursor's commodity_id, at most count (20 when not given).
     */
    private JsonArray filter(Map<String, String> params) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        String term = lower(params.get("term"));
        String city = params.get("city");
        String collectionIds = params.get("collections");
        for (JsonElement element : commodities) {
            JsonObject commodity = element.getAsJsonObject();
            if (!lower(text(commodity, "name")).contains(term)) continue;
            if (city != null && !city.equals(text(commodity, "city"))) continue;
            if (collectionIds != null && !inCollections(commodity, collectionIds.split(","))) continue;
            list.add(commodity);
        }
        final String sortBy = params.get("sortby");
        if (sortBy != null) {
            Comparator<JsonObject> order = new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Double.compare(a.get(sortBy).getAsDouble(), b.get(sortBy).getAsDouble());
                }
            };
            Collections.sort(list, "asc".equals(params.get("direction")) ? order : Collections.reverseOrder(order));
        }
        int from = 0;
        String cursor = params.get("cursor");
        if (cursor != null) {
            from = list.size();
            for (int i = 0; i < list.size(); i++) {
                if (text(list.get(i), "commodity_id").equals(cursor)) from = i + 1;
            }
        }
        int count = params.containsKey("count") ? Integer.parseInt(params.get("count")) : 20;
        JsonArray page = new JsonArray();
        for (int i = from; i < list.size() && i < from + count; i++) {
            page.add(list.get(i));
        }
        return page;
    }

    private static boolean inCollections(JsonObject commodity, String[] ids) {
        for (JsonElement id : commodity.getAsJsonArray("collections")) {
            for (String wanted : ids) {
                if (id.getAsString().equals(wanted.trim())) return true;
            }
        }
        return false;
    }

    /**
     * The account whose token the Authorization header carries, or null after replying 401.
     */
    private JsonObject user(HttpExchange exchange) throws IOException {
        JsonObject user = accounts.caller(exchange);
        if (user != null) return user;
        StandInServer.sendJson(exchange, 401, "{\"message\":\"Bad credentials\"}");
        return null;
    }

    /**
     * Whether the token is the one of user id; replies 401 or 403 when not.
     */
    private boolean owner(HttpExchange exchange, int id) throws IOException {
        JsonObject user = user(exchange);
        if (user == null) return false;
        if (user.get("id").getAsInt() != id) {
            StandInServer.sendJson(exchange, 403, "{\"message\":\"Forbidden\"}");
            return false;
        }
        return true;
    }

    private synchronized Set<String> set(Map<Integer, Set<String>> map, int userId) {
        if (!map.containsKey(userId)) map.put(userId, new LinkedHashSet<String>());
        return map.get(userId);
    }

    /**
     * collectors, cancelers, likers and unlikers of one commodity or shop, for the token's user.
     * Replies the item's id, whether the user collected it and its count of likes.
     */
    private void act(HttpExchange exchange, JsonObject item, String id, String action,
                     Map<Integer, Set<String>> collected, String kind) throws IOException {
        if (item == null || !"POST".equals(exchange.getRequestMethod())) {
            StandInServer.sendJson(exchange, 404, "{\"message\":\"Not Found\"}");
            return;
        }
        JsonObject user = user(exchange);
        if (user == null) return;
        int userId = user.get("id").getAsInt();
        Set<String> mine = set(collected, userId);
        synchronized (this) {
            if (!likers.containsKey(kind + id)) likers.put(kind + id, new LinkedHashSet<Integer>());
            Set<Integer> liked = likers.get(kind + id);
            if (action.equals("collectors")) mine.add(id);
            else if (action.equals("cancelers")) mine.remove(id);
            else if (action.equals("likers")) liked.add(userId);
            else if (action.equals("unlikers")) liked.remove(userId);
            else {
                StandInServer.sendJson(exchange, 404, "{\"message\":\"Not Found\"}");
                return;
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("id", id);
            reply.addProperty("is_collected", mine.contains(id));
            reply.addProperty("likes", liked.size());
            StandInServer.sendJson(exchange, 201, reply.toString());
        }
    }

    /**
     * GET lists the user's collected commodities; POST to batch_collectors or batch_cancelers
     * takes {"commodity_ids": [...]} and replies the list after the change.
     */
    private void collectedCommodities(HttpExchange exchange, int userId) throws IOException {
        Set<String> mine = set(collectedCommodities, userId);
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod())) {
            boolean collect = path.endsWith("/batch_collectors");
            if (!collect && !path.endsWith("/batch_cancelers")) {
                StandInServer.sendJson(exchange, 404, "{\"message\":\"Not Found\"}");
                return;
            }
            JsonArray ids;
            try {
                ids = JsonParser.parseString(StandInServer.body(exchange)).getAsJsonObject().getAsJsonArray("commodity_ids");
            } catch (RuntimeException e) {
                ids = null;
            }
            if (ids == null) {
                StandInServer.sendJson(exchange, 422, "{\"message\":\"Validation Failed\"}");
                return;
            }
            synchronized (this) {
                for (JsonElement id : ids) {
                    if (find(commodities, "commodity_id", id.getAsString()) == null) continue;
                    if (collect) mine.add(id.getAsString());
                    else mine.remove(id.getAsString());
                }
            }
        }
        StandInServer.sendJson(exchange, "POST".equals(exchange.getRequestMethod()) ? 201 : 200,
                pick(commodities, "commodity_id", mine, "is_collected").toString());
    }

    /**
     * Copies of the items whose key is in ids, in seed order, with flag set to true.
     */
    private synchronized JsonArray pick(JsonArray array, String key, Set<String> ids, String flag) {
        JsonArray list = new JsonArray();
        for (JsonElement element : array) {
            if (ids.contains(text(element.getAsJsonObject(), key))) {
                JsonObject copy = element.getAsJsonObject().deepCopy();
                copy.addProperty(flag, true);
                list.add(copy);
            }
        }
        return list;
    }
}
