/*
 * Recommended shops screen: it sets its title, then adds RecommendedShopsFragment to the holder,
 * on first creation only.
 */
package com.mellelia.android.components.ntstore.activity.shoppinguide;

import android.os.Bundle;

import com.mellelia.android.components.ntstore.R;
import com.mellelia.android.components.ntstore.activity.BaseActivity;
import com.mellelia.android.components.ntstore.fragment.shoppinguide.RecommendedShopsFragment;

/**
 * Hosts RecommendedShopsFragment without a search key, so it lists the recommended shops.
 */
public class RecommendedShopsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_holder);
        setTitle(R.string.recommended_shops);
        // On recreation the fragment manager restores the fragment, so adding a new one would
        // replace it and lose its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_holder, new RecommendedShopsFragment()).commit();
        }
    }
}
