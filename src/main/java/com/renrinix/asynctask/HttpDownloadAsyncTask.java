/*
 * Downloads a URL by POST into a local file, publishing byte progress as it goes, and returns an
 * HttpResult. With useSession, it sends the stored JSESSIONID setting as a cookie. The result's
 * text is empty after a 200 response and a failure message otherwise. Its status code is 0 when
 * the URL is empty or no response arrived.
 */
package com.renrinix.asynctask;

import android.os.AsyncTask;

import com.renrinix.Renrinix;
import com.renrinix.http.HttpNetClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

public class HttpDownloadAsyncTask extends BaseAsyncTask<Void, Long, HttpAsyncTask.HttpResult> {

	private String url;
	private String saveFileName;
	private boolean useSession;

	public HttpDownloadAsyncTask(String url, String saveFileName, boolean useSession, List<AsyncTask> mAsyncTasks){
		super(mAsyncTasks);
		this.url = url;
		this.saveFileName = saveFileName;
		this.useSession = useSession;
	}

	public HttpDownloadAsyncTask(String url, String saveFileName, boolean useSession){
		this.url = url;
		this.saveFileName = saveFileName;
		this.useSession = useSession;
	}

	@Override
	protected HttpAsyncTask.HttpResult doInBackground(Void... params) {
		HttpAsyncTask.HttpResult result;
		if(url == null || url.isEmpty()){
			result = new HttpAsyncTask.HttpResult(0, "下载URL不能为空");
		}else{
			HttpPost post = new HttpPost(url);
			if(useSession){
				// The session id is read from the app settings; when it is absent, the request
				// goes out without a cookie.
				String jsessionId = Renrinix.getSetting().getString("jsessionId", null);
				if(jsessionId != null){
					post.setHeader("Cookie", "JSESSIONID=" + jsessionId);
				}
			}
			FileOutputStream fos = null;
			int statusCode = 0;
			String strResult = "";
			try {
				// 发送请求并等待接收数据
				HttpClient httpClient = HttpNetClient.getHttpClient();
				HttpResponse httpResponse = httpClient.execute(post);
				statusCode = httpResponse.getStatusLine().getStatusCode();
				if (statusCode == 200) {
					File f = new File(saveFileName);
					fos = new FileOutputStream(f);
					HttpEntity entity = httpResponse.getEntity();
					InputStream is = entity.getContent();
					// getContentLength gives a negative value when the server sends no length, so
					// listeners can receive a negative total.
					long size = entity.getContentLength();
					byte[] buff = new byte[2048];
					int length;
					long index = 0;
					while((length = is.read(buff)) != -1){
						fos.write(buff, 0, length);
						index += length;
						// Reports the running byte count and the total, such as 2048 of 10000
						// after the first full buffer.
						publishProgress(index, size);
					}
					fos.flush();
					strResult = "";
				}else{
					strResult = "访问服务器失败";
				}
			} catch (Exception e) {
				strResult = "访问服务器失败";
			} finally {
				// Aborting the request releases its connection even when the body was not fully
				// read.
				if(!post.isAborted()){
					post.abort();
				}
				// Closes the file even after a failed read, which leaves any partly written bytes
				// on disk.
				if(fos != null){
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			result = new HttpAsyncTask.HttpResult(statusCode, strResult);
		}
		return result;
	}
}
