/*
 * Reuses UserCollectCommodityProcessor and overrides only getUrl, so the commodity's id is sent to
 * its "unlikers" address under the app that getAppID() gives.
 */
package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

import com.mellelia.android.components.ntstore.util.GlobalConstant;

/**
 * Takes back the signed-in user's like of the commodity.
 */
public class UserUnlikeCommodityProcessor<T> extends UserCollectCommodityProcessor<T> {

    public UserUnlikeCommodityProcessor(Context context, ProcessorCallback callback, Class tClass) {
        super(context, callback, tClass);
    }

    @Override
    String getUrl(String id) {
        // This differs from the like processor only in the action segment.
        return GlobalConstant.ResourceUrl.commodityAction(getAppID(), id, "unlikers");
    }
}
