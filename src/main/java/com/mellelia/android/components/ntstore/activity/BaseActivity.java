package com.mellelia.android.components.ntstore.activity;

import android.os.Bundle;
import android.webkit.CookieSyncManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Base of the store's screens: an ActionBarSherlock activity, so the screens and the fragments
 * they host share the Sherlock action bar and menus.
 */
public class BaseActivity extends SherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The web screens sync their cookies through CookieSyncManager.getInstance(), which
        // throws until the manager has been created.
        CookieSyncManager.createInstance(this);
    }
}
