/*
 * Shows every stored timed reboot in a list that is rebuilt from Alarms on each resume, so edits
 * made in SetAlarm appear on return. The row checkbox and the long-tap delete both change the
 * store, and each of them then calls Alarms.setNextAlert so the single pending alert follows the
 * stored entries.
 */
package ako.loqboa.rebootq.timedreboots;

import ako.loqboa.rebootq.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Lists the timed reboots. A tap opens one in SetAlarm, its checkbox turns it on or off, a long
 * tap deletes it, and the menu adds a new one.
 */
public class AlarmClock extends SherlockListActivity {
	final Context mContext = this;
	private final int MENU_ADD = 0;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Shown in the action bar with its text when there is room, else in the overflow menu.
		menu.add(0, MENU_ADD, 0, R.string.timedRebootAdd).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_ADD:
				startActivity(new Intent(mContext, SetAlarm.class));
				return true;
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The Sherlock theme has to be set before super.onCreate, which builds the action bar from
		// it.
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.settingsManageTimedRebootsTitle);

		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final Alarms.Alarm alarm = (Alarms.Alarm) parent.getItemAtPosition(position);
				new AlertDialog.Builder(mContext)
				.setMessage(R.string.timedRebootDeleteQuestion)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deleting first and rescheduling after lets setNextAlert pick the next
						// entry, or cancel the alert when none is left on; refresh then drops the
						// row.
						Alarms.deleteAlarm(mContext, alarm.id);
						Alarms.setNextAlert(mContext);
						refresh();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
				// Returning true consumes the long tap, so onListItemClick does not also open the
				// entry.
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Alarms.Alarm alarm = (Alarms.Alarm) l.getItemAtPosition(position);
		// Passing the id makes SetAlarm edit this entry; the add menu sends no id, which starts a
		// new one.
		startActivity(new Intent(mContext, SetAlarm.class).putExtra(Alarms.ALARM_ID, alarm.id));
	}

	private void refresh() {
		// Short weekday names are indexed by the Calendar constants SUNDAY (1) to SATURDAY (7).
		final String[] dayNames = new DateFormatSymbols().getShortWeekdays();
		// Resource id 0 is never inflated, since getView below builds every row itself.
		setListAdapter(new ArrayAdapter<Alarms.Alarm>(mContext, 0, Alarms.getAlarms(mContext)) {
			@Override
			public View getView(int position, View row, ViewGroup parent) {
				if (row == null) {
					row = View.inflate(mContext, R.layout.alarm_row, null);
				}
				final Alarms.Alarm alarm = getItem(position);
				((TextView) row.findViewById(R.id.tvAlarmTime)).setText(String.format("%02d:%02d", alarm.hour, alarm.minutes));
				String days = "";
				for (int i = 0; i < 7; i++) {
					// Bit i stands for Calendar.SUNDAY + i, so a daysOfWeek of 34 (bits 1 and 5)
					// lists Monday and Friday.
					if ((alarm.daysOfWeek & (1 << i)) != 0) days += dayNames[Calendar.SUNDAY + i] + " ";
				}
				((TextView) row.findViewById(R.id.tvAlarmDays)).setText(days.length() > 0 ? days : getString(R.string.timedRebootOnce));
				CheckBox enabled = (CheckBox) row.findViewById(R.id.cbAlarmEnabled);
				enabled.setChecked(alarm.enabled);
				// A reused row gets a new listener on each bind, so a tap acts on the entry now
				// shown in that row.
				enabled.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alarm.enabled = ((CheckBox) v).isChecked();
						// saveAlarm recomputes the due time from the new state, or stores 0 when
						// off, before the alert is rescheduled.
						Alarms.saveAlarm(mContext, alarm);
						Alarms.setNextAlert(mContext);
					}
				});
				return row;
			}
		});
	}
}
