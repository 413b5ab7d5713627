package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

public class TB_ump_promotion_get<T> extends AbsProcessor {

    public TB_ump_promotion_get(Context context, String id, ProcessorCallback<T> callback, Class<T> tClass) {
        super(context, null, callback, tClass);
    }

    @Override
    void process() {

    }

    @Override
    void debug() {

    }
}
