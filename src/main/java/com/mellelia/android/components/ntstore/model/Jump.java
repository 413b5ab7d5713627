/*
 * Describes where a push notification should lead: a type string plus a JumpContext holding the
 * details. It is stored through ORMLite and read from JSON by Gson.
 */
package com.mellelia.android.components.ntstore.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class Jump implements Serializable{
    /**
     * The JSON "id" key fills this field, which is kept apart from target_id, the id the database
     * generates.
     */
    @SerializedName("id")
    @DatabaseField
    private String jump_id;
    @DatabaseField
    private String type;
    @DatabaseField(generatedId = true)
    private Integer target_id;
    /**
     * Each Jump owns a distinct JumpContext row, which is created and refreshed along with it.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, unique = true)
    private JumpContext context;

    public String getJump_id() {
        return jump_id;
    }

    public void setJump_id(String id) {
        this.jump_id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public JumpContext getContext() {
        return context;
    }

    public void setContext(JumpContext context) {
        this.context = context;
    }
}
