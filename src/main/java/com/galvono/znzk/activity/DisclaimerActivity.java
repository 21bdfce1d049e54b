/*
 * Shows one of two string resources as the whole screen, picked by the boolean extra rule. A
 * launch without that extra shows the agreement, because the default is true.
 */
package com.galvono.znzk.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvono.znzk.R;

/**
 * The user agreement (extra rule true) or the privacy policy (false).
 */
public class DisclaimerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getBooleanExtra("rule", true) ? R.string.disclaimer_agreement : R.string.disclaimer_policy);
        setContentView(text);
    }
}
