/*
 * Reports whether the device has a connected network and shows a no-connection dialog. The two
 * static checks ask ConnectivityManager afresh on each call. The dialog uses the context stored by
 * the most recent getInstance call, so getInstance must run before showAlertDialog.
 */
package org.cyrelio.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.cyrelio.R;

/* Check if Application is connected or not */

public class AppStatus {
    private static AppStatus instance = new AppStatus();
    /**
     * Overwritten on every getInstance call and shared by all callers; showAlertDialog builds its
     * dialog from it.
     */
    static Context app_context;
    /**
     * Last result of isOnline, returned again when a later check throws; starts false.
     */
    static boolean connected = false;
    NetworkInfo mobileInfo;
    NetworkInfo wifiInfo;
    static ConnectivityManager connectivityManager;

    private AppStatus() { }

    public static AppStatus getInstance(Context ctx) {
        app_context = ctx;
        return instance;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Unlike isNetworkAvailable, this also requires isAvailable() and stores the result in the
     * static fields. On any exception it returns the previously stored value.
     */
    public static Boolean isOnline(Context ctx) {
        try {
            connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            connected = networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
            return connected;

        } catch (Exception e) {
        }
        return connected;
    }

    public void showAlertDialog() {
        AlertDialog.Builder dialog_builder = new AlertDialog.Builder(app_context);
        dialog_builder.setTitle(R.string.app_name);
        dialog_builder.setMessage(R.string.dialog_error_no_connection);
        dialog_builder.setCancelable(true);
        // The listener does nothing; clicking OK simply lets the dialog close as AlertDialog
        // buttons do by default.
        dialog_builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        dialog_builder.create();
        dialog_builder.show();
    }
}
