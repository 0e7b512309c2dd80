// Stand-in for the third-party PhotoView library (zoomable ImageView), which no reachable repository serves.
package com.bm.library;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView 显示整张图片（居中适应）；enable() 之后可双指缩放（1 到 4 倍）并在放大时单指拖动。
 */
public class PhotoView extends ImageView {

	/**
	 * Keeps a fit-centre base matrix and a user matrix that holds pinch scale, clamped to 1 to 4
	 * times, and drag offset. Until enable() is called, touches go to ImageView unchanged. After
	 * any change the drawn matrix is recomputed and shifted, so the image stays centred along an
	 * axis where it is smaller than the view and covers both edges where it is larger.
	 */
	private static final float MAX_SCALE = 4.0f;

	private boolean mEnabled;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final ScaleGestureDetector mScaleDetector;
	private float mLastX;
	private float mLastY;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = detector.getScaleFactor();
				if (scale * factor < 1.0f) {
					factor = 1.0f / scale;
				} else if (scale * factor > MAX_SCALE) {
					factor = MAX_SCALE / scale;
				}
				mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
	}

	/**
	 * 打开缩放功能
	 */
	public void enable() {
		mEnabled = true;
		setScaleType(ScaleType.MATRIX);
		resetMatrix();
	}

	public float getScale() {
		float[] values = new float[9];
		mSuppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (mEnabled) {
			resetMatrix();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mEnabled) {
			resetMatrix();
		}
	}

	/**
	 * 图片居中适应控件，缩放复位
	 */
	private void resetMatrix() {
		mSuppMatrix.reset();
		mBaseMatrix.reset();
		Drawable d = getDrawable();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	/**
	 * 限制平移，图片不离开控件（比控件小的方向居中）
	 */
	private void applyMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		Drawable d = getDrawable();
		if (d != null) {
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mDrawMatrix.mapRect(rect);
			float dx = 0;
			float dy = 0;
			if (rect.width() <= getWidth()) {
				dx = (getWidth() - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < getWidth()) {
				dx = getWidth() - rect.right;
			}
			if (rect.height() <= getHeight()) {
				dy = (getHeight() - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < getHeight()) {
				dy = getHeight() - rect.bottom;
			}
			mSuppMatrix.postTranslate(dx, dy);
			mDrawMatrix.postTranslate(dx, dy);
		}
		setImageMatrix(mDrawMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mEnabled) {
			return super.onTouchEvent(event);
		}
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			boolean zoomed = getScale() > 1.0f;
			if (zoomed && !mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
				mSuppMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				applyMatrix();
			}
			// 放大或双指时不让外层（如 ViewPager）拦截
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(zoomed || event.getPointerCount() > 1);
			}
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 剩下的手指作为拖动起点
			int index = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(index);
			mLastY = event.getY(index);
			break;
		default:
			break;
		}
		return true;
	}

}
