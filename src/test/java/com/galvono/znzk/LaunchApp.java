/*
 * Boots the app from its launcher intent under Robolectric against a local CloudServer, taps OK in
 * the consent dialog, and prints the screen it reaches and the cached area code. The service
 * addresses are written to the config preferences before launch, so the app's first requests
 * already go to the local server. The permissions are granted up front, so no request interrupts
 * the flow.
 */
package com.galvono.znzk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.galvono.znzk.activity.MainActivity;
import com.galvono.znzk.hipermission.Permissions;
import com.galvono.znzk.util.DataCenterSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import vendor.CloudServer;

/**
 * Starts the app as its launcher does, against the cloud stand-in, accepts the consent and prints
 * the screen reached and the cached area code: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        CloudServer cloud = new CloudServer();
        Application app = RuntimeEnvironment.getApplication();
        DataCenterSharedPreferences config = DataCenterSharedPreferences.getInstance(app, "config");
        // commit writes the values synchronously, so the activity reads these addresses on its
        // first start.
        config.putString("http_data_services", cloud.url()).putString("sync_data_services", "127.0.0.1:7778").commit();
        // The user has already allowed what the first run asks for.
        shadowOf(app).grantPermissions(Permissions.ALLNEEDPERMISSIONS);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup takes the activity through create, start and resume, so the consent dialog is
        // already showing when the next line runs.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // The next screen and the area code both come from background work, so the wait keeps
        // running the main looper until both exist, and fails after 20 s.
        Waits.until(() -> shadowOf(activity).peekNextStartedActivity() != null && !config.getString("locale_gcode", "").isEmpty());
        System.out.println("screen reached: " + shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName());
        System.out.println("locale_gcode: " + config.getString("locale_gcode", ""));
        cloud.stop();
    }
}
