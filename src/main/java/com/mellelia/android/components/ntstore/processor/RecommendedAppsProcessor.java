package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

import com.loopj.android.http.RequestParams;

public class RecommendedAppsProcessor<T> extends AbsProcessor {

    public RecommendedAppsProcessor(Context context, RequestParams requestParams, ProcessorCallback callback, Class tClass) {
        super(context, requestParams, callback, tClass);
    }

    @Override
    void process() {

    }

    @Override
    void debug() {

    }
}
