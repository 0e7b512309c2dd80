/*
 * Uploads a list of images like its parent, but first checks each image's pixel count against
 * maxPixels. Images within the limit are sent as they are. A file under Config.TEMP_PATH is
 * deleted after it is sent. Larger images are resized into a temporary file, uploaded, and that
 * temporary copy deleted.
 */
package com.renrinix.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.renrinix.config.Config;
import com.renrinix.http.HttpNetClient;
import com.renrinix.utils.BitmapUtil;

import java.io.File;
import java.util.List;

public abstract class UploadImageAsyncTask extends UploadFileAsyncTask{

	/**
	 * 压缩图片的最大像素
	 */
	private int maxPixels = Config.IMAGE_PIXELS_BIG;

	public UploadImageAsyncTask(){
	}

	public UploadImageAsyncTask(List<AsyncTask> mAsyncTasks) {
		super(mAsyncTasks);
	}

	public int getMaxPixels() {
		return maxPixels;
	}

	public void setMaxPixels(int maxPixels) {
		this.maxPixels = maxPixels;
	}

	@Override
	protected Void doInBackground(List<UploadFileTaskParam>... params) {
		List<UploadFileTaskParam> paramList = params[0];
		UploadFileTaskParam param;
		File f;
		for(int i = 0; i < paramList.size(); i++){
			publishProgress(i, paramList.size());
			param = paramList.get(i);
			f = param.getFile();
			int pixels = BitmapUtil.getImagePixels(f.getPath());
			// The limit is inclusive: an image with exactly maxPixels pixels is sent unresized.
			if(pixels <= maxPixels){
				HttpNetClient.post(param.getUrl(), param.getRequestParams(), param.getFile());
				//使用完成后释放临时文件
				if(f.getPath().startsWith(Config.TEMP_PATH)){
					f.delete();
					Log.w("CHERRY", "删除拍照临时文件:" + f.getPath());
				}
			}else{
				File temp;
				// If resizing or posting throws, the error is printed and the loop moves on to the
				// next image, so the temporary copy is not deleted in that case.
				try {
					temp = BitmapUtil.resizeBitmapToTempFile(f.getPath(), maxPixels);
					HttpNetClient.post(param.getUrl(), param.getRequestParams(), temp);
					temp.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

}
