/*
 * Row and serializable holder for a shop: the query fields come in through Gson or ORMLite and are
 * read back by the getters, while the setters write the taobaoke values. The score row hangs off
 * the shop as a foreign object, and ORMLite creates and loads it together with the shop.
 */
package com.mellelia.android.components.ntstore.model.taobao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A Taobao shop as the TQL shop query gives it (sid, nick, title, pic_path, shop_score). type,
 * seller_credit, auction_count, user_id and click_url are copied in from the taobaoke shop.
 */
@DatabaseTable
public class TB_shop implements Serializable {
    /**
     * The code supplies this primary key, so writing a shop whose sid is already stored targets
     * that existing row.
     */
    @DatabaseField(id = true)
    private String sid;
    @DatabaseField
    private String nick;
    @DatabaseField
    private String title;
    @DatabaseField
    private String pic_path;
    /**
     * ORMLite creates the score row with the shop when the score has no id yet and loads it back
     * in full on query; TB_shopScore is Serializable too, because serializing the shop also
     * serializes this field and would fail otherwise.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private TB_shopScore shop_score;
    @DatabaseField
    private String type;
    @DatabaseField
    private String seller_credit;
    @DatabaseField
    private String auction_count;
    @DatabaseField
    private String user_id;
    @DatabaseField
    private String click_url;

    public String getSid() {
        return sid;
    }

    public String getNick() {
        return nick;
    }

    public String getTitle() {
        return title;
    }

    public String getPic_path() {
        return pic_path;
    }

    /**
     * The five setters store the taobaoke values as given, with no conversion or check; a null
     * clears the column on the next write.
     */
    public void setType(String type) {
        this.type = type;
    }

    public void setSeller_credit(String seller_credit) {
        this.seller_credit = seller_credit;
    }

    public void setAuction_count(String auction_count) {
        this.auction_count = auction_count;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setClick_url(String click_url) {
        this.click_url = click_url;
    }
}
