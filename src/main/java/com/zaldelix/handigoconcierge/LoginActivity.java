/*
 * Staff sign-in entry point: a one-fragment screen where LoginFragment does all the work.
 */
package com.zaldelix.handigoconcierge;

import android.support.v4.app.Fragment;

import com.zaldelix.handigoconcierge.fragment.LoginFragment;

/**
 * Hosts the staff log-in form.
 */
public class LoginActivity extends HostActivity {

    @Override
    protected Fragment createFragment() {
        return new LoginFragment();
    }
}
