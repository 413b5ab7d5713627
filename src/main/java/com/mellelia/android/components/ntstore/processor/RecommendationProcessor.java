package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

import com.loopj.android.http.RequestParams;

public class RecommendationProcessor<T> extends AbsProcessor {

    public RecommendationProcessor(Context context, RequestParams requestParams, ProcessorCallback callback, Class tClass) {
        super(context, requestParams, callback, tClass);
    }

    @Override
    void process() {

    }

    @Override
    void debug() {

    }
}
