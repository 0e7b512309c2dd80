/*
 * Posts a form, with an optional file, to a URL in the background and hands the resulting status
 * code and body text to a subclass's onResult on the UI thread. The URL and parameters are set
 * through chained setters before start.
 */
package com.renrinix.asynctask;

import android.os.AsyncTask;

import com.renrinix.http.HttpNetClient;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class HttpAsyncTask extends BaseAsyncTask<Void, Void, HttpAsyncTask.HttpResult> {

	private String url = null;
	private Map<String, String> requestParams = new HashMap<String, String>();
	private File file = null;

	public HttpAsyncTask(){
	}

	public HttpAsyncTask(List<AsyncTask> mAsyncTasks) {
		super(mAsyncTasks);
	}

	public HttpAsyncTask setUrl(String url){
		this.url = url;
		return this;
	}

	public HttpAsyncTask addParams(String key, String value){
		this.requestParams.put(key, value);
		return this;
	}

	/**
	 * Replaces the internal map with the caller's map, so later addParams calls write into the
	 * caller's map.
	 */
	public HttpAsyncTask setParams(Map<String, String> requestParams){
		this.requestParams = requestParams;
		return this;
	}

	@Override
	protected final HttpResult doInBackground(Void... params) {
		HttpResult result;
		// Chooses the plain form post when no file is set and the file post otherwise.
		if(file == null){
			result = HttpNetClient.post(url, requestParams);
		}else{
			result = HttpNetClient.post(url, requestParams, file);
		}
		return result;
	}

	/**
	 * Final, so the base class's removal from the task list always runs before onResult.
	 */
	@Override
	protected final void onPostExecute(HttpResult httpResult) {
		super.onPostExecute(httpResult);
		onResult(httpResult);
	}

	protected abstract void onResult(HttpResult httpResult);

	/**
	 * HTTP status code and response body text of one request.
	 */
	public static class HttpResult{

		/**
		 * 状态码，请求返回的Http状态码
		 */
		private int statusCode;
		/**
		 * 网络请求数据
		 */
		private String data;

		public HttpResult(int statusCode, String data){
			this.statusCode = statusCode;
			this.data = data;
		}

		public int getStatusCode() {
			return statusCode;
		}

		public void setStatusCode(int statusCode) {
			this.statusCode = statusCode;
		}

		public String getData() {
			return data;
		}

		public void setData(String data) {
			this.data = data;
		}

	}

}
