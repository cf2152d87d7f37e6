/*
 * Robolectric tests that drive the auto-reboot settings screen by tapping its entries and then
 * check what the app does in response: the screen service started or stopped, DoReboot launched
 * with the matching extra on screen events, repeating alarms set or cancelled, and the service and
 * alarm restored on boot. Each tap, broadcast and fired alarm is followed by TestApps.idle, so
 * queued work runs before the checks.
 */
package ako.loqboa.rebootq;

import static ako.loqboa.rebootq.TestApps.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ako.loqboa.rebootq.timedreboots.RepeatingAlarmReceiver;

import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AutorebootTest {
	private final Application app = app();
	private final ShadowApplication shadowApp = shadowOf(app);
	/**
	 * Set at the start of each test that taps entries, since tap reads its preference screen.
	 */
	private AutorebootPreferences screen;

	/** Taps a settings entry as the list does. */
	private void tap(String key) {
		PreferenceScreen root = screen.getPreferenceScreen();
		ListAdapter entries = root.getRootAdapter();
		// Clicks the row whose key matches, by its position in the root adapter, the same way the
		// list hands a click to a preference.
		for (int i = 0; i < entries.getCount(); i++) {
			if (key.equals(((Preference) entries.getItem(i)).getKey())) root.onItemClick(null, null, i, 0);
		}
		TestApps.idle();
	}

	private void screen(boolean on) {
		// Sent to the whole app, so whatever receiver the running service has registered gets it.
		app.sendBroadcast(new Intent(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
		TestApps.idle();
	}

	private Intent nextReboot() {
		// Takes the next started activity off the shadow's queue and fails unless it is DoReboot.
		Intent started = shadowApp.getNextStartedActivity();
		assertEquals(DoReboot.class.getName(), started.getComponent().getClassName());
		return started;
	}

	private AlarmManager alarms() {
		return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	@Test
	public void lockAndUnlockSwitchesRunTheServiceThatReboots() {
		screen = Robolectric.buildActivity(AutorebootPreferences.class).setup().get();
		tap("autoreboot");
		Intent start = shadowApp.getNextStartedService();
		assertEquals(OnOffService.class.getName(), start.getComponent().getClassName());
		// The service is built from the intent the tap sent, then created and started as the
		// system would.
		ServiceController<OnOffService> service = Robolectric.buildService(OnOffService.class, start).create().startCommand(0, 1);
		assertTrue(OnOffService.serviceRunning);

		screen(false);
		// Only the unlock switch is on so far, so a screen-off event starts nothing.
		assertNull("locking reboots only with autoreboot_off", shadowApp.getNextStartedActivity());
		screen(true);
		assertTrue(nextReboot().getBooleanExtra(DoReboot.EXTRA_AUTOREBOOT_ON_ON, false));
		assertTrue(OnOffService.autoRebooted);
		assertFalse(OnOffService.autoRebootedOnOff);

		tap("autoreboot_off");
		// Turning on the lock switch needs no new start while the service already runs.
		assertNull("the running service is not started again", shadowApp.getNextStartedService());
		tap("vibrateonautoreboot_off");
		screen(false);
		Intent reboot = nextReboot();
		assertTrue(reboot.getBooleanExtra(DoReboot.EXTRA_AUTOREBOOT_ON_OFF, false));
		assertTrue(OnOffService.autoRebooted && OnOffService.autoRebootedOnOff);
		// Runs the reboot activity; afterwards the test expects the finished toast, a 150 ms
		// vibration from the vibrate switch, and both auto-reboot flags cleared.
		TestApps.reboot(reboot);
		assertEquals("重启已完成", ShadowToast.getTextOfLatestToast());
		assertEquals(150, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertFalse(OnOffService.autoRebooted || OnOffService.autoRebootedOnOff);

		tap("autoreboot_safemode");
		// With safe mode on, the next service intent must put the service in the foreground with
		// its ongoing notification, whose flags are nonzero.
		service.withIntent(shadowApp.getNextStartedService()).startCommand(0, 2);
		assertTrue(shadowOf(service.get()).getLastForegroundNotification().flags != 0);
		tap("autoreboot_safemode");
		// With safe mode off again, the next intent must take the service out of the foreground.
		service.withIntent(shadowApp.getNextStartedService()).startCommand(0, 3);
		assertTrue(shadowOf(service.get()).isForegroundStopped());

		tap("autoreboot");
		// While the lock switch is still on, turning unlock off keeps the service running; once
		// both are off it is stopped and safe mode is greyed out.
		assertNull(shadowApp.getNextStoppedService());
		tap("autoreboot_off");
		assertEquals(OnOffService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
		assertFalse(screen.findPreference("autoreboot_safemode").isEnabled());
		service.destroy();
		assertFalse(OnOffService.serviceRunning);
		// After destroy the receiver is gone, so locking launches nothing.
		screen(false);
		assertNull(shadowApp.getNextStartedActivity());
	}

	@Test
	public void intervalSwitchAndPickerSetTheRepeatingAlarmThatReboots() {
		screen = Robolectric.buildActivity(AutorebootPreferences.class).setup().get();
		tap("autoreboot_interval_enabled");
		ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
		// The default interval is 20 minutes, given to the alarm in milliseconds.
		assertEquals(20 * 60 * 1000, alarm.interval);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("下次重启： 0 天 0 小时 "));

		tap("autoreboot_interval");
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// 1 hour 30 minutes is stored as 90 minutes, and the alarm is replaced rather than added,
		// now with a 5,400,000 ms interval.
		picker.updateTime(1, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApps.idle();
		assertEquals(90, AutorebootPreferences.getCurrentInterval(app));
		assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
		alarm = shadowOf(alarms()).peekNextScheduledAlarm();
		assertEquals(90 * 60 * 1000, alarm.interval);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("下次重启： 0 天 1 小时 "));

		// Sets the message display option before firing, so the reboot runs with it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("timedRebootMessageDisplayOptions", "memorymessage").commit();
		shadowOf(alarms()).fireAlarm(alarm);
		TestApps.idle();
		Intent reboot = nextReboot();
		assertTrue(reboot.getBooleanExtra(DoReboot.EXTRA_AUTOREBOOT_INTERVAL, false));
		TestApps.reboot(reboot);
		assertEquals("重启已完成", ShadowToast.getTextOfLatestToast());

		// Switching the interval off cancels the only alarm.
		tap("autoreboot_interval_enabled");
		assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
	}

	@Test
	public void bootRestoresTheServiceAndTheIntervalAlarm() {
		// A 45-minute interval saved before boot gives an alarm of 2,700,000 ms aimed at
		// RepeatingAlarmReceiver.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("autoreboot_off", true)
				.putBoolean("autoreboot_interval_enabled", true).putInt("autoreboot_interval", 45).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		TestApps.idle();
		assertEquals(OnOffService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
		ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
		assertEquals(45 * 60 * 1000, alarm.interval);
		assertEquals(RepeatingAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// With every setting cleared, boot starts no service and sets no alarm.
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		TestApps.idle();
		assertNull(shadowApp.getNextStartedService());
		assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
	}
}
