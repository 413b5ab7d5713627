package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

public class UserGetCollectShopProcessor<T> extends AbsProcessor {

    public UserGetCollectShopProcessor(Context context, ProcessorCallback callback, Class tClass) {
        super(context, null, callback, tClass);
    }

    @Override
    void process() {

    }

    @Override
    void debug() {

    }
}
