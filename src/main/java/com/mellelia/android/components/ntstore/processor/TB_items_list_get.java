package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

import java.util.List;

public class TB_items_list_get<T> extends AbsProcessor {

    public TB_items_list_get(Context context, List<String> ids, ProcessorCallback<T> callback, Class<T> tClass) {
        super(context, null, callback, tClass);
    }

    @Override
    void process() {

    }

    @Override
    void debug() {

    }
}
