package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

public class CommodityDetailWithCommodityIdProcessor<T> extends AbsProcessor {

    public CommodityDetailWithCommodityIdProcessor(Context context, ProcessorCallback callback, Class tClass) {
        super(context, null, callback, tClass);
    }

    @Override
    void process() {

    }

    @Override
    void debug() {

    }
}
