/*
 * Robolectric tests that deliver push payloads as a broadcast and check the notification that gets
 * posted and the screen its content intent opens. push sends the broadcast, idles the main looper
 * so the receiver runs, and reads back the notification under id 1. opened unwraps that
 * notification's PendingIntent into the intent a tap would start, and target builds the JSON
 * payload for one target type. Each target type must open its own activity with its own extras,
 * and a payload that is not JSON must post nothing.
 */
package com.mellelia.android.components.ntstore.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.mellelia.android.components.ntstore.MainActivity;
import com.mellelia.android.components.ntstore.activity.CommodityProfileActivity;
import com.mellelia.android.components.ntstore.activity.WebViewActivity;
import com.mellelia.android.components.ntstore.activity.shoppinguide.ShopDetailsActivityV2;
import com.mellelia.android.components.ntstore.util.TaobaoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Broadcasts a push as the push service does and answers the notification it posted. */
    private Notification push(String data) {
        Intent intent = new Intent("com.avos.UPDATE_STATUS");
        intent.putExtra("com.parse.Channel", "public");
        intent.putExtra("com.parse.Data", data);
        // The broadcast is only queued on the main looper, so the next step is what actually makes
        // the receiver run.
        context.sendBroadcast(intent);
        // Without idling the main looper, the receiver would not have run yet and no notification
        // would exist to read back.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every push is read back under id 1, so a later push replaces the earlier notification.
        // When nothing was posted this returns null, which the non-JSON test relies on.
        return shadowOf(manager).getNotification(1);
    }

    private static Intent opened(Notification notification) {
        // Robolectric records the Intent wrapped by a PendingIntent; this is the intent a tap on
        // the notification would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static String target(String type, String context) {
        // The context argument is spliced in unquoted, so callers must pass a JSON object literal.
        // The target id is always 9, and the type string decides which screen opens.
        return "{\"message\":\"New in\",\"target\":{\"id\":\"9\",\"type\":\"" + type + "\",\"context\":" + context + "}}";
    }

    @Test
    public void aPlainMessageOpensTheHome() {
        Notification notification = push("{\"message\":\"Summer sale\"}");
        assertEquals("Lady Shoes", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Summer sale", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // With no target in the payload, the notification falls back to opening MainActivity.
        assertEquals(MainActivity.class.getName(), opened(notification).getComponent().getClassName());
    }

    @Test
    public void aTargetOpensItsScreen() {
        Intent intent = opened(push(target("url", "{\"url\":\"http://127.0.0.1/sale\"}")));
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1/sale", intent.getStringExtra("link"));

        intent = opened(push(target("taobao_commodity", "{\"taobao_id\":\"123\"}")));
        assertEquals(CommodityProfileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("123", intent.getStringExtra("extra_taobao_commodity_id"));
        assertEquals(TaobaoUtils.getTBDetailUrl("123"), intent.getStringExtra("extra_link"));

        intent = opened(push(target("collection", "{\"id\":\"5\",\"name\":\"Boots\"}")));
        assertEquals(com.mellelia.android.components.ntstore.activity.shoppinguide.CommodityListActivity.class.getName(),
                intent.getComponent().getClassName());
        assertEquals("Boots", intent.getStringExtra("commodity_list_name"));
        // A second push of one kind opens its own target, not the one still posted.
        intent = opened(push(target("collection", "{\"id\":\"6\",\"name\":\"Sandals\"}")));
        // Android hands back the existing PendingIntent when it is asked for an equal intent, so
        // unless its extras are replaced, the second tap would still carry id 5.
        assertEquals("6", intent.getStringExtra("commodity_list_param"));

        intent = opened(push(target("taobao_store", "{\"nickname\":\"shoe_shop\"}")));
        assertEquals(ShopDetailsActivityV2.class.getName(), intent.getComponent().getClassName());
        assertEquals("shoe_shop", intent.getStringExtra("nickname"));
        // The same check for shops: the second nickname must replace the first.
        assertEquals("boot_shop", opened(push(target("taobao_store", "{\"nickname\":\"boot_shop\"}"))).getStringExtra("nickname"));
    }

    @Test
    public void aCollectionOpensThePlainListOutsideTheShoppingGuide() throws Exception {
        // Writes plan=b into the application metadata that the app reads at runtime, which routes
        // collection targets to the plain CommodityListActivity instead of the shopping-guide one.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString("plan", "b");
        Intent intent = opened(push(target("collection", "{\"id\":\"5\",\"name\":\"Boots\"}")));
        assertEquals(com.mellelia.android.components.ntstore.activity.CommodityListActivity.class.getName(),
                intent.getComponent().getClassName());
        assertEquals("6", opened(push(target("collection", "{\"id\":\"6\",\"name\":\"Sandals\"}"))).getStringExtra("commodity_list_param"));
    }

    @Test
    public void aPayloadThatIsNotJsonPostsNothing() {
        // Malformed data must be dropped quietly: nothing is posted under id 1, and the receiver
        // throws nothing while the looper is idled.
        assertNull(push("not json"));
    }
}
