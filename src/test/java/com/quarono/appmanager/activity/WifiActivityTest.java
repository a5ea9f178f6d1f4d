/*
 * Runs every test once per Wi-Fi screen through the parameterized runner, against a network that
 * connect installs on the shadows. Views are clicked through tap, which moves the clock past the
 * tap guard. Because Robolectric only records service intents, run must follow anything that may
 * start or stop WifiService: it builds the service, delivers start commands, destroys it on a stop
 * request or stopSelf, and drains the main looper. The controller, binding and service fields hold
 * the current test's state. tearDown destroys any service still running, so its static server and
 * port are released before the next test.
 */
package com.quarono.appmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import c.n.a.f.PermissionUtils;

import com.kailingte.jmllq.R;
import com.quarono.appmanager.databinding.ActivityWifiBinding;
import com.ydsx.wififtp.WifiService;
import com.ydsx.wififtp.WifiSettings;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The Wi-Fi share jobs, driven through the binding's views, on both Wi-Fi screens. The host plays
 * Android's part: it builds the service the app starts and destroys it when the app stops it.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class WifiActivityTest {
    private final Class<? extends Activity> screen;
    private Application app;
    private ActivityController<? extends Activity> controller;
    private ActivityWifiBinding binding;
    /**
     * Set by run when a start intent arrives and cleared when run destroys the service. A null
     * value after a tap shows that no start was ever requested.
     */
    private ServiceController<WifiService> service;
    /**
     * Static so the count survives the new instance made for each test. The nth setUp advances the
     * clock by n hours, for example 3 on the third test.
     */
    private static int runs;

    public WifiActivityTest(Class<? extends Activity> screen) {
        this.screen = screen;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        // Each array becomes one constructor call, and the name pattern puts the screen class in
        // the test name.
        return Arrays.asList(new Object[]{WIFIActivity.class}, new Object[]{WIFIActivity2.class});
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test's clock starts where the last one's did, but the tap guard remembers taps:
        // start later each time.
        ShadowSystemClock.advanceBy(Duration.ofHours(++runs));
        // Port 0 asks the system for a free port. The socket closes right away, so the FTP server
        // can later listen on that port instead of the fixed default.
        try (ServerSocket free = new ServerSocket(0)) {
            WifiSettings.setPortNumber(free.getLocalPort());
        }
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void onWifiShowsTheNetwork() {
        open(true);
        assertEquals("WIFI已连接", binding.g.getText().toString());
        // The SSID keeps its quotes because connect stores it quoted.
        assertEquals("\"home\" ( 网络安全 )", binding.b.getText().toString());
        assertEquals(R.mipmap.wifiicon_3_s, image(binding.a));
        assertEquals(R.mipmap.startservice_not_s, image(binding.c));
    }

    @Test
    public void tapSharesTheStorageOverFtp() throws Exception {
        open(true);
        // No clock advance is needed here, because setUp's hour-long advance already lets the
        // first tap through. No permission is granted yet, so this click ends in a permission
        // request.
        binding.c.performClick();
        assertEquals(View.VISIBLE, binding.h.getVisibility());
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        // The answer is delivered by hand through the activity, which passes it to
        // PermissionUtils. Both results are granted, so onConsent runs.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(View.GONE, binding.h.getVisibility());
        // The service has only been asked to start at this point. run starts it and idles the
        // looper, after which the dialog must be gone.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        run();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        String address = "ftp://127.0.0.1:" + WifiSettings.getPortNumber() + "/";
        assertEquals(address, binding.f.getText().toString());
        assertEquals(View.VISIBLE, binding.e.getVisibility());
        assertEquals(R.mipmap.service_stopimg, image(binding.c));

        // A new file in the storage root shows that the server serves that directory. The
        // anonymous login succeeds because the service saves a user named anonymous with that root
        // as home.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "shared.txt").createNewFile());
        FTPClient client = new FTPClient();
        client.connect("127.0.0.1", Uri.parse(address).getPort());
        assertTrue(client.login("anonymous", "guest"));
        // In passive mode the client opens the data connection to the server itself.
        client.enterLocalPassiveMode();
        assertTrue(Arrays.asList(client.listNames()).contains("shared.txt"));
        client.disconnect();
    }

    @Test
    public void tapAgainStops() {
        startSharing();
        // The clock has not moved since the start tap, so 0 ms have passed, under the 800 ms
        // guard. The click is refused and the service keeps running.
        binding.c.performClick();
        run();
        assertTrue("a tap right after the last one is ignored", WifiService.isRunning());
        // tap adds 1000 ms, past the guard, so this tap stops the service and run destroys it.
        tap(binding.c);
        assertFalse(WifiService.isRunning());
        assertEquals("服务已停止", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, binding.e.getVisibility());
        assertEquals(R.mipmap.startservice_not_s, image(binding.c));
    }

    @Test
    public void offWifiTapOpensWifiSettings() {
        open(false);
        assertEquals("WIFI未连接", binding.g.getText().toString());
        assertEquals("去设置连接", binding.b.getText().toString());
        assertEquals(R.mipmap.wifiicon_3, image(binding.a));
        assertEquals(R.mipmap.startservice_not, image(binding.c));
        // Granting both permissions beforehand means no permission request is left pending when
        // the tap is checked.
        shadowOf(app).grantPermissions(PermissionUtils.READ_STORAGE, PermissionUtils.WRITE_STORAGE);
        tap(binding.c);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());
        // No start intent was recorded, so run never built a service.
        assertNull(service);
    }

    @Test
    public void refusedPermissionStartsNothing() {
        open(true);
        tap(binding.c);
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        // A single denied result is enough for a rejection, because PermissionUtils needs every
        // result granted.
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        run();
        assertEquals(View.GONE, binding.h.getVisibility());
        assertNull(service);
    }

    @Test
    public void copyPutsTheAddressOnTheClipboard() {
        startSharing();
        binding.d.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item must match the address text on screen.
        assertEquals(binding.f.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void failureToStartLeavesTheScreenReadyToStart() throws Exception {
        open(true);
        shadowOf(app).grantPermissions(PermissionUtils.READ_STORAGE, PermissionUtils.WRITE_STORAGE);
        // Holding the chosen port makes the listener fail to bind, so the service broadcasts the
        // failure and calls stopSelf, and run inside tap destroys it. The socket closes when the
        // block ends, which frees the port for the second tap.
        try (ServerSocket taken = new ServerSocket(WifiSettings.getPortNumber())) {
            tap(binding.c);
        }
        assertFalse(WifiService.isRunning());
        assertEquals("服务启动失败", ShadowToast.getTextOfLatestToast());
        // The service was destroyed and the field reset, so the second tap builds a fresh
        // instance.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, binding.e.getVisibility());
        tap(binding.c);
        assertTrue(WifiService.isRunning());
    }

    @Test
    public void losingWifiStopsTheServer() {
        startSharing();
        // Switching the shadows to mobile data tells the app nothing on its own; the app only
        // hears of it through the broadcast sent next.
        connect(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run();
        assertFalse(WifiService.isRunning());
        assertEquals("WIFI未连接", binding.g.getText().toString());
        tap(binding.c);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());
    }

    @Test
    public void closingTheScreenStopsTheServer() {
        startSharing();
        // Takes the activity through its full teardown. run then handles whatever stop request
        // followed.
        controller.pause().stop().destroy();
        run();
        assertFalse(WifiService.isRunning());
    }

    private void open(boolean wifi) {
        connect(wifi);
        controller = Robolectric.buildActivity(screen).setup();
        // The cast is unchecked. Both screens are expected to bind ActivityWifiBinding.
        binding = ((BaseActivity<ActivityWifiBinding>) controller.get()).viewBinding;
    }

    private void startSharing() {
        open(true);
        shadowOf(app).grantPermissions(PermissionUtils.READ_STORAGE, PermissionUtils.WRITE_STORAGE);
        tap(binding.c);
        assertTrue(WifiService.isRunning());
    }

    /** Connects the host to the Wi-Fi network "home", with this machine's loopback address, or to mobile data. */
    private void connect(boolean wifi) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // The Wi-Fi entry is available and connected only when wifi is true. Otherwise a connected
        // mobile entry becomes the active network.
        NetworkInfo wifiInfo = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, wifi, state);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
        shadowOf(connectivity).setActiveNetworkInfo(wifi ? wifiInfo
                : ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        if (wifi) {
            WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            WifiConfiguration home = new WifiConfiguration();
            home.SSID = "\"home\"";
            WifiInfo info = ShadowWifiInfo.newInstance();
            // addNetwork returns the id of the saved configuration that holds the quoted SSID, and
            // the connection info points at that id.
            shadowOf(info).setNetworkId(wifiManager.addNetwork(home));
            shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
            shadowOf(wifiManager).setConnectionInfo(info);
        }
    }

    private void tap(View view) {
        // One second is more than the 800 ms guard, so every tap made through here is accepted.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        run();
    }

    /** Delivers pending broadcasts and plays the host's part for the service the app starts or stops. */
    private void run() {
        shadowOf(Looper.getMainLooper()).idle();
        // Each recorded start intent is taken once. The service is created on the first intent and
        // gets one onStartCommand per intent.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (service == null) {
                service = Robolectric.buildService(WifiService.class, started).create();
            }
            service.withIntent(started).startCommand(0, 1);
        }
        boolean stopped = false;
        // Drains every recorded stop request; only whether there was at least one matters.
        while (shadowOf(app).getNextStoppedService() != null) {
            stopped = true;
        }
        // A service that called stopSelf, as after a failed start, is destroyed just like one the
        // app stopped. Clearing the field lets the next start build a new instance.
        if (service != null && (stopped || shadowOf(service.get()).isStoppedBySelf())) {
            service.destroy();
            service = null;
        }
        // Idles again so broadcasts sent while the service started or stopped reach the activity
        // before the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int image(ImageView view) {
        // Compares icons by the resource id the drawable was created from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
