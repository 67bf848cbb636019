/*
 * Displays a hotline number taken from the start intent and offers back and call controls. The
 * number is read once in onCreate and kept in a field, so the click handler can build the dial URI
 * from it later.
 */
package com.briretix.student.lib.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briretix.student.lib.R;

/**
 * Shows the organisation's consulting hotline ("phone_number") and dials it on request.
 */
public class ConsultingPhoneActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_PHONE_NUMBER = "phone_number";

    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consulting_phone);
        phone = getIntent().getStringExtra(EXTRA_PHONE_NUMBER);
        TextView tvPhone = findViewById(R.id.tv_consumer_phone);
        // The consumer_phone string resource is a format pattern whose single argument is the
        // number.
        tvPhone.setText(String.format(getString(R.string.consumer_phone), phone));
        findViewById(R.id.bt_back).setOnClickListener(this);
        findViewById(R.id.tv_call).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_back) {
            finish();
        } else if (v.getId() == R.id.tv_call) {
            // ACTION_DIAL only opens the dialer with the number filled in. The user still places
            // the call, so this screen needs no call permission.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
        }
    }
}
