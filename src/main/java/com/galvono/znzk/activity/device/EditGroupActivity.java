/*
 * Lets the user add devices to a group or remove devices from it. In add mode the list offers
 * devices that are not yet in the group, and in delete mode only the devices already in it.
 * initData loads the controllers (zhuji) from the database and starts loadAllDevicesInfo for index
 * 0. Each task reads one controller's devices on a pool thread, then on the main thread either
 * appends them or drops the controller, and chains the next task, so controllers load one at a
 * time and in order. Tapping a checkbox sets a flag on the shared DeviceInfo objects. save turns
 * those flags into the group's new member list and posts it to the server.
 */
package com.galvono.znzk.activity.device;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galvono.znzk.R;
import com.galvono.znzk.activity.ActivityParentActivity;
import com.galvono.znzk.adapter.DeviceExpandableAdapter;
import com.galvono.znzk.db.DatabaseOperator;
import com.galvono.znzk.domain.DeviceInfo;
import com.galvono.znzk.domain.GroupInfo;
import com.galvono.znzk.domain.ZhujiInfo;
import com.galvono.znzk.util.HttpRequestUtils;
import com.galvono.znzk.util.JavaThreadPool;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加或移除组内设备
 */
public class EditGroupActivity extends ActivityParentActivity implements DeviceExpandableAdapter.ExpanOnChildViewClistener {
    private Button save;
    private TextView title;
    private ExpandableListView expandableListView;
    private DeviceExpandableAdapter mAdapter;
    private ZhujiInfo zhuji;
    private GroupInfo groupInfo;
    /**
     * One entry per controller shown as a group row. Its positions must line up with
     * deviceInfoList.
     */
    private List<ZhujiInfo> zhujiList;
    /**
     * The group's current members, from the "deviceinfos" extra. Devices are matched against these
     * by id.
     */
    private List<DeviceInfo> existInfos;
    private boolean isDeleteAll = false;
    /**
     * One device list per shown controller, in the same order as zhujiList. The adapter and save
     * both read it.
     */
    private List<List<DeviceInfo>> deviceInfoList;
    private boolean isAdd;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and sends nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_group);
        initView();
        initData();
        initEvent();
    }

    private void initView() {

        save = findViewById(R.id.group_add_save);
        title = findViewById(R.id.title_edit_group);
        expandableListView = findViewById(R.id.devices_list);
    }

    private void initData() {
        zhujiList = new ArrayList<ZhujiInfo>();
        existInfos = new ArrayList<DeviceInfo>();
        deviceInfoList = new ArrayList<List<DeviceInfo>>();
        // The "add" extra picks the mode and defaults to delete mode when it is absent.
        isAdd = getIntent().getBooleanExtra("add", false);
        groupInfo = (GroupInfo) getIntent().getSerializableExtra("groupinfo");
        existInfos.addAll((List<DeviceInfo>) getIntent().getSerializableExtra("deviceinfos"));
        // The current master's controller supplies the masterid sent by save. save's worker
        // returns early when this is null.
        zhuji = DatabaseOperator.getInstance(this).queryDeviceZhuJiInfo(ZhujiListFragment.getMasterId());
        List<ZhujiInfo> arrayList = DatabaseOperator.getInstance(mContext.getApplicationContext()).queryAllZhuJiInfos();
        // The adapter is given the still-empty lists by reference. Rows added later by the loader
        // tasks appear after notifyDataSetChanged.
        mAdapter = new DeviceExpandableAdapter(EditGroupActivity.this, zhujiList, deviceInfoList, dcsp);
        expandableListView.setAdapter(mAdapter);

        if (arrayList != null) {
            zhujiList.addAll(arrayList);
            if (isAdd) {
                save.setText(getString(R.string.save));
                title.setText(getResources().getString(R.string.activity_group_rightmenu_add));
            } else {
                save.setText(getString(R.string.delete));
                title.setText(getResources().getString(R.string.activity_group_rightmenu_del));
            }
            // Starts the chain at the first controller. Each task schedules the next one itself.
            JavaThreadPool.getInstance().excute(new loadAllDevicesInfo(1, zhujiList.get(0), 0));
        }


    }

    public void save(View v) {
        this.showInProgress(getString(R.string.submiting), false, true);
        final long appid = dcsp.getLong("login_appid", 0);
        final String code = dcsp.getString("login_code", "");
        final String groupId = groupInfo.getName();
        // At least one device must be checked. Otherwise a toast is shown and no request is sent.
        Boolean b = false;
        for (List<DeviceInfo> arrayList : deviceInfoList) {
            for (DeviceInfo deviceInfo : arrayList) {
                if (deviceInfo.isFlag()) b = true;
            }
        }
        if (!b) {
            this.cancelInProgress();
            Toast.makeText(EditGroupActivity.this, getText(R.string.activity_group_add_devict_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        JavaThreadPool.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                if (zhuji == null) return;
                String serverIP = dcsp.getString("http_data_services", "");
                String result = "-1";
                // The body keeps the group's id, logo and name and adds the controller's masterid,
                // so the request replaces the member list while keeping the group's other fields.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", groupInfo.getId());
                jsonObject.put("logo",groupInfo.getLogo());
                jsonObject.put("name",groupInfo.getName());
                jsonObject.put("masterid", zhuji.getMasterid());
                JSONArray ids = new JSONArray();
                // ids holds the whole member list after the change. In add mode that is the
                // existing members plus every checked device: with members {1, 2} and device 5
                // checked, ids is [1, 2, 5].
                if (isAdd) {
                    for (DeviceInfo deviceInfo : existInfos) {
                        JSONObject jsonObject2 = new JSONObject();
                        jsonObject2.put("id", deviceInfo.getId());
                        ids.add(jsonObject2);
                    }
                    for (List<DeviceInfo> arrayList : deviceInfoList) {
                        for (DeviceInfo deviceInfo : arrayList) {
                            if (deviceInfo.isFlag()) {
                                JSONObject jsonObject2 = new JSONObject();
                                jsonObject2.put("id", deviceInfo.getId());
                                ids.add(jsonObject2);
                            }
                        }
                    }
                }else {
                    // In delete mode only current members are listed, so the devices left
                    // unchecked are the ones that stay. With members 1, 2 and 3 shown and 2
                    // checked, ids is [1, 3].
                    for (List<DeviceInfo> arrayList : deviceInfoList) {
                        for (DeviceInfo deviceInfo : arrayList) {
                            if (!deviceInfo.isFlag()) {
                                JSONObject jsonObject2 = new JSONObject();
                                jsonObject2.put("id", deviceInfo.getId());
                                ids.add(jsonObject2);
                            }
                        }
                    }
                }
                jsonObject.put("ids",ids);
                if (ids.isEmpty()) isDeleteAll = true;
                // This call blocks the pool thread. Only a result of "0" counts as success, and
                // any other result shows the network error toast.
                result = HttpRequestUtils.requestoOkHttpPost(serverIP+"/jdm/s3/dg/update",jsonObject, EditGroupActivity.this);

                if ("0".equals(result)) {
                    // The toast and finish must run on the main thread, so they are posted to
                    // mHandler.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cancelInProgress();

                            Toast.makeText(EditGroupActivity.this, getString(R.string.success), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cancelInProgress();

                            Toast.makeText(EditGroupActivity.this, getString(R.string.net_error_programs), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

    }

    @Override
    public void back(View v) {
        finish();
    }

    class DeviceInfoView {
        ImageView ioc;
        TextView name;
        TextView type;
        TextView where;
        ImageView checked;

    }

    /**
     * Loads the devices of the controller at position index in zhujiList. The list passed to the
     * main thread depends on the mode.
     */
    class loadAllDevicesInfo implements Runnable {
        private int what;
        private ZhujiInfo zhujiInfo;
        private int index;

        public loadAllDevicesInfo() {
            super();
        }

        public loadAllDevicesInfo(int what, ZhujiInfo zhujiInfo, int index) {
            super();
            this.what = what;
            this.zhujiInfo = zhujiInfo;
            this.index = index;
        }

        @Override
        public void run() {
            // A controller without data ends the chain, because the next task is only scheduled
            // further down.
            if (zhujiInfo == null) return;
            List<DeviceInfo> search = new ArrayList<DeviceInfo>();
            if (zhujiInfo != null) {
                // The default "zhineng" sort orders by last activity time, newest first. Any other
                // value orders by the sort column, highest first. Only these two fixed clauses are
                // joined into the SQL, and the controller id is bound as a parameter.
                String sort = dcsp.getString("show_dlistsort", "zhineng");
                boolean ischecked = sort.equals("zhineng");
                sort = (ischecked) ? "order by device_lasttime desc" : "order by sort desc";
                SQLiteDatabase database = DatabaseOperator.getInstance(EditGroupActivity.this).getReadableDatabase();
                Cursor cursor = database.rawQuery("select * from DEVICE_STATUSINFO where zj_id = ? " + sort, new String[]{String.valueOf(zhujiInfo.getId())});
                Log.e("2w22222", "select * from DEVICE_STATUSINFO where zj_id = ? ");
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        DeviceInfo deviceInfo = DatabaseOperator.getInstance(EditGroupActivity.this).buildDeviceInfo(cursor);
                        // Devices whose ca is "sst" are never offered for a group.
                        if (!"sst".equals(deviceInfo.getCa())) {
                            search.add(deviceInfo);
                        }
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            for (DeviceInfo deviceInfo : search) {
                if ("sst".equals(deviceInfo.getCa())) {
                    search.remove(deviceInfo);
                    break;
                }
            }
            // Add mode lists this controller's devices not yet in the group, and delete mode lists
            // only those already in it. Matching is by device id against existInfos.
            if (isAdd) {
                // The loop walks backwards, so removing index i does not shift the elements that
                // are still to be checked.
                for (int i = search.size() - 1; i >= 0; i--) {
                    for (int j = 0; j < existInfos.size(); j++) {
                        if (search.get(i).getId() == existInfos.get(j).getId()) {
                            search.remove(i);
                            break;
                        }
                    }
                }
                // With no devices to show, the controller is dropped so zhujiList and
                // deviceInfoList stay aligned group for group for the adapter. index is stepped
                // back to match the shift: with [A, B, C] and A empty, the list becomes [B, C],
                // index becomes -1 and the next task loads index 0, which is B. The lists behind
                // the adapter change on the main thread only.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (search.isEmpty()) {
                            zhujiList.remove(index);
                            index--;
                        } else {
                            deviceInfoList.add(search);
                        }
                        mAdapter.notifyDataSetChanged();
                        if (index + 1 < zhujiList.size())
                            JavaThreadPool.getInstance().excute(new loadAllDevicesInfo(1, zhujiList.get(index + 1), index + 1));
                    }
                });
            } else {
                List<DeviceInfo> arrayList = new ArrayList<>();
                // This collects the intersection with existInfos in reverse order of the query. If
                // a, b and c are all members, the list shown is [c, b, a].
                for (int i = search.size() - 1; i >= 0; i--) {
                    for (int j = 0; j < existInfos.size(); j++) {
                        if (search.get(i).getId() == existInfos.get(j).getId()) {
                            arrayList.add(search.get(i));
                            break;
                        }
                    }
                }
                // Same main-thread alignment step as in add mode: an empty result drops the
                // controller, otherwise its list is appended, and then the next index is loaded.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (arrayList.isEmpty()) {
                            zhujiList.remove(index);
                            index--;
                        } else {
                            deviceInfoList.add(arrayList);
                        }
                        mAdapter.notifyDataSetChanged();
                        if (index + 1 < zhujiList.size())
                            JavaThreadPool.getInstance().excute(new loadAllDevicesInfo(1, zhujiList.get(index + 1), index + 1));
                    }
                });

            }


        }
    }


    @Override
    public void onViewClistener(int group, int child, boolean checked) {
        // group and child index deviceInfoList, whose order follows zhujiList. The check state
        // lives on the DeviceInfo flag read by save.
        deviceInfoList.get(group).get(child).setFlag(checked);
    }

    /**
     * mAdapter only exists after initData, so this must run after it, as onCreate does.
     */
    public void initEvent() {
        mAdapter.setExpanOnChildViewClistener(this);
    }

}
