package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

public class UserLikeCommodityProcessor<T> extends AbsProcessor {

    public UserLikeCommodityProcessor(Context context, ProcessorCallback callback, Class tClass) {
        super(context, null, callback, tClass);
    }

    @Override
    void process() {

    }

    @Override
    void debug() {

    }
}
