/*
 * Checks the main flows under Robolectric. The launcher opens FastRebootPro, whose reboot button
 * hands a fake process list to DoReboot. The report then appears as a toast, as a popup dialog or
 * not at all, depending on a setting. The one-click setting makes launching reboot at once. The
 * about dialog carries the version name, and a launcher shortcut both is created by and starts
 * LauncherShortcuts. TestApps supplies the running processes and idles the main looper so that
 * posted work finishes before the assertions.
 */
package ako.loqboa.rebootq;

import static ako.loqboa.rebootq.TestApps.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * First checks that a launcher intent for this package resolves to FastRebootPro, so the tests
	 * start the screen a user would reach.
	 */
	private FastRebootPro launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		assertEquals(FastRebootPro.class.getName(),
				app().getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name);
		return Robolectric.buildActivity(FastRebootPro.class, launcher).setup().get();
	}

	@Test
	public void rebootNowRestartsRunningAppsReportsThemAndCloses() {
		// The expected report leaves out the app's own unlabelled process, com.seb.SLWP and the
		// com.alpha:remote sub-process. It lists alpha, Mid and Zeta, an order a case-sensitive
		// sort would not give.
		TestApps.running("com.zeta=Zeta", "com.alpha=alpha", "ako.loqboa.rebootq", "com.seb.SLWP=Wallpaper",
				"com.mid=Mid", "com.alpha:remote=Remote");
		FastRebootPro main = launch();
		assertTrue(main.getSupportActionBar().isShowing());
		Button rebootNow = (Button) main.findViewById(R.id.btnRebootNow);
		assertEquals("立即重启", rebootNow.getText().toString());
		rebootNow.performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(DoReboot.class.getName(), started.intent.getComponent().getClassName());

		// Runs DoReboot to its end, including the work it posts to the main looper.
		DoReboot reboot = TestApps.reboot(started.intent);

		assertEquals("已释放内存： 0 MB\n\n已关闭/已重启以下进程：\n=================================\n\n- alpha\n- Mid\n- Zeta\n",
				ShadowToast.getTextOfLatestToast());
		// The package last handed to the activity manager's background kill is com.mid, the last
		// reported one in running-list order, so the kills follow that order while the report is
		// sorted.
		assertEquals("com.mid", TestApps.lastRestarted());
		assertTrue(reboot.isFinishing());
		// Only when DoReboot's result comes back does the main screen finish.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void reportStyleFollowsTheSetting() {
		TestApps.running("com.alpha=Alpha");
		MainPreferences settings = Robolectric.buildActivity(MainPreferences.class).setup().get();
		ListPreference style = (ListPreference) settings.findPreference("messageDisplayOptions");
		assertEquals(Arrays.asList("dialog", "message", "none"), Arrays.asList(style.getEntryValues()));

		// With the "dialog" style, DoReboot starts NotificationPopup instead of toasting, and the
		// popup's alert ends with the one labelled process.
		style.setValue("dialog");
		DoReboot reboot = TestApps.reboot(new Intent(app(), DoReboot.class));
		Intent popup = shadowOf(reboot).getNextStartedActivity();
		assertEquals(NotificationPopup.class.getName(), popup.getComponent().getClassName());
		Robolectric.buildActivity(NotificationPopup.class, popup).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith("- Alpha\n"));
		assertEquals(0, ShadowToast.shownToastCount());

		// With "none", DoReboot starts no popup and shows no toast.
		style.setValue("none");
		reboot = TestApps.reboot(new Intent(app(), DoReboot.class));
		assertNull(shadowOf(reboot).getNextStartedActivity());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void oneClickMakesTheNextLaunchRebootAtOnce() {
		MainPreferences settings = Robolectric.buildActivity(MainPreferences.class).setup().get();
		// Menu item 0 asks for confirmation, and the setting is written only after the looper runs
		// the work posted by the positive button.
		shadowOf(settings).clickMenuItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApps.idle();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("oneClickFeatureActivated", false));

		FastRebootPro main = launch();
		assertEquals(DoReboot.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void aboutShowsTheVersionName() {
		MainPreferences settings = Robolectric.buildActivity(MainPreferences.class).setup().get();
		// Menu item 1 opens the about dialog.
		shadowOf(settings).clickMenuItem(1);
		assertEquals("关于（版本 1.0）", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void shortcutIsCreatedAndStartsAReboot() {
		Intent create = new Intent(Intent.ACTION_CREATE_SHORTCUT);
		assertEquals(LauncherShortcuts.class.getName(),
				app().getPackageManager().queryIntentActivities(create, 0).get(0).activityInfo.name);
		LauncherShortcuts picker = Robolectric.buildActivity(LauncherShortcuts.class, create).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("立即重启", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// The icon resource name comes as package:type/name, so everything up to the last slash is
		// stripped before comparing.
		assertEquals("app_icon", ((Intent.ShortcutIconResource) result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE)).resourceName.replaceAll(".*/", ""));

		Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		// The returned shortcut intent opens the same activity, which then starts DoReboot and
		// finishes instead of building a shortcut.
		LauncherShortcuts opened = Robolectric.buildActivity(LauncherShortcuts.class, shortcut).setup().get();
		Intent started = shadowOf(opened).getNextStartedActivity();
		assertEquals(DoReboot.class.getName(), started.getComponent().getClassName());
		assertTrue(opened.isFinishing());
	}
}
