/*
 * Shows the did long extra as text, defaulting to 0 when the launching intent carries no did.
 */
package com.galvono.znzk.activity.user;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Sign-in; did is the device of a tapped notification.
 */
public class LoginActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("did: " + getIntent().getLongExtra("did", 0));
        setContentView(text);
    }
}
