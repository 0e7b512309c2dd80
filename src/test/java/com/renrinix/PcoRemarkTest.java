/*
 * Drives the remark screen for the data collection page under Robolectric, with photos. It signs
 * in, opens the remark, answers the questions and adds photos from a camera result and from the
 * album picker. It then saves and reads back what the local server stored. openRemark yields the
 * activity, chooseInDialog, camera, album, tick and confirm feed photos into it, and save waits
 * for it to close. albumIds and storedSize query the server afterwards. album keeps the picker's
 * intent in a field that confirm needs, so each confirm must follow its own album call.
 */
package com.renrinix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renrinix.activitys.MainActivity;
import com.renrinix.activitys.PcoRemarkActivity;
import com.renrinix.activitys.SelectImage;
import com.renrinix.activitys.ViewImage;
import com.renrinix.config.Config;
import com.renrinix.fragments.FragmentDataCollect;
import com.renrinix.http.HttpNetClient;
import com.renrinix.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/** PCO remark with photos from the data collection list. */
public class PcoRemarkTest extends AppTestBase {

	/** A blue PNG in the app's files, as the album holds it; returns its path. */
	private static String image(String name, int width, int height) throws IOException {
		// The returned path goes into the media store's path list, which is what the album picker
		// lists; the dcim prefix only places the file under the app's files directory.
		return writeImage(RuntimeEnvironment.getApplication().getFilesDir() + "/" + name, width, height, Color.BLUE).getPath();
	}

	private static View collectPage(MainActivity main) {
		// Looked up on every call rather than kept, so each assertion reads the page the main
		// screen holds at that moment.
		return pageView(main, FragmentDataCollect.class);
	}

	/** Data collection page: the first target option, its list, then the remark button. */
	private static PcoRemarkActivity openRemark(MainActivity main) {
		View page = collectPage(main);
		ViewGroup types = page.findViewById(R.id.fl_data_types);
		// The target options arrive asynchronously; calling getChildAt(0) on an empty group would
		// return null and the click would fail.
		waitFor(() -> types.getChildCount() > 0);
		types.getChildAt(0).performClick();
		PullToRefreshListView lv = page.findViewById(R.id.lv_data_collects);
		// The adapter is null until the first load completes, so it is checked before getCount;
		// the remark button is only tapped once the list has rows.
		waitFor(() -> lv.getRefreshableView().getAdapter() != null && lv.getRefreshableView().getAdapter().getCount() > 0);
		page.findViewById(R.id.btnpocremark).performClick();
		// The remark screen is started for a result, so its intent comes from the for-result
		// queue; the test later passes that same intent to receiveResult on the main screen.
		IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		// setup runs create, start and resume, which is what starts the question load awaited
		// below.
		PcoRemarkActivity pco = Robolectric.buildActivity(PcoRemarkActivity.class, next.intent).setup().get();
		ViewGroup questions = pco.findViewById(R.id.ll_container);
		// The question rows are added only after the questions load; returning earlier would hand
		// callers an empty container.
		waitFor(() -> questions.getChildCount() > 0);
		return pco;
	}

