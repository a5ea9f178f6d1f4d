package com.quarono.appmanager.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import c.n.a.f.ClickUtils;
import c.n.a.f.ClipboardUtils;
import c.n.a.f.PermissionUtils;
import c.n.a.f.ToastUtils;

import com.kailingte.jmllq.R;
import com.ydsx.wififtp.WifiService;
import com.ydsx.wififtp.WifiSettings;
import com.quarono.appmanager.databinding.ActivityWifiBinding;
import com.quarono.appmanager.service.WifiRequestStartAndStopReceiver;

import java.net.InetAddress;
import java.util.List;

public class WIFIActivity2 extends BaseActivity<ActivityWifiBinding> {
    /**
     * Filled in lazily by connectWifi. getConnectionWifiName uses it without a null check, so
     * connectWifi must run first.
     */
    private WifiManager wifiManager;
    /**
     * Set once the service is seen running. It chooses between start and stop on a tap, and tells
     * onDestroy whether to send a stop.
     */
    private boolean isFtpStart = false;
    /**
     * Replaced on every resume by initRequestReceiver, and unregistered in onPause.
     */
    private WifiRequestStartAndStopReceiver receiver;

    public BroadcastReceiver mFsActionsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast matching the filter, a connectivity change included, closes the
            // progress dialog and refreshes from WifiService.
            hideProgress();
            updateRunningState();
            // Only the failure action adds a toast and a showStop call. The started and stopped
            // cases are covered by updateRunningState.
            if (intent.getAction().equals("com.ydsx.wififtp.FTPSERVER_FAILEDTOSTART")) {
                ToastUtils.show(WIFIActivity2.this, "服务启动失败");
                showStop();
            }
        }
    };


    /**
     * Shows the connected look with the saved SSID. If the service is not running, it also hides e
     * and puts the not-started image on c.
     */
    private void connectWifi() {
        if (wifiManager == null) {
            wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            setSel(true, getConnectionWifiName());
            if (!WifiService.isRunning()) {
                viewBinding.e.setVisibility(View.GONE);
                viewBinding.c.setImageResource(R.mipmap.startservice_not_s);
            }
        }
    }

    /**
     * Looks up the saved configuration with the current network id. When none matches, for example
     * netId 7 against saved ids 1 and 4, it returns "" and b shows just the suffix.
     */
    private String getConnectionWifiName() {
        WifiInfo info = wifiManager.getConnectionInfo();
        int netId = info.getNetworkId();
        String name = "";
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration wifiConfiguration : configuredNetworks) {
            if (wifiConfiguration.networkId == netId) {
                name = wifiConfiguration.SSID;
                break;
            }
        }
        return name;
    }

    /**
     * Receives this app's own start and stop request broadcasts. From Android 13 on it is
     * registered as not exported, and before that only senders holding this app's signature
     * permission reach it, so other apps' broadcasts do not reach it.
     */
    private void initRequestReceiver() {
        // Each call makes a fresh receiver, so the field always refers to the one registered most
        // recently.
        receiver = new WifiRequestStartAndStopReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ydsx.wififtp.ACTION_START_FTPSERVER");
        filter.addAction("com.ydsx.wififtp.ACTION_STOP_FTPSERVER");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, "com.kailingte.jmllq.permission.FTP_REQUEST", null);
        }
    }

    /**
     * True only when there is an active network of type TYPE_WIFI. With no active network it
     * returns false.
     */
    private boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * Disconnected look. setSel(false) hides e as well.
     */
    private void noConnectWifi() {
        setSel(false, "");
        viewBinding.c.setImageResource(R.mipmap.startservice_not);
    }

    /**
     * Shows the stop image on c and raises the flag, so the next tap stops the server.
     */
    private void showRun(boolean mPrefServiceAutoStarted) {
        viewBinding.c.setImageResource(R.mipmap.service_stopimg);
        isFtpStart = true;
    }

    /**
     * Clears the flag and resets the views only while on Wi-Fi. Off Wi-Fi, wifiReceiver and
     * noConnectWifi handle that state instead.
     */
    private void showStop() {
        if (isWifi(this)) {
            isFtpStart = false;
            viewBinding.e.setVisibility(View.GONE);
            viewBinding.c.setImageResource(R.mipmap.startservice_not_s);
        }
    }

    /**
     * When not started and on Wi-Fi, it broadcasts the start request. When not started and off
     * Wi-Fi, it opens the system Wi-Fi settings. When started, it broadcasts the stop request. The
     * flag is left to the later refresh.
     */
    private void startFtp() {
        if (!isFtpStart) {
            if (isWifi(this)) {
                startServer();
            } else {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        } else {
            stopServer();
            ToastUtils.show(this, "服务已停止");
        }
    }

    private void startServer() {
        // The progress dialog stays until mFsActionsReceiver hides it on the next matching
        // broadcast.
        this.showProgress("", "正在开启服务...", true);
        sendBroadcast(new Intent("com.ydsx.wififtp.ACTION_START_FTPSERVER"));
    }

    private void stopServer() {
        // Resets e and c immediately instead of waiting for the stopped broadcast.
        viewBinding.e.setVisibility(View.GONE);
        viewBinding.c.setImageResource(R.mipmap.startservice_not_s);
        // setPackage keeps this broadcast inside the app.
        sendBroadcast(new Intent("com.ydsx.wififtp.ACTION_STOP_FTPSERVER").setPackage(getPackageName()));
    }

    @Override
    public void initView() {
        super.initView();
        // Sets the starting Wi-Fi look before onResume registers any receiver.
        if (isWifi(this)) {
            connectWifi();
        } else {
            noConnectWifi();
        }
        viewBinding.d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardUtils.copy(WIFIActivity2.this, viewBinding.f.getText().toString());
            }
        });
        viewBinding.c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When ClickUtils.canClick refuses the tap, h stays hidden and no permission
                // request is made.
                if (!ClickUtils.canClick()) {
                    return;
                }
                viewBinding.h.setVisibility(View.VISIBLE);
                // h is visible only while PermissionUtils.request waits; both callbacks hide it.
                // Only consent goes on to startFtp.
                PermissionUtils.request(WIFIActivity2.this, new PermissionUtils.Callback() {
                    @Override
                    public void onConsent() {
                        viewBinding.h.setVisibility(View.GONE);
                        startFtp();
                    }


                    @Override
                    public void onReject() {
                        viewBinding.h.setVisibility(View.GONE);
                    }
                }, PermissionUtils.WRITE_STORAGE, PermissionUtils.READ_STORAGE);


            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sends a stop only if the flag shows the server was running, so leaving this screen ends
        // the session it started.
        if (isFtpStart) {
            stopServer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // These calls match the registrations in onResume. Unregistering a receiver that is not
        // registered throws, so onPause depends on a prior onResume.
        unregisterReceiver(mFsActionsReceiver);
        unregisterReceiver(wifiReceiver);
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Syncs the views with WifiService before listening again, catching any change made while
        // the screen was paused.
        updateRunningState(false);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ydsx.wififtp.FTPSERVER_STARTED");
        filter.addAction("com.ydsx.wififtp.FTPSERVER_STOPPED");
        filter.addAction("com.ydsx.wififtp.FTPSERVER_FAILEDTOSTART");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // One filter serves both receivers. wifiReceiver acts only on the connectivity action, and
        // mFsActionsReceiver also fires on connectivity changes.
        registerReceiver(mFsActionsReceiver, filter);
        registerReceiver(wifiReceiver, filter);
        // Registers a new request receiver each time the screen resumes.
        initRequestReceiver();
    }

    /**
     * Toggles icon a and the colors and texts of g and b. The disconnected branch also hides e,
     * while the connected branch leaves e for updateRunningState to decide.
     */
    public void setSel(boolean isSel, String ssid) {
        viewBinding.a.setImageResource(isSel ? R.mipmap.wifiicon_3_s : R.mipmap.wifiicon_3);
        viewBinding.g.setTextColor(isSel ? Color.parseColor("#3180F6") : Color.parseColor("#2E3033"));
        viewBinding.b.setTextColor(Color.parseColor(isSel ? "#3180F6" : "#939699"));
        viewBinding.b.setText(isSel ? ssid + " ( 网络安全 )" : "去设置连接");
        viewBinding.g.setText(isSel ? "WIFI已连接" : "WIFI未连接");
        if (!isSel) {
            viewBinding.e.setVisibility(View.GONE);
        }
    }

    /**
     * Entry point for mFsActionsReceiver. The true value only reaches showRun.
     */
    private void updateRunningState() {
        updateRunningState(true);
    }

    private void updateRunningState(boolean isStart) {
        if (WifiService.isRunning()) {
            InetAddress addr = WifiService.getLocalInetAddress();
            if (addr == null) {
                ToastUtils.show(this, "启动失败无法检索URL");
                return;
            }
            String iptext = "ftp://" + addr.getHostAddress() + ":" + WifiSettings.getPortNumber() + "/";
            viewBinding.f.setText(iptext);
            showRun(isStart);
            viewBinding.e.setVisibility(View.VISIBLE);
        } else {
            viewBinding.e.setVisibility(View.GONE);
            viewBinding.c.setImageResource(isWifi(this) ? R.mipmap.startservice_not_s : R.mipmap.startservice_not);
            showStop();
        }
    }

    public BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (intent == null) {
                return;
            }
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                // Queries the Wi-Fi network itself, not the active one, so the result reflects
                // Wi-Fi even when mobile data changes.
                NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (mWifi.isConnected()) {
                    connectWifi();
                } else {
                    noConnectWifi();
                    // Wi-Fi loss sends a stop even if nothing was started. The flag is cleared
                    // here because showStop does nothing off Wi-Fi.
                    stopServer();
                    isFtpStart = false;
                }
            }
        }
    };

    @Override
    public boolean ifImmer() {
        return false;
    }


    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_wifi;
    }
}
