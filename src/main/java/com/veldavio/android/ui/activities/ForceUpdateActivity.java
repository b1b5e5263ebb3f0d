package com.veldavio.android.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.veldavio.android.R;
import com.veldavio.android.utils.Utils;

/**
 * Says that this version can't be used any more and leads to the store; leaving it closes the app.
 */
public class ForceUpdateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_update);
        findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openAppInPlayMarket(ForceUpdateActivity.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finishAffinity();
    }
}
