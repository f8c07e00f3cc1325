/*
 * Shows three dialogs from static helpers: an update prompt that opens the app's store page, a
 * logout confirmation whose OK action the caller supplies, and an exit confirmation that closes
 * the task's activities. Only the update prompt is kept, in the shared static field that its
 * cancel button dismisses. The other two dialogs are built and shown on each call and are not
 * stored. Each method needs a Context or Activity that can display a dialog, because each one ends
 * by calling show().
 */
package com.zaldelix.handigoconcierge.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zaldelix.handigoconcierge.R;

public class HandigoDialog {

    /**
     * Holds the dialog from the latest call to update. Each call replaces it, so the cancel
     * listener dismisses whichever dialog update built last.
     */
    private static MaterialDialog builderDialog;

    public static void update(final Context context, boolean forceupdate) {

        // With forceupdate true the dialog is not cancelable, so back presses and outside touches
        // leave it open. Since the cancel button is also hidden, the update button is then the
        // dialog's only action.
        builderDialog = new MaterialDialog.Builder(context)
                .customView(R.layout.dialog_update, true)
                .cancelable(!forceupdate)
                .build();

        View view = builderDialog.getCustomView();

        // Zeroes the padding on the custom view's root, so only the layout's own spacing remains.
        view.setPadding(0, 0, 0, 0);

        if (forceupdate) {
            view.findViewById(R.id.tv_cancel).setVisibility(View.GONE);
        }

        view.findViewById(R.id.tv_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no installed app handles the market: scheme, startActivity throws
                // ActivityNotFoundException, and the dialog stays as it is.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the store listing for this package id. The dialog is not dismissed here,
                // so it is still showing when the user returns to the app.
                intent.setData(Uri.parse("market://details?id=com.zaldelix.handigoconcierge"));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builderDialog.dismiss();
            }
        });

        builderDialog.show();
    }

    private void dismissDialog(){
        if (builderDialog!=null){
            builderDialog.dismiss();
        }
    }

    /**
     * The caller's callback runs on OK, and this method adds no dismiss call to it. Cancel, by
     * contrast, dismisses the dialog right here.
     */
    public static void logoutApp(final Activity activity, MaterialDialog.SingleButtonCallback singleButtonCallback){

        MaterialDialog.Builder logout = new MaterialDialog.Builder(activity)
                .content(R.string.dialog_logout_title)
                .contentColor(activity.getResources().getColor(R.color.black))
                .cancelable(true)
                .positiveText(R.string.dialog_ok)
                .negativeText(R.string.dialog_cancel);

        logout.onPositive(singleButtonCallback);
        logout.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });
        logout.show();

    }

    public static void exitApp(final Activity activity){
        MaterialDialog.Builder exit_dialog = new MaterialDialog.Builder(activity)
                .content(R.string.dialog_exit_title)
                .contentColor(activity.getResources().getColor(R.color.black))
                .cancelable(true)
                .positiveText(R.string.dialog_ok)
                .negativeText(R.string.dialog_cancel);
        exit_dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
                // Finishes this activity and every activity below it in the task with the same
                // affinity, after the dialog has already been dismissed.
                activity.finishAffinity();
            }
        });
        exit_dialog.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });
        exit_dialog.show();

    }

}
