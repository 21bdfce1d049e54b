/*
 * Shows the did long extra as plain text. A launch without the extra shows "did: 0", because 0 is
 * the default.
 */
package com.galvono.znzk.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The second welcome page; did is the device of a tapped notification.
 */
public class Main2Activity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("did: " + getIntent().getLongExtra("did", 0));
        setContentView(text);
    }
}
