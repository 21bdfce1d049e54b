/*
 * Acts as the launch screen: it reports a tapped push notification, asks once for privacy consent,
 * then prepares notifications, server addresses and runtime permissions before routing to the
 * device, welcome or login screen. Control runs onCreate, showRuleDialog, initAppInfo (500 ms
 * later), initPermission, toNext, queueNextActivity, handler message 1, then nextActivity. The
 * permission result callback rejoins this chain at toNext. State is shared through the dcsp
 * "config" preferences, a separate "rule" preferences file holding consent, and initDid, which
 * handleOpenClick fills before nextActivity forwards it.
 */
package com.galvono.znzk.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.mob.MobSDK;
import com.galvono.znzk.R;
import com.galvono.znzk.activity.device.DeviceMainActivity;
import com.galvono.znzk.activity.user.LoginActivity;
import com.galvono.znzk.application.MainApplication;
import com.galvono.znzk.global.LogService;
import com.galvono.znzk.hipermission.Permissions;
import com.galvono.znzk.util.DataCenterSharedPreferences;
import com.galvono.znzk.util.DateUtil;
import com.galvono.znzk.util.HttpRequestUtils;
import com.galvono.znzk.util.JavaThreadPool;
import com.galvono.znzk.util.LogUtil;
import com.galvono.znzk.util.NotificationUtil;
import com.galvono.znzk.util.Util;
import com.galvono.znzk.util.WeakRefHandler;
import com.zackratos.ultimatebarx.ultimatebarx.java.UltimateBarX;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * These keys are read from the notification JSON in handleOpenClick.
     */
    private static final String KEY_TITLE = "n_title";
    private static final String KEY_CONTENT = "n_content";
    private static final String KEY_EXTRAS = "n_extras";
    private static final String KEY_MSGID = "msg_id";
    private static final String KEY_WHICH_PUSH_SDK = "rom_type";
    /**
     * Assigned in onCreate before any path that reads it, so every later method assumes it is
     * non-null.
     */
    public DataCenterSharedPreferences dcsp = null;
    /**
     * Stays 0 unless the tapped notification's extras carry a "did"; nextActivity forwards it as
     * the "did" extra either way.
     */
    private long initDid = 0;
    /**
     * Only message 1 is acted on, and it triggers navigation; every other message is ignored here.
     */
    private final Handler.Callback mCallback = msg -> {
        if (msg.what == 1) {
            nextActivity();
        }
        return false;
    };
    /**
     * Carries both the 500 ms startup runnable and message 1, so onDestroy can clear all pending
     * work at once.
     */
    private final Handler mHandler = new WeakRefHandler(mCallback);

    /**
     * A stored login goes straight to the device screen; otherwise a global config flag chooses
     * between the second welcome screen and login.
     */
    public void nextActivity() {
        Intent intent = new Intent();
        intent.putExtra("did", initDid);
        if (dcsp.getBoolean("is_login", false)) {
            intent.setClass(MainActivity.this.getApplication(), DeviceMainActivity.class);
        } else {
            if(MainApplication.app.getAppGlobalConfig().isShowWelcome2Page()){
                intent.setClass(MainActivity.this.getApplication(), Main2Activity.class);
            }else{
                intent.setClass(MainActivity.this.getApplication(), LoginActivity.class);
            }
        }
        // Clearing the task and finishing this activity keeps the launch screen off the back
        // stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending delayed runnable and message 1 so navigation cannot start after this
        // activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        UltimateBarX.statusBarOnly(this)
                .fitWindow(false)
                .apply();
        dcsp=DataCenterSharedPreferences.getInstance(this, "config");
        // Runs before the consent dialog so initDid is already set whenever nextActivity later
        // runs.
        handleOpenClick();
        // Either shows the dialog or, when consent is already stored, goes straight to
        // initAppInfo.
        showRuleDialog(this);
    }

    /**
     * Reached only after consent, either stored earlier or just given in the dialog.
     */
    private void initAppInfo() {
        MainApplication.app.initNeedPolicyUtils();
        NotificationUtil.createNotificationChannel(MainActivity.this);
        if (MainApplication.app.getAppGlobalConfig().isStartLogService()) {
            startService(new Intent(MainActivity.this, LogService.class));
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean isJujiang = false;
                // For the "jujiang" build, a stored start_app_time equal to today's yyyy-MM-dd
                // date skips the server and permission steps; its default "0" never matches, so
                // the first launch takes the full path.
                if ("jujiang".equals(MainApplication.app.getAppGlobalConfig().getVersion())) {
                    String startTime = dcsp.getString("start_app_time", "0");
                    String currdate = DateUtil.formatUnixTime(System.currentTimeMillis(), "yyyy-MM-dd");
                    isJujiang = currdate.equals(startTime);
                }
                // Written before branching, so both paths record it.
                dcsp.putBoolean("is_turn",true).commit();
                if (isJujiang) {
                    nextActivity();
                } else {
                    if ("zhishang".equals(MainApplication.app.getAppGlobalConfig().getVersion())) {
                        dcsp.putBoolean("show_zhuji", false).commit();
                    }
                    // Outside debug mode, defaults are written when the sync address is unset or
                    // the HTTP address does not start with "http"; a missing HTTP key returns
                    // "null", which fails that test and triggers the defaults.
                    if (!LogUtil.isDebug &&("null".equals(dcsp.getString("sync_data_services", "null"))|| !dcsp.getString("http_data_services", "null").startsWith("http"))) {
                        dcsp.putString("sync_data_services", "iot.vendor.example:7778").putString("http_data_services", "https://iot.vendor.example").commit();
                        MainApplication.app.setSyncDataServer("iot.vendor.example:7778");
                        MainApplication.app.setHttpDataServer("https://iot.vendor.example");
                    }
                    initPermission();
                }
            }
        }, 500);
    }

    //规则弹窗  /隐私授权弹窗
    public void showRuleDialog(Context context) {
        // Consent lives in its own "rule" preferences file, not in dcsp.
        if (!hasShowRule(context)) {
            String message = context.getString(R.string.main_rule_text);
            String xy = context.getString(R.string.main_rule_text_agreement);
            String yssm = context.getString(R.string.main_rule_text_policy);
            Dialog dialog = new Dialog(context, R.style.POLICY_DIALOG);
            dialog.setCanceledOnTouchOutside(false);
            // Not cancelable by back or outside touch, so only the two buttons close it.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.layout_rule);
            dialog.show();

            TextView tv_ok = dialog.findViewById(R.id.tv_ok);
            TextView tv_cancel = dialog.findViewById(R.id.tv_cancel);
            TextView tv_text = dialog.findViewById(R.id.tv_text);

            //用户协议位置
            int xystart = message.lastIndexOf(xy);
            // The span covers the last occurrence of the agreement text; text of length 4 found at
            // index 10 gives the range 10 to 14.
            int xyend = xystart + xy.length();
            //隐私政策位置
            int yssmstart = message.lastIndexOf(yssm);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(message);

            // The clickable span handles taps and the color span marks the range;
            // LinkMovementMethod is what delivers taps to ClickableSpan.
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    openAgreement();
                }
            }, xystart, xyend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_text.setText(spannableStringBuilder);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.link)), xystart, xyend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_text.setMovementMethod(LinkMovementMethod.getInstance());
            tv_text.setText(spannableStringBuilder);

            // Unlike the agreement span, the policy span is added only when its text occurs in the
            // message.
            if (yssmstart != -1) {
                spannableStringBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        openPolicy();
                    }
                }, yssmstart, yssmstart + yssm.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_text.setText(spannableStringBuilder);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.link)), yssmstart, yssmstart + yssm.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_text.setMovementMethod(LinkMovementMethod.getInstance());
                tv_text.setText(spannableStringBuilder);
            }


            // Reports consent to MobSDK, starts initAppInfo through rule(true), and stores consent
            // so later launches skip the dialog.
            tv_ok.setOnClickListener(v -> {
                dialog.dismiss();
                MobSDK.submitPolicyGrantResult(true, null);
                rule(true);
                putShowRule(context);
            });
            // Nothing is stored on refusal, so the dialog shows again on the next launch.
            tv_cancel.setOnClickListener(v -> {
                dialog.dismiss();
                rule(false);
            });

        }else{
            initAppInfo();
        }

    }

    //有无得到用户同意
    public boolean hasShowRule(Context context) {

        // The false default means consent is asked until putShowRule has run.
        return context.getSharedPreferences("rule", Context.MODE_PRIVATE)
                .getBoolean("rule", false);
    }

    //记录用户已同意
    public void putShowRule(Context context) {

        // apply() writes asynchronously.
        context.getSharedPreferences("rule", Context.MODE_PRIVATE)
                .edit().putBoolean("rule", true).apply();
    }

    //当前版本首次启动时申请所需权限，无需申请时直接进入下一步
    private void initPermission() {
        String version;
        try {
            version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // On failure the empty version makes the key plain "ALLNEEDPERMISSIONS".
            version = "";
        }
        boolean isRequest = false;
        // Permissions are requested at most once per app version name on API 23+; the flag is
        // stored before requesting, so a denial is not asked again until the version changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !dcsp.getBoolean("ALLNEEDPERMISSIONS" + version, false)) {
            dcsp.putBoolean("ALLNEEDPERMISSIONS" + version, true).apply();
            for (int i = 0; i < Permissions.ALLNEEDPERMISSIONS.length; i++) {
                // The first missing permission triggers a request for the whole list; toNext then
                // comes from onRequestPermissionsResult instead of here.
                if (ActivityCompat.checkSelfPermission(MainActivity.this, Permissions.ALLNEEDPERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                    isRequest = true;
                    ActivityCompat.requestPermissions(MainActivity.this, Permissions.ALLNEEDPERMISSIONS, 11223344);
                    break;
                }
            }
            if (!isRequest) toNext();
        } else {
            toNext();
        }
    }

    private void toNext() {
        //本地未缓存区号信息时异步获取
        if(StringUtils.isEmpty(dcsp.getString("locale_gcode", ""))) {
            // The lookup runs on a background thread, and navigation does not wait for it.
            JavaThreadPool.getInstance().excute(() -> {
                String httpserver = dcsp.getString("http_data_services", "");
                String urlString = httpserver + "/jdm/s3/sms/gcodeinfo";
                JSONObject localeobj = new JSONObject();
                String re = HttpRequestUtils.requestoOkHttpPost(urlString, localeobj, dcsp);
                // The first POST sends an empty body; an empty or short reply is retried once with
                // the device's country code as "region".
                if (StringUtils.isEmpty(re) || re.length() < 4) {
                    localeobj.put("region", Locale.getDefault().getCountry());
                    re = HttpRequestUtils.requestoOkHttpPost(urlString, localeobj, dcsp);
                }
                // Only replies longer than 4 characters are cached; a reply of exactly 4 is
                // neither retried nor stored.
                if (!StringUtils.isEmpty(re) && re.length() > 4) {
                    try {
                        dcsp.putString("locale_gcode", re).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Called right away, whether or not the background lookup has finished.
        queueNextActivity();
    }

    private void queueNextActivity() {
            // Both branches queue message 1 with no delay, so navigation runs after the current
            // call returns.
            if (!MainApplication.app.getAppGlobalConfig().isShowWelcome()) {
                mHandler.sendEmptyMessage(1);
            } else {
                mHandler.sendEmptyMessageDelayed(1, 0);
            }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only this request code, and only when results cover the whole list or are empty;
        // Android delivers empty arrays when the request is interrupted.
        if (requestCode == 11223344 && (permissions.length >= Permissions.ALLNEEDPERMISSIONS.length || permissions.length == 0)) {
            //////授权结束
            Log.e("权限", "onRequestPermissionsResult: " + "授权结束");
            if (permissions.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    // If contacts access is granted and call alarms are enabled, contacts are
                    // added only when the stored version_code exceeds the one last used; stored 3
                    // against 2 adds and saves 3, and the next run with 3 skips.
                    if (permissions[i].equals(Manifest.permission.WRITE_CONTACTS) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        if (MainApplication.app.getAppGlobalConfig().isShowCallAlarm()) {
                            int requestContactVersionCode = dcsp.getInt("alarm_versioncode", 0);
                            int version_code = dcsp.getInt("version_code", 0);
                            //当版本号大于上次添加联系人时的版本号时 添加联系人
                            if (version_code > requestContactVersionCode) {
                                Util.addContacts(getApplicationContext());
                                dcsp.putInt("alarm_versioncode", version_code).commit();
                            }
                        }
                    }
                }
            }
            // Navigation continues whether permissions were granted or denied.
            toNext();
        }
    }

    public void rule(boolean agreed) {
        if (agreed) {
            initAppInfo();
        }else{
            // Refusing consent closes the app's launch screen without starting any setup.
            finish();
        }
    }

    //点击事件，打开用户协议
    public void openAgreement() {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, DisclaimerActivity.class);
        // DisclaimerActivity reads "rule": true for the user agreement, false for the privacy
        // policy.
        intent.putExtra("rule", true);
        startActivity(intent);
    }

    public void openPolicy() {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, DisclaimerActivity.class);
        intent.putExtra("rule", false);
        startActivity(intent);
    }

    /**
     * Takes notification data from the intent URI first, then the "JMessageExtra" extra, parses it
     * as JSON and reports the open to JPush.
     */
    private void handleOpenClick() {
        Log.d(TAG, "用户点击打开了通知");
        String data = null;
        //获取自定义数据
        if (getIntent().getData() != null) {
            data = getIntent().getData().toString();
        }
        if (TextUtils.isEmpty(data) && getIntent().getExtras() != null) {
            data = getIntent().getExtras().getString("JMessageExtra");
        }
        Log.w(TAG, "msg content is " + data);
        if (TextUtils.isEmpty(data)) {
            return;
        }

        try {
            JSONObject thirdpartJson = JSON.parseObject(data);
            String msgId = thirdpartJson.getString(KEY_MSGID);
            byte whichPushSDK = thirdpartJson.getByteValue(KEY_WHICH_PUSH_SDK);
            String title = thirdpartJson.getString(KEY_TITLE);
            String content = thirdpartJson.getString(KEY_CONTENT);

            JSONObject extras = thirdpartJson.getJSONObject(KEY_EXTRAS);
            // initDid changes only when extras are present.
            if (extras != null) {
                initDid = extras.getLongValue("did");
            }
            String extrasStr = extras != null ? extras.toJSONString() : null;
            String pname = getPushSDKName(whichPushSDK);
            Log.w(TAG, "jpush  点击通知:" + "msgId:" + String.valueOf(msgId) + "\n" + "title:" + String.valueOf(title) + "\n"
                    + "content:" + String.valueOf(content) + "\n" + "extras:" + String.valueOf(extrasStr) + "\n"
                    + "platform:" + pname);
            //上报通知点击
            JPushInterface.reportNotificationOpened(this,
                    msgId, whichPushSDK);
        } catch (JSONException e) {
            Log.w(TAG, "parse notification error");
        }
    }

    /**
     * Codes 1 to 6 and 8 map to named channels; 0, 7 and any other code keep "jpush".
     */
    private String getPushSDKName(byte whichPushSDK) {
        String pushSDKName = "jpush";
        switch (whichPushSDK) {
            case 1:
                pushSDKName = "xiaomi";
                break;
            case 2:
                pushSDKName = "huawei";
                break;
            case 3:
                pushSDKName = "meizu";
                break;
            case 4:
                pushSDKName = "oppo";
                break;
            case 5:
                pushSDKName = "vivo";
                break;
            case 6:
                pushSDKName = "asus";
                break;
            case 8:
                pushSDKName = "fcm";
                break;
            default:
                break;
        }
        return pushSDKName;
    }
}
