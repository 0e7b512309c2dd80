/*
 * Runs tasks on the shared thread pool and optionally records each one in a caller-owned list from
 * construction until it finishes or is cancelled. Every change to that list is synchronized on the
 * list itself.
 */
package com.renrinix.asynctask;

import android.os.AsyncTask;

import java.util.List;

public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	private List<AsyncTask> mTaskList;

	public BaseAsyncTask(){
	}

	public BaseAsyncTask(List<AsyncTask> mAsyncTasks) {
		this.mTaskList = mAsyncTasks;
		if(this.mTaskList != null){
			synchronized (this.mTaskList) {
				mAsyncTasks.add(this);
			}
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if(mTaskList != null){
			synchronized (this.mTaskList) {
				mTaskList.remove(this);
			}
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if(mTaskList != null){
			synchronized (this.mTaskList) {
				mTaskList.remove(this);
			}
		}
	}

	/**
	 * Uses THREAD_POOL_EXECUTOR so several tasks run in parallel rather than one after another.
	 */
	public AsyncTask<Params, Progress, Result> start(Params... params) {
		return executeOnExecutor(BaseAsyncTask.THREAD_POOL_EXECUTOR, params);
	}

}
