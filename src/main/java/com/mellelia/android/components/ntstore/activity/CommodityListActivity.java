/*
 * Reads a title and a listing mode from the intent, then shows the matching CommodityListFragment
 * in the holder. The fragment gets this activity as its first constructor argument.
 */
package com.mellelia.android.components.ntstore.activity;

import android.content.Intent;
import android.os.Bundle;

import com.mellelia.android.components.ntstore.R;
import com.mellelia.android.components.ntstore.fragment.shoppinguide.CommodityListFragment;

/**
 * Hosts a CommodityListFragment titled by "commodity_list_name". With "commodity_list_sort_type"
 * (and "commodity_list_direction") it lists every commodity in that order; otherwise "type" says
 * what "commodity_list_param" holds: 0 a collection id, 1 a location, 2 a search term.
 */
public class CommodityListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_holder);

        // A recreated activity gets its fragment back, with the fragment's own saved state.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            String name = intent.getStringExtra("commodity_list_name");
            String sortType = intent.getStringExtra("commodity_list_sort_type");
            CommodityListFragment fragment;
            // The sort-type extra decides the mode. When it is present, the param and type extras
            // are ignored, and a missing direction reaches the fragment as null.
            if (sortType != null) {
                fragment = new CommodityListFragment(this, name, sortType,
                        intent.getStringExtra("commodity_list_direction"));
            } else {
                // A missing type extra reads as 0, so the param is then taken as a collection id.
                fragment = new CommodityListFragment(this, name, intent.getStringExtra("commodity_list_param"),
                        intent.getIntExtra("type", 0));
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, fragment).commit();
        }
    }
}
