/*
 * Only inflates the agreement layout. It reads no intent extras and sets no result.
 */
package com.mellelia.android.components.ntlogin.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.mellelia.android.components.ntlogin.R;

/**
 * Shows the user agreement.
 */
public class AgreementActivity extends SherlockActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreement);
    }
}
