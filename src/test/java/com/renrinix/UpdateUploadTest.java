/*
 * Exercises the update dialog and the image upload and download tasks against the HTTP server of
 * the test base. appVersion supplies the version JSON that each dialog is built from. The dialog
 * tests check what the dialog shows, that no-remind stores the ignored versionCode, and that
 * update downloads with progress, opens no installer and deletes the file when cancelled. The
 * upload test posts a small file through UploadOneImageAsyncTask. It then fetches the file back
 * with HttpDownloadAsyncTask, using the URL that UrlUtils builds from the same category, id and
 * function, and compares the two byte for byte.
 */
package com.renrinix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renrinix.activitys.MainActivity;
import com.renrinix.asynctask.HttpAsyncTask.HttpResult;
import com.renrinix.asynctask.HttpDownloadAsyncTask;
import com.renrinix.asynctask.UploadOneImageAsyncTask;
import com.renrinix.config.Category;
import com.renrinix.config.Config;
import com.renrinix.config.ImageFunction;
import com.renrinix.dialogs.UpdateDialog;
import com.renrinix.utils.UrlUtils;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** UpdateDialog with its download, and UploadOneImageAsyncTask, against the stand-in. */
public class UpdateUploadTest extends AppTestBase {

	/**
	 * Parsed anew on each call, so no dialog can change what the next one reads; versionCode 2 is
	 * the value no-remind must store, and url is where the update is fetched from.
	 */
	private static JSONObject appVersion() {
		return JSONObject.parseObject("{\"versionName\":\"1.1\",\"versionCode\":2,\"createTime\":1718280000000,"
				+ "\"description\":\"修复已知问题\",\"url\":\"http://www.appserver.example/download/app-update-1.1.apk\"}");
	}

	@Test
	public void updateDialogShowsVersionAndNoRemindKeepsIgnoredVersion() {
		MainActivity main = signIn("zhangwei", "123456");
		// With the third argument false the no-remind button is hidden; this dialog is only
		// inspected and never used.
		assertEquals(View.GONE, new UpdateDialog(main, appVersion(), false).findViewById(R.id.btn_no_remind).getVisibility());

		UpdateDialog dialog = new UpdateDialog(main, appVersion(), true);
		assertTrue(dialog.isShowing());
		assertEquals("1.1", ((TextView) dialog.findViewById(R.id.version_name)).getText().toString());
		assertEquals("2024-06-13", ((TextView) dialog.findViewById(R.id.time)).getText().toString());
		assertEquals("修复已知问题", ((TextView) dialog.findViewById(R.id.description)).getText().toString());
		// No-remind stores the versionCode, 2, under ignore_version and closes the dialog.
		dialog.findViewById(R.id.btn_no_remind).performClick();
		assertEquals(2, Renrinix.getSetting().getInt("ignore_version", 0));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void updateDownloadsWithProgressRefusesUnsignedFileAndCancelDeletesIt() {
		MainActivity main = signIn("zhangwei", "123456");
		File apk = new File(Config.TEMP_PATH + "CherryMember.apk");
		UpdateDialog dialog = new UpdateDialog(main, appVersion(), true);
		Button update = dialog.findViewById(R.id.btn_update);
		ProgressBar pb = dialog.findViewById(R.id.progressbar);
		update.performClick();
		// While the download runs, the update button becomes the cancel button, the progress bar's
		// container is shown and the next-time button is disabled.
		assertEquals("取消更新", update.getText().toString());
		assertEquals(View.VISIBLE, ((View) pb.getParent()).getVisibility());
		assertFalse(dialog.findViewById(R.id.btn_next_time).isEnabled());
		// The dialog closes by itself when the download ends, which is why the test waits for that
		// before checking.
		waitFor(() -> !dialog.isShowing());
		// 20480 bytes, shown in KiB; the file is no APK signed like the app, so no installer opens
		assertEquals(20, pb.getMax());
		assertEquals(20, pb.getProgress());
		// 20480 / 1024 = 20, so max and progress being equal means the bar reached its end, and
		// the length shows the whole body reached the file.
		assertEquals(20480, apk.length());
		assertNull(shadowOf(main).getNextStartedActivity());

		UpdateDialog again = new UpdateDialog(main, appVersion(), true);
		Button update2 = again.findViewById(R.id.btn_update);
		// The second click on the same button is the cancel; it closes the dialog and the file is
		// removed afterwards, hence the wait on its existence.
		update2.performClick();
		update2.performClick();
		assertFalse(again.isShowing());
		waitFor(() -> !apk.exists());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void uploadedImageIsReturnedByCategoryDataIdAndFunction() throws Exception {
		signIn("zhangwei", "123456");
		File png = new File(Config.TEMP_PATH + "logo.png");
		// Twelve fixed bytes, so the downloaded file can be compared byte for byte with what was
		// uploaded.
		byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3, 4};
		Files.write(png.toPath(), bytes);
		AtomicReference<HttpResult> uploaded = new AtomicReference<>();
		// The anonymous subclass keeps the task's own onPostExecute and then stores the result,
		// which the waitFor below polls for.
		new UploadOneImageAsyncTask(Category.CUSTOMER, 101L, ImageFunction.LOGO, "门头照片", png) {
			@Override
			protected void onPostExecute(HttpResult result) {
				super.onPostExecute(result);
				uploaded.set(result);
			}
		}.start();
		waitFor(() -> uploaded.get() != null);
		assertEquals(200, uploaded.get().getStatusCode());
		assertTrue(uploaded.get().getData(), uploaded.get().getData().contains("\"result\":0"));

		File fetched = new File(Config.TEMP_PATH + "fetched.png");
		AtomicReference<HttpResult> got = new AtomicReference<>();
		// The image is fetched by the same category, data id 101 and function that the upload
		// used, so the server must look it up by that triple.
		new HttpDownloadAsyncTask(UrlUtils.createGetImageUrl(null, Category.CUSTOMER, 101L, ImageFunction.LOGO), fetched.getPath(), true) {
			@Override
			protected void onPostExecute(HttpResult result) {
				super.onPostExecute(result);
				got.set(result);
			}
		}.start();
		waitFor(() -> got.get() != null);
		assertEquals(200, got.get().getStatusCode());
		assertArrayEquals(bytes, Files.readAllBytes(fetched.toPath()));
	}
}
