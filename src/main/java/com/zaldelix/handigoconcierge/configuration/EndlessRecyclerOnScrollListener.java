package com.zaldelix.handigoconcierge.configuration;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page once when the last visible row comes within VISIBLE_THRESHOLD rows of
 * the end, then waits until the list has grown before asking again.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager mLinearLayoutManager;
    private int mPreviousTotal = 0;
    private boolean mLoading = true;
    private int mCurrentPage = 1;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = mLinearLayoutManager.getItemCount();
        int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        // A page counts as loaded when the list grew by more than one row: the caller's single
        // loading row alone must not unlock the next request.
        if (mLoading && totalItemCount > mPreviousTotal + 1) {
            mLoading = false;
            mPreviousTotal = totalItemCount;
        }

        if (!mLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + VISIBLE_THRESHOLD)) {
            mLoading = true;
            mPreviousTotal = totalItemCount;
            mCurrentPage++;
            final int page = mCurrentPage;
            // Posted so the adapter is not changed from inside a layout pass.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    onLoadMore(page);
                }
            });
        }
    }

    public abstract void onLoadMore(int current_page);
}
