/*
 * Base screen that the app's activities extend. onCreate fills the shared fields: a self
 * reference, the "config" preference store, a main-looper handler and a rotate animation.
 * Subclasses and helpers use these afterwards, so they must not be read before super.onCreate
 * runs. Two dialogs are kept apart: a cancellable spinner built fresh on every show, and a
 * non-cancellable horizontal progress bar built once and then only updated until it is dismissed.
 * Navigation helpers finish the screen or go back to the home screen, and usage reports go to the
 * HTTP server from a pooled thread.
 */
package com.galvono.znzk.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.galvono.znzk.R;
import com.galvono.znzk.activity.device.DeviceMainActivity;
import com.galvono.znzk.application.MainApplication;
import com.galvono.znzk.util.DataCenterSharedPreferences;
import com.galvono.znzk.util.HttpRequestUtils;
import com.galvono.znzk.util.JavaThreadPool;

/**
 * Base of the app's screens: the config store, a main-thread handler, the spinner and the
 * progress bar.
 */
public class ActivityParentActivity extends AppCompatActivity {
    public ActivityParentActivity mContext;
    public DataCenterSharedPreferences dcsp;
    /**
     * Bound to the main looper, so work running on pool threads can post UI changes through it.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper());
    /** Turns a step's icon while that step runs. */
    public Animation imgloading_animation;
    private ProgressDialog progressDialog;
    private ProgressDialog progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        dcsp = DataCenterSharedPreferences.getInstance(this, "config");
        imgloading_animation = AnimationUtils.loadAnimation(this, R.anim.loading_rotate);
    }

    public MainApplication getJdmApplication() {
        return (MainApplication) getApplication();
    }

    public void showInProgress(String message, boolean cancelOnTouchOutside, boolean cancelable) {
        // Dismisses any spinner already shown, so two calls in a row leave one dialog on screen
        // rather than an orphaned earlier one.
        cancelInProgress();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        progressDialog.show();
    }

    public void cancelInProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Shows the progress bar, or moves the one shown, to progress of max.
     */
    public void showOrUpdateProgressBar(String message, boolean determinate, int progress, int max) {
        // Created only on the first call and reused after that, so a loop can call this with
        // progress 10, 20, … of max 100 and update one bar. Being non-cancellable, it stays until
        // cancelInProgressBar.
        if (progressBar == null) {
            progressBar = new ProgressDialog(this);
            progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressBar.setCancelable(false);
            progressBar.show();
        }
        progressBar.setMessage(message);
        // When determinate is false the bar sweeps indeterminately, and the progress and max set
        // below are not shown.
        progressBar.setIndeterminate(!determinate);
        progressBar.setMax(max);
        progressBar.setProgress(progress);
    }

    public void cancelInProgressBar() {
        if (progressBar != null) {
            progressBar.dismiss();
            progressBar = null;
        }
    }

    public void back(View view) {
        finish();
    }

    public void goHome() {
        // CLEAR_TOP removes the screens above an existing home screen in the task instead of
        // stacking another one on top.
        startActivity(new Intent(this, DeviceMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * Reports the use of a function to the cloud, off the main thread.
     */
    public void appFunctionStatisticsSubmit(JSONObject postBody) {
        // The base comes from the http_data_services preference written by
        // MainApplication.setHttpDataServer. When it is unset, the URL is only the path, and the
        // post fails inside requestoOkHttpPost, which logs the failure.
        String url = dcsp.getString("http_data_services", "") + "/jdm/s3/statistics/add";
        // Runs on JavaThreadPool because network calls must stay off the main thread, and the
        // returned body is not used.
        JavaThreadPool.getInstance().excute(() -> HttpRequestUtils.requestoOkHttpPost(url, postBody, dcsp));
    }
}
