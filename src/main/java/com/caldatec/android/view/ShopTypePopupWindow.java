/*
 * A full-width drop-down for choosing a shop type from a main list and, when subLists is given,
 * from a second list of subtypes for each main entry. The constructor stores its inputs and builds
 * everything in init, which preselects main row 0 and its subtypes. Picking a final value writes
 * that string into the TextView passed in and closes the window. With no subLists the main choice
 * is final; otherwise only a subtype choice is.
 */
package com.caldatec.android.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldatec.android.R;
import com.caldatec.android.adapter.ShopDetailTypeAdapter;
import com.caldatec.android.adapter.ShopTypeAdapter;
import com.caldatec.android.utils.DensityUtil;

public class ShopTypePopupWindow extends PopupWindow{
	private ShopTypeAdapter shopTypeAdapter;
	private ShopDetailTypeAdapter shopDetailTypeAdapter;
	private View view;
	private ListView lvMainList,lvSubList;
	private ImageView ivItemTriangles;
	private String[] strMainList;
	private String[][] strSubList;
	private TextView tvClickShopType;
	private Context mContext;
	private int chooseType;

	/**
	 * type positions the pointer triangle: 1 centres it, 2 puts it at the right with a 50dp right
	 * margin, and any other value leaves the layout's own placement.
	 */
	public ShopTypePopupWindow(Context context, TextView tvContent,int type,String[] mainList,String[][] subLists) {
		super(context);
		mContext=context;
		tvClickShopType=tvContent;
		strMainList=mainList;
		strSubList=subLists;
		chooseType=type;
		init();
	}
	
	private void init(){
		LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because the PopupWindow, not a view tree, hosts it through
		// setContentView.
		view = mInflater.inflate(R.layout.choose_shop_all_type_layout, null);
		ivItemTriangles=(ImageView) view.findViewById(R.id.iv_item_triangles);
		lvMainList=(ListView) view.findViewById(R.id.stlv_shop_type);
		lvSubList=(ListView) view.findViewById(R.id.stlv_shop_detail_type);
		if (chooseType == 1) {
			FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(DensityUtil.dip2px(mContext, 10),DensityUtil.dip2px(mContext, 10), Gravity.CENTER);
			lp.leftMargin=0;
			ivItemTriangles.setLayoutParams(lp);
		} else if (chooseType == 2) {
			FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(DensityUtil.dip2px(mContext, 10),DensityUtil.dip2px(mContext, 10), Gravity.RIGHT); 
			lp.leftMargin=0;
			lp.rightMargin=DensityUtil.dip2px(mContext, 50);
			ivItemTriangles.setLayoutParams(lp);
		}
	    if (strSubList == null) {
	    	lvSubList.setVisibility(View.GONE);
		}
		setContentView(view);
		setWidth(DensityUtil.getScreenWidthPix(mContext));
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);// 设置弹出窗口可点击
		setOutsideTouchable(true);
		update();// 刷新状态
		ColorDrawable dw = new ColorDrawable(mContext.getResources().getColor(R.color.transparent));// 透明背景
		setBackgroundDrawable(dw);
		shopTypeAdapter=new ShopTypeAdapter(mContext, strMainList);
		lvMainList.setAdapter(shopTypeAdapter);
		selectDefult();
		lvMainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				shopTypeAdapter.setSelectedPosition(position);
				shopTypeAdapter.notifyDataSetInvalidated();
				final int location=position;
				// location is captured as final so the nested subtype listener indexes strSubList
				// by the main row that was clicked; for example, main row 2 then subtype 1 writes
				// strSubList[2][1].
				if (strSubList == null) {
					tvClickShopType.setText(strMainList[location]);
					dismiss();
				} else {
					// A new adapter and listener replace the previous ones on every main click, so
					// the subtype list always matches the current main row.
					shopDetailTypeAdapter=new ShopDetailTypeAdapter(mContext, strSubList,location);
					lvSubList.setAdapter(shopDetailTypeAdapter);
					lvSubList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							shopDetailTypeAdapter.setSelectedPosition(position);
							shopDetailTypeAdapter.notifyDataSetInvalidated();
							tvClickShopType.setText(strSubList[location][position]);
							dismiss();
						}
					});
				}
				
			}
		});
		
	}
	
	/**
	 * Toggles the window: it shows it under parent shifted 22 pixels up, or dismisses it if it is
	 * already showing.
	 */
	public void showPopupWindow(View parent) {  
		if (!this.isShowing()) {  
	        this.showAsDropDown(parent, 0, -22);
		} else {  
            this.dismiss();  
        }  
    } 
	
	/**
	 * Selects main row 0 and loads row 0's subtypes, so the window opens with the first category
	 * already shown. This listener indexes row 0 until a main row is clicked.
	 */
	private void selectDefult(){
		shopTypeAdapter.setSelectedPosition(0);
		shopTypeAdapter.notifyDataSetInvalidated();
		shopDetailTypeAdapter=new ShopDetailTypeAdapter(mContext, strSubList,0);
		lvSubList.setAdapter(shopDetailTypeAdapter);
		lvSubList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				shopDetailTypeAdapter.setSelectedPosition(position);
				shopDetailTypeAdapter.notifyDataSetInvalidated();
				tvClickShopType.setText(strSubList[0][position]);
				dismiss();
			}
		});
	}

}
