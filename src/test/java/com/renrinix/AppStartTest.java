/*
 * Saves a user name in the settings and resolves whichever activity the package declares for the
 * launcher. It builds that activity through its full lifecycle with the launcher intent, then
 * checks that the user name field shows the saved name and the password field is empty.
 */
package com.renrinix;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherOpensLoginWithSavedUserName() throws Exception {
		Renrinix.setSetting("username", "zhangwei");
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.renrinix");
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		// The class is looked up at run time, so the test follows whatever activity the manifest
		// declares instead of naming one.
		Class<? extends Activity> start = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity login = Robolectric.buildActivity(start, main).setup().get();
		assertEquals("zhangwei", ((EditText) login.findViewById(R.id.username)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());
	}
}
