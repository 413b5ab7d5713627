/*
 * Plain holder for one item's name, prices, picture, tracking id, URL and sales count. It has no
 * ORMLite or Gson annotations, so it isn't stored in the database, and JSON keys must match the
 * field names as written.
 */
package com.mellelia.android.components.ntstore.model.taobao;

public class TB_item_v2 {
    private String item_name;
    /**
     * Both prices are strings; nothing here checks that promotion_price is below item_price or
     * that either parses as a number.
     */
    private String item_price;
    /**
     * Spelled item_pictrue here and in its accessors, so JSON or reflection must use that exact
     * name.
     */
    private String item_pictrue;
    private String track_iid;
    private String item_url;
    /**
     * Text, not a number; callers must parse it if they need to sort or sum.
     */
    private String sell_count;
    private String promotion_price;

    public String getPromotion_price() {
        return promotion_price;
    }

    public void setPromotion_price(String promotion_price) {
        this.promotion_price = promotion_price;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getItem_price() {
        return item_price;
    }

    public void setItem_price(String item_price) {
        this.item_price = item_price;
    }

    public String getItem_pictrue() {
        return item_pictrue;
    }

    public void setItem_pictrue(String item_pictrue) {
        this.item_pictrue = item_pictrue;
    }

    public String getItem_url() {
        return item_url;
    }

    public void setItem_url(String item_url) {
        this.item_url = item_url;
    }

    public String getSell_count() {
        return sell_count;
    }

    public void setSell_count(String sell_count) {
        this.sell_count = sell_count;
    }

    public String getTrack_iid() {
        return track_iid;
    }

    public void setTrack_iid(String track_iid) {
        this.track_iid = track_iid;
    }
}
