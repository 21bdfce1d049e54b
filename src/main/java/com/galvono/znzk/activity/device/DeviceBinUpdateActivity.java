/*
 * Drives a firmware update for one device. onCreate reads the device from the "device" extra,
 * registers a receiver for update replies and sends the update command through the shared sync
 * message queue. A delayed handler message 11 acts as a 20-second timeout that hides the spinner
 * and shows a toast, unless a reply broadcast removes it first. Replies move a progress bar, and
 * once progress reaches max the screen closes and returns home. The hardware back key is swallowed
 * while this screen is open, so only the on-screen back button closes it early.
 */
package com.galvono.znzk.activity.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.galvono.znzk.R;
import com.galvono.znzk.activity.ActivityParentActivity;
import com.galvono.znzk.communication.protocol.SyncMessage;
import com.galvono.znzk.communication.protocol.SyncMessageContainer;
import com.galvono.znzk.domain.DeviceInfo;
import com.galvono.znzk.util.Actions;
import com.galvono.znzk.util.ToastUtil;
import com.galvono.znzk.util.WeakRefHandler;

/**
 * 设备固件升级
 */

public class DeviceBinUpdateActivity extends ActivityParentActivity {
    private DeviceInfo operationDevice;
    /**
     * Reacts only to ZHUJI_UPDATE broadcasts and picks a branch by comparing the "data" extra with
     * the update reply codes. Any other code still clears the timeout but changes nothing on
     * screen.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(Actions.ZHUJI_UPDATE.equals(intent.getAction())) {
                // Any reply, even an unrecognised one, means the device answered, so the pending
                // 20-second timeout is dropped.
                defaultHandler.removeMessages(11);
                System.out.println("max:"+intent.getIntExtra("max", 0)+"progress:"+intent.getIntExtra("progress",0));
                if(SyncMessage.CodeMenu.rp_pupdate_into.value() == intent.getIntExtra("data",0)){
                    mContext.cancelInProgress();
                    // The update has started, so the spinner is replaced by a bar that starts at 0
                    // of 100 until progress replies give the real max.
                    mContext.showOrUpdateProgressBar(getString(R.string.deviceslist_server_updating), true, 0, 100);
                }else if(SyncMessage.CodeMenu.rp_pupdate_success.value() == intent.getIntExtra("data",0)){
                    mContext.cancelInProgress();
                    mContext.cancelInProgressBar();
                    Toast.makeText(mContext, getString(R.string.deviceslist_server_update_success), Toast.LENGTH_LONG).show();

                }else if(SyncMessage.CodeMenu.rp_pupdate_wakeup.value() == intent.getIntExtra("data",0)){
                    mContext.cancelInProgress();
                    mContext.cancelInProgressBar();
                    ToastUtil.shortMessage(mContext.getString(R.string.deviceslist_server_update_wakeup));
                }else if(SyncMessage.CodeMenu.rp_pupdate_progress.value() == intent.getIntExtra("data",0)){
                    mContext.showOrUpdateProgressBar(getString(R.string.deviceslist_server_updating), true, intent.getIntExtra("progress", 0), intent.getIntExtra("max", 0));
                    // A reply counts as complete only when progress has reached max and is
                    // non-zero. For example, 100 of 100 closes the screen, while 0 of 0 does not,
                    // so an empty first report is not taken as done.
                    if(intent.getIntExtra("progress", 0)>=intent.getIntExtra("max", 0) && intent.getIntExtra("progress", 0)!=0) {
                        mContext.cancelInProgress();
                        mContext.cancelInProgressBar();
                        ToastUtil.shortMessage(getString(R.string.deviceslist_server_update_reboot));
                        finish();
                        goHome();
                    }

                }
            }
        }
    };


    private void initRegisterReceiver() {
        // 服务器更新指令返回
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Actions.ZHUJI_UPDATE);
        mContext.registerReceiver(receiver, intentFilter);

    }
    /**
     * Handles the timeout message 11 posted by subToBinUpdate. It returns false in every case, so
     * the handler's own handleMessage still runs after it.
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A delayed message can still arrive while the activity is going away, so the UI is
            // left alone once it is destroyed.
            if (mContext.isDestroyed()) {
                return false;
            }
            if(msg.what==11){
                mContext.cancelInProgress();
                Toast.makeText(mContext.getApplicationContext(), getString(R.string.timeout), Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    };
    private Handler defaultHandler = new WeakRefHandler(mCallback);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_bin_update);
        operationDevice = (DeviceInfo) getIntent().getSerializableExtra("device");
        // Without a device there is nothing to update. finish does not stop onCreate, so the
        // receiver is still registered below, which keeps the unregister call in onDestroy
        // matched.
        if(operationDevice==null){
            Toast.makeText(this,getString(R.string.device_set_tip_nopro),Toast.LENGTH_LONG).show();
            finish();
            goHome();
        }
        initRegisterReceiver();
        if (operationDevice != null) {
            subToBinUpdate(null);
        }
    }

    @Override
    public void back(View view) {
        finish();
    }

    @Override
    public void goHome() {
        super.goHome();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed on both key-down and key-up, so it never reaches the default
        // handling that would close the screen during an update.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Shows a spinner that cannot be cancelled, arms the 20-second timeout, then queues the update
     * command for operationDevice. It needs operationDevice to be non-null, which onCreate checks
     * before calling it.
     */
    public void subToBinUpdate(View view){
        mContext.showInProgress(getString(R.string.ongoing), false, false);
        defaultHandler.sendEmptyMessageDelayed(11, 20000);
        SyncMessage sm = new SyncMessage();
        sm.setCommand(SyncMessage.CommandMenu.rq_pudate.value());
        sm.setDeviceid(operationDevice.getId());
        SyncMessageContainer.getInstance().produceSendMessage(sm);
    }

    @Override
    protected void onDestroy() {
        // Clears the pending timeout so its callback cannot fire after teardown.
        defaultHandler.removeCallbacksAndMessages(null);
        if(receiver!=null) {
            mContext.unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}
