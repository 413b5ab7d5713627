/*
 * Holds one shop record in a local ORMLite table. The seller's nickname, title, picture and shop
 * link are all kept as plain strings.
 */
package com.mellelia.android.components.ntstore.model.taobao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class TBK_Shop_v2{

    /**
     * Assigned by the database on insert; it stays 0 on a fresh object until then.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String pic_url;
    @DatabaseField
    private String seller_nick;
    @DatabaseField
    private String shop_title;
    @DatabaseField
    private String shop_url;
    /**
     * Kept as text rather than a number, so it is stored exactly as received.
     */
    @DatabaseField
    private String user_id;

    public int getId() {
        return id;
    }

    /**
     * Overwriting a generated id changes which row ORMLite updates or deletes for this object.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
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

    public String getShop_url() {
        return shop_url;
    }

    public void setShop_url(String shop_url) {
        this.shop_url = shop_url;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

}
