/*
 * Keeps the parent's token-header post and null-result handling, and only points getUrl at the
 * shop action address with collectors.
 */
package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

import com.mellelia.android.components.ntstore.util.GlobalConstant;

/**
 * Adds the shop to the signed-in user's collection.
 */
public class UserCollectShopProcessor<T> extends UserCollectCommodityProcessor<T> {

    public UserCollectShopProcessor(Context context, ProcessorCallback callback, Class tClass) {
        super(context, callback, tClass);
    }

    @Override
    String getUrl(String id) {
        return GlobalConstant.ResourceUrl.shopAction(getAppID(), id, "collectors");
    }
}
