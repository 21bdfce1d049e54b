/*
 * Shows the string extra logs as the entire screen. A missing extra leaves the text view empty.
 */
package com.galvono.znzk.activity.device.addnew;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Adding a controller failed: shows the log of what went wrong (extra logs).
 */
public class AddDeviceByApTimeOutActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("logs"));
        setContentView(text);
    }
}
