/*
 * Turns an incoming push message into a status-bar notification that opens a screen when tapped.
 * The plain-text overload always opens the main activity. The Bundle overload parses the "target"
 * JSON into a Jump and picks an activity by its type. For the "collection" type it also checks the
 * manifest's "plan" metadata. Both overloads look up the app's icon, build a big-text notification
 * titled with the app name, and post it under the fixed id 1, so each new message replaces the one
 * already shown. Both rely on the inherited context field being set before they run.
 */
package com.mellelia.android.components.ntstore.message;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.mellelia.android.api.message.GcmBroadcastReceiver;
import com.mellelia.android.api.util.ManifestMetaData;
import com.mellelia.android.components.ntstore.MainActivity;
import com.mellelia.android.components.ntstore.R;
import com.mellelia.android.components.ntstore.activity.CommodityProfileActivity;
import com.mellelia.android.components.ntstore.activity.WebViewActivity;
import com.mellelia.android.components.ntstore.activity.shoppinguide.CommodityListActivity;
import com.mellelia.android.components.ntstore.activity.shoppinguide.ShopDetailsActivityV2;
import com.mellelia.android.components.ntstore.model.Jump;
import com.mellelia.android.components.ntstore.util.TaobaoUtils;
import com.google.gson.Gson;

public class StoreBroadcastReceiver extends GcmBroadcastReceiver {

    /**
     * Reassigned at the start of each sendNotification call and only used within that call.
     */
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    // Put the message into a notification and post it.
    @Override
    public void sendNotification(String msg) {
        mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 0 and flags 0 mean that if a matching PendingIntent to MainActivity already
        // exists, it is reused unchanged.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), 0);

        // Fallback icon, used when the app's own package info can't be read.
        int id = R.drawable.nt;

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // Prefer the icon declared for the application in the manifest, so the notification
            // matches the launcher icon.
            id = packInfo.applicationInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(id)
                        .setContentTitle(context.getResources().getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setContentText(msg);

        mBuilder.setContentIntent(contentIntent);
        // The fixed id 1 means a later notification from either overload replaces this one instead
        // of stacking.
        mNotificationManager.notify(1, mBuilder.build());
    }

    @Override
    public void sendNotification(Bundle bundle) {
        // Both the "message" and "target" keys must be present; calling toString on a missing key
        // throws NullPointerException.
        String msg = bundle.get("message").toString();
        String targetString = bundle.get("target").toString();
        Gson gson=new Gson();
        // Gson maps the JSON "id" to jump_id and fills "type" and "context" by field name; type
        // must be non-null for the equals checks below.
        Jump target=gson.fromJson(targetString,Jump.class);
        PendingIntent contentIntent;

        String plan = ManifestMetaData.getString(context, "plan");
        // True only when the manifest meta-data "plan" equals "shoppinguide"; it only changes
        // which list activity a "collection" target opens.
        boolean isShoppinguide = !TextUtils.isEmpty(plan) && "shoppinguide".equals(plan);

        if (target.getType().equals("url")) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("link", target.getContext().getUrl());
            // FLAG_UPDATE_CURRENT with request code 0 makes the pending intent carry this
            // message's extras instead of those from an earlier message for the same activity.
            contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (target.getType().equals("taobao_commodity")) {
            Intent intent = new Intent(context, CommodityProfileActivity.class);
            intent.putExtra(CommodityProfileActivity.EXTRA_TAOBAO_COMMODITY_ID, target.getContext().getTaobao_id());
            // The detail page URL is derived from the same id through TaobaoUtils, so the profile
            // screen receives both.
            intent.putExtra(CommodityProfileActivity.EXTRA_LINK, TaobaoUtils.getTBDetailUrl(target.getContext().getTaobao_id()));
            contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (target.getType().equals("collection")) {
            // Both branches send identical extras; only the activity class differs between the
            // shopping-guide list and the default list.
            if (isShoppinguide) {
                Intent intent = new Intent(context, CommodityListActivity.class);
                intent.putExtra("commodity_list_name", target.getContext().getName());
                intent.putExtra("commodity_list_param", target.getContext().getId());
                intent.putExtra("type", 0);
                contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                Intent intent = new Intent(context, com.mellelia.android.components.ntstore.activity.CommodityListActivity.class);
                intent.putExtra("commodity_list_name", target.getContext().getName());
                intent.putExtra("commodity_list_param", target.getContext().getId());
                intent.putExtra("type", 0);
                contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        } else if (target.getType().equals("taobao_store")) {
            Intent intent = new Intent(context, ShopDetailsActivityV2.class);
            intent.putExtra("nickname", target.getContext().getNickname());
            contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            contentIntent = PendingIntent.getActivity(context, 0,
                    new Intent(context, MainActivity.class), 0);
        }

        // From here the notification is built as in sendNotification(String): a default icon,
        // replaced by the application icon when the package lookup succeeds.
        int id = R.drawable.nt;
        mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            id = packInfo.applicationInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(id)
                        .setContentTitle(context.getResources().getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setContentText(msg);

        mBuilder.setContentIntent(contentIntent);
        // Same fixed id 1, so this replaces any notification either overload posted earlier.
        mNotificationManager.notify(1, mBuilder.build());
    }

}