	/** The add button's dialog (SelectPhotoDialog): camera or album. */
	private static void chooseInDialog(PcoRemarkActivity pco, int button) {
		pco.findViewById(R.id.btn_add_photo).performClick();
		// The latest dialog is the one the add button just opened; the id chooses between the
		// camera and album buttons.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	/** The camera writes the photo to its temp file and comes back with request 6. */
	private static void camera(PcoRemarkActivity pco, int w, int h) throws IOException {
		chooseInDialog(pco, R.id.btn_take_photo);
		IntentForResult cam = shadowOf(pco).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", cam.intent.getAction());
		// The photo must exist at the temp file before the result arrives, because the result
		// carries no data and the screen reads the file itself.
		writeImage(Config.TAKE_PHOTO_TEMP_FILE, w, h, Color.BLUE);
		// Passing null data checks that the screen takes the photo from the temp file and not from
		// the intent.
		shadowOf(pco).receiveResult(cam.intent, Activity.RESULT_OK, null);
	}

	/**
	 * Written by album and read by confirm, which routes the picker's result to the remark screen
	 * under the same intent.
	 */
	private Intent albumIntent;

	/** Opens the album picker from the dialog and returns it. */
	private SelectImage album(PcoRemarkActivity pco) {
		chooseInDialog(pco, R.id.btn_album);
		albumIntent = shadowOf(pco).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(SelectImage.class, albumIntent).setup().get();
	}

	private static ViewGroup root(Activity a) {
		// The first child of the content frame is the layout's root; tick uses its child 0 as the
		// grid and confirm uses child 1 as the confirm button.
		return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static void tick(SelectImage sel, int position) {
		GridView gv = (GridView) root(sel).getChildAt(0);
		// performItemClick needs the row view in the visible window, so the adapter position is
		// shifted by the first visible position: position 8 with row 3 first visible gives child
		// 5.
		gv.performItemClick(gv.getChildAt(position - gv.getFirstVisiblePosition()), position, position);
	}

	/** The picker's confirm button; its result goes back to the remark screen. */
	private void confirm(PcoRemarkActivity pco, SelectImage sel) {
		root(sel).getChildAt(1).performClick();
		// Confirming finishes the picker; its result code and intent are then delivered to the
		// remark screen by hand.
		assertTrue(sel.isFinishing());
		shadowOf(pco).receiveResult(albumIntent, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
	}

	private static JSONArray albumIds(String remarkId) {
		// The tests rely on this list's order: the camera photo comes first and the album photo
		// second, in upload order.
		return ask("album/getOneAlbumWithImageList.action", "category", "pcoremark", "dataId", remarkId).getJSONObject("data").getJSONArray("imageList");
	}

	/** Width and height of an image the stand-in stored. */
	private int[] storedSize(long imageId) throws IOException {
		URLConnection c = new URL("http://127.0.0.1:" + server.getPort() + "/image/getImage.action?imageId=" + imageId).openConnection();
		// The image action needs the signed-in session, so the jsessionId kept in the app settings
		// is sent as the cookie.
		c.setRequestProperty("Cookie", "JSESSIONID=" + Renrinix.getSetting().getString("jsessionId", null));
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Only the bounds are decoded and no bitmap is built; if the bytes can't be decoded,
		// outWidth and outHeight are -1.
		o.inJustDecodeBounds = true;
		try (InputStream in = c.getInputStream()) {
			BitmapFactory.decodeStream(in, null, o);
		}
		return new int[]{o.outWidth, o.outHeight};
	}

	/** The save button: the remark screen closes with its result. */
	private static void save(PcoRemarkActivity pco) {
		pco.findViewById(R.id.btn_save).performClick();
		// Saving uploads in the background, so the test waits for the activity to finish before it
		// reads the result code.
		waitFor(pco::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(pco).getResultCode());
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	@Test
	public void remarkWithCameraAndAlbumPhotosIsSavedAndAnExistingPhotoRemoved() throws Exception {
		MediaStoreProvider media = installMediaStore();
		media.paths.add(image("dcim/a.png", 300, 200));
		media.paths.add(image("dcim/b.png", 200, 300));
		MainActivity main = signIn("zhangwei", "123456");
		PcoRemarkActivity pco = openRemark(main);
		ViewGroup questions = pco.findViewById(R.id.ll_container);
		// Five questions: the first offers a yes/no row, the fifth has its yes/no row hidden and
		// takes only a description.
		assertEquals(5, questions.getChildCount());
		View q1 = questions.getChildAt(0), q5 = questions.getChildAt(4);
		assertEquals("现场是否发现新的虫害迹象？", text(q1.findViewById(R.id.tv_question)));
		assertEquals(View.VISIBLE, ((View) q1.findViewById(R.id.rb_yes).getParent()).getVisibility());
		assertEquals(View.GONE, ((View) q5.findViewById(R.id.rb_yes).getParent()).getVisibility());
		// An editable remark shows the save row and the add button; the locked-month test checks
		// that both are hidden.
		assertEquals(View.VISIBLE, ((View) pco.findViewById(R.id.btn_save).getParent()).getVisibility());
		assertEquals(View.VISIBLE, pco.findViewById(R.id.btn_add_photo).getVisibility());
		q1.findViewById(R.id.rb_yes).performClick();
		((EditText) q1.findViewById(R.id.et_description)).setText("仓库角落有鼠迹");
		((EditText) q5.findViewById(R.id.et_description)).setText("无");

		// a camera photo above the pixel limit, then the second image of the album
		camera(pco, 1600, 1200);
		SelectImage sel = album(pco);
		tick(sel, 1);
		confirm(pco, sel);
		ViewGroup photos = pco.findViewById(R.id.fl_photo_container);
		// Two photos plus the add button, which stays the container's last child.
		waitFor(() -> photos.getChildCount() == 3);
		assertEquals(R.id.btn_add_photo, photos.getChildAt(2).getId());
		ImageView second = photos.getChildAt(1).findViewById(R.id.iv_photo);
		// The thumbnail loads asynchronously; the viewer counter reads position/total, so the
		// second of two is 2/2.
		waitFor(() -> second.getDrawable() != null);
		second.performClick();
		ViewImage viewer = openNext(pco, ViewImage.class);
		assertEquals("2/2", text(viewer.findViewById(R.id.text)));

		save(pco);
		// The loading dialog keeps its last progress text, which proves both photos went through
		// the upload loop.
		assertEquals("正在上传第2张照片,共2张...", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_loading_dialog_text)));
		JSONObject saved = ask("pcoRemark/getTaskPcoRemark.action", "taskId", pco.getIntent().getStringExtra("taskId")).getJSONObject("data");
		// remarkContent is a JSON array string with one object per question in screen order, so
		// index 4 is the fifth question.
		JSONArray answers = JSON.parseArray(saved.getString("remarkContent"));
		assertEquals("是", answers.getJSONObject(0).getString("selected"));
		assertEquals("仓库角落有鼠迹", answers.getJSONObject(0).getString("description"));
		assertEquals("无", answers.getJSONObject(4).getString("description"));
		JSONArray ids = albumIds(saved.getString("id"));
		assertEquals(2, ids.size());
		int[] cam = storedSize(ids.getJSONObject(0).getLongValue("id"));
		// The camera photo was 1600x1200 = 1,920,000 pixels, over the 1,000,000 limit, so it must
		// be scaled down and keep 4:3; 1152x864 = 995,328 would pass. The 200x300 album image is
		// under the limit and must be stored unchanged.
		assertTrue(cam[0] * cam[1] <= 1000000 && cam[0] * 3 == cam[1] * 4);
		assertArrayEquals(new int[]{200, 300}, storedSize(ids.getJSONObject(1).getLongValue("id")));
		// Handing the remark's result to the main screen is what changes the remark button's label
		// to the saved state.
		shadowOf(main).receiveResult(pco.getIntent(), Activity.RESULT_OK, shadowOf(pco).getResultIntent());
		assertEquals("处理备注(已保存)", text(collectPage(main).findViewById(R.id.btnpocremark)));

		// open it again: the answers and both photos come back; the camera photo is deleted
		PcoRemarkActivity reopened = openRemark(main);
		assertEquals("处理备注(已保存)", text(collectPage(main).findViewById(R.id.btnpocremark)));
		q1 = ((ViewGroup) reopened.findViewById(R.id.ll_container)).getChildAt(0);
		assertTrue(((RadioButton) q1.findViewById(R.id.rb_yes)).isChecked());
		assertEquals("仓库角落有鼠迹", text(q1.findViewById(R.id.et_description)));
		ViewGroup again = reopened.findViewById(R.id.fl_photo_container);
		// Both rows and the second thumbnail are awaited, so the delete below acts on the loaded
		// remark and not on a partly built container.
		waitFor(() -> again.getChildCount() == 3 && ((ImageView) again.getChildAt(1).findViewById(R.id.iv_photo)).getDrawable() != null);
		// Deleting the camera photo removes its row at once: two photos and the add button become
		// one photo and the add button.
		again.getChildAt(0).findViewById(R.id.btn_delete).performClick();
		assertEquals(2, again.getChildCount());
		again.getChildAt(0).findViewById(R.id.iv_photo).performClick();
		viewer = openNext(reopened, ViewImage.class);
		assertEquals("1/1", text(viewer.findViewById(R.id.text)));
		save(reopened);
		// After the second save the server's album holds only the album photo, so the removed
		// photo was deleted on the server too.
		assertEquals(ids.subList(1, 2), albumIds(saved.getString("id")));
	}

	@Test
	public void eightPhotosAtMostAndThePickerTicksOnlyWhatIsLeft() throws Exception {
		MediaStoreProvider media = installMediaStore();
		for (int i = 0; i < 9; i++) media.paths.add(image("dcim/" + i + ".png", 60, 40));
		PcoRemarkActivity pco = openRemark(signIn("zhangwei", "123456"));
		View add = pco.findViewById(R.id.btn_add_photo);
		ViewGroup photos = pco.findViewById(R.id.fl_photo_container);
		SelectImage sel = album(pco);
		// The counter on the confirm button reads picked/limit, here 6 of 8.
		for (int i = 0; i < 6; i++) tick(sel, i);
		assertEquals("确定(6/8)", text(root(sel).getChildAt(1)));
		confirm(pco, sel);
		// Six photos plus the add button; at 6 of 8 the add button stays visible.
		assertEquals(7, photos.getChildCount());
		assertEquals(View.VISIBLE, add.getVisibility());

		sel = album(pco);
		// Only 2 slots remain, so the third tick is refused with a toast and the counter stays at
		// 2/2.
		tick(sel, 6);
		tick(sel, 7);
		tick(sel, 8);
		assertEquals("最多只能选择2张图片", lastToast());
		assertEquals("确定(2/2)", text(root(sel).getChildAt(1)));
		confirm(pco, sel);
		// Eight photos plus the add button; at the limit the add button is hidden but still in the
		// container.
		assertEquals(9, photos.getChildCount());
		assertEquals(View.GONE, add.getVisibility());
		// Deleting any photo drops the count to 7, which brings the add button back.
		photos.getChildAt(3).findViewById(R.id.btn_delete).performClick();
		assertEquals(View.VISIBLE, add.getVisibility());
		// Child 6 is now the last of seven photos, because the add button sits at child 7, so the
		// viewer shows 7/7.
		photos.getChildAt(6).findViewById(R.id.iv_photo).performClick();
		ViewImage viewer = openNext(pco, ViewImage.class);
		assertEquals("7/7", text(viewer.findViewById(R.id.text)));
	}

	@Test
	public void reportedMonthLocksTheRemark() throws Exception {
		MainActivity main = signIn("zhangwei", "123456");
		// an existing photo in the remark's album, then the month is reported
		Map<String, String> p = new HashMap<>();
		p.put("customerId", "101");
		JSONArray rows = ask("dataCollect/getDataCollectItemList.action", p).getJSONArray("data");
		// The same map is reused, so each later call also carries customerId, taskId and every key
		// added before it.
		p.put("taskId", rows.getJSONObject(0).getString("taskId"));
		String remarkId = ask("pcoRemark/getTaskPcoRemark.action", p).getJSONObject("data").getString("id");
		Map<String, String> up = new HashMap<>();
		up.put("category", "pcoremark");
		up.put("dataId", remarkId);
		// The upload goes through the app's own HTTP client, so it uses the signed-in session.
		HttpNetClient.post("http://www.app-server.example/image/uploadImageToAlbum.action", up,
				new File(image("old.png", 60, 40)));
		p.put("remark", "本月停用");
		// One cancel per row of the task; methodId and deviceId are overwritten on each pass.
		for (int i = 0; i < rows.size(); i++) {
			p.put("methodId", rows.getJSONObject(i).getString("methodId"));
			p.put("deviceId", rows.getJSONObject(i).getString("deviceId"));
			ask("dataCollect/cancelDataCollect.action", p);
		}
		p.put("jsonQuestion", "{serviceHours:2,staffCount:1,satisfaction:'1',issues:'4'}");
		// A result of 0 means the submit was accepted; the remark opened below must then be
		// read-only.
		assertEquals(0, ask("mission/submit.action", p).getIntValue("result"));

		PcoRemarkActivity pco = openRemark(main);
		ViewGroup photos = pco.findViewById(R.id.fl_photo_container);
		// One stored photo plus the add button, which is hidden but still a child, makes two.
		waitFor(() -> photos.getChildCount() == 2);
		assertEquals(View.GONE, photos.getChildAt(0).findViewById(R.id.btn_delete).getVisibility());
		assertEquals(View.GONE, pco.findViewById(R.id.btn_add_photo).getVisibility());
		assertEquals(View.GONE, ((View) pco.findViewById(R.id.btn_save).getParent()).getVisibility());
		View q1 = ((ViewGroup) pco.findViewById(R.id.ll_container)).getChildAt(0);
		// Every input of a question is disabled, not just hidden, so the saved answers stay
		// visible.
		assertFalse(q1.findViewById(R.id.rb_yes).isEnabled());
		assertFalse(q1.findViewById(R.id.rb_no).isEnabled());
		assertFalse(q1.findViewById(R.id.et_description).isEnabled());
	}
}
