/*
 * Maps one row of a commodity search-history table; ORMLite reads and writes the private fields by
 * reflection, so no accessors are needed.
 */
package com.mellelia.android.components.ntstore.model.commodity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A commodity keyword searched for, with the time of the search.
 */
@DatabaseTable
public class DGCommoditySearchistory {
    /**
     * The database assigns this key on insert, so it stays null until the row is created.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private String keyword;
    @DatabaseField
    private long time;
}
