/*
 * ORMLite row for a recommended app; id = true makes the server id the primary key, so two records
 * with the same server id map to one row.
 */
package com.mellelia.android.components.ntstore.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An app the server recommends, keyed by its server id.
 */
@DatabaseTable
public class RecommendedApp {
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String icon;
    @DatabaseField
    private String description;
    @DatabaseField
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
