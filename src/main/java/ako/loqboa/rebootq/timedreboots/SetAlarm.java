/*
 * Loads the entry named by the intent's id, or builds a new one, fills a 24-hour time picker and
 * seven day checkboxes from it, and on save writes them back into the same Alarm object. Saving
 * then stores it, reschedules the one pending alert and, for an entry left on, shows how long
 * until the due time that saveAlarm has just computed.
 */
package ako.loqboa.rebootq.timedreboots;

import ako.loqboa.rebootq.R;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Edits one timed reboot: its time, the days it repeats on and whether it is on. Saving stores it,
 * sets the next alert and tells how long until it is due.
 */
public class SetAlarm extends SherlockActivity {
	final Context mContext = this;
	private Alarms.Alarm mAlarm;
	/**
	 * Checkbox i matches bit i of daysOfWeek, that is, day Calendar.SUNDAY + i.
	 */
	private final CheckBox[] mDays = new CheckBox[7];

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_alarm);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.timedRebootEditTitle);

		// Without the extra the lookup is for id -1; a null result means a new entry.
		mAlarm = Alarms.getAlarm(mContext, getIntent().getIntExtra(Alarms.ALARM_ID, -1));
		if (mAlarm == null) {
			// A new entry starts at the current time, on, once.
			mAlarm = new Alarms.Alarm();
			Calendar c = Calendar.getInstance();
			mAlarm.hour = c.get(Calendar.HOUR_OF_DAY);
			mAlarm.minutes = c.get(Calendar.MINUTE);
		}

		final TimePicker timePicker = (TimePicker) findViewById(R.id.tpAlarmTime);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(mAlarm.hour);
		timePicker.setCurrentMinute(mAlarm.minutes);

		String[] dayNames = new DateFormatSymbols().getShortWeekdays();
		LinearLayout days = (LinearLayout) findViewById(R.id.llAlarmDays);
		for (int i = 0; i < 7; i++) {
			mDays[i] = new CheckBox(mContext);
			mDays[i].setText(dayNames[Calendar.SUNDAY + i]);
			// A new entry has daysOfWeek 0, so all boxes start unchecked and it runs once.
			mDays[i].setChecked((mAlarm.daysOfWeek & (1 << i)) != 0);
			days.addView(mDays[i]);
		}

		final CheckBox enabled = (CheckBox) findViewById(R.id.cbAlarmEnabled);
		enabled.setChecked(mAlarm.enabled);

		findViewById(R.id.btnAlarmSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlarm.hour = timePicker.getCurrentHour();
				mAlarm.minutes = timePicker.getCurrentMinute();
				// Cleared first so that days unchecked since loading drop out of the mask.
				mAlarm.daysOfWeek = 0;
				for (int i = 0; i < 7; i++) {
					if (mDays[i].isChecked()) mAlarm.daysOfWeek |= 1 << i;
				}
				mAlarm.enabled = enabled.isChecked();
				// Gives a new entry its id and sets mAlarm.time, which the toast below reads, so
				// it has to come before the toast.
				Alarms.saveAlarm(mContext, mAlarm);
				Alarms.setNextAlert(mContext);
				if (mAlarm.enabled) {
					String next = mContext.getString(R.string.settingsActivatedRebootIntervalToast);
					Toast.makeText(mContext, next + " " + formatToast(mContext, mAlarm.time), Toast.LENGTH_LONG).show();
				}
				finish();
			}
		});
	}

	/**
	 * Tells how long from now the given time is, in days, hours and minutes, rounded down to the
	 * whole minute.
	 */
	public static String formatToast(Context context, long timeInMillis) {
		long delta = timeInMillis - System.currentTimeMillis();
		// Minutes are taken modulo 60 and hours are split into days below: 90,061,000 ms ahead
		// gives 25 hours and 1501 minutes, shown as 1 day, 1 hour, 1 minute.
		long minutes = delta / (60 * 1000) % 60;
		long hours = delta / (60 * 60 * 1000);
		return context.getString(R.string.timedRebootToast, hours / 24, hours % 24, minutes);
	}
}
