/*
 * Turns an HTTP result into callbacks by parsing a 200 body as a RequestResult. A result code of 0
 * calls onSuccess with the data, and 1 calls onBusinessError. Any other code, a parse failure or a
 * non-200 status calls onError with the raw status and body.
 */
package com.renrinix.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.renrinix.http.RequestResult;

import java.util.List;

public abstract class RequestResultTask extends HttpAsyncTask{

	/**
	 * 日志输出标志
	 */
	private static final String TAG = "RequestResultTask";

	public RequestResultTask(){
	}

	public RequestResultTask(List<AsyncTask> mAsyncTasks) {
		super(mAsyncTasks);
	}

	@Override
	protected void onResult(HttpResult httpResult) {
		onReturn(httpResult);
		if(httpResult.getStatusCode() == 200){
			try{
				RequestResult rr = JSON.parseObject(httpResult.getData(), RequestResult.class);
				if(rr.getResult() == 0){
					onSuccess(rr.getData());
				}else if(rr.getResult() == 1){
					onBusinessError(rr.getErrorCode(), rr.getMsg(), rr.getData());
				}else {
					onError(httpResult.getStatusCode(), httpResult.getData());
				}
			}catch(Exception e){
				Log.e(TAG, "请求数据错误", e);	//打印异常
				onError(httpResult.getStatusCode(), httpResult.getData());
			}
		}else{
			onError(httpResult.getStatusCode(), httpResult.getData());
		}
	}

	/**
	 * Empty by default; subclasses override it to get the raw result.
	 */
	public void onReturn(HttpResult httpResult) {
	}

	public abstract void onSuccess(Object data);

	public abstract void onBusinessError(int errorCode, String msg, Object data);

	public abstract void onError(int httpStatus, String dataStr);

	@Override
	public AsyncTask<Void, Void, HttpResult> start(Void... params) {
		return super.start(params);
	}

}
