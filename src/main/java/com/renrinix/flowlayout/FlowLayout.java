package com.renrinix.flowlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 流式布局：子控件从左到右排列，一行放不下时换行。
 * 子控件的 LayoutParams.gravity 决定它在行内的竖直位置（默认靠上）。
 */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

		int width = 0;
		int height = 0;
		int lineWidth = 0;
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (lineWidth > 0 && lineWidth + cw > maxWidth) {
				width = Math.max(width, lineWidth);
				height += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += cw;
			lineHeight = Math.max(lineHeight, ch);
		}
		width = Math.max(width, lineWidth) + getPaddingLeft() + getPaddingRight();
		height += lineHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		// 先分行，再逐行摆放
		List<List<View>> lines = new ArrayList<List<View>>();
		List<Integer> lineHeights = new ArrayList<Integer>();
		List<View> line = new ArrayList<View>();
		int lineWidth = 0;
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (lineWidth > 0 && lineWidth + cw > maxWidth) {
				lines.add(line);
				lineHeights.add(lineHeight);
				line = new ArrayList<View>();
				lineWidth = 0;
				lineHeight = 0;
			}
			line.add(child);
			lineWidth += cw;
			lineHeight = Math.max(lineHeight, ch);
		}
		lines.add(line);
		lineHeights.add(lineHeight);

		int top = getPaddingTop();
		for (int i = 0; i < lines.size(); i++) {
			int left = getPaddingLeft();
			int height = lineHeights.get(i);
			for (View child : lines.get(i)) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				int cw = child.getMeasuredWidth();
				int ch = child.getMeasuredHeight();
				int ct;
				switch (lp.gravity & Gravity.VERTICAL_GRAVITY_MASK) {
				case Gravity.CENTER_VERTICAL:
					ct = top + lp.topMargin + (height - ch - lp.topMargin - lp.bottomMargin) / 2;
					break;
				case Gravity.BOTTOM:
					ct = top + height - ch - lp.bottomMargin;
					break;
				default:
					ct = top + lp.topMargin;
					break;
				}
				int cl = left + lp.leftMargin;
				child.layout(cl, ct, cl + cw, ct + ch);
				left += cw + lp.leftMargin + lp.rightMargin;
			}
			top += height;
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		if (p instanceof MarginLayoutParams) {
			return new LayoutParams((MarginLayoutParams) p);
		}
		return new LayoutParams(p);
	}

	public static class LayoutParams extends MarginLayoutParams {

		/**
		 * 行内竖直对齐方式：Gravity.TOP（默认）、CENTER_VERTICAL、BOTTOM
		 */
		public int gravity = Gravity.TOP;

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			TypedArray a = c.obtainStyledAttributes(attrs, new int[] { android.R.attr.layout_gravity });
			gravity = a.getInt(0, Gravity.TOP);
			a.recycle();
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(MarginLayoutParams source) {
			super(source);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

}
