/*
 * Local shopping screen: it sets its title, then adds LocalShoppingFragment to the holder, on
 * first creation only.
 */
package com.mellelia.android.components.ntstore.activity.shoppinguide;

import android.os.Bundle;

import com.mellelia.android.components.ntstore.R;
import com.mellelia.android.components.ntstore.activity.BaseActivity;
import com.mellelia.android.components.ntstore.fragment.shoppinguide.LocalShoppingFragment;

/**
 * Hosts LocalShoppingFragment, which adds the located city to this screen's title.
 */
public class LocalShoppingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_holder);
        setTitle(R.string.local_shopping);
        // On recreation the fragment manager restores the fragment, so adding a new one would
        // replace it and lose its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_holder, new LocalShoppingFragment()).commit();
        }
    }
}
