/*
 * Checks the device firmware-upgrade screen against a local SyncServer: the request it sends, the
 * progress dialog, the reply toasts, the timeout, and the screen it goes to when no device is
 * given. setUp points the config's sync address at the server. upgrade starts the screen with a
 * DeviceInfo that carries only an id, and toasted checks whether a resource text was ever shown as
 * a toast.
 */
package com.galvono.znzk.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.galvono.znzk.R;
import com.galvono.znzk.Waits;
import com.galvono.znzk.communication.protocol.SyncMessage;
import com.galvono.znzk.domain.DeviceInfo;
import com.galvono.znzk.util.Actions;
import com.galvono.znzk.util.DataCenterSharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import vendor.SyncServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceBinUpdateActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SyncServer sync;

    @Before
    public void setUp() throws Exception {
        sync = new SyncServer();
        DataCenterSharedPreferences.getInstance(app, "config").putString("sync_data_services", sync.address()).commit();
    }

    @After
    public void tearDown() throws Exception {
        sync.stop();
    }

    private DeviceBinUpdateActivity upgrade(long id) {
        DeviceInfo device = new DeviceInfo();
        device.setId(id);
        Intent intent = new Intent(app, DeviceBinUpdateActivity.class).putExtra("device", device);
        return Robolectric.buildActivity(DeviceBinUpdateActivity.class, intent).setup().get();
    }

    private boolean toasted(int text) {
        return ShadowToast.showedToast(app.getString(text));
    }

    @Test
    public void upgradeFollowsProgressThenGoesHome() throws Exception {
        DeviceBinUpdateActivity activity = upgrade(5);
        // With a live server, a full run ends with the screen finishing itself.
        Waits.until(activity::isFinishing);
        // The first message the server receives is the upgrade command, and it carries the device
        // id.
        assertEquals(SyncMessage.CommandMenu.rq_pudate.value(), sync.received.get(0).getIntValue("command"));
        assertEquals(5, sync.received.get(0).getLongValue("deviceid"));
        ProgressDialog bar = null;
        // Several dialogs can appear during a run; the progress bar is the ProgressDialog whose
        // max is 100, and the last one found is kept.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && ((ProgressDialog) dialog).getMax() == 100) bar = (ProgressDialog) dialog;
        }
        // The bar ends at 100 and is dismissed before the reboot toast and the move to the device
        // list.
        assertEquals(100, bar.getProgress());
        assertFalse(bar.isShowing());
        assertTrue(toasted(R.string.deviceslist_server_update_reboot));
        assertEquals(DeviceMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sleepingDeviceAsksForWakeUp() throws Exception {
        // With device 6 in the server's sleeping set, the reply leads to the wake-up toast.
        sync.sleeping.add(6L);
        upgrade(6);
        Waits.until(() -> toasted(R.string.deviceslist_server_update_wakeup));
    }

    @Test
    public void noReplyTimesOutAndBackStays() throws Exception {
        // With the server stopped, no reply ever arrives, so only the timeout can end the wait.
        sync.stop();
        DeviceBinUpdateActivity activity = upgrade(5);
        // Both back events return true, so the key is consumed and the screen stays open while it
        // waits.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        Waits.until(() -> toasted(R.string.timeout));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void replyCodes() throws Exception {
        // Replies are injected as ZHUJI_UPDATE broadcasts instead of coming from a server.
        sync.stop();
        DeviceBinUpdateActivity activity = upgrade(5);
        // A progress report without progress or max is not the end.
        app.sendBroadcast(new Intent(Actions.ZHUJI_UPDATE).putExtra("data", SyncMessage.CodeMenu.rp_pupdate_progress.value()));
        // Success shows its toast and closes the dialog, but the screen stays open.
        app.sendBroadcast(new Intent(Actions.ZHUJI_UPDATE).putExtra("data", SyncMessage.CodeMenu.rp_pupdate_success.value()));
        Waits.until(() -> toasted(R.string.deviceslist_server_update_success));
        assertFalse(activity.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Any reply stops the timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // Running 20 s of looper time shows no timeout toast, because the replies cancelled it.
        assertFalse(toasted(R.string.timeout));
    }

    @Test
    public void noDeviceGoesHome() {
        // Without a device extra, the screen shows a toast and goes to DeviceMainActivity.
        DeviceBinUpdateActivity activity = Robolectric.buildActivity(DeviceBinUpdateActivity.class).setup().get();
        assertTrue(toasted(R.string.device_set_tip_nopro));
        assertEquals(DeviceMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
