package ako.loqboa.rebootq.timedreboots;

import ako.loqboa.rebootq.DoReboot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alert of the next timed reboot: starts the reboot, turns the entry off when it is a
 * one-time one, and sets the alert for the next entry.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("Timed reboot alert received");
		Intent reboot = new Intent(context, DoReboot.class);
		reboot.putExtra(DoReboot.EXTRA_AUTOREBOOT_SCHEDULE, true);
		// A receiver context has no task, and startActivity throws without NEW_TASK.
		reboot.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(reboot);

		Alarms.Alarm alarm = Alarms.getAlarm(context, intent.getIntExtra(Alarms.ALARM_ID, -1));
		if (alarm != null && alarm.daysOfWeek == 0) {
			alarm.enabled = false;
			Alarms.saveAlarm(context, alarm);
		}
		Alarms.setNextAlert(context);
	}
}
