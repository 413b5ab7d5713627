/*
 * Maps a table of named sub-collections keyed by an int id that the code supplies, not one the
 * database generates.
 */
package com.mellelia.android.components.ntstore.model.commodity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class SubCommodityCollections {
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String name;
}
