package com.caldatec.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caldatec.android.R;
import com.caldatec.android.utils.ImageUtil;

/**
 * One page of the full-screen image viewer (FullscreenActivity): the whole image, fitted to the
 * screen, with the placeholder until it has loaded.
 */
public class ImageSlidePageFragment extends Fragment {

    private static final String ARG_IMAGE_URL = "image_url";

    public static ImageSlidePageFragment newInstance(String imageUrl) {
        ImageSlidePageFragment fragment = new ImageSlidePageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE_URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_slide_fragment, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        String imageUrl = getArguments() != null ? getArguments().getString(ARG_IMAGE_URL) : null;
        ImageUtil.setImage(imageUrl, R.drawable.pay_place_default, imageView);
        return view;
    }
}
