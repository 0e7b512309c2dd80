/*
 * Shows new-version details read from a JSON object (versionName, createTime, description,
 * versionCode, url) and displays itself from the constructor. "Next time" only closes it, "no
 * remind" stores the versionCode under "ignore_version" before closing, and "update" starts a
 * download. The isDownloading flag turns that same button into a cancel control that stops the
 * task and closes the dialog. The task reports progress to the bar, deletes the partial file if
 * cancelled, and on completion starts the installer only when the file's signature matches the
 * running app.
 */
package com.renrinix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renrinix.Renrinix;
import com.renrinix.R;
import com.renrinix.asynctask.HttpAsyncTask;
import com.renrinix.asynctask.HttpDownloadAsyncTask;
import com.renrinix.config.Config;
import com.renrinix.utils.UtilsDate;

import java.io.File;
import java.util.Arrays;

public class UpdateDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private TextView tvVersionName;
	private TextView tvTime;
	private TextView tvDescription;
	private Button btnUpdate;
	private Button btnNextTime;
	private Button btnNoRemind;
	private HttpDownloadAsyncTask task;
	/**
	 * One fixed path, so each download overwrites the previous file.
	 */
	private String saveFileName = Config.TEMP_PATH + "CherryMember.apk";
	private ProgressBar pb;
	private int versionCode;
	private String url;
	/**
	 * Switches the update button between starting a download and cancelling it.
	 */
	private boolean isDownloading = false;

	public UpdateDialog(Context context, JSONObject appVersion,
			boolean isAutoUpdate) {
		super(context);
		setTitle("发现新版本可以更新");
		setContentView(R.layout.dialog_app_update);
		this.context = context;
		tvVersionName = (TextView) findViewById(R.id.version_name);
		tvTime = (TextView) findViewById(R.id.time);
		tvDescription = (TextView) findViewById(R.id.description);
		btnUpdate = (Button) findViewById(R.id.btn_update);
		btnNextTime = (Button) findViewById(R.id.btn_next_time);
		btnNoRemind = (Button) findViewById(R.id.btn_no_remind);
		// The "no remind" button is shown only for automatic update checks.
		if( !isAutoUpdate ) {
			btnNoRemind.setVisibility(View.GONE);
		}
		pb = (ProgressBar) findViewById(R.id.progressbar);

		tvVersionName.setText(appVersion.getString("versionName"));
		// createTime is shown as yyyy-MM-dd.
		tvTime.setText(UtilsDate.getString(appVersion.getDate("createTime"), "yyyy-MM-dd"));
		tvDescription.setText(appVersion.getString("description"));
		versionCode = appVersion.getIntValue("versionCode");
		btnUpdate.setOnClickListener(this);
		btnNextTime.setOnClickListener(this);
		btnNoRemind.setOnClickListener(this);

		url = appVersion.getString("url");

		setCancelable(true);
		setCanceledOnTouchOutside(true);

		show();
	}

	@Override
	public void onClick(View v) {
		if (v == btnNextTime) {
			dismiss();
		} else if (v == btnNoRemind) {
			Renrinix.setSetting("ignore_version", versionCode);
			dismiss();
		} else if (v == btnUpdate) {
			if (!isDownloading) {
				// During a download the other two buttons are disabled, so only the update button,
				// relabelled, can cancel it.
				btnNextTime.setEnabled(false);
				btnNoRemind.setEnabled(false);
				isDownloading = true;
				((View)pb.getParent()).setVisibility(View.VISIBLE);
				btnUpdate.setText("取消更新");
				downloadApk();
			} else {
				isDownloading = false;
				if (task != null && !task.isCancelled()) {
					task.cancel(true);
				}
				dismiss();
			}
		}
	}

	private void downloadApk() {
		task = new HttpDownloadAsyncTask(url, saveFileName, false) {

			@Override
			protected void onProgressUpdate(Long... values) {
				long current = values[0];
				long size = values[1];
				pb.setMax((int) (size / 1024));
				// Dividing by 1024 keeps large totals within int range: a size of 5,242,880 gives
				// max 5120, and a current of 1,048,576 gives progress 1024, a fifth of the bar.
				pb.setProgress((int) (current / 1024));
			}

			@Override
			protected void onPostExecute(HttpAsyncTask.HttpResult result) {
				super.onPostExecute(result);
				// installApk checks both the file and its signature, and the dialog closes whether
				// or not an install was started.
				installApk();
				dismiss();
			}
			
			@Override
			protected void onCancelled() {
				super.onCancelled();
				File f = new File(saveFileName);
				if( f.exists() ) {
					f.delete();
				}
			}

		};
		// The thread-pool executor lets the download run in parallel instead of queuing on
		// AsyncTask's serial default executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	private void installApk() {
		File apkfile = new File(saveFileName);
		// If the file is missing or its signature does not match, nothing happens and no message
		// is shown.
		if (apkfile.exists() && hasSameSignatureAsApp(apkfile)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// ACTION_VIEW with the package-archive MIME type hands the file to the system
			// installer.
			intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}

	private boolean hasSameSignatureAsApp(File apkfile) {
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// An unreadable or unsigned archive counts as a mismatch.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares element by element with Signature.equals, so both lists need
			// the same signatures in the same order; a missing package info also returns false.
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

}
