package com.zaldelix.handigoconcierge;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.zaldelix.handigoconcierge.fragment.SplashScreenFragment;
import com.zaldelix.handigoconcierge.utils.Shared;

/**
 * Launcher screen. After a short pause it opens MainActivity when a user is stored, else
 * LoginActivity, and closes itself.
 */
public class SplashScreenActivity extends HostActivity {

    private static final long SPLASH_DELAY_MS = 1000;

    private final Handler mHandler = new Handler();

    private final Runnable mRoute = new Runnable() {
        @Override
        public void run() {
            Class<?> next = Shared.getUser(SplashScreenActivity.this) != null ? MainActivity.class : LoginActivity.class;
            startActivity(new Intent(SplashScreenActivity.this, next));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler.postDelayed(mRoute, SPLASH_DELAY_MS);
    }

    @Override
    protected Fragment createFragment() {
        return new SplashScreenFragment();
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash screen early (back) cancels the routing.
        mHandler.removeCallbacks(mRoute);
        super.onDestroy();
    }

    /**
     * Called once the logout cleanup has cleared the stored state.
     */
    public interface OnClearLogoutListener {
        void OnClearLogoutListener();
    }
}
