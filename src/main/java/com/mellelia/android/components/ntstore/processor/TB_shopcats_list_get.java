package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

public class TB_shopcats_list_get<T> extends AbsProcessor {

    public TB_shopcats_list_get(Context context, ProcessorCallback<T> callback, Class<T> tClass) {
        super(context, null, callback, tClass);
    }

    @Override
    void process() {

    }

    @Override
    void debug() {

    }
}
