/*
 * Builds a title bar with a left "返回" label that finishes the host activity when tapped and a
 * centre "评论" label, and sets both labels visible.
 */
package com.caldatec.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldatec.android.R;

public class TitleFragment extends Fragment {

  private TextView tvLeft;
  private TextView tvCenter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    View view = inflater.inflate(R.layout.title_layout, container, false);

    // 1.获取各个控件的实例
    tvLeft = (TextView) view.findViewById(R.id.tv_left);
    tvLeft.setVisibility(View.VISIBLE);
    tvLeft.setText("返回");
    tvLeft.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Finishes the whole host activity, not just this fragment.
        getActivity().finish();
      }
    });
    tvCenter = (TextView) view.findViewById(R.id.tv_center);
    tvCenter.setVisibility(View.VISIBLE);
    tvCenter.setText("评论");
    return view;
  }

}
