package com.mellelia.android.components.ntstore.util;

import android.content.Context;

import com.mellelia.android.api.image.ImageFetcher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bundled assets and the app's image fetchers. Each fetcher is made once and shared, so
 * cancelAll() on it drops the loads every screen started through it.
 */
public class ImageUtils {
    private static ImageFetcher taobaoFetcher;
    private static ImageFetcher widthFetcher;
    private static ImageFetcher fetcher;

    /**
     * The asset as UTF-8 text, or null when it can't be read.
     */
    public static String getAssets(Context context, String name) {
        try {
            InputStream in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * For commodity and shop pictures in lists.
     */
    public static synchronized ImageFetcher getImageFetcherForTaobao(Context context) {
        if (taobaoFetcher == null) taobaoFetcher = new ImageFetcher(context.getApplicationContext());
        return taobaoFetcher;
    }

    /**
     * For banners and entries loaded by width alone (height 0).
     */
    public static synchronized ImageFetcher getImageFetcherByWidth(Context context) {
        if (widthFetcher == null) widthFetcher = new ImageFetcher(context.getApplicationContext());
        return widthFetcher;
    }

    public static synchronized ImageFetcher getImageFetcher(Context context) {
        if (fetcher == null) fetcher = new ImageFetcher(context.getApplicationContext());
        return fetcher;
    }
}
