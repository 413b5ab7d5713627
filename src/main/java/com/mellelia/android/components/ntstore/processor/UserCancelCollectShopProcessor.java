package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

public class UserCancelCollectShopProcessor<T> extends AbsProcessor {

    public UserCancelCollectShopProcessor(Context context, ProcessorCallback callback, Class tClass) {
        super(context, null, callback, tClass);
    }

    @Override
    void process() {

    }

    @Override
    void debug() {

    }
}
