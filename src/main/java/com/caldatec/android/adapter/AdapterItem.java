/*
 * Base class for list row items. Subclasses supply a layout id and bind views in initView.
 * createView inflates that layout with no parent, lets the subclass bind it, and records the given
 * id on both the view and the item.
 */
package com.caldatec.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class AdapterItem {
	
	private int m_viewId = 0;
	
	public abstract void initView(View view);
	
	public abstract int getLayoutResourceId();
	
	public abstract void onMoveToScrap();
	
	public int getViewId(){
		return m_viewId;
	}
	
	public void itemOnClick(Context context) {
		
	}
	
	public View createView(LayoutInflater inflater, ViewGroup parent,int id){
		View view = inflater.inflate(getLayoutResourceId(), null);

		if (null == view) {
			view = null;
		} else {
			initView(view);
			m_viewId = id;
			view.setId(id);
		}
		return view; 
	}

}
