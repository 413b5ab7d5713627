/*
 * Row for a seller's category keyed by cid; parent_cid and sort_order are plain text with no
 * foreign key, so an SQL order by sort_order puts "10" before "9".
 */
package com.mellelia.android.components.ntstore.model.taobao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A category a seller made in their shop.
 */
@DatabaseTable
public class TB_sellerCat {
    @DatabaseField(id = true)
    private String cid;
    @DatabaseField
    private String parent_cid;
    @DatabaseField
    private String name;
    @DatabaseField
    private String pic_url;
    @DatabaseField
    private String sort_order;
}
