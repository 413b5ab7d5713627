/*
 * Maps a favourites table with one row per tid; the two setters fill an object before ORMLite
 * writes it.
 */
package com.mellelia.android.components.ntstore.model.commodity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A commodity favoured on this device. The Taobao id is the key, so a new object with the same
 * tid deletes the stored row.
 */
@DatabaseTable
public class FavoredCommodity {
    /**
     * The code supplies this primary key rather than the database, so the caller sets it before
     * the row is written.
     */
    @DatabaseField(id = true)
    private String tid;
    @DatabaseField
    private String commodity_id;

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setCommodity_id(String commodity_id) {
        this.commodity_id = commodity_id;
    }
}
