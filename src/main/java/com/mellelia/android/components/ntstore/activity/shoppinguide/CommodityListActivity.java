package com.mellelia.android.components.ntstore.activity.shoppinguide;

/**
 * The shopping guide's commodity list; it takes the same extras as the store's.
 */
public class CommodityListActivity extends com.mellelia.android.components.ntstore.activity.CommodityListActivity {
}
