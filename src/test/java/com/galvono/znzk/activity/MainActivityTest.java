/*
 * Drives MainActivity through consent, permission requests, push-open reports and alarm-contact
 * setup under Robolectric. Each test points the config preferences at a new CloudServer and resets
 * the static MobSDK grant and the JPush open list, which would otherwise carry over between tests.
 * The helpers launch the screen, tap OK in the consent dialog, wait for the next started screen or
 * for the permission request, and feed back one uniform permission result as the user would.
 */
package com.galvono.znzk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.galvono.znzk.R;
import com.galvono.znzk.Waits;
import com.galvono.znzk.activity.device.DeviceMainActivity;
import com.galvono.znzk.activity.user.LoginActivity;
import com.galvono.znzk.global.LogService;
import com.galvono.znzk.hipermission.Permissions;
import com.galvono.znzk.util.DataCenterSharedPreferences;
import com.mob.MobSDK;

import cn.jpush.android.api.JPushInterface;
import vendor.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DataCenterSharedPreferences config = DataCenterSharedPreferences.getInstance(app, "config");
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudServer();
        // The sync address uses port 1, where no server is expected, so the sync connection cannot
        // succeed.
        config.putString("http_data_services", cloud.url()).putString("sync_data_services", "127.0.0.1:1").commit();
        MobSDK.policyGrantResult = null;
        JPushInterface.reportedOpens.clear();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    private MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private void agree() {
        // The latest dialog is the consent dialog that setup has just shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
    }

    private Intent nextScreen(MainActivity activity) throws InterruptedException {
        Waits.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private void grantAll() {
        shadowOf(app).grantPermissions(Permissions.ALLNEEDPERMISSIONS);
    }

    /**
     * Waits for the permission request and answers it as the user would.
     */
    private void answerPermissions(MainActivity activity, String[] permissions, int result) throws InterruptedException {
        Waits.until(() -> shadowOf(activity).getLastRequestedPermission() != null);
        // The request code checked here is the same one that is later passed back to
        // onRequestPermissionsResult.
        assertEquals(11223344, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Asking for permissions also starts an intent; taking it off the queue here lets
        // nextScreen see only the real next screen.
        shadowOf(activity).getNextStartedActivity();
        int[] results = new int[permissions.length];
        Arrays.fill(results, result);
        activity.onRequestPermissionsResult(11223344, permissions, results);
    }

    @Test
    public void consentDialogDeclineAgreeThenSkipped() throws Exception {
        grantAll();
        MainActivity declined = launch(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Declining finishes the activity and leaves the MobSDK grant unset.
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertTrue(declined.isFinishing());
        assertNull(MobSDK.policyGrantResult);

        // Because declining stores nothing, a new launch shows a new consent dialog.
        MainActivity agreed = launch(null);
        assertFalse(dialog == ShadowDialog.getLatestDialog());
        agree();
        assertEquals(Boolean.TRUE, MobSDK.policyGrantResult);
        // is_login is not set, so after consent the app goes to LoginActivity.
        assertEquals(LoginActivity.class.getName(), nextScreen(agreed).getComponent().getClassName());

        dialog = ShadowDialog.getLatestDialog();
        MainActivity later = launch(null);
        // After one agreement, a further launch shows no dialog, so the latest dialog is still the
        // earlier one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(LoginActivity.class.getName(), nextScreen(later).getComponent().getClassName());
    }

    @Test
    public void dialogLinksOpenAgreementAndPolicy() {
        MainActivity activity = launch(null);
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.tv_text);
        // The consent text has two clickable spans, the agreement first and the policy second.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        int[] texts = {R.string.disclaimer_agreement, R.string.disclaimer_policy};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(text);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // Only the agreement link sets the rule extra to true, and DisclaimerActivity uses it
            // to choose which text to show.
            assertEquals(i == 0, intent.getBooleanExtra("rule", false));
            DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class, intent).setup().get();
            assertEquals(app.getString(texts[i]), ((TextView) shadowOf(disclaimer).getContentView()).getText().toString());
        }
    }

    @Test
    public void startupAsksPermissionsCachesAreaCodeAndOpensDevices() throws Exception {
        // Being logged in sends the flow to DeviceMainActivity instead of LoginActivity.
        config.putBoolean("is_login", true).commit();
        MainActivity activity = launch(null);
        agree();
        // Even with every permission denied, startup still creates the alarm channel, starts
        // LogService and moves on.
        answerPermissions(activity, Permissions.ALLNEEDPERMISSIONS, PackageManager.PERMISSION_DENIED);
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("alarm"));
        assertEquals(LogService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent next = nextScreen(activity);
        assertEquals(DeviceMainActivity.class.getName(), next.getComponent().getClassName());
        // The first request names no region, so the cloud cannot tell; the retry names the phone's.
        Waits.until(() -> !config.getString("locale_gcode", "").isEmpty());
        assertEquals("{\"region\":\"US\",\"gcode\":\"1\"}", config.getString("locale_gcode", ""));
    }

    @Test
    public void areaCodeNotCachedWhenCloudUnreachable() throws Exception {
        // The server is stopped before launch, so the area-code request fails.
        cloud.stop();
        grantAll();
        MainActivity activity = launch(null);
        agree();
        nextScreen(activity);
        // A fixed sleep gives the failing request time to finish before the test checks that
        // nothing was cached.
        Thread.sleep(500);
        assertEquals("", config.getString("locale_gcode", ""));
    }

    @Test
    public void notificationOpenIsReportedAndItsDidHandedOn() throws Exception {
        grantAll();
        // The extra holds msg_id, rom_type and n_extras.did; the open is reported as
        // msg_id/rom_type, e.g. m1/2.
        Intent intent = new Intent().putExtra("JMessageExtra",
                "{\"msg_id\":\"m1\",\"rom_type\":2,\"n_title\":\"Alarm\",\"n_extras\":{\"did\":42}}");
        MainActivity activity = launch(intent);
        // The open is reported at launch, before the user has agreed to anything.
        assertEquals(Arrays.asList("m1/2"), JPushInterface.reportedOpens);
        agree();
        // The did from n_extras is passed to the next screen as a long extra.
        assertEquals(42, nextScreen(activity).getLongExtra("did", 0));
    }

    @Test
    public void pushSdkNamesAndDataUri() {
        launch(new Intent().putExtra("JMessageExtra", "{\"msg_id\":\"m1\",\"rom_type\":2}"));
        // The message can also arrive as the intent's data URI instead of the extra.
        launch(new Intent().setData(Uri.parse("{\"msg_id\":\"m2\",\"rom_type\":7}")));
        // A missing rom_type is reported as 0, as in m3/0.
        launch(new Intent().putExtra("JMessageExtra", "{\"msg_id\":\"m3\"}"));
        assertEquals(Arrays.asList("m1/2", "m2/7", "m3/0"), JPushInterface.reportedOpens);
        String logs = ShadowLog.getLogsForTag("MainActivity").toString();
        // Each rom_type is logged with the name of its own push platform, so both platform lines
        // appear.
        assertTrue(logs.contains("platform:huawei"));
        assertTrue(logs.contains("platform:jpush"));
    }

    @Test
    public void grantedContactsAddTheAlarmContactOncePerVersion() throws Exception {
        MainActivity activity = launch(null);
        agree();
        answerPermissions(activity, Permissions.ALLNEEDPERMISSIONS, PackageManager.PERMISSION_GRANTED);
        // One raw contact, its name and its two numbers.
        assertEquals(4, shadowOf(app.getContentResolver()).getInsertStatements().size());
        // The stored version code marks contacts as added for this version, so a second granted
        // result adds nothing.
        assertEquals(105, config.getInt("alarm_versioncode", 0));
        // PERMISSION_GRANTED is 0, so a new int array means that every permission was granted.
        activity.onRequestPermissionsResult(11223344, Permissions.ALLNEEDPERMISSIONS, new int[Permissions.ALLNEEDPERMISSIONS.length]);
        assertEquals(4, shadowOf(app.getContentResolver()).getInsertStatements().size());
    }

    @Test
    public void shortPermissionResultIsIgnored() throws Exception {
        MainActivity activity = launch(null);
        agree();
        // Only one permission and one result come back, fewer than were asked for.
        answerPermissions(activity, new String[]{Manifest.permission.WRITE_CONTACTS}, PackageManager.PERMISSION_GRANTED);
        shadowOf(Looper.getMainLooper()).idle();
        // Such a result is ignored: no contact is written and no screen is started.
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
