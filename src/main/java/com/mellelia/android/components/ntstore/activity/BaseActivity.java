package com.mellelia.android.components.ntstore.activity;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Base of the store's screens: an ActionBarSherlock activity, so the screens and the fragments
 * they host share the Sherlock action bar and menus.
 */
public class BaseActivity extends SherlockFragmentActivity {
}
