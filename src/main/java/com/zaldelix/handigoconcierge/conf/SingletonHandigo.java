package com.zaldelix.handigoconcierge.conf;

import android.content.Context;

import java.util.HashMap;

/**
 * Process-wide state shared between screens, the push service and the notification router: which
 * screen is current, whether MainActivity runs, the open chat room and per-room unread counts.
 */
public class SingletonHandigo {

    private static SingletonHandigo sInstance;

    private boolean mIsMainActivity;
    private Context mCurrentContext;
    private String mCurrentRefCode;
    /**
     * Unread count of a chat room when it was opened, keyed by the room number ChatActivity
     * receives.
     */
    private HashMap<String, Integer> mChatUnreadCount = new HashMap<>();
    private String mCurrentFragment = "";
    private int mCurrentPositionViewPager;

    public static synchronized SingletonHandigo getInstance() {
        if (sInstance == null) {
            sInstance = new SingletonHandigo();
        }
        return sInstance;
    }

    public boolean getIsMainActivity() {
        return mIsMainActivity;
    }

    public void setIsMainActivity(boolean isMainActivity) {
        mIsMainActivity = isMainActivity;
    }

    /**
     * The activity that was resumed last.
     */
    public Context getCurrentContext() {
        return mCurrentContext;
    }

    public void setCurrentContext(Context currentContext) {
        mCurrentContext = currentContext;
    }

    /**
     * Key of the chat room that ChatFragment opened last.
     */
    public String getCurrentRefCode() {
        return mCurrentRefCode;
    }

    public void setCurrentRefCode(String currentRefCode) {
        mCurrentRefCode = currentRefCode;
    }

    public HashMap<String, Integer> getChatUnreadCount() {
        return mChatUnreadCount;
    }

    /**
     * One of the Enum.CURRENT_FRAGMENT values.
     */
    public String getCurrentFragment() {
        return mCurrentFragment;
    }

    public void setCurrentFragment(String currentFragment) {
        mCurrentFragment = currentFragment;
    }

    /**
     * Page the full-screen gallery shows, so the cover pager can follow it.
     */
    public int getCurrentPositionViewPager() {
        return mCurrentPositionViewPager;
    }

    public void setCurrentPositionViewPager(int currentPositionViewPager) {
        mCurrentPositionViewPager = currentPositionViewPager;
    }
}
