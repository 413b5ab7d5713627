/*
 * Helpers that open this app's store listing and compose a feedback email. The email subject comes
 * from getFeedBackTitle (app name, version, device maker, model and OS release). The body is a
 * small grey HTML block built from getClientInfo, which adds the version and current network type.
 * When no installed app can handle an intent, the failure is logged and the user sees a short
 * notice instead of a crash.
 */
package com.mellelia.android.components.ntlogin.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.widget.Toast;

import com.mellelia.android.api.util.Util;
import com.mellelia.android.components.ntlogin.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class FeedBackUtils {
    public static void goToMarket(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The market scheme plus this package name opens the app's listing in whichever store
            // app handles that scheme.
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("goToMarket", "", e);
            // Crouton attaches its notice to an Activity, so this path casts the context to
            // Activity.
            Crouton.makeText((Activity)context,R.string.no_market_apps, Style.INFO).show();
        }
    }

    public static void sendFeedBack(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getFeedBackTitle(context));
        intent.putExtra(Intent.EXTRA_TEXT, generateHtmlFeedback(context));
        intent.setData(Uri.parse("mailto:support@feedback.example"));
        // Lets startActivity run from a non-Activity context; the fallback message is then a toast.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("sendFeedBack", "no feed back apps", e);
            // Crouton needs an Activity to attach to; any other context gets a plain toast
            // instead.
            if (context instanceof Activity) {
                Crouton.makeText((Activity)context,R.string.no_feed_back_apps, Style.INFO).show();
            } else {
                Toast.makeText(context, R.string.no_feed_back_apps, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static String getFeedBackTitle(Context context) {
        String appName = context.getString(R.string.app_name);
        // Stays null if the package lookup fails, and String.format then prints the word null in
        // its place. With a version, the result looks like "App 1.2 <feedback>(Maker Model 9)".
        String appVersion = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionName ;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String type = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        String version = android.os.Build.VERSION.RELEASE;
        return String.format("%s %s %s(%s %s %s)",appName,appVersion,context.getString(R.string.feedback),type,model,version);
    }

    public static String getClientInfo(Context context){
        return context.getString(R.string.version) + Util.getVersionName(context) + ", "
                + "Android, " + android.os.Build.VERSION.RELEASE + ", " +
                context.getString(R.string.network) + getNetwork(context);
    }

    private static String getNetwork(Context context){
        // Wi-Fi is detected by comparing the status number to the enum constant's ordinal. Any
        // other status falls back to the type name Util reports.
        if (Util.getNetWorkStatus(context) == Util.NetworkType.NETWORK_TYPE_WIFI.ordinal())
            return "WI-FI";
        else
            return Util.getNetworkType(context);
    }

    private static Spanned generateHtmlFeedback(Context context){
        // The two leading breaks put empty lines in the message body above the client info.
        return Html.fromHtml("<br/><br/><p><font color=#7a7a7a size=1>" + getClientInfo(context) + "</font></p>");
    }
}
