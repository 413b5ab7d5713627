/*
 * Older ORMLite-mapped shop record, marked deprecated. TBK_Shop_v2 keeps the same seller nickname,
 * title and user id. In place of the click URL, counts, credit and type, it has a picture and shop
 * URL.
 */
package com.mellelia.android.components.ntstore.model.taobao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
@Deprecated
public class TBK_shop {

    /**
     * Generated on insert and has no accessors, so only ORMLite reads or sets it; as an Integer it
     * is null before the first save.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private String click_url;
    /**
     * Count and credit are kept as strings, so callers must parse them before doing arithmetic,
     * and database ordering on them is textual.
     */
    @DatabaseField
    private String auction_count;
    @DatabaseField
    private String seller_nick;
    @DatabaseField
    private String shop_title;
    @DatabaseField
    private String seller_credit;
    /**
     * Stored verbatim; no values are checked here.
     */
    @DatabaseField
    private String shop_type;
    @DatabaseField
    private String user_id;

    public String getClick_url() {
        return click_url;
    }

    public void setClick_url(String click_url) {
        this.click_url = click_url;
    }

    public String getAuction_count() {
        return auction_count;
    }

    public void setAuction_count(String auction_count) {
        this.auction_count = auction_count;
    }

    public String getSeller_nick() {
        return seller_nick;
    }

    public void setSeller_nick(String seller_nick) {
        this.seller_nick = seller_nick;
    }

    public String getShop_title() {
        return shop_title;
    }

    public void setShop_title(String shop_title) {
        this.shop_title = shop_title;
    }

    public String getSeller_credit() {
        return seller_credit;
    }

    public void setSeller_credit(String seller_credit) {
        this.seller_credit = seller_credit;
    }

    public String getShop_type() {
        return shop_type;
    }

    public void setShop_type(String shop_type) {
        this.shop_type = shop_type;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
