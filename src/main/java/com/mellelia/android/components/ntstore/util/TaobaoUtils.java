package com.mellelia.android.components.ntstore.util;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Taobao addresses and the Taobao Open Platform signs.
 */
public class TaobaoUtils {
    /**
     * Not final, so runs can point it elsewhere. The item id is appended.
     */
    public static String TB_DETAIL_URL = "http://h5.m.taobao.com/awp/core/detail.htm?id=";

    public static String getTBDetailUrl(String taobaoId) {
        return TB_DETAIL_URL + taobaoId;
    }

    /**
     * The "hmac" sign: every name followed by its value, in name order, signed with HMAC-MD5 under
     * the secret, as upper-case hex. Pairs with an empty name or value are left out, as they are
     * left out of the request.
     */
    public static String signTopRequestNew(TreeMap<String, String> params, String secret) throws IOException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (isEmpty(entry.getKey()) || isEmpty(entry.getValue())) continue;
            query.append(entry.getKey()).append(entry.getValue());
        }
        return hmacMd5(query.toString(), secret);
    }

    /**
     * The JS SDK sign: secret + "app_key" + appKey + "timestamp" + timestamp + secret, signed like
     * signTopRequestNew.
     */
    public static String getSignForJs(String secret, String appKey, String timestamp) {
        try {
            return hmacMd5(secret + "app_key" + appKey + "timestamp" + timestamp + secret, secret);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String hmacMd5(String data, String secret) throws IOException {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacMD5"));
            byte[] bytes = mac.doFinal(data.getBytes("UTF-8"));
            StringBuilder sign = new StringBuilder();
            for (byte b : bytes) {
                sign.append(String.format("%02X", b & 0xff));
            }
            return sign.toString();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
