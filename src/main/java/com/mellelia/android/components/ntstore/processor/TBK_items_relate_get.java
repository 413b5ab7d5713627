package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

public class TBK_items_relate_get<T> extends AbsProcessor {

    public TBK_items_relate_get(Context context, String id, ProcessorCallback<T> callback, Class<T> tClass) {
        super(context, null, callback, tClass);
    }

    @Override
    void process() {

    }

    @Override
    void debug() {

    }
}
