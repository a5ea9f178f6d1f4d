package com.quarono.appmanager.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ydsx.wififtp.WifiService;

/**
 * Turns the app's start and stop requests into starting and stopping the FTP service.
 */
public class WifiRequestStartAndStopReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, WifiService.class);
        if ("com.ydsx.wififtp.ACTION_START_FTPSERVER".equals(intent.getAction())) {
            context.startService(service);
        } else if ("com.ydsx.wififtp.ACTION_STOP_FTPSERVER".equals(intent.getAction())) {
            context.stopService(service);
        }
    }
}
