/*
 * Reuses UserCollectCommodityProcessor and overrides only getUrl, so the commodity's id is sent to
 * its "likers" address under the app that getAppID() gives.
 */
package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

import com.mellelia.android.components.ntstore.util.GlobalConstant;

/**
 * Marks the commodity as liked by the signed-in user.
 */
public class UserLikeCommodityProcessor<T> extends UserCollectCommodityProcessor<T> {

    public UserLikeCommodityProcessor(Context context, ProcessorCallback callback, Class tClass) {
        super(context, callback, tClass);
    }

    @Override
    String getUrl(String id) {
        // With app 2 and commodity "15" this gives SERVER_URL + "/apps/2/commodities/15/likers".
        return GlobalConstant.ResourceUrl.commodityAction(getAppID(), id, "likers");
    }
}
