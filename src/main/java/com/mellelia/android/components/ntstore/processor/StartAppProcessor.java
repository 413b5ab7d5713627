package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

public class StartAppProcessor<T> extends AbsProcessor {

    public StartAppProcessor(Context context, ProcessorCallback callback, Class tClass) {
        super(context, null, callback, tClass);
    }

    @Override
    void process() {

    }

    @Override
    void debug() {

    }
}
