package ako.loqboa.rebootq.timedreboots;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Storage of the timed reboots, and the scheduling of the next one. A timed reboot has an hour,
 * minutes, the days of the week it repeats on (bit i is Calendar.SUNDAY + i; none means once) and
 * an on/off state.
 */
public class Alarms {

	/** Extra holding the id of the entry SetAlarm edits; none means a new entry. */
	public static final String ALARM_ID = "alarm_id";

	public static class Alarm {
		public int id = -1;
		public int hour;
		public int minutes;
		public int daysOfWeek;
		public boolean enabled = true;
		/** The time the entry is set for, kept so a one-time entry can be found expired. */
		public long time;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, "timedreboots.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE alarms (_id INTEGER PRIMARY KEY, hour INTEGER, minutes INTEGER, daysofweek INTEGER, enabled INTEGER, alarmtime INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private static SQLiteDatabase db(Context context) {
		return new DatabaseHelper(context.getApplicationContext()).getWritableDatabase();
	}

	/** All entries, sorted by time of day. */
	public static List<Alarm> getAlarms(Context context) {
		return query(context, null, null);
	}

	public static Alarm getAlarm(Context context, int id) {
		List<Alarm> alarms = query(context, "_id = ?", new String[] { String.valueOf(id) });
		return alarms.isEmpty() ? null : alarms.get(0);
	}

	private static List<Alarm> query(Context context, String selection, String[] args) {
		List<Alarm> alarms = new ArrayList<Alarm>();
		SQLiteDatabase db = db(context);
		Cursor c = db.query("alarms", new String[] { "_id", "hour", "minutes", "daysofweek", "enabled", "alarmtime" },
				selection, args, null, null, "hour, minutes");
		while (c.moveToNext()) {
			Alarm alarm = new Alarm();
			alarm.id = c.getInt(0);
			alarm.hour = c.getInt(1);
			alarm.minutes = c.getInt(2);
			alarm.daysOfWeek = c.getInt(3);
			alarm.enabled = c.getInt(4) == 1;
			alarm.time = c.getLong(5);
			alarms.add(alarm);
		}
		c.close();
		db.close();
		return alarms;
	}

	/** Stores a new or changed entry, with the time it is next due; returns its id. */
	public static int saveAlarm(Context context, Alarm alarm) {
		alarm.time = alarm.enabled ? calculateAlarm(alarm, Calendar.getInstance()) : 0;
		ContentValues values = new ContentValues();
		values.put("hour", alarm.hour);
		values.put("minutes", alarm.minutes);
		values.put("daysofweek", alarm.daysOfWeek);
		values.put("enabled", alarm.enabled ? 1 : 0);
		values.put("alarmtime", alarm.time);
		SQLiteDatabase db = db(context);
		if (alarm.id < 0) {
			alarm.id = (int) db.insert("alarms", null, values);
		} else {
			db.update("alarms", values, "_id = ?", new String[] { String.valueOf(alarm.id) });
		}
		db.close();
		return alarm.id;
	}

	public static void deleteAlarm(Context context, int id) {
		SQLiteDatabase db = db(context);
		db.delete("alarms", "_id = ?", new String[] { String.valueOf(id) });
		db.close();
	}

	/**
	 * The next time the entry is due after now: today if its time is still ahead, else a later
	 * day, and for a repeating entry the first of its days.
	 */
	static long calculateAlarm(Alarm alarm, Calendar now) {
		Calendar c = (Calendar) now.clone();
		c.set(Calendar.HOUR_OF_DAY, alarm.hour);
		c.set(Calendar.MINUTE, alarm.minutes);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (!c.after(now)) {
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		if (alarm.daysOfWeek != 0) {
			while ((alarm.daysOfWeek & (1 << (c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY))) == 0) {
				c.add(Calendar.DAY_OF_YEAR, 1);
			}
		}
		return c.getTimeInMillis();
	}

	/**
	 * Sets one alert for the soonest enabled entry, naming it in the alert, or cancels the alert
	 * when none is on.
	 */
	public static void setNextAlert(Context context) {
		Calendar now = Calendar.getInstance();
		Alarm soonest = null;
		long next = Long.MAX_VALUE;
		for (Alarm alarm : getAlarms(context)) {
			long time = calculateAlarm(alarm, now);
			if (alarm.enabled && time < next) {
				soonest = alarm;
				next = time;
			}
		}
		Intent intent = new Intent(context, AlarmReceiver.class);
		if (soonest != null) intent.putExtra(ALARM_ID, soonest.id);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (soonest == null) {
			am.cancel(sender);
		} else {
			if (Log.LOGV) {
				Log.v("Next timed reboot at " + Log.formatTime(next));
			}
			am.set(AlarmManager.RTC_WAKEUP, next, sender);
		}
	}

	/** Turns off the one-time entries whose time has come. */
	public static void disableExpiredAlarms(Context context) {
		disableExpiredAlarms(context, System.currentTimeMillis());
	}

	static void disableExpiredAlarms(Context context, long now) {
		for (Alarm alarm : getAlarms(context)) {
			if (alarm.enabled && alarm.daysOfWeek == 0 && alarm.time <= now) {
				Log.i("Disabling expired timed reboot " + alarm.id);
				alarm.enabled = false;
				saveAlarm(context, alarm);
			}
		}
	}
}
