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
 * One page of the shop picture pager on the shop details screen: the image cropped to fill the
 * page, with the placeholder until it has loaded.
 */
public class ShopImagesPageFragment extends Fragment {

    private static final String ARG_IMAGE = "image";

    public static ShopImagesPageFragment create(String image) {
        ShopImagesPageFragment fragment = new ShopImagesPageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE, image);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shop_image_slide_fragment, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_shop_image);
        String image = getArguments() != null ? getArguments().getString(ARG_IMAGE) : null;
        ImageUtil.setImage(image, R.drawable.pay_place_default, imageView);
        return view;
    }
}
