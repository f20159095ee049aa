/*
 * Inflates the red-envelope layout into this LinearLayout; it has no fields or behaviour beyond
 * that static content.
 */
package com.caldatec.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.caldatec.android.R;

public class RedEnvelopLayout extends LinearLayout {

	public RedEnvelopLayout(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.red_envelop_layout, this);
	}

}
