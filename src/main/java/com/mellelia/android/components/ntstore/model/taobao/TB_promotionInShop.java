/*
 * Row for a shop-wide promotion keyed by promotion_id, like the item promotion but with no
 * promotional price; start and end times are plain strings.
 */
package com.mellelia.android.components.ntstore.model.taobao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A promotion across a shop.
 */
@DatabaseTable
public class TB_promotionInShop {
    @DatabaseField(id = true)
    private String promotion_id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String desc;
    @DatabaseField
    private String start_time;
    @DatabaseField
    private String end_time;
}
