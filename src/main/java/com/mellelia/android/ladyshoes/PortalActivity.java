/*
 * Shows a startup splash screen, then opens MainActivity. onCreate starts Crashlytics, inflates
 * the splash layout and calls setup(). When onSetupFinished is called, a SplashThread waits one
 * second and posts the switch back to its handler's looper. There MainActivity is started and this
 * activity is finished, so Back does not return to the splash.
 */
package com.mellelia.android.ladyshoes;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.mellelia.android.components.ntstore.BaseClient;
import com.mellelia.android.components.ntstore.MainActivity;

public class PortalActivity extends BaseClient {

    private RelativeLayout startupLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A failure here is only printed, so the splash still appears without crash reporting.
            Crashlytics.start(this);
        } catch (Exception e) { e.printStackTrace(); }

        // This must come before setContentView, because Android rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题
        setContentView(R.layout.portalactivity);
        startupLayout = (RelativeLayout) findViewById(R.id.startuplayout);
        startupLayout.setVisibility(View.VISIBLE);

        setup();
    }

    @Override
    protected void onSetupFinished() {
        new SplashThread().start();
    }

    class SplashThread extends Thread {
        /**
         * The Handler binds to the looper of the thread that constructs SplashThread, so the posted
         * runnable runs there, not on this worker thread.
         */
        private Handler handler = new Handler();

        @Override
        public void run(){

            // An interrupt only cuts the wait short; the switch to MainActivity still happens.
            try { Thread.sleep(1000); } catch (InterruptedException e) {}

            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(PortalActivity.this, MainActivity.class);
                    PortalActivity.this.startActivity(intent);
                    PortalActivity.this.finish();
                }
            });
        }
    }
}
