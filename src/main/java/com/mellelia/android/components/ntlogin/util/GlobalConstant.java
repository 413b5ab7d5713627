/*
 * Central constants for the login component: server base URLs, content type and status codes,
 * shared-preference keys, URL builders, request ids and third-party platform names. The
 * ResourceUrl methods read SERVER_URL, IMAGE_SERVER_URL and GEOCODER_URL each time they are
 * called. Those fields are not final, so changing them at runtime redirects every URL built
 * afterwards. The ResourceUniqueNumber ids are the switch keys ProcessorFactory dispatches on, and
 * Java rejects duplicate case labels, so ids used in one switch must stay distinct.
 */
package com.mellelia.android.components.ntlogin.util;

public class GlobalConstant {
    public static final String NT_AD_LINK_FOR_SELLERS = "http://sellers.example/";
    public static String SERVER_URL = "https://api.service.example";
    public static String IMAGE_SERVER_URL = "http://images.service.example";


    //content type
    public static final  String CONTENT_TYPE_JSON = "application/json";

    //success http status code
    public static final int HTTP_STATUS_CODE = 200;

    public static final int HTTP_STATUS_CODE_422 = 422;

    //sharedPrefs
    public static final  String  SHARE_PREFS = "share_prefs_nt_login";
    public static final  String  SHARE_PREFS_TOKEN = "share_prefs_token";
    public static final String SHARE_PREFS_ACCOUNT = "share_prefs_account";
    public static final String SHARE_PREFS_PASSWORD = "share_prefs_password";
    public static final String SHARE_PREFS_USER = "share_prefs_user";
    public static final String SHARE_PREFS_USER_AVATAR = "share_prefs_user_avatar";

    public static final String SHARE_PREFS_LOAD_DATA_FROM_LOCAL = "share_prefs_load_data_from_local";

    public static final class ResourceUrl{
        public static String getRegister(){
            return SERVER_URL+"/accounts";
        }
        /**
         * appID becomes a path segment: appID 3 gives SERVER_URL followed by /apps/3/tokens.
         */
        public static String getToken(int appID){
            return SERVER_URL+"/apps/"+appID+"/tokens";
        }

        public static String getThirdPartyToken(int appID){
            return SERVER_URL+"/apps/"+appID+"/social/tokens";
        }

        public static String completeUserProfile(int appID){
            return SERVER_URL+"/apps/"+appID+"/users/creators";
        }

        public static String getUserProfile(int appID,int userID){
            return SERVER_URL + "/apps/"+appID+"/users/"+userID;
        }

        public static String getUserAccount(int userID){
            return SERVER_URL+"/accounts/"+userID;
        }

        public static String modifyUserProfile(int appID, int userId){
            return SERVER_URL+"/apps/"+appID+"/users/"+userId;
        }

        /**
         * appID is accepted but unused; the path depends only on userId.
         */
        public static String modifyPassword(int appID, int userId){
            return SERVER_URL+"/accounts/"+userId+"/password_changers";
        }

        public static String forgotPassword(){
            return SERVER_URL+"/accounts/password_reseters";
        }

        public static String bindThirdPartyAccount(int userId){
            return SERVER_URL+"/accounts/"+userId+"/social_accounts";
        }

        /**
         * platform is appended unescaped. With Platform.SINA and userId 42, the path ends
         * /accounts/42/social_accounts/ followed by that platform value.
         */
        public static String unbindThirdPartyAccount(int userId, String platform){
            return SERVER_URL+"/accounts/"+userId+"/social_accounts/"+platform;
        }

        /**
         * The geocoding server; not final, so runs can point it elsewhere.
         */
        public static String GEOCODER_URL = "http://maps.google.com";

        /**
         * latlng is inserted unescaped into the query, and the reply language is fixed to zh_CN.
         * For example, "31.2,121.4" gives a query of
         * latlng=31.2,121.4&language=zh_CN&sensor=false.
         */
        public static String requestLocation(String latlng){
            return GEOCODER_URL+"/maps/api/geocode/json?latlng="+latlng+"&language=zh_CN&sensor=false";
        }

        public static String uploadImage(){
            // Uploads go to the image server root, with no path added.
            return IMAGE_SERVER_URL;
        }

    }

    public static final String NT_SITE = "http://app.community.example";

    public static final String TAOBAO_SHOPPING_CART = "http://d.m.taobao.com/my_bag.htm?pds=gotocart%23h%23mytb";
    public static final String TAOBAO_SHOPPING_RECORD = "http://h5.m.taobao.com/my/index.htm#!orderList-4/-Z1";
    public static final String TAOBAO_SHOPPING_LOGISTICS = "http://h5.m.taobao.com/my/index.htm#!orderList-5/-Z1";



    /**
     * The numbers are not sequential (17 to 20 sit apart from 1 to 9), so a new id must be checked
     * against every existing one.
     */
    public static interface ResourceUniqueNumber{
        public static final int REQUEST_REGISTER = 1;
        public static final int REQUEST_TOKEN = 2;
        public static final int REQUEST_TOKEN_THRID_PARTY = 17;
        public static final int REQUEST_COMPLETE_USER_PROFILE = 3;
        public static final int REQUEST_GET_USER_PROFILE = 4;
        public static final int REQUEST_MODIFY_USER_PROFILE = 5;
        public static final int REQUEST_GET_USER_ACCOUNT = 20;

        public static final int REQUEST_MODIFY_PASSWORD = 6;
        public static final int REQUEST_FORGOT_PASSWORD = 7;

        public static final int REQUEST_BINDING_THIRD_PARTY_ACCOUNTS = 8;
        public static final int REQUEST_UNBINDING_THIRD_PARTY_ACCOUNTS = 9;


        public static final int REQUEST_LOCATION = 18;
        public static final int REQUEST_UPLOAD_IMAGE = 19;

        public static final int REQUEST_COLLECT_COMMODITIES = 16;
    }

    /**
     * Some names share one value: SINA and WEIBO are equal, as are TENCENT and QQ, so comparing
     * against these constants cannot tell the aliases apart.
     */
    public interface Platform{
        public static final String TAOBAO = "taobao";//淘宝
        public static final String TENCENT = "tencent";//腾讯，same to QQ
        public static final String SINA = "weibo"; //新浪
        public static final String WEIBO = "weibo"; //same to SINA
        public static final String DOUBAN = "douban"; //豆瓣网
        public static final String NT = "92shequ";
        public static final String QQ = "tencent"; //腾讯
    }

}
