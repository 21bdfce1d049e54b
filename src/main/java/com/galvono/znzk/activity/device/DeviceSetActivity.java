/*
 * Shows the id of the DeviceInfo passed as the serializable extra device, then ", just added" when
 * isAddSet is true. The device extra is required: without it the cast yields null and getId
 * throws.
 */
package com.galvono.znzk.activity.device;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvono.znzk.domain.DeviceInfo;

/**
 * A device's settings (extra device; isAddSet when it was just added).
 */
public class DeviceSetActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("device: " + ((DeviceInfo) getIntent().getSerializableExtra("device")).getId()
                + (getIntent().getBooleanExtra("isAddSet", false) ? ", just added" : ""));
        setContentView(text);
    }
}
