/*
 * ORMLite row for a commodity collection; the server id is its primary key. Only getters are
 * given, so code reads these values but never sets them.
 */
package com.mellelia.android.components.ntstore.model.commodity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A named collection of commodities, keyed by its server id.
 */
@DatabaseTable
public class CommodityCollections {
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
