/*
 * A row that inflates the location layout and exposes its city label and location icon, so callers
 * can set the city text or attach click handlers to the icon. The views are looked up once in the
 * constructor, so each getter returns the same instance every time.
 */
package com.caldatec.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldatec.android.R;

public class CityLocationView  extends LinearLayout{

	private TextView tvLocateCity;
	private ImageView ivLocate;
	
	public CityLocationView(Context context) {
		super(context);
		init();
	}
	private void init() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view=inflater.inflate(R.layout.locate_address_layout,this);
		tvLocateCity=(TextView) view.findViewById(R.id.tv_city_location);
		ivLocate=(ImageView) view.findViewById(R.id.iv_location);
	}

	public TextView getTvLocateCity() {
		return tvLocateCity;
	}

	public void setTvLocateCity(String locateCity) {
		tvLocateCity.setText(locateCity);
	}

	public ImageView getIvLocate() {
		return ivLocate;
	}

}
