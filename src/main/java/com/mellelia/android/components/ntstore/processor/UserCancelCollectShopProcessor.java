/*
 * Extends the commodity collect processor, not the shop one, and overrides only getUrl to post to
 * the shop action address with cancelers.
 */
package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

import com.mellelia.android.components.ntstore.util.GlobalConstant;

/**
 * Takes the shop out of the signed-in user's collection.
 */
public class UserCancelCollectShopProcessor<T> extends UserCollectCommodityProcessor<T> {

    public UserCancelCollectShopProcessor(Context context, ProcessorCallback callback, Class tClass) {
        super(context, callback, tClass);
    }

    @Override
    String getUrl(String id) {
        return GlobalConstant.ResourceUrl.shopAction(getAppID(), id, "cancelers");
    }
}
