package com.zaldelix.handigoconcierge.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.module.model.LastVersion;
import com.module.model.Resp;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Static helpers for number formatting, links, the cover pager, the app version and the network.
 */
public class HandigoTools {

    /**
     * Two decimals with thousands separators, e.g. 1177 gives "1,177.00".
     */
    public static String setStringCommasAndDigit(double number) {
        DecimalFormat format = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(BigDecimal.valueOf(number));
    }

    /**
     * Whole number with thousands separators, e.g. 1500 gives "1,500" and 0 gives "0".
     */
    public static String setNumberFormatCommas(double number) {
        return new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.US)).format(number);
    }

    /**
     * Shows the text with its web addresses as tappable links. Null shows as "".
     */
    public static void setTextSupportLink(Activity activity, TextView textView, String text) {
        textView.setText(text == null ? "" : text);
        Linkify.addLinks(textView, Linkify.WEB_URLS);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Spaces the pages by 8dp and fades and shrinks the pages beside the current one.
     */
    public static void setViewpagerTransform(Activity activity, ViewPager viewPager) {
        viewPager.setPageMargin((int) (8 * activity.getResources().getDisplayMetrics().density));
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                float offset = Math.min(1f, Math.abs(position));
                page.setScaleX(1f - offset * 0.15f);
                page.setScaleY(1f - offset * 0.15f);
                page.setAlpha(1f - offset * 0.5f);
            }
        });
    }

    /**
     * The manifest's versionName, or "" if the package cannot be read.
     */
    public static String getVersionNameApp(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Shows the update dialog when the server's version is newer than the app's. Versions are
     * compared number by number, so "1.0.10" is newer than "1.0.9".
     */
    public static void checkUpdateAppVersion(Activity activity, Resp<LastVersion> response) {
        if (activity == null || activity.isFinishing() || response.getData() == null
                || response.getData().getVersion() == null) {
            return;
        }
        LastVersion lastVersion = response.getData();
        if (isNewerVersion(lastVersion.getVersion(), getVersionNameApp(activity))) {
            HandigoDialog.update(activity, lastVersion.getIsForce());
        }
    }

    /**
     * Missing parts count as 0, so "1.1" equals "1.1.0". A part that is not a number makes the
     * answer false.
     */
    private static boolean isNewerVersion(String server, String app) {
        String[] serverParts = server.trim().split("\\.");
        String[] appParts = app.trim().split("\\.");
        try {
            for (int i = 0; i < Math.max(serverParts.length, appParts.length); i++) {
                int serverPart = i < serverParts.length ? Integer.parseInt(serverParts[i]) : 0;
                int appPart = i < appParts.length ? Integer.parseInt(appParts[i]) : 0;
                if (serverPart != appPart) {
                    return serverPart > appPart;
                }
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return false;
    }

    public static void openWebsite(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
