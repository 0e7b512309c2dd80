/*
 * Uploads a list of files one after another in the background, posting each file with its own URL
 * and form fields. The responses are discarded and the task yields null. Progress is published
 * before each upload as the zero-based index and the list size.
 */
package com.renrinix.asynctask;

import android.os.AsyncTask;

import com.renrinix.http.HttpNetClient;

import java.io.File;
import java.util.List;
import java.util.Map;

public abstract class UploadFileAsyncTask extends BaseAsyncTask<List<UploadFileAsyncTask.UploadFileTaskParam>, Integer, Void> {

	public UploadFileAsyncTask(){
	}

	public UploadFileAsyncTask(List<AsyncTask> mAsyncTasks) {
		super(mAsyncTasks);
	}

	@Override
	protected Void doInBackground(List<UploadFileTaskParam>... params) {
		// Only the first argument to start is read.
		List<UploadFileTaskParam> paramList = params[0];
		UploadFileTaskParam param;
		for(int i = 0; i < paramList.size(); i++){
			// For three items, this publishes (0,3), (1,3) and (2,3), with nothing after the last
			// upload.
			publishProgress(i, paramList.size());
			param = paramList.get(i);
			HttpNetClient.post(param.getUrl(), param.getRequestParams(), param.getFile());
		}
		return null;
	}

	/**
	 * URL, form fields and file for one upload.
	 */
	public static class UploadFileTaskParam{

		/**
		 * 上传url
		 */
		private String url;
		/**
		 * 上传的Form参数
		 */
		private Map<String,String> requestParams;
		/**
		 * 上传的文件
		 */
		private File file;

		public UploadFileTaskParam(String url, Map<String,String> requestParams, File file){
			this.url = url;
			this.requestParams = requestParams;
			setFile(file);
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public Map<String,String> getRequestParams() {
			return requestParams;
		}

		public void setRequestParams(Map<String,String> requestParams) {
			this.requestParams = requestParams;
		}

		public File getFile() {
			return file;
		}

		public void setFile(File file) {
			this.file = file;
		}

	}

}
