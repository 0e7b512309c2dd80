/*
 * Builds a clickable settings-style row entirely in code: the three-argument constructor reads
 * styled attributes into fields, then init turns them into child views. A left group aligned to
 * the parent's left holds an optional image and the main text, and a right group aligned to the
 * right holds the hint text and a fixed arrow drawable. Optional thin lines can be added at the
 * top and bottom edges. The other constructors chain into the three-argument one, and setHint
 * later changes the hint through the TextView that init keeps in tvHint.
 */
package com.renrinix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrinix.R;

public class RightArrowButton extends RelativeLayout {

    private TextView tvHint;

    private float density;

    private int image;

    private int imageWidth;

    private int imageHeight;

    private boolean showEdge;

    private int edgeColor;

    private String text;

    private int textColor;

    private float textSize;

    private String hint;

    private int hintColor;

    private float hintSize;

    public RightArrowButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metric);
        // The screen density scales the dp-style constants below into pixels; at density 2.0 the
        // 15 default text size becomes 30 px.
        density = metric.density;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RightArrowButton);
        try {
            // left
            image = a.getResourceId(R.styleable.RightArrowButton_image, 0);
            // The 40 fallbacks are raw pixels as passed to getDimensionPixelSize and are not
            // multiplied by density.
            imageWidth = a.getDimensionPixelSize(R.styleable.RightArrowButton_imageWidth,
                    40);
            imageHeight = a.getDimensionPixelSize(R.styleable.RightArrowButton_imageHeight,
                    40);

            // edge
            showEdge = a.getBoolean(R.styleable.RightArrowButton_showEdge, false);
            edgeColor = a.getColor(R.styleable.RightArrowButton_edgeColor, 0xaaaaaaaa);

            // middle
            text = a.getString(R.styleable.RightArrowButton_text);
            textColor = a.getColor(R.styleable.RightArrowButton_textColor, 0xff555555);
            // getDimension returns pixels, so init applies this size with COMPLEX_UNIT_PX to avoid
            // scaling it a second time.
            textSize = a.getDimension(R.styleable.RightArrowButton_textSize, 15*density);

            // right
            hint = a.getString(R.styleable.RightArrowButton_hint);
            hintColor = a.getColor(R.styleable.RightArrowButton_hintColor, 0xffaaaaaa);
            hintSize = a.getDimension(R.styleable.RightArrowButton_hintSize, 12*density);
        } finally {
            // Recycling in finally releases the TypedArray even if reading an attribute throws.
            a.recycle();
        }

        // init reads every field set above, so it must run only after the attributes have been
        // read.
        init();
    }

    public RightArrowButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RightArrowButton(Context context) {
        this(context, null);
    }


    /**
     * Keeps the field and the shown text in step; the null check covers a call made before init
     * has created tvHint.
     */
    public void setHint(String hint) {
        this.hint = hint;
        if (tvHint != null) {
            tvHint.setText(hint);
        }
    }

    /**
     * The edge lines are added before the content groups, so RelativeLayout draws them first and
     * beneath the other children.
     */
    private void init() {
        this.setClickable(true);

        if (showEdge) {
            addEdge();
        }

        // left
        LinearLayout llLeft = new LinearLayout(getContext());
        llLeft.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams layout = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        layout.addRule(ALIGN_PARENT_LEFT);
        llLeft.setLayoutParams(layout);
        addView(llLeft);

        // left image
        if (image != 0) {
            ImageView iv1 = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    imageWidth, imageHeight);
            lp.gravity = Gravity.CENTER_VERTICAL;
            // The 5 dp left margin is truncated to int; at density 1.5 it gives 7 px.
            lp.setMargins((int) (5 * density), 0, 0, 0);
            iv1.setLayoutParams(lp);
            iv1.setScaleType(ScaleType.CENTER_CROP);
            iv1.setImageResource(image);
            llLeft.addView(iv1);
        }

        // text
        {
            TextView tvText = new TextView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.setMargins((int) (5 * density), 0, 0, 0);
            tvText.setText(text);
            tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tvText.setTextColor(textColor);
            tvText.setLayoutParams(lp);
            llLeft.addView(tvText);
        }

        // right
        LinearLayout llRight = new LinearLayout(getContext());
        llRight.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams layout1 = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layout1.addRule(ALIGN_PARENT_RIGHT);
        llRight.setLayoutParams(layout1);
        addView(llRight);

        // right hint
        {
            // Kept in a field so that setHint can update this view after construction.
            tvHint = new TextView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.setMargins(0, 0, (int) (5 * density), 0);
            tvHint.setText(hint);
            tvHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintSize);
            tvHint.setTextColor(hintColor);
            tvHint.setLayoutParams(lp);
            llRight.addView(tvHint);
        }

        // arrow image
        {
            ImageView ivArrow = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.setMargins((int) (2 * density), 0, (int) (5 * density), 0);
            ivArrow.setLayoutParams(lp);
            ivArrow.setScaleType(ScaleType.FIT_CENTER);
            // The arrow drawable is fixed and is not read from any attribute.
            ivArrow.setImageResource(R.drawable.arrow_right_gray);
            llRight.addView(ivArrow);
        }
    }

    private void addEdge() {
        TextView topEdge = new TextView(getContext());
        // The line height is half a dp truncated to int: density 2.0 gives 1 px and density 3.0
        // gives 1 px, while density 1.5 gives 0 px.
        LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (density * 0.5));
        layout.addRule(ALIGN_PARENT_TOP);
        topEdge.setLayoutParams(layout);
        topEdge.setBackgroundColor(edgeColor);
        addView(topEdge);

        TextView bottomEdge = new TextView(getContext());
        LayoutParams layout1 = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (density * 0.5));
        layout1.addRule(ALIGN_PARENT_BOTTOM);
        bottomEdge.setLayoutParams(layout1);
        bottomEdge.setBackgroundColor(edgeColor);
        addView(bottomEdge);
    }

}
