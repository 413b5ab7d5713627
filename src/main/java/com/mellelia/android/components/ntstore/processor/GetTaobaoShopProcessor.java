package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

import com.loopj.android.http.RequestParams;

public class GetTaobaoShopProcessor<T> extends AbsProcessor {

    public GetTaobaoShopProcessor(Context context, RequestParams requestParams, ProcessorCallback callback, Class tClass) {
        super(context, requestParams, callback, tClass);
    }

    @Override
    void process() {

    }

    @Override
    void debug() {

    }
}
