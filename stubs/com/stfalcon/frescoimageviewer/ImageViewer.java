/*
 * Stand-in for the stfalcon image viewer library: a full-screen black dialog paging through the
 * images of a list (each item's toString() is its URL, loaded with Glide), with an optional
 * overlay view on top and a listener told of page changes.
 */
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Unlike the library, which draws with Fresco and offers zooming and swipe-to-dismiss, this stub
 * loads each page with Glide into a plain ImageView and supports no gesture but paging.
 */
public class ImageViewer {
    private final Dialog mDialog;

    private ImageViewer(final Builder<?> builder) {
        final Context context = builder.mContext;
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return builder.mItems.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Glide.with(context).load(String.valueOf(builder.mItems.get(position))).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(builder.mStartPosition, false);
        if (builder.mImageChangeListener != null) {
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    builder.mImageChangeListener.onImageChange(position);
                }
            });
        }

        FrameLayout root = new FrameLayout(context);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.mOverlayView != null) {
            root.addView(builder.mOverlayView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        mDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mDialog.setContentView(root);
    }

    /** Closes the viewer. */
    public void onDismiss() {
        mDialog.dismiss();
    }

    public interface OnImageChangeListener {
        void onImageChange(int position);
    }

    public static class Builder<T> {
        private final Context mContext;
        private final List<T> mItems;
        private int mStartPosition;
        private OnImageChangeListener mImageChangeListener;
        private View mOverlayView;

        public Builder(Context context, List<T> items) {
            mContext = context;
            mItems = items;
        }

        public Builder<T> setStartPosition(int position) {
            mStartPosition = position;
            return this;
        }

        public Builder<T> setImageChangeListener(OnImageChangeListener l) {
            mImageChangeListener = l;
            return this;
        }

        public Builder<T> setOverlayView(View view) {
            mOverlayView = view;
            return this;
        }

        public ImageViewer show() {
            ImageViewer viewer = new ImageViewer(this);
            viewer.mDialog.show();
            return viewer;
        }
    }
}
