/*
 * Maps a favourite-shops table that pairs a supplied shop id with a TaobaoStore row; the setters
 * fill it before it is written.
 */
package com.mellelia.android.components.ntstore.model.commodity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A shop favoured on this device, keyed by the shop's id. The store link is kept in column
 * taobaostore_id.
 */
@DatabaseTable
public class FavoredTaobaoStore {
    @DatabaseField(id = true)
    private String sid;
    /**
     * Only the store's id is stored, with no auto-create or auto-refresh, so the store row must
     * already exist and a queried store holds just its id.
     */
    @DatabaseField(foreign = true)
    private TaobaoStore taobaostore;

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setTaobaostore(TaobaoStore taobaostore) {
        this.taobaostore = taobaostore;
    }
}
