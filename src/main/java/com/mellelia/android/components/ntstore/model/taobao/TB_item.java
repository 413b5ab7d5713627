/*
 * Holds an item's display fields as strings, stored under num_iid; every field other than num_iid
 * is ignored when items are compared.
 */
package com.mellelia.android.components.ntstore.model.taobao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A Taobao item, keyed by num_iid. Two items with the same num_iid are equal, so a set keeps
 * one of them.
 */
@DatabaseTable
public class TB_item {
    @DatabaseField(id = true)
    private String num_iid;
    @DatabaseField
    private String title;
    @DatabaseField
    private String nick;
    @DatabaseField
    private String price;
    @DatabaseField
    private String pic_url;
    @DatabaseField
    private String click_url;
    @DatabaseField
    private String volume;

    public String getNum_iid() {
        return num_iid;
    }

    @Override
    public boolean equals(Object o) {
        // String.valueOf turns a null num_iid into "null", so two items with no id compare equal
        // and a null id never throws.
        return o instanceof TB_item && String.valueOf(num_iid).equals(String.valueOf(((TB_item) o).num_iid));
    }

    @Override
    public int hashCode() {
        // Hashes the same string that equals compares, so equal items always land in the same hash
        // bucket.
        return String.valueOf(num_iid).hashCode();
    }
}
