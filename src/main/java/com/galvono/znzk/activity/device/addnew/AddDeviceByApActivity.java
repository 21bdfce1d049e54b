/*
 * Walks a device through setup over its own Wi‑Fi hotspot in four timed stages, and each stage
 * advances a row of loading icons. The stages are: confirm the phone is on the device hotspot,
 * post the home network's name and password to the device, wait for the server to report the
 * device online, then bind it to the account. Each stage retries through mHandler delays and
 * background threads, with its own counter capping the attempts. When a cap is hit, the text
 * gathered in logBuilder is handed to the timeout screen. The id the device returns in stage two
 * is what stages three and four query and bind, and the startStep extra decides whether stage one
 * runs or is skipped.
 */
package com.galvono.znzk.activity.device.addnew;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.bumptech.glide.Glide;
import com.galvono.znzk.R;
import com.galvono.znzk.activity.ActivityParentActivity;
import com.galvono.znzk.activity.device.DeviceSetActivity;
import com.galvono.znzk.application.MainApplication;
import com.galvono.znzk.communication.protocol.SyncMessage;
import com.galvono.znzk.communication.protocol.SyncMessageContainer;
import com.galvono.znzk.domain.DeviceInfo;
import com.galvono.znzk.exception.Is5GWiFiException;
import com.galvono.znzk.util.Actions;
import com.galvono.znzk.util.BaiduLBSUtils;
import com.galvono.znzk.util.DataCenterSharedPreferences;
import com.galvono.znzk.util.HttpRequestUtils;
import com.galvono.znzk.util.LogUtil;
import com.galvono.znzk.util.NetworkUtils;
import com.galvono.znzk.util.StringUtils;
import com.galvono.znzk.util.ToastUtil;
import com.galvono.znzk.util.camera.WifiUtils;
import com.galvono.znzk.view.alertview.AlertView;
import com.galvono.znzk.view.alertview.OnItemClickListener;

import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

public class AddDeviceByApActivity extends ActivityParentActivity {
    // 设备热点上的地址，默认 192.168.4.1，可由设置 device_ap_address 指向别处
    private final String deviceAddress = DataCenterSharedPreferences.getInstance(MainApplication.app, "config").getString("device_ap_address", "192.168.4.1");
    // 需要发送wifi账号密码的地址
    private final String apSetUrl = "http://" + deviceAddress + "/post";
    //请求硬件日志的地址
    private final String deviceLogUrl = "http://" + deviceAddress + "/collect";
    // 最大获取ssid次数
    private final int maxGetSSID = 5;
    // 获取ssid次数计数
    private int countGetSSID = 0;
    // 最大发送wifi信息请求次数
    private final int maxSendWiFiInfo = 5;
    // 发送wifi信息计数
    private int countSendWiFiInfo = 0;
    // 最大等待主机上线间隔（5s一次）
    private final int maxWaitOnline = 12;
    // 等待主机上线间隔计数
    private int countWaitOnline = 0;
    // 最大绑定主机次数
    private final int maxBindAccount = 3;
    // 绑定主机次数计数
    private int countBindAccount = 0;
    // 产品信息
    private JSONObject type;
    // wifi信息
    private JSONObject wifiInfo;
    // 进度图标
    private ImageView imgProgress;
    // 产品图标
    private ImageView imgTypeLogo;

    private  ImageView loading1,loading2,loading3,loading4;
    // 上线ID
    private String addMasterId = "";
    // 当前wifi名称
    private String tmpWifiName = "";
    // 错误提示
    private String tmpError = "";
    // AP硬件日志
    private String deviceLog = "";

    /**
     * 是否开始任务
     */
    private boolean isStart = false;
    /**
     * 1 runs the hotspot-name check first; any other value starts directly at sending the Wi‑Fi
     * details.
     */
    private int startStep = 1;

