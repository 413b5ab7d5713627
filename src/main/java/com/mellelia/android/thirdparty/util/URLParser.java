/*
 * Static helpers that pull key=value pairs from the part of a URL after a separator. parse builds
 * a map that getParameter reads, while getTencentParameter returns the pairs as a JSON string for
 * Gson.
 */
package com.mellelia.android.thirdparty.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class URLParser {

    /**
     * 解析字段参数
     * @param url
     * @param seperator 分隔符（#，=）
     * @return map
     */
    public static Map<String,String> parse(String url, char seperator) {
        Map<String,String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(url)) {
            // If the separator is missing, indexOf gives -1 and the whole URL is parsed; e.g.
            // "a?x=1&y=&z=3" with '?' gives {x=1, z=3}, dropping pairs with an empty key or value.
            int index = url.indexOf(seperator);
            url = url.substring(index+1);
            String[] parameters = url.split("&");
            for(String str : parameters) {
                String[] values = str.split("=");
                if (values.length > 1 && !TextUtils.isEmpty(values[0]) && !TextUtils.isEmpty(values[1])) {
                    map.put(values[0],values[1]);
                }
            }
        }
        return map;
    }

    public static String getParameter(String key, Map<String,String> map) {
        // A null or empty map gives null, the same as a missing key.
        if (map == null || map.isEmpty()) {
            return null;
        }
        return map.get(key);
    }

    public static String getTencentParameter(String url, String sperator) {
        // The separator is treated as a regex, and only the second segment is used.
        String[] url_str = url.split(sperator);
        if (url_str != null && url_str.length > 1) {
            String uri = url_str[1];
            // A fragment that already holds braces is treated as JSON and returned unchanged.
            if (uri != null && uri.contains("{") && uri.contains("}")) {
                return uri;
            }
            if (uri != null) {
                JSONObject jsonObject = new JSONObject();

                String[] parameters = uri.split("&");
                for(String str : parameters) {
                    String[] values = str.split("=");
                    if (values.length > 1 && !TextUtils.isEmpty(values[0]) && !TextUtils.isEmpty(values[1])) {
                        try{
                            jsonObject.put(values[0],values[1]);
                        } catch (JSONException e){
                            return null;
                        }
                    }
                }
                return jsonObject.toString();
            }
        }
        return null;
    }



}
