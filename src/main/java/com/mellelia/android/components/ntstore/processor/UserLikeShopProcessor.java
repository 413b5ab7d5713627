/*
 * Reuses UserCollectCommodityProcessor and overrides only getUrl, so the id given is sent to the
 * shop's "likers" address instead of a commodity's.
 */
package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

import com.mellelia.android.components.ntstore.util.GlobalConstant;

/**
 * Marks the shop as liked by the signed-in user.
 */
public class UserLikeShopProcessor<T> extends UserCollectCommodityProcessor<T> {

    public UserLikeShopProcessor(Context context, ProcessorCallback callback, Class tClass) {
        super(context, callback, tClass);
    }

    @Override
    String getUrl(String id) {
        // With app 2 and shop "15" this gives SERVER_URL + "/apps/2/shops/15/likers".
        return GlobalConstant.ResourceUrl.shopAction(getAppID(), id, "likers");
    }
}
