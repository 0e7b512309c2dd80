/*
 * Swipe-to-reveal row: the first child fills the row and the second sits just past its right edge.
 * Dragging moves both together, clamped between closed (middle left 0) and open (middle left at
 * minus the right child's width). A static field tracks one open instance across every SlideView,
 * so opening one closes the previous. status decides where onLayout places the children, so a
 * relayout keeps the current state.
 */
package com.renrinix.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

@SuppressLint("ClickableViewAccessibility")
public class SlideView extends FrameLayout {

    public static final int CLOSE = 0;

    public static final int OPEN = 1;

    /**
     * Static and shared by all instances, so at most one row is recorded as open at a time.
     */
    private static SlideView opened = null;

    private View middleView;
    private View rightView;

    private int middleViewWidth;
    private int rightViewWidth;
    private int viewHeight;

    private int status = CLOSE;

    private ViewDragHelper viewDragHelper;

    private ViewDragHelper.Callback callback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return (child == middleView) || (child == rightView);
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            super.onViewCaptured(capturedChild, activePointerId);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            //这里只是配合这个方法所以不能设置为0不然就回弹不回来
            return 1;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Stops the right child's right edge from passing middleViewWidth. With middle 300 and
            // right 100 wide, right edge 310 and dx -20 would give 290, so fix is 10 and the child
            // moves only -10, to exactly open.
            if ((rightView.getRight() + dx) < middleViewWidth) {
                int fix = middleViewWidth - (rightView.getRight() + dx);
                left = left + fix;
            } else if (middleView.getLeft() + dx > 0) {
                left = left - dx;
            }
            return left;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Whichever child moved, the other is shifted by the same dx so the two stay side by
            // side.
            if (changedView != middleView) {
                middleView.layout(middleView.getLeft() + dx, middleView.getTop() + dy, middleView.getRight() + dx, middleView.getBottom() + dy);
            }

            if (changedView != rightView) {
                rightView.layout(rightView.getLeft() + dx, rightView.getTop() + dy, rightView.getRight() + dx, rightView.getBottom() + dy);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            Log.w("TEST", "xvel:" + xvel);
            super.onViewReleased(releasedChild, xvel, yvel);
            // From closed, it opens past a third of the right width (integer division: 100 / 3
            // gives 33) or on a leftward fling faster than 500 px/s. From open, any rightward move
            // from fully open, or a rightward fling faster than 500, closes it.
            if (status == CLOSE) {
                if ((middleView.getLeft() < -rightViewWidth / 3) || (xvel < -500)) {
                    open();
                } else {
                    close();
                }
            } else {
                if ((middleView.getLeft() > -rightViewWidth) || (xvel > 500)) {
                    close();
                } else {
                    open();
                }
            }
        }
    };

    public int getStatus() {
        return status;
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        /**
         * 1.处理麻烦事交给专门的方法来处理
         * 2.主动调用
         * 3.传递touch事件
         */
        viewDragHelper = ViewDragHelper.create(this, callback);
    }

    public void close() {
        viewDragHelper.smoothSlideViewTo(middleView, 0, 0);
        ViewCompat.postInvalidateOnAnimation(SlideView.this);
        // status changes at once, before the slide animation finishes.
        status = CLOSE;
        if (opened == this) {
            opened = null;
        }
    }

    public void open() {
        // Any other open row is closed first; if this row was the open one it is closed and then
        // opened again.
        if (opened != null) {
            opened.close();
            opened = null;
        }
        viewDragHelper.smoothSlideViewTo(middleView, -rightViewWidth, 0);
        ViewCompat.postInvalidateOnAnimation(SlideView.this);
        status = OPEN;
        opened = this;
    }

    @Override
    public void computeScroll() {
        if (viewDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return viewDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        viewDragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Assumes at least two children; with fewer, these are null and the later size and layout
        // code cannot run.
        middleView = getChildAt(0);
        rightView = getChildAt(1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        middleViewWidth = middleView.getMeasuredWidth();
        rightViewWidth = rightView.getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Both children are placed at the position of the current status on every layout.
        int offset = status == OPEN ? -rightViewWidth : 0;
        middleView.layout(offset, 0, offset + middleViewWidth, viewHeight);
        rightView.layout(offset + middleViewWidth, 0, offset + middleViewWidth + rightViewWidth, viewHeight);
    }
}
