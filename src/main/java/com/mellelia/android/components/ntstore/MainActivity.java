/*
 * Home screen that shows one of three home fragments in a single holder and turns on that
 * fragment's menu.
 */
package com.mellelia.android.components.ntstore;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.mellelia.android.api.util.ManifestMetaData;
import com.mellelia.android.components.ntstore.activity.BaseActivity;
import com.mellelia.android.components.ntstore.fragment.HomeRecFragmentA;
import com.mellelia.android.components.ntstore.fragment.HomeRecFragmentB;
import com.mellelia.android.components.ntstore.fragment.shoppinguide.HomeRecFragment;

/**
 * The home screen. The "plan" meta-data picks the home fragment: "shoppinguide" the shopping
 * guide's, "b" plan B's, anything else plan A's.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_holder);

        // After a recreation the fragment manager has already put the old fragment back. A new one
        // is therefore made only when the holder is empty; otherwise the restored fragment would
        // be thrown away and rebuilt.
        Fragment home = getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        if (home == null) {
            // equals is called on the literals, so any other value, and no value at all, falls
            // through to plan A.
            String plan = ManifestMetaData.getString(this, "plan");
            if ("shoppinguide".equals(plan)) {
                home = new HomeRecFragment();
            } else if ("b".equals(plan)) {
                home = new HomeRecFragmentB();
            } else {
                home = new HomeRecFragmentA();
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, home).commit();
        }
        // The home fragments fill the menu but leave asking for it to their host. A fragment
        // brought back from saved state has lost the flag, so it is set on either path.
        home.setHasOptionsMenu(true);
    }
}
