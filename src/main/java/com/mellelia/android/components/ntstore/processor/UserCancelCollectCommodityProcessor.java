/*
 * Reuses the commodity collect sending and null-result handling, but posts to the commodity action
 * address with cancelers in place of collectors.
 */
package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

import com.mellelia.android.components.ntstore.util.GlobalConstant;

/**
 * Takes the commodity out of the signed-in user's collection.
 */
public class UserCancelCollectCommodityProcessor<T> extends UserCollectCommodityProcessor<T> {

    public UserCancelCollectCommodityProcessor(Context context, ProcessorCallback callback, Class tClass) {
        super(context, callback, tClass);
    }

    @Override
    String getUrl(String id) {
        return GlobalConstant.ResourceUrl.commodityAction(getAppID(), id, "cancelers");
    }
}
