package com.zaldelix.handigoconcierge;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zaldelix.handigoconcierge.conf.SingletonHandigo;
import com.zaldelix.handigoconcierge.fragment.LoginFragment;

/**
 * Hosts the staff log-in form.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new LoginFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SingletonHandigo.getInstance().setCurrentContext(this);
    }
}
