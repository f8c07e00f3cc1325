package com.zaldelix.handigoconcierge.activity;

import android.support.v4.app.Fragment;

import com.zaldelix.handigoconcierge.HostActivity;
import com.zaldelix.handigoconcierge.fragment.BookOrderTypeDiningFragment;

/**
 * Hosts the detail of a dining, item or souvenir order; the fragment reads the intent's extras.
 */
public class BookOrderTypeDiningActivity extends HostActivity {

    @Override
    protected Fragment createFragment() {
        return new BookOrderTypeDiningFragment();
    }
}
