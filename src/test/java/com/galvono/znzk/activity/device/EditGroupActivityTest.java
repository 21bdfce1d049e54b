/*
 * Checks the screen that adds devices to a group or removes them from it. Controller and device
 * rows are seeded in the local database, and group saves are captured by CloudServer. open starts
 * the screen while a database transaction holds its loader back, registers an observer on the list
 * adapter, and then ends the transaction, so every change to the list is seen and can be checked
 * to happen on the main thread. shown flattens the adapter's device ids in display order, and tick
 * expands the first controller and clicks one of its rows.
 */
package com.galvono.znzk.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSONObject;
import com.galvono.znzk.R;
import com.galvono.znzk.Waits;
import com.galvono.znzk.adapter.DeviceExpandableAdapter;
import com.galvono.znzk.db.DatabaseOperator;
import com.galvono.znzk.domain.DeviceInfo;
import com.galvono.znzk.domain.GroupInfo;
import com.galvono.znzk.util.DataCenterSharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vendor.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class EditGroupActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer cloud;

    /**
     * Controller M1 (devices 11, 13, 14 and the sst 12, the latest active last) and M2 (only the sst 21); the group holds 11.
     */
    @Before
    public void setUp() throws Exception {
        cloud = new CloudServer();
        // Only M1 gets an entry in the cloud's bound map.
        cloud.bound.put("M1", new JSONObject());
        DataCenterSharedPreferences.getInstance(app, "config").putString("http_data_services", cloud.url())
                .putString("masterid", "M1").commit();
        SQLiteDatabase db = DatabaseOperator.getInstance(app).getWritableDatabase();
        db.execSQL("insert into ZHUJI_STATUSINFO (id, masterid, name) values (1, 'M1', 'Home'), (2, 'M2', 'Shop')");
        // zj_id links each device to a controller row. device_lasttime rises 1 to 5, so a
        // latest-first list puts 14 before 13.
        db.execSQL("insert into DEVICE_STATUSINFO (id, zj_id, name, ca, device_lasttime) values (11, 1, 'Door', 'mc', 1),"
                + " (12, 1, 'Siren', 'sst', 2), (13, 1, 'Window', 'mc', 3), (14, 1, 'Smoke', 'yg', 4), (21, 2, 'Siren', 'sst', 5)");
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    private EditGroupActivity open(boolean add) throws InterruptedException {
        GroupInfo group = new GroupInfo();
        group.setId(7);
        group.setName("Downstairs");
        DeviceInfo member = new DeviceInfo();
        member.setId(11);
        Intent intent = new Intent(app, EditGroupActivity.class).putExtra("add", add).putExtra("groupinfo", group)
                .putExtra("deviceinfos", new ArrayList<>(Arrays.asList(member)));
        // The open transaction holds the loader back until the list is watched.
        SQLiteDatabase db = DatabaseOperator.getInstance(app).getWritableDatabase();
        db.beginTransaction();
        // setup returns while the loader is still blocked by the transaction, so the observer can
        // be registered before any change happens.
        EditGroupActivity activity = Robolectric.buildActivity(EditGroupActivity.class, intent).setup().get();
        List<Boolean> onMain = new ArrayList<>();
        adapter(activity).registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                onMain.add(Looper.myLooper() == Looper.getMainLooper());
            }
        });
        db.endTransaction();
        // Both controllers are looked at; M2 has nothing to show in either mode.
        Waits.until(() -> adapter(activity).getGroupCount() == 1);
        // The extra sleep and idle would catch a late third change before the count is asserted.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // The list changes on the main thread only, once for each controller.
        assertEquals(Arrays.asList(true, true), onMain);
        return activity;
    }

    private static DeviceExpandableAdapter adapter(EditGroupActivity activity) {
        // The list's adapter is the activity's DeviceExpandableAdapter; every helper reads it
        // fresh from the view.
        return (DeviceExpandableAdapter) activity.<ExpandableListView>findViewById(R.id.devices_list).getExpandableListAdapter();
    }

    private static List<Long> shown(EditGroupActivity activity) {
        List<Long> ids = new ArrayList<>();
        for (int g = 0; g < adapter(activity).getGroupCount(); g++)
            for (int c = 0; c < adapter(activity).getChildrenCount(g); c++) ids.add(adapter(activity).getChild(g, c).getId());
        return ids;
    }

    private static void tick(EditGroupActivity activity, int child) {
        ExpandableListView list = activity.findViewById(R.id.devices_list);
        // Expanding the group lets getChildView build a real row; with no convertView it makes a
        // new row, and clicking it toggles the tick.
        list.expandGroup(0);
        adapter(activity).getChildView(0, child, false, null, list).performClick();
    }

    @Test
    public void addTickedDevicesToTheGroup() throws Exception {
        EditGroupActivity activity = open(true);
        // In add mode, 11 is left out because it is already a member, and 12 is left out as an
        // sst, so 14 and 13 remain, latest first.
        assertEquals(Arrays.asList(14L, 13L), shown(activity));
        tick(activity, 0);
        tick(activity, 1);
        activity.findViewById(R.id.group_add_save).performClick();
        Waits.until(activity::isFinishing);
        // The save sends the existing member 11 followed by the ticked rows in list order.
        assertEquals(Arrays.asList(11L, 14L, 13L), cloud.groups.get(7L));
        assertEquals(app.getString(R.string.success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteListsOnlyMembersAndEmptiesTheGroup() throws Exception {
        EditGroupActivity activity = open(false);
        // In delete mode, only the current members are listed.
        assertEquals(Arrays.asList(11L), shown(activity));
        tick(activity, 0);
        activity.findViewById(R.id.group_add_save).performClick();
        Waits.until(activity::isFinishing);
        // Unticking the only member saves an empty group.
        assertTrue(cloud.groups.get(7L).isEmpty());
    }

    @Test
    public void saveWithNothingTickedOrNoNetwork() throws Exception {
        EditGroupActivity activity = open(true);
        activity.findViewById(R.id.group_add_save).performClick();
        // With nothing ticked, only a toast appears and no request reaches the cloud.
        assertEquals(app.getString(R.string.activity_group_add_devict_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(cloud.groups.isEmpty());

        // The server is stopped, so the next save fails with the network-error toast.
        cloud.stop();
        tick(activity, 0);
        activity.findViewById(R.id.group_add_save).performClick();
        Waits.until(() -> app.getString(R.string.net_error_programs).equals(ShadowToast.getTextOfLatestToast()));
    }
}
