/*
 * Uploads one image file with category, dataId, description and function form fields to a fixed
 * URL and returns the HTTP result. The five-argument constructor passes a null task list, so that
 * task is not tracked.
 */
package com.renrinix.asynctask;

import android.os.AsyncTask;

import com.renrinix.http.HttpNetClient;
import com.renrinix.utils.DataConvert;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class UploadOneImageAsyncTask extends BaseAsyncTask<Void, Void, HttpAsyncTask.HttpResult> {

	private String url = "http://www.crm-server.example/crmImageManage/uploadImage.action";
	private String category;
	private Long dataId;
	private String function;
	private String description;
	private File file;

	/**
	 * The fields are kept until doInBackground builds the request, so they must be set before
	 * start.
	 */
	public UploadOneImageAsyncTask(String category, Long dataId, String function, String description, File file, List<AsyncTask> mAsyncTasks) {
		super(mAsyncTasks);
		this.category = category;
		this.dataId = dataId;
		this.function = function;
		this.description = description;
		this.file = file;
	}

	public UploadOneImageAsyncTask(String category, Long dataId, String function, String description, File file) {
		this(category, dataId, function, description, file, null);
	}

	@Override
	protected HttpAsyncTask.HttpResult doInBackground(Void... params) {
		Map<String,String> requestParams = new HashMap<String,String>();
		requestParams.put("category", category);
		// The numeric id is converted to text with DataConvert.toString because form fields are
		// strings.
		requestParams.put("dataId", DataConvert.toString(dataId));
		requestParams.put("description", description);
		requestParams.put("function", function);
		// The returned result reaches onPostExecute, where BaseAsyncTask removes the task from its
		// list.
		return HttpNetClient.post(url, requestParams, file);
	}

}
