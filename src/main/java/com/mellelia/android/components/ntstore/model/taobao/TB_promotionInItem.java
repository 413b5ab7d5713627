/*
 * Row for one item promotion keyed by promotion_id; the promotional price and both times are kept
 * as strings, so nothing here parses them or applies a time zone.
 */
package com.mellelia.android.components.ntstore.model.taobao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A promotion on one item.
 */
@DatabaseTable
public class TB_promotionInItem {
    @DatabaseField(id = true)
    private String promotion_id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String desc;
    @DatabaseField
    private String item_promo_price;
    @DatabaseField
    private String start_time;
    @DatabaseField
    private String end_time;
}
