/*
 * Exercises adding a controller through its own Wi-Fi hotspot. It covers the screen that waits for
 * the phone to join the hotspot, the screen that sends the home Wi-Fi details to the controller,
 * and NetworkUtils' SSID rules. setUp starts CloudServer, SyncServer and an ApController for
 * device MID9, writes their addresses to config, reports an active Wi-Fi connection, saves a
 * network named Home and joins the hotspot at 2437 MHz. nextScreen skips started intents until one
 * targets the wanted class.
 */
package com.galvono.znzk.activity.device.addnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galvono.znzk.R;
import com.galvono.znzk.Waits;
import com.galvono.znzk.activity.device.DeviceSetActivity;
import com.galvono.znzk.communication.protocol.SyncMessage;
import com.galvono.znzk.domain.DeviceInfo;
import com.galvono.znzk.exception.Is5GWiFiException;
import com.galvono.znzk.util.DataCenterSharedPreferences;
import com.galvono.znzk.util.NetworkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import vendor.ApController;
import vendor.CloudServer;
import vendor.SyncServer;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceByApTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = app.getSystemService(WifiManager.class);
    private final DataCenterSharedPreferences config = DataCenterSharedPreferences.getInstance(app, "config");
    private CloudServer cloud;
    private SyncServer sync;
    private ApController controller;
    private int homeNetwork;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudServer();
        sync = new SyncServer();
        config.putString("http_data_services", cloud.url()).putString("sync_data_services", sync.address())
                .putString("device_ap_address", (controller = new ApController("MID9", cloud)).address()).commit();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        // addNetwork returns the id that is later checked as the last network enabled.
        homeNetwork = wifi.addNetwork(home);
        joinWifi("AP_CONNECT_1234", 2437);
    }

    @After
    public void tearDown() throws Exception {
        cloud.stop();
        sync.stop();
    }

    private void joinWifi(String ssid, int frequency) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setFrequency(frequency);
        shadowOf(wifi).setConnectionInfo(info);
    }

    private Intent extras(Intent intent) {
        // The password holds &, = and +, which form encoding would change; the tests expect it
        // back unchanged both in config and at the controller.
        return intent.putExtra("type", "{\"device_logo\":\"zj.png\"}").putExtra("wifiInfo", "{\"ssid\":\"Home\",\"password\":\"p&w=1+\"}");
    }

    private ActivityController<AddDeviceByApConnectAPActivity> connectScreen() {
        return Robolectric.buildActivity(AddDeviceByApConnectAPActivity.class, extras(new Intent())).setup();
    }

    private Intent nextScreen(android.app.Activity activity, Class<?> screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        // Other intents, such as the settings one, can come first, so the loop keeps drawing
        // intents; the array lets the lambda hand out the match.
        Waits.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null && next[0].getComponent() != null
                && screen.getName().equals(next[0].getComponent().getClassName()));
        return next[0];
    }

    @Test
    public void connectScreenFollowsWifiToTheHotspot() throws Exception {
        joinWifi("Home", 2437);
        ActivityController<AddDeviceByApConnectAPActivity> screen = connectScreen();
        AddDeviceByApConnectAPActivity activity = screen.get();
        // The screen shows the current network's name in its formatted text.
        assertEquals(app.getString(R.string.add_zhuji_by_ap_current_wifi_enviroment, "Home"),
                activity.<TextView>findViewById(R.id.current_wifi_tv).getText().toString());
        activity.findViewById(R.id.setting_wifi).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        joinWifi("AP_CONNECT_1234", 2437);
        // Joining the hotspot and sending the state broadcast moves the flow on with startStep 1.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        assertEquals(1, nextScreen(activity, AddDeviceByApActivity.class).getIntExtra("startStep", 0));
        // A later change, or coming back, leaves the user on this screen.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // pause and resume are what a return to this screen looks like.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void connectScreenAsksWhenTheNameIsUnknown() throws Exception {
        // An unreadable name makes the screen ask; confirming moves on with startStep 2.
        joinWifi("<unknown ssid>", 2437);
        AddDeviceByApConnectAPActivity activity = connectScreen().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(2, nextScreen(activity, AddDeviceByApActivity.class).getIntExtra("startStep", 0));
    }

    @Test
    public void apScreenAddsTheController() throws Exception {
        AddDeviceByApActivity activity = Robolectric.buildActivity(AddDeviceByApActivity.class,
                extras(new Intent()).putExtra("startStep", 1)).setup().windowFocusChanged(true).get();
        Intent set = nextScreen(activity, DeviceSetActivity.class);
        // The device id in the result comes from the cloud's reply.
        assertEquals(1000, ((DeviceInfo) set.getSerializableExtra("device")).getId());
        // After sending the details, the phone is put back on the saved Home network.
        assertEquals(homeNetwork, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        // The password is stored under wifi followed by the SSID, here wifiHome.
        assertEquals("p&w=1+", config.getString("wifiHome", ""));
        assertEquals("p&w=1+", controller.log.getString("password"));
        assertTrue(cloud.bound.containsKey("MID9"));
        // One refresh message reaches sync, and two statistics records reach the cloud, one of
        // them with operation 3 and success 1.
        Waits.until(() -> sync.received.size() == 1 && cloud.statistics.size() == 2);
        assertEquals(SyncMessage.CommandMenu.rq_refresh.value(), sync.received.get(0).getIntValue("command"));
        assertTrue(cloud.statistics.stream().anyMatch(s -> s.getIntValue("operation") == 3 && s.getIntValue("success") == 1));
    }

    @Test
    public void apScreenTimesOutWithoutTheController() throws Exception {
        // Port 1 has no controller, so sending times out and the timeout screen opens.
        config.putString("device_ap_address", "127.0.0.1:1").commit();
        AddDeviceByApActivity activity = Robolectric.buildActivity(AddDeviceByApActivity.class,
                extras(new Intent()).putExtra("startStep", 1)).setup().windowFocusChanged(true).get();
        String logs = nextScreen(activity, AddDeviceByApTimeOutActivity.class).getStringExtra("logs");
        // The logs start with the fixed timeout text and name the address that was tried.
        assertTrue(logs, logs.startsWith("发送wifi信息超时") && logs.contains("127.0.0.1:1"));
    }

    @Test
    public void ssidRules() throws Exception {
        assertEquals("AP_CONNECT_1234", NetworkUtils.getCurentWifiSSID(app));
        joinWifi("<unknown ssid>", 2437);
        assertEquals("", NetworkUtils.getCurentWifiSSID(app));
        // 5180 MHz lies inside 4901 to 5899, so the default check throws, while passing false
        // returns the name.
        joinWifi("Home5G", 5180);
        assertThrows(Is5GWiFiException.class, () -> NetworkUtils.getCurentWifiSSID(app));
        assertEquals("Home5G", NetworkUtils.getCurentWifiSSID(app, false));
    }
}
