/*
 * Callers implement this; the processors in this package report each request's end through one of
 * its methods, with the status code on success.
 */
package com.mellelia.android.components.ntlogin.processor;

import java.util.List;

/**
 * Told how an account request ended: with one result, with a list, or with a failure message.
 */
public interface ProcessorCallback<T> {
    void onSucess(int statusCode, T data);

    void onSucess(int statusCode, List<T> data);

    void onFail(String message);
}
