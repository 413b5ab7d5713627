package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

public class CloseAppProcessor<T> extends AbsProcessor {

    public CloseAppProcessor(Context context, ProcessorCallback callback, Class tClass) {
        super(context, null, callback, tClass);
    }

    @Override
    void process() {

    }

    @Override
    void debug() {

    }
}
