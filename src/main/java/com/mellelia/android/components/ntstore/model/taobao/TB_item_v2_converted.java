/*
 * Holds an item's id and its converted click address; only the click address is read back, through
 * its getter.
 */
package com.mellelia.android.components.ntstore.model.taobao;

/**
 * An item or shop with its taobaoke click address, as the convert calls give it. Its field names
 * are sent as the "fields" parameter.
 */
public class TB_item_v2_converted {
    private String num_iid;
    private String click_url;

    public String getClick_url() {
        return click_url;
    }
}
