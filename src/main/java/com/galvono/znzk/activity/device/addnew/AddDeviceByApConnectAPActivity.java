/*
 * Gets the user onto the device's own hotspot before setup. Each time the screen resumes or the
 * Wi‑Fi connection changes, it reads the current network name and shows either a shortcut to the
 * system Wi‑Fi settings or a next button. A name containing "AP_CONNECT_", or a name that cannot
 * be read, counts as ready. The next button then opens AddDeviceByApActivity, starting at the
 * hotspot check when the name is known and skipping it when it is not, and passes on the type and
 * Wi‑Fi details this screen received.
 */
package com.galvono.znzk.activity.device.addnew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galvono.znzk.R;
import com.galvono.znzk.activity.ActivityParentActivity;
import com.galvono.znzk.exception.Is5GWiFiException;
import com.galvono.znzk.util.NetworkUtils;
import com.galvono.znzk.util.StringUtils;
import com.galvono.znzk.util.Util;
import com.galvono.znzk.view.alertview.AlertView;
import com.galvono.znzk.view.alertview.OnItemClickListener;

public class AddDeviceByApConnectAPActivity extends ActivityParentActivity implements View.OnClickListener{
    private JSONObject type;
    private String wifiInfo;
    TextView current_wifi_tv;
    private TextView mNotFindWifiText;
    Button setting_wifi, first_next_btn;
    private String curentWiFiName;
    private String SSID;
    /**
     * Limits the automatic press of the next button to at most once for each instance of this
     * screen.
     */
    private boolean autoNextDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adddevice_connect_ap);
        type = JSONObject.parseObject(getIntent().getStringExtra("type"));
        wifiInfo = getIntent().getStringExtra("wifiInfo");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkWiFiNameAndNetwork();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 检测wifi名称规则和网络状态,操作设置页面具体UI隐藏状态
     */
    private void checkWiFiNameAndNetwork(){
        // Starts from the not-ready layout on every check, so a ready state that no longer holds
        // is undone before the tests below.
        setting_wifi.setVisibility(View.VISIBLE);
        mNotFindWifiText.setVisibility(View.VISIBLE);
        first_next_btn.setVisibility(View.GONE);
        try{
            // If the lookup throws Is5GWiFiException, curentWiFiName keeps its value from the
            // previous check, which is null the first time.
            curentWiFiName = NetworkUtils.getCurentWifiSSID(mContext, false);
        }catch (Is5GWiFiException e){
            e.printStackTrace();
        }
        // The no-Wi‑Fi message is shown only when the phone is not on Wi‑Fi and no name was read;
        // every other case goes to the branch below.
        if (!NetworkUtils.checkNetworkIsWifi(mContext) &&  StringUtils.isEmpty(curentWiFiName)){
            if (StringUtils.isEmpty(curentWiFiName)){
                current_wifi_tv.setText(getString(R.string.add_zhuji_by_ap_current_notwifi_enviroment));
            }else{
                current_wifi_tv.setText(getString(R.string.add_zhuji_by_ap_current_wifi_disenable));
            }
        }else {
            // An empty name is let through as ready because the next button asks the user before
            // going on without a name.
            if (StringUtils.isEmpty(curentWiFiName) || curentWiFiName.contains("AP_CONNECT_")) {
                // 满足条件就隐藏“前往设置wifi”图标和”本机查找不到wifi“”tv
                setting_wifi.setVisibility(View.GONE);
                mNotFindWifiText.setVisibility(View.GONE);
                first_next_btn.setVisibility(View.VISIBLE);
                // Goes on by itself only once; coming back or a later change leaves the user here.
                if (!autoNextDone) {
                    autoNextDone = true;
                    first_next_btn.callOnClick();
                }
            }
            // When no name was read, a separate message is shown in place of the network name.
            if (StringUtils.isEmpty(curentWiFiName)) {
                current_wifi_tv.setText(getString(R.string.hiflying_smartlinker_request_location_error));
            } else {
                current_wifi_tv.setText(getString(R.string.add_zhuji_by_ap_current_wifi_enviroment,curentWiFiName));
            }
        }
    }
    /**
     * 监听wifi连接状态变化
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Re-runs the same check on every network state change, so the screen updates as the
            // phone joins or leaves the hotspot without the user having to come back to it.
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                checkWiFiNameAndNetwork();
            }
        }
    };


    /**
     * 初始化界面显示
     */
    private void initView(){
        this.current_wifi_tv = findViewById(R.id.current_wifi_tv);
        setting_wifi = findViewById(R.id.setting_wifi);
        first_next_btn = findViewById(R.id.first_next_btn);
        mNotFindWifiText = findViewById(R.id.not_find_wifi_tv);
        setting_wifi.setOnClickListener(this);
        first_next_btn.setOnClickListener(this);

        // 注册广播接收wifi状态变更
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Registered on mContext here and removed in onDestroy; the two must stay paired, or the
        // receiver outlives this screen.
        mContext.registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        if (null!=mReceiver)
            mContext.unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent();
        switch (v.getId()){
            case R.id.setting_wifi:
                Util.setGoSystemWiFiSetPageIntent(i);
                startActivity(i);
                break;
            case R.id.first_next_btn:
                if (StringUtils.isEmpty(curentWiFiName)) {
                    // The dialog's cancel button, reported as position -1, opens the Wi‑Fi
                    // settings, while the "yes" button continues with stage one skipped.
                    AlertView mAlertViewExt = new AlertView(getString(R.string.tips), getString(R.string.adddevice_connect_ap_nowifiname), getString(R.string.permission_go_to_setting), new String[]{getString(R.string.yes)},null, mContext, AlertView.Style.Alert, new OnItemClickListener(){
                        @Override
                        public void onItemClick(Object o,int position){
                            // -1 为取消按钮（前往设置）
                            if(position != -1) {
                                goAddDeviceByApActivity(2);
                            } else {
                                Intent i = new Intent();
                                Util.setGoSystemWiFiSetPageIntent(i);
                                startActivity(i);
                            }
                        }
                    });
                    mAlertViewExt.show();
                }else {
                    goAddDeviceByApActivity(1);
                }
                break;
            default:
                break;
        }
    }
    /**
     * This screen stays open underneath, so leaving setup returns here; autoNextDone then keeps it
     * from jumping forward a second time.
     */
    private void goAddDeviceByApActivity(int startStep){
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), AddDeviceByApActivity.class);
        intent.putExtra("type", type.toJSONString());
        intent.putExtra("wifiInfo", wifiInfo);
        intent.putExtra("startStep", startStep);
        startActivity(intent);
    }
}
