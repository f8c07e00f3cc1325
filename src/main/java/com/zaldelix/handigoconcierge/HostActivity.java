package com.zaldelix.handigoconcierge;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.zaldelix.handigoconcierge.conf.SingletonHandigo;

/**
 * A screen that hosts one fragment, which reads the screen's intent extras itself. While resumed
 * it is SingletonHandigo's current context.
 */
public abstract class HostActivity extends AppCompatActivity {

    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, createFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SingletonHandigo.getInstance().setCurrentContext(this);
    }
}
