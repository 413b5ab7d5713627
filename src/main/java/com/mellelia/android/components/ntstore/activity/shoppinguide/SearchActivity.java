/*
 * Search screen with one keyword field and two buttons; both clicks are handled in onClick, which
 * reads the field at click time.
 */
package com.mellelia.android.components.ntstore.activity.shoppinguide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.mellelia.android.components.ntstore.R;
import com.mellelia.android.components.ntstore.activity.BaseActivity;
import com.mellelia.android.components.ntstore.fragment.shoppinguide.SearchShopsFragment;

/**
 * One keyword, two searches: shops are listed below the field, commodities open in the commodity
 * list as a search (type 2).
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {
    private EditText mKeyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        mKeyword = (EditText) findViewById(R.id.keyword);
        findViewById(R.id.search_shops).setOnClickListener(this);
        findViewById(R.id.search_commodities).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The text is not checked, so an empty keyword is passed on as it is.
        String keyword = mKeyword.getText().toString();
        // Shop results go into this screen's own holder, while commodity results open a new
        // screen.
        if (v.getId() == R.id.search_shops) {
            // Each search replaces the list of the one before.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_holder, new SearchShopsFragment(keyword, 0)).commit();
        } else if (v.getId() == R.id.search_commodities) {
            // This is the shoppinguide CommodityListActivity from this package, which takes the
            // same extras. The keyword serves as both the title and the search term, and type 2
            // marks the request as a search.
            Intent intent = new Intent(this, CommodityListActivity.class);
            intent.putExtra("commodity_list_name", keyword);
            intent.putExtra("commodity_list_param", keyword);
            intent.putExtra("type", 2);
            startActivity(intent);
        }
    }
}
