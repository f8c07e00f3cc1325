/*
 * Holds a list row whose layout contains a ProgressBar with id progressBar, finding it once when
 * the holder is created.
 */
package com.zaldelix.handigoconcierge.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.zaldelix.handigoconcierge.R;

public class ViewProgress extends RecyclerView.ViewHolder {
    ProgressBar progressBar;

    public ViewProgress(View itemView) {
        super(itemView);
        progressBar = (ProgressBar)itemView.findViewById(R.id.progressBar);
    }
}
