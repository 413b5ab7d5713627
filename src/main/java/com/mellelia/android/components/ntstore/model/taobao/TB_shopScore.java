/*
 * Row for a shop's three scores, kept as strings under a generated id; TB_shop points to it and
 * creates it together with the shop.
 */
package com.mellelia.android.components.ntstore.model.taobao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A shop's ratings as the Taobao shop query gives them.
 */
@DatabaseTable
public class TB_shopScore implements Serializable {
    /**
     * Null until the first insert; TB_shop's auto-create uses this null to see that the score is
     * not stored yet.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private String item_score;
    @DatabaseField
    private String service_score;
    @DatabaseField
    private String delivery_score;
}
