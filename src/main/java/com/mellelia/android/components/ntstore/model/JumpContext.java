/*
 * ORMLite row that is also Serializable, so it can travel in an intent or a bundle. Only getters
 * are given, so code reads these values but never sets them.
 */
package com.mellelia.android.components.ntstore.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * What a Jump points at. Which fields are set depends on the Jump's type: url for "url", id and
 * name for "collection", taobao_id for "taobao_commodity", nickname for "taobao_store".
 * context_id is a local row key that ORMLite generates on insert.
 */
@DatabaseTable
public class JumpContext implements Serializable {
    /**
     * Being generated, this key is null until the row is inserted. It is separate from id, which
     * holds the target's own id as text.
     */
    @DatabaseField(generatedId = true)
    private Integer context_id;
    @DatabaseField
    private String id;
    @DatabaseField
    private String url;
    @DatabaseField
    private String name;
    @DatabaseField
    private String taobao_id;
    @DatabaseField
    private String nickname;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getTaobao_id() {
        return taobao_id;
    }

    public String getNickname() {
        return nickname;
    }
}
