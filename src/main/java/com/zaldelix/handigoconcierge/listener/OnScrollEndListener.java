/*
 * Single-method callback interface that hands its implementer an int item count.
 */
package com.zaldelix.handigoconcierge.listener;

public interface OnScrollEndListener {
    public void onScrollEnd(int totalItemCount);
}
