/*
 * Only calls setHasOptionsMenu(true) after the base onCreate, so a subclass that overrides
 * onCreate must call super to keep taking part in the menu.
 */
package com.mellelia.android.components.ntlogin.fragment;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Base of the account screens. Each takes part in the options menu, so the action bar's home item
 * reaches its onOptionsItemSelected.
 */
public class BaseFragment extends SherlockFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
}