    public AddDeviceByApActivity(){}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adddevice_byap);
        type = JSON.parseObject(getIntent().getStringExtra("type"));
        wifiInfo = JSON.parseObject(getIntent().getStringExtra("wifiInfo"));
        // Defaults to 1 when the caller passes no startStep.
        startStep = getIntent().getIntExtra("startStep",1);
        initView();
    }

    /**
     * 此Activity是否在显示状态
     */
    private boolean isShowing = false;

    @Override
    protected void onResume() {
        super.onResume();
        isShowing = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isShowing = false;
    }

    private void initView(){
        imgProgress = findViewById(R.id.icon_progress);
        ((AnimationDrawable) imgProgress.getDrawable()).start();

        imgTypeLogo = findViewById(R.id.icon_typelogo);
        Glide.with(mContext).load(mContext.dcsp.getString("http_data_services", "") + "/devicelogo/" + type.getString("device_logo")).into(imgTypeLogo);

        loading1 = findViewById(R.id.loading_1);
        loading2 = findViewById(R.id.loading_2);
        loading3 = findViewById(R.id.loading_3);
        loading4 = findViewById(R.id.loading_4);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(startStep==1){
            if(hasFocus && !isStart){
                loading1.startAnimation(imgloading_animation);
                startStep1();
            }
        }else{
            if(hasFocus && !isStart){
                isStart=true;
                startStep2(true);
            }
        }

    }

    /**
     * 开始第一阶段任务：获取ssid
     */
    private void startStep1() {
        isStart = true;
        // 开始获取ssid
        getSSID(1000);
    }
    /**
     * 开始第二阶段
     */
    private boolean canGetWiFiName = false;
    /**
     * When stage one was skipped, isLongConnected is true, so an empty network name is not read as
     * a lost hotspot, and the first icon shows a different image than the Wi‑Fi tick.
     */
    private void startStep2(boolean isLongConnected) {
        canGetWiFiName =!isLongConnected;
        runOnUiThread(() -> {
            loading1.clearAnimation();
            loading1.setImageResource(isLongConnected? R.drawable.zhzj_menu_aboutus: R.drawable.ic_wifi_selected);
            loading2.setVisibility(View.VISIBLE);
            loading2.startAnimation(imgloading_animation);
        });
        // 发送wifi信息
        sendWiFiInfo();
    }
    /**
     * 开始第三步
     */
    private void startStep3() {
        runOnUiThread(() -> {
            loading2.clearAnimation();
            loading2.setImageResource(R.drawable.ic_wifi_selected);
            loading3.setVisibility(View.VISIBLE);
            loading3.startAnimation(imgloading_animation);
            // Looks up a saved network with the configured name; if the phone has none saved, it
            // stays on whatever network it is on while the online check runs.
            WifiConfiguration wc = WifiUtils.getInstance().IsExsits(wifiInfo.getString("ssid"));
            if (null != wc) {
                // 手机切回配置的wifi
                WifiUtils.getInstance().connectWifi(wc.networkId);
            }
        });
        // 等待主机上线
        waitDeviceOnline();
    }

    /**
     * 开始第四步
     */
    private void startStep4() {
        runOnUiThread(() -> {
            loading3.clearAnimation();
            loading3.setImageResource(R.drawable.ic_wifi_selected);
            loading4.setVisibility(View.VISIBLE);
            loading4.startAnimation(imgloading_animation);
        });

        // 绑定主机到账户
        bindAccount(2000);
    }

    /**
     * 获取ssid
     */
    private void getSSID(long delaymillis) {
        if (countGetSSID >= maxGetSSID) {
            logBuilder.append("获取wifi名称失败，wifi名称为:");
            logBuilder.append(tmpWifiName);
            addDeviceByApTimeOut();
            return;
        }
        mHandler.postDelayed(() -> {
            try {
                String ssid = NetworkUtils.getCurentWifiSSID(mContext);
                tmpWifiName = ssid;
                if (!StringUtils.isEmpty(ssid) && ssid.contains("AP_CONNECT_")) {
                    // 阶段1结束，准备阶段二
                    startStep2(false);
                } else {
                    runOnUiThread(() -> ToastUtil.longMessage(mContext.getString(R.string.adddevice_byap_errorap)));
                    getSSID(5000);
                }
            } catch (Exception e) {
                logBuilder.append("获取wifi信息异常:");
                logBuilder.append(e.getMessage());
                getSSID(5000);
            } finally {
                countGetSSID++;
            }
        }, delaymillis);
    }

    /**
     * Each attempt waits five seconds, then on a new thread reads the device log, pauses one
     * second and posts the URL-encoded ssid and password as a form body to the device's post
     * address. Any non-empty reply is parsed for "mid". An empty reply or any exception schedules
     * another attempt with the same counting as getSSID, so up to six attempts run.
     */
    private void sendWiFiInfo() {
        if (countSendWiFiInfo >= maxSendWiFiInfo) {
            logBuilder.append("发送wifi信息超时");
            logBuilder.append(tmpError);
            logBuilder.append(",当前WiFi名称:");
            logBuilder.append(tmpWifiName);
            addDeviceByApTimeOut();
            return;
        }
        mHandler.postDelayed(() -> new Thread(() -> {
            try {
                try{
                    // The device log is optional; failing to fetch it only writes a log line and
                    // the send still goes ahead.
                    deviceLog = HttpRequestUtils.requestHttpServer(new URL(deviceLogUrl));
                }catch (Exception e){
                    LogUtil.i("获取设备上线日志异常：：：warn");
                }
                Thread.sleep(1000);
                String di = HttpRequestUtils.requestHttpServer(new URL(apSetUrl), "ssid=" + URLEncoder.encode(wifiInfo.getString("ssid"), "UTF-8") + "&password=" + URLEncoder.encode(wifiInfo.getString("password"), "UTF-8") + "&param=");
                if (!StringUtils.isEmpty(di)) {
                    // A reply that is not JSON throws here and is handled by the catch below like
                    // a failed send.
                    addMasterId = JSONObject.parseObject(di).getString("mid");
                    // 阶段2结束，准备阶段三
                    startStep3();
                } else {
                    tmpError = di;
                    sendWiFiInfo();
                }
            } catch (Exception e) {
                // 检测手机是否已离开设备的AP热点
                try{
                    // The phone counts as having left the device hotspot if it reports a non-empty
                    // name without "AP_CONNECT_", an empty name when stage one had seen the
                    // hotspot, or an Is5GWiFiException from the lookup; all three show the
                    // hotspot-closed dialog.
                    String ssid = NetworkUtils.getCurentWifiSSID(this);
                    if(canGetWiFiName&&StringUtils.isEmpty(ssid) || (!StringUtils.isEmpty(ssid) && !ssid.contains("AP_CONNECT_"))){
                        initToWiFiSetDialog(mContext.getString(R.string.hiflying_smartlinker_deviceapclosed));
                        // Once the hotspot-closed message has appeared, this flag stays false for
                        // the rest of the screen, so later socket timeouts no longer raise the
                        // second message.
                        needShowTimeoutException = false;
                    }
                }catch (Is5GWiFiException ie){
                    initToWiFiSetDialog(mContext.getString(R.string.hiflying_smartlinker_deviceapclosed));
                    needShowTimeoutException = false;
                }
                // A socket timeout while the phone still seems to be on the hotspot shows the
                // other hotspot message, but only if the hotspot-closed one has never appeared.
                if(needShowTimeoutException && e instanceof SocketTimeoutException){
                    initToWiFiSetDialog(mContext.getString(R.string.hiflying_smartlinker_deviceapdisenabled));
                }
                tmpError = e.getMessage();
                sendWiFiInfo();
            } finally {
                countSendWiFiInfo++;
            }
        }).start(), 5000);
    }

    boolean needShowTimeoutException = true;
    private AlertDialog alertDialog;
    /**
     * 弹出Wifi设置对话框
     */
    private void initToWiFiSetDialog(String msg) {
        DialogInterface.OnClickListener dialogOnclicListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 跳转手机的WiFi设置页
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        };
        if (null == alertDialog || !alertDialog.isShowing()) {
            if (isShowing) {
                runOnUiThread(() -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(msg);
                    builder.setPositiveButton(getString(R.string.permission_go_to_setting), dialogOnclicListener);
                    alertDialog = builder.create();
                    alertDialog.show();
                });


            }
        }

    }

    /**
     * 等待主机上线
     */
    private void waitDeviceOnline() {
        if (countWaitOnline >= maxWaitOnline) {
            logBuilder.append("等待设备");
            logBuilder.append(addMasterId);
            logBuilder.append("上线超时");
            addDeviceByApTimeOut();
            return;
        }
        mHandler.postDelayed(() -> new Thread(() -> {
            try {
                String serverUrl = dcsp.getString("http_data_services", "");
                JSONObject json = new JSONObject();
                json.put("key", addMasterId);
                String rn = HttpRequestUtils.requestoOkHttpPost(serverUrl + "/jdm/s3/d/online_state", json, mContext);
                //收集ap配对日志并缓存
                if(!StringUtils.isEmpty(rn) && !StringUtils.isEmpty(deviceLog)&&deviceLog.startsWith("{")){
                    try{
                        JSONObject deviceJSONLog = JSON.parseObject(deviceLog);
                        if("TRUE".equals(deviceJSONLog.getString("server_connect"))||"TURE".equals(deviceJSONLog.getString("server_connect"))){
                            addAPStatistics(10,1, deviceLog);
                        }else{
                            addAPStatistics(10,0, deviceLog);
                        }
                        deviceLog = "";
                    }catch (Exception e){
                    }
                }
                if (!StringUtils.isEmpty(rn) && "1".equals(rn)) {
                    // 阶段3结束，准备阶段四
                    startStep4();
                } else {
                    waitDeviceOnline();
                }
            } catch (Exception e) {
                waitDeviceOnline();
            } finally {
                countWaitOnline++;
            }
        }).start(), 5000);
    }

    /**
     * 绑定主机到账户
     */
    private void bindAccount(long delayMills) {
        if (countBindAccount >= maxBindAccount) {
            logBuilder.append("绑定设备超时");
            logBuilder.append(tmpError);
            addDeviceByApTimeOut();
            return;
        }
        mHandler.postDelayed(() -> new Thread(new RequestAddZhuji(addMasterId)).start(), delayMills);
        countBindAccount++;
    }

    /**
     * Posts the id with init set to true, plus the application's last known location fields when
     * it has one, to the server's find address; only the reply "0" counts as bound.
     */
    class RequestAddZhuji implements Runnable {
        private String zhujiID;

        public RequestAddZhuji(String zhujiID) {
            this.zhujiID = zhujiID;
        }

        @Override
        public void run() {
            String serverUrl = dcsp.getString("http_data_services", "");
            JSONObject json = new JSONObject();
            json.put("key", zhujiID);
            json.put("init", true);
            BDLocation location = getJdmApplication().getLocation();
            if(location != null){
                json.put("country", location.getCountry());
                json.put("province", location.getProvince());
                json.put("city", location.getCity());
                json.put("district", location.getDistrict());
                json.put("street", location.getStreet());
                json.put("addr", location.getAddrStr()); //获取详细地址信息
                json.put("lng", location.getLongitude());
                json.put("lat", location.getLatitude());
            }
            String rn = HttpRequestUtils.requestoOkHttpPost(serverUrl + "/jdm/s3/d/find", json, mContext);
            if ("0".equals(rn)) {
                // Stores the network's password in shared preferences under "wifi" followed by the
                // network name, then reports statistics operation 3 as a success.
                dcsp.putString("wifi" + wifiInfo.getString("ssid"), wifiInfo.getString("password")).commit();
                addAPStatistics(3,1, null);
                // This runnable runs on a worker thread, so all the follow-up work after a
                // successful bind is posted to mHandler.
                mHandler.post(() -> {
                    // Queues an rq_refresh sync message through the shared container.
                    SyncMessageContainer.getInstance().produceSendMessage(new SyncMessage(SyncMessage.CommandMenu.rq_refresh));
                    // zhilide版本发送添加主机成功广播
                    if("zhilide".equals(MainApplication.app.getAppGlobalConfig().getVersion())){
                        // Only for one app version string is the new id broadcast with
                        // ADD_NEW_ZHUJI under the "masterId" extra.
                        Intent refreshIntent = new Intent(Actions.ADD_NEW_ZHUJI);
                        refreshIntent.putExtra("masterId", zhujiID);
                        mContext.sendBroadcast(refreshIntent);
                    }
                    // 若为wangduoduo版本，且获取到的接口定位无效
                    if("wangduoduo".equals(MainApplication.app.getAppGlobalConfig().getVersion())
                            && (location == null || !BaiduLBSUtils.judgeLocationSucess(location.getLocType()))) {
                        // For one version with no usable location, the user must confirm a message
                        // containing the id before going to the settings screen; the alert cannot
                        // be cancelled, so its button is the only way on.
                        AlertView mAlertViewExt = new AlertView(getString(R.string.activity_add_zhuji_wangduoduo_tip_first) + zhujiID + getString(R.string.activity_add_zhuji_wangduoduo_tip_middle), null, getString(R.string.pickerview_submit), null, null, mContext, AlertView.Style.Alert, new OnItemClickListener(){
                            @Override
                            public void onItemClick(Object o,int position){
                                finishAndToDeviceSet(zhujiID);
                            }
                        });
                        mAlertViewExt.setCancelable(false);
                        mAlertViewExt.show();
                    }else{
                        // 前往设备设置界面
                        finishAndToDeviceSet(zhujiID);
                    }
                    ToastUtil.shortMessage(getString(R.string.activity_add_zhuji_havezhu_addsuccess));
                });
            } else {
                // Keeps the reply so the final timeout log shows the last server answer.
                tmpError = rn;
                bindAccount(10000);
            }
        }
    }


    /**
     * 添加超时，跳转到错误页
     */
    private void addDeviceByApTimeOut() {
        // finish only marks the activity for closing, so isDestroyed is normally still false here
        // and the timeout screen opens with the gathered logs; it is skipped if the activity was
        // already destroyed.
        finish();
        if (!this.isDestroyed()){
            // 跳转到错误页
            Intent gotoTimeOutActivity = new Intent();
            gotoTimeOutActivity.setClass(getApplicationContext(), AddDeviceByApTimeOutActivity.class);
            gotoTimeOutActivity.putExtra("logs", logBuilder.toString());
            startActivity(gotoTimeOutActivity);
        }

    }

    /**
     * 日志记录
     */
    private StringBuilder logBuilder =new StringBuilder();

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Wraps an operation code, a 1 or 0 success flag and an optional log into one body for the
     * inherited statistics submitter; this screen uses 10 for the device log and 3 for a completed
     * bind.
     */
    private void addAPStatistics(int operation, int success, String log){
        JSONObject postBody = new JSONObject();
        postBody.put("operation", operation);
        postBody.put("success", success);
        postBody.put("log", log);
        appFunctionStatisticsSubmit(postBody);
    }

    /**
     * On a new thread, asks the server for the host record, passing the id under "m". A missing
     * reply, one of four characters or fewer, or one that is not JSON goes home instead. Otherwise
     * its dId builds a DeviceInfo marked as a host, which opens the device settings screen with
     * isAddSet true and closes this one.
     */
    private void finishAndToDeviceSet(String zhujiID) {
        new Thread(() ->{
            JSONObject json = new JSONObject();
            json.put("m",zhujiID);
            String rn = HttpRequestUtils.requestoOkHttpPost(dcsp.getString("http_data_services", "")+ "/jdm/s3/dzj/get", json, this);
            if (rn == null || rn.length() <= 4) {
                goHome();
            }else{
                try{
                    JSONObject zhujiJson = JSONObject.parseObject(rn);
                    DeviceInfo zhuji = new DeviceInfo();
                    zhuji.setId(zhujiJson.getLongValue("dId"));
                    zhuji.setCa(DeviceInfo.CaMenu.zhuji.value());
                    zhuji.setControlType(DeviceInfo.ControlTypeMenu.zhuji.value());
                    Intent intent = new Intent();
                    intent.setClass(this, DeviceSetActivity.class);
                    intent.putExtra("device", zhuji);
                    intent.putExtra("isAddSet",true);
                    startActivity(intent);
                    finish();
                }catch (JSONException jex) {
                    Log.e("jdm", "查询异常：", jex);
                    goHome();
                }
            }
        }).start();
    }
}
