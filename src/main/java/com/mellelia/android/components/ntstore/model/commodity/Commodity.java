/*
 * ORMLite row for a commodity, keyed by commodity_id, with its page link kept in a separate Link
 * table. is_collected is the only field with a setter, so it is the only value code can change
 * after loading.
 */
package com.mellelia.android.components.ntstore.model.commodity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A commodity as the NT API gives it, keyed by its server id. Prices are text as the server sends
 * them; promotion_price is empty when there is no promotion.
 */
@DatabaseTable
public class Commodity {
    @DatabaseField(id = true)
    private long commodity_id;
    @DatabaseField
    private String taobao_id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String image;
    @DatabaseField
    private String price;
    @DatabaseField
    private String promotion_price;
    @DatabaseField
    private String original_price;
    @DatabaseField
    private int volume;
    @DatabaseField
    private boolean is_collected;
    /**
     * foreignAutoCreate makes ORMLite insert the Link when the commodity is created and the link
     * has no id yet. foreignAutoRefresh loads the whole Link when a commodity is read, so
     * getLink() returns a filled Link rather than one holding only its id.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private Link link;

    public long getCommodity_id() {
        return commodity_id;
    }

    public String getTaobao_id() {
        return taobao_id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getPromotion_price() {
        return promotion_price;
    }

    public String getOriginal_price() {
        return original_price;
    }

    public int getVolume() {
        return volume;
    }

    public boolean isIs_collected() {
        return is_collected;
    }

    public void setIs_collected(boolean is_collected) {
        this.is_collected = is_collected;
    }

    public Link getLink() {
        return link;
    }

    /**
     * Where the commodity's page is; mobile is the address opened on the device.
     */
    @DatabaseTable
    public static class Link {
        /**
         * The generated key stays null until the link is inserted, which is what lets auto-create
         * add it.
         */
        @DatabaseField(generatedId = true)
        private Integer link_id;
        @DatabaseField
        public String mobile;
    }
}
