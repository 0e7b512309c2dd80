package com.renrinix.base;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 所有 Fragment 的基类。子类在 onCreateView 中先创建 mView 并绑定，再调用 super.onCreateView，
 * 由它依次调用 initViews、initEvents 和 init。
 */
public abstract class BaseFragment extends Fragment {

	protected final String TAG = getClass().getSimpleName();

	protected View mView;

	/**
	 * 本页面启动的异步任务，任务自己加入和移除（对列表本身加锁）
	 */
	protected List<AsyncTask> mAsyncTasks = Collections.synchronizedList(new ArrayList<AsyncTask>());

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initViews();
		initEvents();
		init();
		return mView;
	}

	protected abstract void init();

	protected abstract void initViews();

	protected abstract void initEvents();

	@Override
	public void onDestroy() {
		clearAsyncTask();
		super.onDestroy();
	}

	/**
	 * 取消并清除所有未完成的异步任务
	 */
	protected void clearAsyncTask() {
		BaseActivity.cancelTasks(mAsyncTasks);
	}

	protected void logWarn(String msg) {
		Log.w(TAG, msg);
	}

	public void showShortToast(String msg) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	public void showShortToast(int resId) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
		}
	}

	public void showLongToast(String msg) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 加载对话框由所在的 BaseActivity 显示
	 */
	public void showLoadingDialog(String msg) {
		FragmentActivity activity = getActivity();
		if (activity instanceof BaseActivity) {
			((BaseActivity) activity).showLoadingDialog(msg);
		}
	}

	public void hideLoadingDialog() {
		FragmentActivity activity = getActivity();
		if (activity instanceof BaseActivity) {
			((BaseActivity) activity).hideLoadingDialog();
		}
	}

	public void startActivity(Class<?> cls) {
		startActivity(cls, null);
	}

	public void startActivity(Class<?> cls, Bundle bundle) {
		startActivity(createIntent(cls, bundle));
	}

	/**
	 * 结果回到本 Fragment 的 onActivityResult
	 */
	public void startActivityForResult(Class<?> cls, int requestCode, Bundle bundle) {
		startActivityForResult(createIntent(cls, bundle), requestCode);
	}

	private Intent createIntent(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(getActivity(), cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		return intent;
	}

}
