package com.renrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nineoldandroids.animation.ValueAnimator;
import com.renrinix.activitys.LoginActivity;
import com.renrinix.activitys.MainActivity;
import com.renrinix.http.HttpNetClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import server.StandInServer;

/** Starts the server's stand-in on a free port of 127.0.0.1 and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected StandInServer server;

	@Before
	public void startServer() {
		server = StandInServer.start(0);
		Renrinix.setSetting("server", "http://127.0.0.1:" + server.getPort() + "/");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * A row pulse left running by one test keeps the animation library's static frame loop believing a
	 * frame is queued, so later pulses never get a frame once the looper is reset: start and end clean.
	 */
	@Before
	@After
	public void clearAnimations() {
		ValueAnimator.clearAllAnimations();
	}

	/** Runs the main looper until the condition holds (background tasks post their results there). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}

	/** waitFor, with the clock running too: the pull-to-refresh lists start their refresh 100 ms after it is asked for. */
	protected static void waitRunning(BooleanSupplier condition) {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			return condition.getAsBoolean();
		});
	}

	/** Runs what is due on the main looper. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a view, then lets the main looper run what the tap posted (butterknife lets the next tap through only then). */
	protected static void tap(View v) {
		v.performClick();
		idle();
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The texts of a group's children, in order. */
	protected static List<String> texts(ViewGroup g) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < g.getChildCount(); i++) out.add(((TextView) g.getChildAt(i)).getText().toString());
		return out;
	}

	/** The view of the main screen's page held by a fragment of that type. */
	protected static View pageView(MainActivity main, Class<?> fragmentType) {
		for (Object f : main.getSupportFragmentManager().getFragments())
			if (fragmentType.isInstance(f)) return ((Fragment) f).getView();
		throw new AssertionError("no page " + fragmentType.getSimpleName());
	}

	/** Builds the screen the activity started last, checking it is of that class. */
	protected static <T extends Activity> T openNext(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** Starts the app as the launcher does, signs in, and returns the main screen it opens. */
	protected MainActivity signIn(String username, String password) {
		return openNext(logIn(username, password), MainActivity.class);
	}

	/** Signs in on the launcher's screen and returns it once it has started the main screen (not yet built). */
	protected static Activity logIn(String username, String password) {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(username);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.loginButton).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return login;
	}

	/** Posts straight to the stand-in, with the signed-in session, and returns its whole answer. */
	protected static JSONObject ask(String action, Map<String, String> params) {
		return JSON.parseObject(HttpNetClient.post("http://app.example/" + action, params).getData());
	}

	/** ask, with the parameters as name, value, name, value... */
	protected static JSONObject ask(String action, String... namesAndValues) {
		Map<String, String> params = new HashMap<>();
		for (int i = 0; i < namesAndValues.length; i += 2) params.put(namesAndValues[i], namesAndValues[i + 1]);
		return ask(action, params);
	}

	/** Writes a one-colour image, JPEG for a .jpg path and PNG otherwise, making its folder first. */
	protected static File writeImage(String path, int width, int height, int color) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(path.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** A finger put down at the first x, moved through the others and lifted at the last, at height y, stepMillis per event. */
	protected static void dragAlongX(Predicate<MotionEvent> target, long stepMillis, float y, float... xs) {
		float[] ys = new float[xs.length];
		Arrays.fill(ys, y);
		drag(target, stepMillis, xs, ys);
	}

	/** The same along y, at x. */
	protected static void dragAlongY(Predicate<MotionEvent> target, long stepMillis, float x, float... ys) {
		float[] xs = new float[ys.length];
		Arrays.fill(xs, x);
		drag(target, stepMillis, xs, ys);
	}

	/** steps + 1 evenly spaced points from one value to another. */
	protected static float[] evenSteps(float from, float to, int steps) {
		float[] points = new float[steps + 1];
		for (int i = 0; i <= steps; i++) points[i] = from + (to - from) * i / steps;
		return points;
	}

	private static void drag(Predicate<MotionEvent> target, long stepMillis, float[] xs, float[] ys) {
		long t = SystemClock.uptimeMillis();
		int last = xs.length - 1;
		target.test(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], ys[0], 0));
		for (int i = 1; i <= last; i++) target.test(MotionEvent.obtain(t, t + i * stepMillis, MotionEvent.ACTION_MOVE, xs[i], ys[i], 0));
		target.test(MotionEvent.obtain(t, t + (last + 1) * stepMillis, MotionEvent.ACTION_UP, xs[last], ys[last], 0));
	}

	/** The device's image store (MediaStore, authority "media") as the image picker and the camera intent use it. */
	public static class MediaStoreProvider extends ContentProvider {
		public final List<String> paths = new ArrayList<>();
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
			for (String path : paths) cursor.addRow(new Object[]{path});
			return cursor;
		}
		/**
		 * For an app targeting SDK 22 the framework asks the media store to scan a camera intent's file:// output
		 * first; no content address comes back, so the file one stays.
		 */
		@Override public Bundle call(String method, String arg, Bundle extras) { return new Bundle(); }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** Installs the image store, empty; the test adds the paths it should hold. */
	protected static MediaStoreProvider installMediaStore() {
		return Robolectric.buildContentProvider(MediaStoreProvider.class).create("media").get();
	}
}
