package com.renrinix.base;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renrinix.R;
import com.renrinix.dialogs.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 所有界面的基类：异步任务管理、加载对话框、提示信息、防止快速重复点击。
 */
public abstract class BaseActivity extends FragmentActivity {

	/**
	 * 两次点击之间的最短间隔（毫秒），间隔内的第二次点击被丢弃
	 */
	private static final long FAST_CLICK_INTERVAL = 500;

	protected final String TAG = getClass().getSimpleName();

	/**
	 * 本界面启动的异步任务，任务自己加入和移除（对列表本身加锁），界面销毁时全部取消
	 */
	protected List<AsyncTask> mAsyncTasks = Collections.synchronizedList(new ArrayList<AsyncTask>());

	/**
	 * 屏幕密度，onCreate 中取得
	 */
	protected float mDensity;

	private LoadingDialog mLoadingDialog;

	private boolean mFastClickCheck = true;
	private long mLastUpTime = -FAST_CLICK_INTERVAL;
	private boolean mDropGesture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDensity = getResources().getDisplayMetrics().density;
	}

	/**
	 * 子类自己调用
	 */
	protected abstract void initViews();

	protected abstract void initEvents();

	@Override
	protected void onDestroy() {
		hideLoadingDialog();
		cancelTasks(mAsyncTasks);
		super.onDestroy();
	}

	/**
	 * 取消并清除列表里所有未完成的异步任务（页面和 Fragment 共用）
	 */
	static void cancelTasks(List<AsyncTask> asyncTasks) {
		List<AsyncTask> tasks;
		synchronized (asyncTasks) {
			tasks = new ArrayList<AsyncTask>(asyncTasks);
			asyncTasks.clear();
		}
		for (AsyncTask task : tasks) {
			task.cancel(true);
		}
	}

	/**
	 * 快速点击检查：上一次抬起后不到 FAST_CLICK_INTERVAL 又按下，则整个手势被丢弃
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mFastClickCheck) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				mDropGesture = ev.getEventTime() - mLastUpTime < FAST_CLICK_INTERVAL;
			}
			if (mDropGesture) {
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					mDropGesture = false;
				}
				return true;
			}
			if (action == MotionEvent.ACTION_UP) {
				mLastUpTime = ev.getEventTime();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setEnableFastClickCheck(boolean enable) {
		mFastClickCheck = enable;
		mDropGesture = false;
	}

	/**
	 * 设置窗口标题，界面有公共标题栏(tv_common_title)时一并设置
	 */
	public void setBaseTitle(String title) {
		setTitle(title);
		View v = findViewById(R.id.tv_common_title);
		if (v instanceof TextView) {
			((TextView) v).setText(title);
		}
	}

	/**
	 * 显示加载对话框，文字用布局里默认的
	 */
	public void showLoadingDialog() {
		hideLoadingDialog();
		if (isFinishing()) {
			return;
		}
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.show();
	}

	/**
	 * 显示加载对话框，msg 为空时不显示文字
	 */
	public void showLoadingDialog(String msg) {
		hideLoadingDialog();
		if (isFinishing()) {
			return;
		}
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setMessage(msg);
		mLoadingDialog.show();
	}

	public void setLoadingDialogMessage(String msg) {
		if (mLoadingDialog != null) {
			mLoadingDialog.setMessage(msg);
		}
	}

	public void hideLoadingDialog() {
		if (mLoadingDialog != null) {
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			mLoadingDialog = null;
		}
	}

	public static void showShortToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public void showShortToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showShortToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showLongToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	public void showLongToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}

	/**
	 * 关闭界面
	 */
	public void defaultFinish() {
		hideLoadingDialog();
		finish();
	}

	public void startActivity(Class<?> cls) {
		startActivity(cls, null);
	}

	public void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

}
