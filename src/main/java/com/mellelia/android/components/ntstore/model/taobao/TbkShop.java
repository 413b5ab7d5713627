/*
 * Holds a taobaoke shop parsed from JSON: the getters feed display, and favourite is the one field
 * the code changes after parsing.
 */
package com.mellelia.android.components.ntstore.model.taobao;

/**
 * A taobaoke shop. Its field names are sent as the "fields" parameter; favourite is kept on the
 * device only.
 */
public class TbkShop {
    private String user_id;
    private String seller_nick;
    private String shop_title;
    private String pic_url;
    private String shop_url;
    private String click_url;
    /**
     * A primitive, so it is false unless the parsed JSON set it or setFavourite marks the shop
     * afterwards.
     */
    private boolean favourite;

    public String getUser_id() {
        return user_id;
    }

    public String getSeller_nick() {
        return seller_nick;
    }

    public String getShop_title() {
        return shop_title;
    }

    /**
     * Either a full http:// address or a path under the Taobao shop-logo host.
     */
    public String getPic_url() {
        // Returned unchanged, so the caller must tell a full address from a bare path before
        // loading the image.
        return pic_url;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }
}
