/*
 * Tab showing a detail text passed in as an argument and rendered as HTML by RichText inside a
 * scroll view. The scroll view is returned by getScrollableView for the enclosing scroll
 * container.
 */
package com.obrefen.jytvplay;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obrefen.jytvplay.ui.ScrollAbleFragment;
import com.zzhoujay.richtext.RichText;

public class FragmentDetail extends ScrollAbleFragment {

	ScrollView mScrollView;
	View mView;
	String detail;
	/**
	 * The text travels in the arguments Bundle, which onCreate reads back, so the fragment has to
	 * be made through this method or getArguments is null.
	 */
	public static FragmentDetail newInstance(String detail){
		FragmentDetail f = new FragmentDetail();
		Bundle m = new Bundle();
		m.putString("detail",detail);
		f.setArguments(m);
		return f;
	}


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		detail = getArguments().getString("detail");
	}

	@Nullable
	@Override
	public  View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.tab_detail, container, false);
		mScrollView = (ScrollView) mView.findViewById(R.id.sv_content);

		TextView txt_content	=	(TextView) mView.findViewById(R.id.jianjie);
		// A null or empty text leaves the view blank instead of passing it to RichText.
		if(null != detail && !detail.isEmpty()){
			RichText.fromHtml(detail).into(txt_content);
		}else{
			txt_content.setText("");
		}
		return mView;
	}

	@Override
	public View getScrollableView() {
		return mScrollView;
	}
}
