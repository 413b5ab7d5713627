/*
 * The processors here always pass the status code through onSucess, together with one parsed
 * object, a parsed list, or null.
 */
package com.mellelia.android.components.ntstore.processor;

import java.util.List;

/**
 * Told how a processor's request ended: with one result, with a list, or with a failure message.
 */
public interface ProcessorCallback<T> {
    void onSucess(int statusCode, T data);

    void onSucess(int statusCode, List<T> data);

    void onFail(String message);
}
