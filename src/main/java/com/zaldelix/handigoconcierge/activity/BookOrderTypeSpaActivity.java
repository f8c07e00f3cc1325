package com.zaldelix.handigoconcierge.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zaldelix.handigoconcierge.R;
import com.zaldelix.handigoconcierge.conf.SingletonHandigo;
import com.zaldelix.handigoconcierge.fragment.BookOrderTypeSpaFragment;

/**
 * Hosts the detail of a spa, service or activity booking; the fragment reads the intent's extras.
 */
public class BookOrderTypeSpaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new BookOrderTypeSpaFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SingletonHandigo.getInstance().setCurrentContext(this);
    }
}
