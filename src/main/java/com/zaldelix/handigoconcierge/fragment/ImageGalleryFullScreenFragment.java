/*
 * Shows one page of an image gallery: the image at url, with a play icon when the given type is
 * not an image. Tapping the image opens a full-screen ImageViewer over the whole URL list,
 * starting at this page's position. newInstance packs the position, the url, a Parceler-wrapped
 * list and an optional type into the arguments, onCreate unpacks them, and initFragment wires the
 * views. While the viewer pages, each change stores the new position in SingletonHandigo and sends
 * a local broadcast. The overlay's back button dismisses the viewer and sends a separate
 * broadcast.
 */
package com.zaldelix.handigoconcierge.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.module.fragment.LFragment;
import com.zaldelix.handigoconcierge.R;
import com.zaldelix.handigoconcierge.conf.SingletonHandigo;
import com.zaldelix.handigoconcierge.configuration.GlideConfiguration;
import com.zaldelix.handigoconcierge.utils.Enum.BANNER_COVER;
import com.zaldelix.handigoconcierge.utils.Enum.BROADCAST_RECEIVER;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.util.List;

import org.parceler.Parcels;

public class ImageGalleryFullScreenFragment extends LFragment {

    private String url;
    private int position;
    private List<String> mList;
    private Parcelable mListParcelable;
    private String mType;
    private List<String> listUrl;

    /**
     * This variant sets no "type", so mType stays null and the play icon is not switched on.
     */
    public static ImageGalleryFullScreenFragment newInstance(int position, String url, Parcelable list) {
        ImageGalleryFullScreenFragment fragment = new ImageGalleryFullScreenFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putParcelable("list", list);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static ImageGalleryFullScreenFragment newInstance(int position, String url, Parcelable list, String type) {
        ImageGalleryFullScreenFragment fragment = new ImageGalleryFullScreenFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putParcelable("list", list);
        bundle.putInt("position", position);
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt("position");
        url = getArguments().getString("url");
        // The list must have been wrapped with Parcels.wrap. Unwrapping gives back the
        // List<String> that ImageViewer pages through, while mListParcelable keeps the wrapped
        // form.
        mList = Parcels.unwrap(getArguments().getParcelable("list"));
        mListParcelable = getArguments().getParcelable("list");
        mType = getArguments().getString("type");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.image_gallery_fragment, container, false);
    }

    @Override
    protected void eventBus(Bundle bundle) {

    }

    @Override
    protected void initFragment() {

        ImageView ivGallery = (ImageView) findViewById(R.id.iv_gallery);
        ImageView ivPlayVideo = (ImageView) findViewById(R.id.iv_play_video);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The name includes the position, so position 2 gives "share_element2" and a
            // shared-element transition can match this page's image. setTransitionName exists only
            // from Lollipop onward.
            final String transIvGalleryName = "share_element" + position;
            ivGallery.setTransitionName(transIvGalleryName);
        }

        ivGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A new overlay is inflated on every tap with no parent, because the viewer takes
                // ownership of it.
                final View overlay = inflater.inflate(R.layout.view_overlay_gallery_full_screen, null);
                FrameLayout btnBack = (FrameLayout) overlay.findViewById(R.id.view_btn_back);
                FrameLayout viewStatusBar = (FrameLayout) overlay.findViewById(R.id.view_status_bar);

                // The status-bar spacer gets the measured status bar height so the overlay
                // controls sit below the status bar; its width is set to a fixed 10 pixels.
                ViewGroup.LayoutParams params = viewStatusBar.getLayoutParams();
                params.height = getStatusBarH();
                params.width = 10;
                viewStatusBar.setLayoutParams(params);

                final ImageViewer imageViewer = new ImageViewer.Builder<>(getActivity(), mList)
                        .setStartPosition(position)
                        .setImageChangeListener(new ImageViewer.OnImageChangeListener() {
                            @Override
                            public void onImageChange(int position) {
                                SingletonHandigo.getInstance().setCurrentPositionViewPager(position);

                                // The intent carries no extras, so receivers can only get the new
                                // position from SingletonHandigo, which is why it is set before
                                // sending.
                                Intent intent = new Intent(BROADCAST_RECEIVER.IMAGE_GALLERY_FULL_SCREEN.getValue());
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                            }
                        })
                        .setOverlayView(overlay).show();

                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The viewer is dismissed first, then the "broadcast_unregister_broadcast"
                        // intent is sent.
                        imageViewer.onDismiss();
                        Intent intent = new Intent("broadcast_unregister_broadcast");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    }
                });
            }
        });

        // The play icon is shown only when a type was given and it differs from
        // BANNER_COVER.IMAGE's value; otherwise its visibility stays as the layout defines it.
        if (mType != null && (!mType.equals(BANNER_COVER.IMAGE.getValue()))) {
            ivPlayVideo.setVisibility(View.VISIBLE);
        }

        // The progress bar is passed along so the loader can manage it while the image loads.
        GlideConfiguration.setGlideImage(getActivity(), url, ivGallery, (ProgressBar) findViewById(R.id.iv_preload));
    }

    /**
     * Uses the top of the window's visible display frame, which is the space the status bar takes
     * above the app's content.
     */
    private int getStatusBarH() {
        // status bar height
        Rect rectangle = new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        return rectangle.top;
    }

}
