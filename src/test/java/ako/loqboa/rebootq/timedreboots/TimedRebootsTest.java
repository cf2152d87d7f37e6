/*
 * Tests timed reboots under Robolectric. One test walks the whole path: AutorebootPreferences
 * opens the AlarmClock list, SetAlarm adds an entry and Alarms schedules it with the AlarmManager.
 * When the alarm fires it starts DoReboot with the schedule extra and turns the one-time entry
 * off. The entry is then edited to repeat and finally deleted. calculateAlarm is checked directly
 * on fixed times. The last test shows that a time-change broadcast reschedules the earliest
 * enabled entry and that expired one-time entries are disabled.
 */
package ako.loqboa.rebootq.timedreboots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ako.loqboa.rebootq.AutorebootPreferences;
import ako.loqboa.rebootq.DoReboot;
import ako.loqboa.rebootq.R;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class TimedRebootsTest {
	/**
	 * Shared by all tests: the application's started-activity queue and the shadow alarm manager.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApp = shadowOf(app);
	private final ShadowAlarmManager alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	private static Alarms.Alarm alarm(int hour, int minutes, int daysOfWeek) {
		Alarms.Alarm alarm = new Alarms.Alarm();
		alarm.hour = hour;
		alarm.minutes = minutes;
		alarm.daysOfWeek = daysOfWeek;
		return alarm;
	}

	/**
	 * Pops the next activity started through the application and fails unless it is the expected
	 * class.
	 */
	private Intent started(Class<?> expected) {
		Intent intent = shadowApp.getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void anEntryAddedInTheListIsScheduledRebootsOnceAndIsTurnedOff() {
		AutorebootPreferences settings = Robolectric.buildActivity(AutorebootPreferences.class).setup().get();
		settings.findPreference("managetimedreboots").getOnPreferenceClickListener().onPreferenceClick(null);
		AlarmClock list = Robolectric.buildActivity(AlarmClock.class, started(AlarmClock.class)).setup().get();
		shadowOf(list).clickMenuItem(0);
		SetAlarm edit = Robolectric.buildActivity(SetAlarm.class, started(SetAlarm.class)).setup().get();

		// The due time is two hours ahead with seconds cleared, so it falls just under two hours
		// away; the toast's countdown therefore starts with 0 and 1.
		Calendar due = Calendar.getInstance();
		due.set(Calendar.SECOND, 0);
		due.set(Calendar.MILLISECOND, 0);
		due.add(Calendar.HOUR_OF_DAY, 2);
		TimePicker picker = (TimePicker) edit.findViewById(R.id.tpAlarmTime);
		picker.setCurrentHour(due.get(Calendar.HOUR_OF_DAY));
		picker.setCurrentMinute(due.get(Calendar.MINUTE));
		edit.findViewById(R.id.btnAlarmSave).performClick();

		assertTrue(edit.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("下次重启： 0 天 1 小时 "));
		assertEquals(due.getTimeInMillis(), alarmManager.peekNextScheduledAlarm().triggerAtTime);
		View row = Robolectric.buildActivity(AlarmClock.class).setup().get().getListAdapter().getView(0, null, null);
		assertEquals("仅一次", ((TextView) row.findViewById(R.id.tvAlarmDays)).getText().toString());

		alarmManager.fireAlarm(alarmManager.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		// The fired alarm starts DoReboot flagged as scheduled, and since the entry repeats on no
		// day it is switched off and nothing stays scheduled.
		assertTrue(started(DoReboot.class).getBooleanExtra(DoReboot.EXTRA_AUTOREBOOT_SCHEDULE, false));
		assertFalse(Alarms.getAlarms(app).get(0).enabled);
		assertTrue(alarmManager.getScheduledAlarms().isEmpty());

		list = Robolectric.buildActivity(AlarmClock.class).setup().get();
		// Tapping row 0 reopens the saved entry in SetAlarm with its minute restored.
		list.getListView().performItemClick(null, 0, 0);
		edit = Robolectric.buildActivity(SetAlarm.class, started(SetAlarm.class)).setup().get();
		assertEquals(due.get(Calendar.MINUTE), (int) ((TimePicker) edit.findViewById(R.id.tpAlarmTime)).getCurrentMinute());
		((CheckBox) edit.findViewById(R.id.cbAlarmEnabled)).setChecked(true);
		((ViewGroup) edit.findViewById(R.id.llAlarmDays)).getChildAt(Calendar.MONDAY - Calendar.SUNDAY).performClick();
		edit.findViewById(R.id.btnAlarmSave).performClick();
		assertEquals(1 << (Calendar.MONDAY - Calendar.SUNDAY), Alarms.getAlarms(app).get(0).daysOfWeek);
		assertEquals(1, alarmManager.getScheduledAlarms().size());

		list = Robolectric.buildActivity(AlarmClock.class).setup().get();
		list.getListView().getOnItemLongClickListener().onItemLongClick(list.getListView(), null, 0, 0);
		// The long press asks for confirmation; idling the looper lets the posted deletion finish
		// before checking the list and alarms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Alarms.getAlarms(app).isEmpty());
		assertEquals(0, list.getListAdapter().getCount());
		assertTrue(alarmManager.getScheduledAlarms().isEmpty());
	}

	@Test
	public void nextTimeCrossesMidnightAndHonoursRepeatDays() {
		// 23:30 on a Tuesday. 00:15 has passed today, so the result is the next day at 00:15;
		// 23:45 is still ahead today. Monday-only 08:00 gives the following Monday, six days on.
		Calendar tuesdayNight = new GregorianCalendar(2026, Calendar.DECEMBER, 15, 23, 30);
		assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 16, 0, 15).getTimeInMillis(),
				Alarms.calculateAlarm(alarm(0, 15, 0), tuesdayNight));
		assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 15, 23, 45).getTimeInMillis(),
				Alarms.calculateAlarm(alarm(23, 45, 0), tuesdayNight));
		int monday = 1 << (Calendar.MONDAY - Calendar.SUNDAY);
		int tuesday = 1 << (Calendar.TUESDAY - Calendar.SUNDAY);
		assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 21, 8, 0).getTimeInMillis(),
				Alarms.calculateAlarm(alarm(8, 0, monday), tuesdayNight));
		// A repeat time equal to now counts as passed, so Tuesday 23:30 moves to the next Tuesday.
		assertEquals("the same time today has passed: a week on", new GregorianCalendar(2026, Calendar.DECEMBER, 22, 23, 30).getTimeInMillis(),
				Alarms.calculateAlarm(alarm(23, 30, tuesday), tuesdayNight));
	}

	@Test
	public void afterBootOrAClockChangeTheNextAlertIsSetAndExpiredOneTimeEntriesAreOff() {
		Calendar now = Calendar.getInstance();
		Alarms.Alarm once = alarm(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 0);
		Alarms.saveAlarm(app, once);
		// 0x7f sets all seven day bits, so this entry repeats daily; the modulo wraps hour 23 to
		// 0.
		Alarms.Alarm daily = alarm((now.get(Calendar.HOUR_OF_DAY) + 1) % 24, now.get(Calendar.MINUTE), 0x7f);
		Alarms.saveAlarm(app, daily);
		Alarms.Alarm off = alarm(3, 0, 0);
		off.enabled = false;
		Alarms.saveAlarm(app, off);

		app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		// The one-time entry at the current minute counts as passed, so its next time is a day
		// away, and the daily entry an hour ahead is the one scheduled.
		assertEquals(daily.time, alarmManager.peekNextScheduledAlarm().triggerAtTime);

		// With a cut-off two days ahead, only the enabled one-time entry is turned off; the
		// repeating entry stays on and the disabled one stays off.
		Alarms.disableExpiredAlarms(app, System.currentTimeMillis() + Duration.ofDays(2).toMillis());
		assertFalse(Alarms.getAlarm(app, once.id).enabled);
		assertTrue(Alarms.getAlarm(app, daily.id).enabled);
		assertFalse(Alarms.getAlarm(app, off.id).enabled);
	}
}
