/*
 * Serves three Taobao Open Platform endpoints on the shared HTTP server. Each request first passes
 * through Handler, which checks app_key and the sign before the endpoint's reply function runs;
 * any TopError raised along the way becomes an error_response body sent with status 200. The
 * router and widget endpoints pass the method name to answer, which looks up rows in the seed JSON
 * loaded once in the constructor and trims them to the asked fields with pick and cut. The TQL
 * endpoint parses each select with regular expressions into the same parameter map, so the table
 * name is run as the method. An "in (select ...)" clause runs the outer query once per value that
 * the inner query yields.
 */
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the Taobao Open Platform gateway: /router/rest (replies wrapped in
 * "<method>_response"), /widget/rest (the JS SDK's, unwrapped replies) and /tql/2.0/json (TQL
 * selects, each run as the method its table names). It checks app_key and the sign and refuses a
 * wrong one with a TOP error reply; answers come from the seed data in taobao.json, cut to the
 * asked fields.
 */
public class TaobaoGateway {

    /** The placeholders the app holds in ntstore GlobalConstant. */
    static final String APP_KEY = "YOUR_TAOBAO_APP_KEY";
    static final String APP_SECRET = "YOUR_TAOBAO_APP_SECRET";

    private static final Pattern SELECT = Pattern.compile("select (.+?) from (\\S+)(?: where (.*))?");
    private static final Pattern SUBSELECT = Pattern.compile("(\\w+) in \\((select [^)]*)\\)");

    private final JsonObject seed;

    public TaobaoGateway(StandInServer standIn) {
        seed = JsonParser.parseString(StandInServer.seed("taobao.json").replace("{base}", standIn.url())).getAsJsonObject();
        standIn.handle("/router/rest", new Handler(false) {
            @Override
            JsonElement reply(Map<String, String> p) {
                String method = p.get("method");
                JsonObject reply = new JsonObject();
                reply.add(method.substring("taobao.".length()).replace('.', '_') + "_response", answer(method, p));
                return reply;
            }
        });
        standIn.handle("/widget/rest", new Handler(true) {
            @Override
            JsonElement reply(Map<String, String> p) {
                return answer(p.get("method"), p);
            }
        });
        standIn.handle("/tql/2.0/json", new Handler(false) {
            @Override
            JsonElement reply(Map<String, String> p) {
                String ql = p.get("ql").trim();
                if (!ql.startsWith("{")) {
                    return query(ql);
                }
                // Braced queries run one by one; a failing one leaves its error in its place.
                JsonArray all = new JsonArray();
                for (String q : ql.substring(1, ql.length() - 1).split("\\}\\{")) {
                    try {
                        all.add(query(q));
                    } catch (TopError e) {
                        all.add(e.reply());
                    }
                }
                return all;
            }
        });
    }

    /** Checks app_key and sign, then replies; a TopError becomes an error_response. */
    private abstract class Handler implements HttpHandler {
        final boolean js;

        Handler(boolean js) {
            this.js = js;
        }

