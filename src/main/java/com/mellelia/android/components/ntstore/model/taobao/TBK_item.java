/*
 * Plain holder with no accessors, filled from JSON by field name; unlike the TB_ classes it has no
 * table mapping.
 */
package com.mellelia.android.components.ntstore.model.taobao;

/**
 * A taobaoke item as the mobile items convert call gives it. Its field names are sent as the
 * "fields" parameter.
 */
public class TBK_item {
    private String num_iid;
    private String title;
    private String pic_url;
    private String price;
    private String click_url;
}
