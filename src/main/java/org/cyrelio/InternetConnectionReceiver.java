/*
 * Checks the mobile and Wi-Fi state on each broadcast it receives. When either is connected or
 * connecting, it tells the registered activity through ConnectionStatusCallback. Losing the
 * connection is never reported.
 */
package org.cyrelio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetConnectionReceiver extends BroadcastReceiver {
 
    private ConnectionStatusCallback connectionStatusCallBackHolder = null;
    
    public interface ConnectionStatusCallback{
        public void onConnectionActivated();   
    }
    
    /**
     * The activity must implement ConnectionStatusCallback, or this cast throws
     * ClassCastException. Until this method is called, onReceive notifies no one.
     */
    public void setConnectionStatusCallBack(Activity callBackHolder){
        connectionStatusCallBackHolder = (ConnectionStatusCallback)callBackHolder;
    }
 
    public void onReceive(Context context, Intent intent){
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfoMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo activeNetInfoWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // A network type the device lacks gives null info and counts as not connected.
        boolean connected = ((activeNetInfoMobile!=null && activeNetInfoMobile.isConnectedOrConnecting())||(activeNetInfoWifi!=null && activeNetInfoWifi.isConnectedOrConnecting()));
 
        if(connectionStatusCallBackHolder !=null && connected){
            connectionStatusCallBackHolder.onConnectionActivated();   
        }
    }
}
