/*
 * Shows a single image whose URL travels in the fragment arguments under "url". newInstance stores
 * it, onCreate reads it back, and initFragment loads it into the layout's ImageView through
 * GlideConfiguration.
 */
package com.zaldelix.handigoconcierge.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.module.fragment.LFragment;
import com.zaldelix.handigoconcierge.R;
import com.zaldelix.handigoconcierge.configuration.GlideConfiguration;

public class ImageGalleryFragment extends LFragment {

    String url;

    /**
     * Keeping the URL in the arguments bundle lets it survive when the system re-creates the
     * fragment.
     */
    public static ImageGalleryFragment newInstance(String url) {
        ImageGalleryFragment fragment = new ImageGalleryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is only set when the fragment was built through newInstance.
        url = getArguments().getString("url");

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

        GlideConfiguration.setGlideImage(getActivity(), url, ivGallery);
    }
}
