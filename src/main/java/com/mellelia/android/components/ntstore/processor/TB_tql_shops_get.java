/*
 * Reuses TB_shops_list_get unchanged for a list of nicks and adds nothing of its own.
 */
package com.mellelia.android.components.ntstore.processor;

import android.content.Context;

import java.util.List;

public class TB_tql_shops_get<T> extends TB_shops_list_get<T> {

    public TB_tql_shops_get(Context context, List<String> nicks, ProcessorCallback<T> callback, Class<T> tClass) {
        super(context, nicks, callback, tClass);
    }
}
