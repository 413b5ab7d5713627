/*
 * Row for a Taobao shop category keyed by cid; is_parent is a stored boolean, and parent_cid is
 * plain text.
 */
package com.mellelia.android.components.ntstore.model.taobao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A Taobao shop category.
 */
@DatabaseTable
public class TB_shopCat {
    @DatabaseField(id = true)
    private String cid;
    @DatabaseField
    private String parent_cid;
    @DatabaseField
    private String name;
    @DatabaseField
    private boolean is_parent;
}
