/*
 * Maps one home-screen banner or entry, filled from the server's JSON by Gson and kept by ORMLite
 * for later display; only getters are given, as both libraries set the private fields themselves.
 */
package com.mellelia.android.components.ntstore.model.commodity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mellelia.android.components.ntstore.model.Jump;

/**
 * A banner or entry of the home screen. type is "banner" or "entry"; target says what a tap
 * opens. rec_id is a local row key that ORMLite generates on insert.
 */
@DatabaseTable
public class Recommendation {
    @DatabaseField(generatedId = true)
    private Integer rec_id;
    @DatabaseField
    private String type;
    @DatabaseField
    private String image;
    /**
     * Creating a Recommendation also creates its Jump when that has no id yet, and a query loads
     * the Jump in full, so getTarget needs no extra lookup.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private Jump target;

    public Jump getTarget() {
        return target;
    }

    public String getType() {
        return type;
    }

    public String getImage() {
        return image;
    }
}
