package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

public class UserCollectShopProcessor<T> extends AbsProcessor {

    public UserCollectShopProcessor(Context context, ProcessorCallback callback, Class tClass) {
        super(context, null, callback, tClass);
    }

    @Override
    void process() {

    }

    @Override
    void debug() {

    }
}