        abstract JsonElement reply(Map<String, String> p);

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Map<String, String> p = StandInServer.params(exchange);
            JsonElement reply;
            try {
                if (!APP_KEY.equals(p.get("app_key"))) {
                    throw new TopError(29, "Invalid app Key");
                }
                // Only the sign is checked here and the timestamp's age is not, while the real
                // gateway rejects a request whose timestamp is too far from its own clock.
                String sign = js ? hmacMd5(APP_SECRET + "app_key" + APP_KEY + "timestamp" + p.get("timestamp") + APP_SECRET) : topSign(p);
                if (!sign.equals(p.get("sign"))) {
                    throw new TopError(25, "Invalid signature");
                }
                reply = reply(p);
            } catch (TopError e) {
                reply = e.reply();
            }
            StandInServer.sendJson(exchange, 200, reply.toString());
        }
    }

    static class TopError extends RuntimeException {
        final int code;

        TopError(int code, String msg) {
            super(msg);
            this.code = code;
        }

        JsonObject reply() {
            JsonObject error = new JsonObject();
            error.addProperty("code", code);
            error.addProperty("msg", getMessage());
            JsonObject reply = new JsonObject();
            reply.add("error_response", error);
            return reply;
        }
    }

    /** The "hmac" sign: name and value of every non-empty param but sign, in name order. */
    static String topSign(Map<String, String> p) {
        // Always signs with HMAC-MD5 and ignores any sign_method param, while the real gateway
        // also accepts sign_method md5 and computes the sign differently for it.
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(p).entrySet()) {
            if (!e.getKey().equals("sign") && !e.getKey().isEmpty() && !e.getValue().isEmpty()) {
                text.append(e.getKey()).append(e.getValue());
            }
        }
        return hmacMd5(text.toString());
    }

    static String hmacMd5(String text) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(APP_SECRET.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One TQL select; "x in (select ...)" runs the outer select once per value the inner finds. */
    JsonElement query(String ql) {
        Matcher m = SELECT.matcher(ql.trim());
        if (!m.matches()) {
            throw new TopError(40, "Missing required arguments:ql");
        }
        Map<String, String> p = new HashMap<String, String>();
        p.put("fields", m.group(1).replace(" ", ""));
        String method = m.group(2).equals("shop") ? "taobao.shop.get" : m.group(2);
        String where = m.group(3) == null ? "" : m.group(3);
        Matcher sub = SUBSELECT.matcher(where);
        String inName = null;
        List<String> inValues = new ArrayList<String>();
        if (sub.find()) {
            inName = sub.group(1);
            collect(query(sub.group(2)), inName, inValues);
            where = where.substring(0, sub.start()) + where.substring(sub.end());
        }
        for (String condition : where.split(" and ")) {
            String[] pair = condition.split("=");
            if (pair.length == 2) {
                p.put(pair[0].trim(), pair[1].trim().replaceAll("^['\"]|['\"]$", ""));
            }
        }
        if (inName == null) {
            return wrap(method, answer(method, p));
        }
        JsonArray all = new JsonArray();
        for (String value : inValues) {
            p.put(inName, value);
            all.add(wrap(method, answer(method, p)));
        }
        return all;
    }

    private static JsonObject wrap(String method, JsonObject answer) {
        JsonObject reply = new JsonObject();
        reply.add(method.substring("taobao.".length()).replace('.', '_') + "_response", answer);
        return reply;
    }

    private static void collect(JsonElement e, String name, List<String> out) {
        if (e.isJsonArray()) {
            for (JsonElement child : e.getAsJsonArray()) {
                collect(child, name, out);
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                if (entry.getKey().equals(name) && entry.getValue().isJsonPrimitive()) {
                    out.add(entry.getValue().getAsString());
                } else {
                    collect(entry.getValue(), name, out);
                }
            }
        }
    }

    /** The reply's content for a method, as the real gateway names its keys. */
    JsonObject answer(String method, Map<String, String> p) {
        String fields = p.get("fields");
        if (method == null) {
            throw new TopError(22, "Invalid method");
        }
        switch (method) {
            case "taobao.item.get":
                return one("item", pick(find("items", "num_iid", p.get("num_iid")), fields));
            case "taobao.items.list.get":
                return list("items", "item", cut(findAll("items", "num_iid", p.get("num_iids")), fields));
            case "taobao.user.get":
                // A seller's user record is held with its shop.
                return one("user", pick(find("shops", "nick", p.get("nick")), fields));
            case "taobao.shop.get":
                return one("shop", pick(find("shops", "nick", p.get("nick")), fields));
            case "taobao.ump.promotion.get": {
                JsonObject promotions = list("promotion_in_item", "promotion_in_item",
                        cut(find("items", "num_iid", p.get("item_id")).getAsJsonArray("promotions"), fields));
                return one("promotions", promotions);
            }
            case "taobao.shopcats.list.get":
                return list("shop_cats", "shop_cat", cut(seed.getAsJsonArray("shopcats"), fields));
            case "taobao.sellercats.list.get":
                return list("seller_cats", "seller_cat", cut(find("shops", "nick", p.get("nick")).getAsJsonArray("seller_cats"), fields));
            case "taobao.taobaoke.items.relate.get":
                return list("taobaoke_items", "taobaoke_item", cut(relate(p), fields));
            case "taobao.shoprecommend.items.get":
                return list("favorite_items", "favorite_item", cut(favorites(p), fields));
            case "taobao.taobaoke.mobile.items.convert":
                return list("taobaoke_items", "taobaoke_item", cut(findAll("items", "num_iid", p.get("num_iids")), fields));
            case "taobao.taobaoke.mobile.shops.convert":
                return list("taobaoke_shops", "taobaoke_shop", cut(tbkShops(findAll("shops", "nick", p.get("seller_nicks"))), fields));
            case "taobao.tbk.mobile.shops.convert":
            case "taobao.tbk.shops.detail.get":
                return list("tbk_shops", "tbk_shop", cut(tbkShops(findAll("shops", "nick", p.get("seller_nicks"))), fields));
            case "taobao.taobaoke.shops.get":
                return search("taobaoke_shops", "taobaoke_shop", p);
            case "taobao.tbk.shops.get":
                return search("tbk_shops", "tbk_shop", p);
        }
        throw new TopError(22, "Invalid method");
    }

    private JsonObject find(String table, String key, String value) {
        for (JsonElement e : seed.getAsJsonArray(table)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        throw new TopError(15, "Remote service error: no " + key + " " + value);
    }

    /** The rows whose key is one of the comma-separated values, in the order asked. */
    private JsonArray findAll(String table, String key, String values) {
        JsonArray found = new JsonArray();
        for (String value : String.valueOf(values).split(",")) {
            for (JsonElement e : seed.getAsJsonArray(table)) {
                if (e.getAsJsonObject().get(key).getAsString().equals(value.trim())) {
                    found.add(e);
                }
            }
        }
        return found;
    }

    private JsonArray where(String table, String key, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray(table)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                found.add(e);
            }
        }
        return found;
    }

    /** A shop as the Taobaoke methods show it. */
    private static JsonArray tbkShops(JsonArray shops) {
        JsonArray tbk = new JsonArray();
        for (JsonElement e : shops) {
            JsonObject shop = e.getAsJsonObject().deepCopy();
            shop.add("seller_nick", shop.get("nick"));
            shop.add("shop_title", shop.get("title"));
            shop.add("pic_url", shop.get("pic_path"));
            tbk.add(shop);
        }
        return tbk;
    }

    /** Keyword (in title or nick) and cid filter, then page_no (from 1) of page_size (40). */
    private JsonObject search(String plural, String singular, Map<String, String> p) {
        String keyword = String.valueOf(p.get("keyword")).toLowerCase();
        JsonArray matches = new JsonArray();
        for (JsonElement e : tbkShops(seed.getAsJsonArray("shops"))) {
            JsonObject shop = e.getAsJsonObject();
            boolean hit = !p.containsKey("keyword") || shop.get("title").getAsString().toLowerCase().contains(keyword)
                    || shop.get("nick").getAsString().toLowerCase().contains(keyword);
            if (hit && (!p.containsKey("cid") || shop.get("cid").getAsString().equals(p.get("cid")))) {
                matches.add(shop);
            }
        }
        int size = number(p.get("page_size"), 40);
        int from = (number(p.get("page_no"), 1) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + size, matches.size()); i++) {
            page.add(matches.get(i));
        }
        JsonObject reply = list(plural, singular, cut(page, p.get("fields")));
        reply.addProperty("total_results", matches.size());
        return reply;
    }

    /**
     * relate_type 1: items of the num_iid's category; 3: of its shop; 4: of seller_id. Cut to
     * max_count (40).
     */
    private JsonArray relate(Map<String, String> p) {
        String type = String.valueOf(p.get("relate_type"));
        JsonArray items;
        if (type.equals("4")) {
            items = where("items", "seller_id", p.get("seller_id"));
        } else {
            JsonObject item = find("items", "num_iid", p.get("num_iid"));
            items = type.equals("1") ? where("items", "cid", item.get("cid").getAsString())
                    : where("items", "seller_id", item.get("seller_id").getAsString());
        }
        JsonArray cut = new JsonArray();
        for (int i = 0; i < Math.min(items.size(), number(p.get("max_count"), 40)); i++) {
            cut.add(items.get(i));
        }
        return cut;
    }

    /** The seller's first count items, under the names the shop recommendation gives them. */
    private JsonArray favorites(Map<String, String> p) {
        JsonArray items = where("items", "seller_id", p.get("seller_id"));
        JsonArray favorites = new JsonArray();
        for (int i = 0; i < Math.min(items.size(), number(p.get("count"), 4)); i++) {
            JsonObject item = items.get(i).getAsJsonObject();
            JsonObject favorite = new JsonObject();
            favorite.add("track_iid", item.get("num_iid"));
            favorite.add("item_name", item.get("title"));
            favorite.add("item_price", item.get("price"));
            favorite.add("item_pictrue", item.get("pic_url"));
            favorite.add("item_url", item.get("detail_url"));
            favorite.add("sell_count", item.get("volume"));
            favorites.add(favorite);
        }
        return favorites;
    }

    private static int number(String value, int missing) {
        return value == null ? missing : Integer.parseInt(value);
    }

    private static JsonObject one(String key, JsonElement value) {
        JsonObject reply = new JsonObject();
        reply.add(key, value);
        return reply;
    }

    private static JsonObject list(String plural, String singular, JsonArray rows) {
        return one(plural, one(singular, rows));
    }

    private static JsonArray cut(JsonArray rows, String fields) {
        JsonArray cut = new JsonArray();
        for (JsonElement row : rows) {
            cut.add(pick(row.getAsJsonObject(), fields));
        }
        return cut;
    }

    /** Only the asked fields (comma-separated; none asked gives all). */
    private static JsonObject pick(JsonObject row, String fields) {
        if (fields == null || fields.isEmpty()) {
            return row.deepCopy();
        }
        JsonObject picked = new JsonObject();
        for (String field : fields.split(",")) {
            if (row.has(field.trim())) {
                picked.add(field.trim(), row.get(field.trim()).deepCopy());
            }
        }
        return picked;
    }
}
