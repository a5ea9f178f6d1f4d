package com.ydsx.wififtp;

import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Stand-in for the FTP server module, which no registry serves: a service that hands the serving
 * of the shared storage, with anonymous login, on to Apache FtpServer and tells the app by
 * broadcast when it has started, stopped or failed to start.
 */
public class WifiService extends Service {
    private static FtpServer server;
    private static WifiManager wifiManager;

    @Override
    public void onCreate() {
        super.onCreate();
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (server != null) {
            return START_STICKY;
        }
        try {
            FtpServerFactory factory = new FtpServerFactory();
            ListenerFactory listener = new ListenerFactory();
            listener.setPort(WifiSettings.getPortNumber());
            factory.addListener("default", listener.createListener());
            BaseUser user = new BaseUser();
            user.setName("anonymous");
            user.setHomeDirectory(Environment.getExternalStorageDirectory().getAbsolutePath());
            factory.getUserManager().save(user);
            FtpServer ftpServer = factory.createServer();
            ftpServer.start();
            server = ftpServer;
            sendBroadcast(new Intent("com.ydsx.wififtp.FTPSERVER_STARTED"));
        } catch (Exception e) {
            sendBroadcast(new Intent("com.ydsx.wififtp.FTPSERVER_FAILEDTOSTART"));
            stopSelf();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (server != null) {
            server.stop();
            server = null;
        }
        sendBroadcast(new Intent("com.ydsx.wififtp.FTPSERVER_STOPPED"));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static boolean isRunning() {
        return server != null;
    }

    /**
     * The device's IPv4 address on its Wi-Fi network, or null when it has none.
     */
    public static InetAddress getLocalInetAddress() {
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        if (ip == 0) {
            return null;
        }
        try {
            return InetAddress.getByAddress(new byte[]{(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)});
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
