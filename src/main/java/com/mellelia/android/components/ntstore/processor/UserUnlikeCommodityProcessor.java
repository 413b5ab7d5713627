package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

public class UserUnlikeCommodityProcessor<T> extends AbsProcessor {

    public UserUnlikeCommodityProcessor(Context context, ProcessorCallback callback, Class tClass) {
        super(context, null, callback, tClass);
    }

    @Override
    void process() {

    }

    @Override
    void debug() {

    }
}
