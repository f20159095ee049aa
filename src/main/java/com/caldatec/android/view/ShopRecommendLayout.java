/*
 * Shows one shop recommendation card with an image, title, explanation and price. The views are
 * inflated once in the constructor and filled by setData, which can be called again to reuse the
 * card.
 */
package com.caldatec.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldatec.android.R;
import com.caldatec.android.utils.ImageUtil;
import com.caldatec.android.utils.StringUtils;

public class ShopRecommendLayout extends RelativeLayout{
	private TextView tvTitle,tvExplain,tvPrice;
	private ImageView ivRecommendPic;
	public ShopRecommendLayout(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.shop_recommends_item, this);
		ivRecommendPic=(ImageView) view.findViewById(R.id.v_recommend_pic);
		tvTitle=(TextView) view.findViewById(R.id.tv_title);
		tvExplain=(TextView) view.findViewById(R.id.tv_explain);
		tvPrice=(TextView) view.findViewById(R.id.tv_price);
	}
	
	public void setData(String picPath,String title,String explain,int price){
		// Passes 500 to getThumbPath and gives pay_place_default as the default drawable.
		ImageUtil.setImage(StringUtils.getThumbPath(getContext(), picPath, 500), R.drawable.pay_place_default, ivRecommendPic);
		tvTitle.setText(title);
		tvExplain.setText(explain);
		// The int is appended after a yuan sign, so 25 shows "￥25", without decimals.
		tvPrice.setText("￥"+price);
	}

}
