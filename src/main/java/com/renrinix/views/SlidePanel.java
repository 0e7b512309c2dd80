/*
 * Drawer-like container where the first child is a menu on the left and the second child is the
 * main content that slides right to reveal it. A ViewDragHelper drags the main content between 0
 * and mDragRange, the width of the left child. On release the callback chooses open or close from
 * velocity and position. dispatchDragEvent turns every position change into a fraction for the
 * listener and switches isOpen only at the two ends. onFinishInflate must find the children and
 * onSizeChanged must set the range before any drag; computeScroll then advances the settle
 * animation frame by frame.
 */
package com.renrinix.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidePanel extends FrameLayout {

    private View mLeftContent;

    private View mMainContent;

    private ViewDragHelper mDragHelper;

    private int mDragRange;

    private int mHeight;

    private int mWidth;

    private int mLeftWidth;

    private PanelStateChangeListener panelStateChangeListener;

    private boolean dragEnabled = true;

    ViewDragHelper.Callback mCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Both children can be grabbed, but nothing is captured while dragging is disabled.
            return isDragEnabled() && (child == mMainContent || child == mLeftContent);
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            super.onViewCaptured(capturedChild, activePointerId);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A positive range lets the helper treat horizontal motion over the children as a
            // drag, which makes it intercept the events.
            return mDragRange;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Only the main content is clamped. A drag on the left content is undone in
            // onViewPositionChanged.
            return child == mMainContent ? fixLeft(left) : left;
        }

        // Clamps to [0, mDragRange]; with a range of 200, -30 becomes 0 and 250 becomes 200.
        private int fixLeft(int left) {
            if (left < 0) {
                left = 0;
            } else if (left > mDragRange) {
                left = mDragRange;
            }
            return left;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // When the menu itself is dragged, its dx is applied to the main content and the menu
            // is snapped back to x 0. For example, main at 100 with dx 20 moves the main content
            // to 120.
            int mainLeft = mMainContent.getLeft();
            if (changedView != mMainContent) {
                mainLeft += dx;
            }
            mainLeft = fixLeft(mainLeft);
            if (changedView == mLeftContent) {
                mLeftContent.layout(0, 0, mLeftContent.getWidth(), mLeftContent.getHeight());
                mMainContent.layout(mainLeft, 0, mWidth + mainLeft, mHeight);
            }

            dispatchDragEvent(mainLeft);

            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A release on the main content while fully open always closes the panel. Otherwise a
            // rightward fling opens it, a release with no velocity opens it past half the range
            // (over 100 for a range of 200), and any leftward fling closes it.
            if (releasedChild == mMainContent && toOpen && isOpen) {
                close();
            } else if (xvel > 0) {
                toOpen = true;
                open();
            } else if (xvel == 0 && mMainContent.getLeft() > mDragRange * 0.5f) {
                toOpen = true;
                open();
            } else {
                close();
            }
        }
    };

    /**
     * Changes only in dispatchDragEvent, when the main content reaches 0 or mDragRange.
     */
    private boolean isOpen = false;

    /**
     * Set whenever opening is requested and cleared only when the panel reaches the closed
     * position.
     */
    private boolean toOpen = false;

    public SlidePanel(Context context) {
        this(context, null);
    }

    public SlidePanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A sensitivity of 0.3 divides the default touch slop by 0.3, so a drag must move about
        // 3.3 times as far before it starts.
        mDragHelper = ViewDragHelper.create(this, 0.3f, mCallback);
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void open() {
        toOpen = true;
        int left = mDragRange;
        // A frame is posted only when movement is needed; computeScroll then keeps the settle
        // going.
        if (mDragHelper.smoothSlideViewTo(mMainContent, left, 0)) {
            ViewCompat.postInvalidateOnAnimation(SlidePanel.this);
        }
        // The margins hold the target position for later layout passes. A negative right margin
        // equal to the left one keeps a MATCH_PARENT width at the full parent width. The main
        // content must use FrameLayout.LayoutParams for this cast.
        FrameLayout.LayoutParams lp = (LayoutParams) mMainContent.getLayoutParams();
        lp.leftMargin = left;
        lp.rightMargin = -left;
        mMainContent.setLayoutParams(lp);
    }

    public void close() {
        int left = 0;
        if (mDragHelper.smoothSlideViewTo(mMainContent, left, 0)) {
            ViewCompat.postInvalidateOnAnimation(SlidePanel.this);
        }
        FrameLayout.LayoutParams lp = (LayoutParams) mMainContent.getLayoutParams();
        lp.leftMargin = 0;
        lp.rightMargin = 0;
        mMainContent.setLayoutParams(lp);
    }

    protected void dispatchDragEvent(int mainLeft) {
        // mainLeft 50 with a range of 200 gives 0.25. If the range is still 0, float division
        // gives NaN or infinity rather than throwing.
        float percent = mainLeft * 1.0f / mDragRange;

        if (panelStateChangeListener != null) {
            panelStateChangeListener.onMoving(percent);
        }

        // The listener hears onOpen or onClose only on a change of state, so repeated positions at
        // an end do not notify it again.
        if (mainLeft == 0 && isOpen) {
            isOpen = false;
            toOpen = false;
            if (panelStateChangeListener != null) {
                panelStateChangeListener.onClose();
            }
        } else if (mainLeft == mDragRange && !isOpen) {
            isOpen = true;
            if (panelStateChangeListener != null) {
                panelStateChangeListener.onOpen();
            }
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Passing true lets the helper defer its idle state; frames keep being posted until
        // settling ends.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 当菜单已经打开的时候,点击主界面也应该关闭菜单
        if (isOpen) {
            // The bounds test uses strict comparisons, so touches exactly on the main content's
            // edges are not taken here.
            int x = mMainContent.getLeft();
            int y = mMainContent.getTop();
            if (ev.getX() > x
                    && ev.getX() < x + mMainContent.getWidth()
                    && ev.getY() > y
                    && ev.getY() < y + mMainContent.getHeight()) {
                return true;
            }
        }

        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // Any exception from the helper is printed and swallowed, so touch handling carries
            // on.
            mDragHelper.processTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 尽量消费ondown后续事件
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first two children are used; any further children are laid out by FrameLayout
        // but never dragged.
        if (getChildCount() < 2) {
            throw new IllegalStateException("You need 2 children at least");
        }
        mLeftContent = getChildAt(0);
        mMainContent = getChildAt(1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Sizes come from the children's measured dimensions at the moment this view's size
        // changes.
        mWidth = mMainContent.getMeasuredWidth();
        mHeight = mMainContent.getMeasuredHeight();

        mLeftWidth = mLeftContent.getMeasuredWidth();
        mDragRange = mLeftWidth;

    }

    public PanelStateChangeListener getPanelStateChangeListener() {
        return panelStateChangeListener;
    }

    public void setPanelStateChangeListener(
            PanelStateChangeListener panelStateChangeListener) {
        this.panelStateChangeListener = panelStateChangeListener;
    }

    public View getLeftContent() {
        return mLeftContent;
    }

    public View getMainContent() {
        return mMainContent;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public static interface PanelStateChangeListener {
        public void onClose();

        public void onOpen();

        public void onMoving(float percent);
    }
}
