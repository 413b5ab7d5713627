/*
 * Passes null as the second argument to GetUserCollectedCommodityProcessor and adds nothing else.
 */
package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

public class UserGetCollectCommodityProcessor<T> extends GetUserCollectedCommodityProcessor<T> {

    public UserGetCollectCommodityProcessor(Context context, ProcessorCallback callback, Class tClass) {
        super(context, null, callback, tClass);
    }
}
