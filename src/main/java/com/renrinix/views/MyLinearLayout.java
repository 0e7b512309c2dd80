/*
 * Passes every layout pass, after the children have been placed, to one optional listener with the
 * same arguments the framework gave onLayout.
 */
package com.renrinix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 每次布局时回调 OnLayoutListener 的 LinearLayout（例如用来检测软键盘弹出或收起）。
 */
public class MyLinearLayout extends LinearLayout {

	private OnLayoutListener onLayoutListener;

	public MyLinearLayout(Context context) {
		super(context);
	}

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnLayoutListener(OnLayoutListener onLayoutListener) {
		this.onLayoutListener = onLayoutListener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// super runs first, so the listener sees children that are already positioned; changed is
		// false when the bounds stayed the same.
		super.onLayout(changed, l, t, r, b);
		if (onLayoutListener != null) {
			onLayoutListener.onLayout(changed, l, t, r, b);
		}
	}

	public interface OnLayoutListener {
		void onLayout(boolean changed, int l, int t, int r, int b);
	}

}
