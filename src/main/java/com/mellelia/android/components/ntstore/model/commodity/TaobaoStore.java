/*
 * Stores a Taobao shop entry in the local ORMLite database, keyed by the shop's nickname, with a
 * collected flag and an optional linked TB_shop.
 */
package com.mellelia.android.components.ntstore.model.commodity;

import com.mellelia.android.components.ntstore.model.taobao.TB_shop;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class TaobaoStore implements Serializable{
    /**
     * This column is named "taobaostore_id" and must be unique, even though the primary key is the
     * nickname below.
     */
    @DatabaseField(columnName = "taobaostore_id", unique = true)
    public String id;
    /**
     * The nickname is the primary key, so two stores can never share a nickname.
     */
    @DatabaseField(id = true, unique = true)
    public String taobao_nickname;
    @DatabaseField
    public boolean is_collected;
    /**
     * The linked TB_shop is inserted automatically with this row and loaded back on query; no two
     * stores may point at the same one.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, unique = true)
    public TB_shop tb_shop;
    @DatabaseField
    private String reason;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isIs_collected() {
        return is_collected;
    }

    public void setIs_collected(boolean is_collected) {
        this.is_collected = is_collected;
    }

    /**
     * Reads taobao_nickname under a shorter accessor name.
     */
    public String getNickname() {
        return taobao_nickname;
    }

    public void setNickname(String nickname) {
        this.taobao_nickname = nickname;
    }

    public TB_shop getTb_shop() {
        return tb_shop;
    }

    public void setTb_shop(TB_shop tb_shop) {
        this.tb_shop = tb_shop;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
