package com.mellelia.android.standin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.mellelia.android.ladyshoes.PortalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric against the stand-in server. It launches
 * PortalActivity, follows each activity the one on screen starts (past the splash to the home),
 * prints each activity shown, lets the last one load its content and saves a screenshot of it to
 * target/screenshot.png. Its name keeps it out of plain test runs; the README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            Activity activity = Robolectric.buildActivity(PortalActivity.class).setup().get();
            System.out.println("Shown: " + activity.getClass().getName());
            Intent next;
            // The splash waits about a second before it starts the home.
            while ((next = nextStarted(3000)) != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                if (activity.isFinishing()) {
                    System.out.println("Finished: " + activity.getClass().getName());
                }
                activity = Robolectric.buildActivity(type, next).setup().get();
                System.out.println("Shown: " + activity.getClass().getName());
            }
            run(3000);
            // Lets a banner that is sliding over come to rest.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            File file = new File("target", "screenshot.png");
            screenshot(activity, file);
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /** The next activity started within the time, or null. */
    private static Intent nextStarted(long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            run(50);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Runs the main looper and its clock for the time, so that answers from other threads arrive
     * and the screen lays them out.
     */
    private static void run(long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
