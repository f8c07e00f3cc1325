package com.zaldelix.handigoconcierge.activity;

import android.support.v4.app.Fragment;

import com.zaldelix.handigoconcierge.HostActivity;
import com.zaldelix.handigoconcierge.fragment.BookOrderTypeSpaFragment;

/**
 * Hosts the detail of a spa, service or activity booking; the fragment reads the intent's extras.
 */
public class BookOrderTypeSpaActivity extends HostActivity {

    @Override
    protected Fragment createFragment() {
        return new BookOrderTypeSpaFragment();
    }
}
