/*
 * Robolectric tests for the api module, each run against a local HTTP server that StandInServer
 * starts fresh and tearDown stops. They check that the image queue keeps order and clears pending
 * work, that AttachmentRetriever downloads and saves PNGs, that PushRegister registers, and that
 * ImageFetcher shows a served image. Async results are waited for with await, which keeps turning
 * the main looper so callbacks posted there run.
 */
package com.mellelia.android.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.mellelia.android.api.file.AttachmentRetriever;
import com.mellelia.android.api.image.ImageFetcher;
import com.mellelia.android.api.image.ImageWorker;
import com.mellelia.android.api.imgqueue.Operator;
import com.mellelia.android.api.imgqueue.QueueManager;
import com.mellelia.android.api.message.PushRegister;
import com.mellelia.android.ladyshoes.PortalActivity;
import com.mellelia.android.standin.StandInServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A new server for each test, so handlers one test adds never reach another.
     */
    private StandInServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until the condition holds or five seconds pass. */
    static void await(Condition condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.holds() && System.currentTimeMillis() < deadline) {
            // idle runs the tasks posted to the main looper so far. The sleep gives background
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a timeout fails with this message rather than
        // passing silently.
        assertTrue("condition not reached in time", condition.holds());
    }

    interface Condition {
        boolean holds();
    }

    @Test
    public void queueRunsOperatorsInOrderOnItsThreadAndClearDropsPending() throws Exception {
        // Synchronized because operators add to it on the queue's thread while the test reads it.
        final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
        // Holds the first operator inside operate, so the others are added while it is still
        // running.
        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(3);
        final String testThread = Thread.currentThread().getName();
        QueueManager.addOperator(new Operator() {
            @Override
            public void operate() {
                // A failed assertion here is thrown on the queue's thread. It shows up only as
                // done never reaching zero below.
                assertNotEquals(testThread, Thread.currentThread().getName());
                try { release.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) {}
                ran.add("first");
                done.countDown();
            }
        });
        // Gives the queue's thread time to take the first operator, so it is running, not pending,
        // when clearQueue is called.
        Thread.sleep(200);
        QueueManager.addOperator(named("dropped", ran, done));
        // Only "dropped" is pending at this point. The running first operator is not affected.
        QueueManager.clearQueue();
        QueueManager.addOperator(named("second", ran, done));
        QueueManager.addOperator(named("third", ran, done));
        release.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Leaves time for a wrongly kept "dropped" to add itself, so the exact-list check below
        // would catch it.
        Thread.sleep(100);
        assertEquals(Arrays.asList("first", "second", "third"), ran);
    }

    private static Operator named(final String name, final List<String> ran, final CountDownLatch done) {
        return new Operator() {
            @Override
            public void operate() {
                ran.add(name);
                done.countDown();
            }
        };
    }

    @Test
    public void downloadFileKeepsOnlyAnOkBody() throws Exception {
        File file = folder.newFile("shoe.png");
        // Decoding the saved bytes as a bitmap shows the OK body was written whole.
        AttachmentRetriever.downloadFile(server.url() + "/images/shoe.png", file.getPath());
        byte[] image = Files.readAllBytes(file.toPath());
        assertNotNull(BitmapFactory.decodeByteArray(image, 0, image.length));

        AttachmentRetriever.downloadFile(server.url() + "/missing", file.getPath());
        // The missing path gets an error reply, and the file still holds the earlier image bytes.
        assertArrayEquals(image, Files.readAllBytes(file.toPath()));

        // A chunked reply has no Content-Length; its body is still written.
        server.handle("/chunked/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A response length of 0 makes the JDK HTTP server use chunked transfer encoding.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(new byte[] {1, 2, 3});
                exchange.getResponseBody().close();
            }
        });
        AttachmentRetriever.downloadFile(server.url() + "/chunked/a", file.getPath());
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void saveDataWritesAPngAndAnswersNullWithoutBitmap() throws Exception {
        String path = new File(folder.getRoot(), "saved.png").getPath();
        // saveData returns the absolute path of the file it wrote.
        String saved = AttachmentRetriever.saveData(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), path);
        assertEquals(new File(path).getAbsolutePath(), saved);
        byte[] data = Files.readAllBytes(new File(path).toPath());
        // The first two bytes of the PNG file signature show the bitmap was written as a PNG.
        assertEquals((byte) 0x89, data[0]);
        assertEquals('P', data[1]);

        assertNull(AttachmentRetriever.saveData(null, path));
    }

    @Test
    public void registerFromServerSubscribesAndSendsTheInstallationId() throws Exception {
        PushRegister.registerFromServer(context, "key", 7, "ua");
        // The app id given to registerFromServer, 7, appears in the request path.
        final String path = "/apps/7/android/couriers";
        await(new Condition() {
            @Override
            public boolean holds() {
                return !server.bodies(path).isEmpty();
            }
        });
        // The server records the body when the request arrives, before its reply is handled. One
        // more idle runs what the main looper holds by then.
        shadowOf(Looper.getMainLooper()).idle();
        String id = context.getSharedPreferences("avoscloud_push", 0).getString("installation_id", null);
        assertNotNull(id);
        // The token sent in the subscription body is the installation id kept in preferences.
        assertEquals(id, new JSONObject(server.bodies(path).get(0)).getString("token"));
        assertEquals(new HashSet<String>(Arrays.asList("public", "private")),
                context.getSharedPreferences("avoscloud_push", 0).getStringSet("channels", null));
        // A tapped push opens the launcher screen, not the framework's bare Activity.
        assertEquals(PortalActivity.class.getName(),
                context.getSharedPreferences("avoscloud_push", 0).getString("default_callback", null));
    }

    @Test
    public void loadImageSetsTheServedImageAndCallsBack() throws Exception {
        final ImageView imageView = new ImageView(context);
        final Bitmap[] finished = new Bitmap[1];
        // The callback keeps the bitmap it gets, so the check below can compare it with what the
        // view shows.
        new ImageFetcher(context).loadImage(server.url() + "/images/banner.png", 32, 0, imageView, null,
                new ImageWorker.OnFinishCallback() {
                    @Override
                    public void onFinish(ImageView view, Bitmap bitmap) {
                        finished[0] = bitmap;
                    }
                });
        await(new Condition() {
            @Override
            public boolean holds() {
                return finished[0] != null;
            }
        });
        // assertSame shows the ImageView displays the very bitmap handed to the callback, not a
        // copy.
        assertSame(finished[0], ((BitmapDrawable) imageView.getDrawable()).getBitmap());
    }
}
