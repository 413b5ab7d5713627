/*
 * Gathers the app's shared settings: the server and gateway addresses, the Taobao key pair, the
 * User-Agent text and the version code, which are both read from the package info, and builders
 * that append paths to SERVER_URL. Each builder concatenates at call time, so changing SERVER_URL
 * affects every address built afterwards. It also holds the Taobao method names, the sort values
 * and the network error kinds, which are stored by ordinal.
 */
package com.mellelia.android.components.ntstore.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class GlobalConstant {
    /**
     * Not final, so runs can point them elsewhere. ResourceUrl and the processors read them on
     * each call.
     */
    public static String SERVER_URL = "https://api.service.example";
    /**
     * This is not final either, like SERVER_URL.
     */
    public static String TAOBAO_GATEWAY_URL = "https://gw.api.taobao.com";

    /**
     * Placeholders: the app's Taobao Open Platform key and secret are not part of the source.
     */
    public static String TAOBAO_APP_KEY = "YOUR_TAOBAO_APP_KEY";
    public static String TAOBAO_APP_SECRET = "YOUR_TAOBAO_APP_SECRET";

    /**
     * e.g. "ladyshoes/1.0 (Android 4.4; Nexus 5)".
     */
    public static String getUserAgent(Context context) {
        // This stays empty when the package info can't be read, which gives "ladyshoes/ (Android
        // ...)".
        String versionName = "";
        PackageInfo info = getPackageInfo(context);
        if (info != null) {
            // A null versionName is concatenated as the text "null".
            versionName = info.versionName;
        }
        return "ladyshoes/" + versionName + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /**
     * This returns 0 when the package info can't be read.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks only for the basic info, which already carries versionName and
            // versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The code then falls through to null, which both callers check.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Ids are concatenated in decimal, e.g. getAllCommodities(5) gives SERVER_URL +
     * "/apps/5/commodities".
     */
    public static final class ResourceUrl {
        public static String getAllCommodities(int appId) {
            return SERVER_URL + "/apps/" + appId + "/commodities";
        }

        public static String version(int appId) {
            return SERVER_URL + "/apps/" + appId + "/version";
        }

        /**
         * The user's id is concatenated in decimal, just as the app's id is.
         */
        public static String batchCollectCommodity(int appId, int userId) {
            return SERVER_URL + "/apps/" + appId + "/users/" + userId + "/collected_commodities/batch_collectors";
        }

        public static String batchCancelCollectCommodity(int appId, int userId) {
            return SERVER_URL + "/apps/" + appId + "/users/" + userId + "/collected_commodities/batch_cancelers";
        }

        public static String getUserCollectedCommodities(int appId, int userId) {
            return SERVER_URL + "/apps/" + appId + "/users/" + userId + "/collected_commodities";
        }

        public static String getUserCollectedShops(int appId, int userId) {
            return SERVER_URL + "/apps/" + appId + "/users/" + userId + "/collected_shops";
        }

        /**
         * The id is a String and is appended unchanged, with no URL encoding.
         */
        public static String getCommodity(int appId, String commodityId) {
            return SERVER_URL + "/apps/" + appId + "/commodities/" + commodityId;
        }

        /**
         * This looks the commodity up by its Taobao item id, under taobao_commodities rather than
         * commodities.
         */
        public static String getCommodityWithTaobaoId(int appId, String taobaoId) {
            return SERVER_URL + "/apps/" + appId + "/taobao_commodities/" + taobaoId;
        }

        public static String search(int appId) {
            return SERVER_URL + "/apps/" + appId + "/search";
        }

        public static String getRecommendations(int appId) {
            return SERVER_URL + "/apps/" + appId + "/recommendations";
        }

        public static String getCommodityCollections(int appId) {
            return SERVER_URL + "/apps/" + appId + "/collections";
        }

        public static String getCommodityCollection(int appId, String collectionId) {
            return SERVER_URL + "/apps/" + appId + "/collections/" + collectionId;
        }

        public static String getRecommendedApps(int appId) {
            return SERVER_URL + "/apps/" + appId + "/recommended_apps";
        }

        public static String getRecommendedShops(int appId) {
            return SERVER_URL + "/apps/" + appId + "/recommended_shops";
        }

        /**
         * This is the same path that shopAction builds on, without a shop id.
         */
        public static String searchShops(int appId) {
            return SERVER_URL + "/apps/" + appId + "/shops";
        }

        public static String getTaobaoShops(int appId) {
            return SERVER_URL + "/apps/" + appId + "/taobao_shops";
        }

        /**
         * What the signed-in user does to one commodity: "collectors", "cancelers", "likers" or
         * "unlikers", e.g. (1, "7", "likers") gives SERVER_URL + "/apps/1/commodities/7/likers".
         */
        public static String commodityAction(int appId, String commodityId, String action) {
            return SERVER_URL + "/apps/" + appId + "/commodities/" + commodityId + "/" + action;
        }

        /**
         * The same for one shop, by the shop's id.
         */
        public static String shopAction(int appId, String shopId, String action) {
            return SERVER_URL + "/apps/" + appId + "/shops/" + shopId + "/" + action;
        }

        /**
         * Where a report goes: "stats", "starts", "closes", "local_shoppings" or "orders".
         */
        public static String report(int appId, String report) {
            // For example, (2, "orders") gives SERVER_URL + "/apps/2/orders".
            return SERVER_URL + "/apps/" + appId + "/" + report;
        }
    }

    /**
     * The Taobao Open Platform method names, sent as the "method" parameter.
     */
    public static final class TB_ResourceUrl {
        /**
         * TBK_SHOP_CLICK_URL holds this same method name, so the two constants are
         * interchangeable.
         */
        public static final String CONVERT_TBK_SHOPS = "taobao.tbk.mobile.shops.convert";
        public static final String GET_TBK_SHOP_DETAILS = "taobao.tbk.shops.detail.get";
        public static final String TBK_SHOPS_GET = "taobao.taobaoke.shops.get";
        public static final String TBK_SHOPS_GET_V2 = "taobao.tbk.shops.get";
        public static final String TBK_SHOP_CLICK_URL = "taobao.tbk.mobile.shops.convert";
        public static final String TB_ITEMS_LIST_GET_V2 = "taobao.shoprecommend.items.get";
        public static final String TB_ITEMS_LIST_GET_V2_CONVERT = "taobao.taobaoke.mobile.items.convert";
    }

    /**
     * Sent as "sortby"; empty sends none.
     */
    public enum SortType {
        /**
         * The value sent is the constant's name as toString() gives it, so volume sends "volume".
         */
        online_time, volume, credit, price,
        /**
         * Only toString() is overridden: name() still gives "empty", so code that sends the value
         * must use toString().
         */
        empty {
            @Override
            public String toString() {
                return "";
            }
        }
    }

    /**
     * These are lower-case strings for the two sort orders.
     */
    public static final class SortDirection {
        public static final String ASC = "asc";
        public static final String DESC = "desc";
    }

    public enum NetWorkErrorType {
        /**
         * The declaration order fixes the ordinals that toString(int) reads, from ConnectException
         * at 0 to other at 4; reordering the constants changes what ordinals that are already held
         * mean.
         */
        ConnectException, HttpResponseException, SocketTimeoutException, UnknownHostException, other;

        /**
         * The message for the type with this ordinal, e.g. 0 gives "ConnectException".
         */
        public static String toString(int ordinal) {
            // An ordinal outside 0 to 4 throws ArrayIndexOutOfBoundsException; 4 gives "other".
            return values()[ordinal].name();
        }
    }
}
