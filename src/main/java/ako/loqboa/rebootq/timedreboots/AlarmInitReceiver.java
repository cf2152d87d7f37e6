package ako.loqboa.rebootq.timedreboots;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * AlarmInitReceiver receives events that indicate that alarm related state must be
 * re-computed.
 */
public class AlarmInitReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(final Context context, Intent intent) {
		// Every action is handled the same way. The action is only used for logging.
		final String action = intent.getAction();
		// LOGV is a false constant, so this is skipped.
		if (Log.LOGV) {
			Log.v("AlarmInitReceiver " + action);
		}

		/**
		 * disable expired alarms
		 */
		Alarms.disableExpiredAlarms(context);

		/**
		 * Set the next alert for any Alarms that are enabled.
		 */
		Alarms.setNextAlert(context);
	}

}
