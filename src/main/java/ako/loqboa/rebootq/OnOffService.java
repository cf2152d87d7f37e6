package ako.loqboa.rebootq;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Runs while auto-reboot on unlock or on lock is on. It listens for the screen going on (unlock)
 * and off (lock) and starts DoReboot as its settings say. In safe mode it runs in the foreground
 * with an ongoing notification, so the system keeps it alive.
 */
public class OnOffService extends Service {
	private static final String TAG = "FRP_OnOffService";
	public static final String INTENT_ACTION_FOREGROUND = "ako.loqboa.rebootq.INTENT_ACTION_FOREGROUND";
	public static final String INTENT_ACTION_BACKGROUND = "ako.loqboa.rebootq.INTENT_ACTION_BACKGROUND";
	private static final int NOTIFICATION_ID = 1;

	public static boolean serviceRunning = false;
	/** Set before DoReboot is started by this service, so it uses the auto-reboot settings. */
	public static boolean autoRebooted = false;
	/** Set as well when the reboot came from the screen going off. */
	public static boolean autoRebootedOnOff = false;

	private final BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				if (prefs.getBoolean(AutorebootPreferences.PREF_KEY_AUTOREBOOT_LOCK, false)) {
					autoRebooted = true;
					autoRebootedOnOff = true;
					startReboot(context, DoReboot.EXTRA_AUTOREBOOT_ON_OFF);
				}
			} else if (prefs.getBoolean(AutorebootPreferences.PREF_KEY_AUTOREBOOT_UNLOCK, false)) {
				autoRebooted = true;
				startReboot(context, DoReboot.EXTRA_AUTOREBOOT_ON_ON);
			}
		}
	};

	private static void startReboot(Context context, String extra) {
		Log.i(TAG, "Auto-reboot: " + extra);
		Intent i = new Intent(context, DoReboot.class);
		i.putExtra(extra, true);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(mScreenReceiver, filter);
		serviceRunning = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent == null ? null : intent.getAction();
		boolean safeMode = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean(AutorebootPreferences.PREF_KEY_AUTOREBOOT_SAFEMODE, false);
		if (INTENT_ACTION_FOREGROUND.equals(action) || (action == null && safeMode)) {
			PendingIntent settings = PendingIntent.getActivity(this, 0, new Intent(this, AutorebootPreferences.class), 0);
			Notification notification = new Notification.Builder(this)
					.setSmallIcon(R.drawable.app_icon)
					.setContentTitle(getString(R.string.app_name))
					.setContentText(getString(R.string.serviceNotificationText))
					.setContentIntent(settings)
					.setOngoing(true)
					.build();
			startForeground(NOTIFICATION_ID, notification);
		} else if (INTENT_ACTION_BACKGROUND.equals(action)) {
			stopForeground(true);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mScreenReceiver);
		stopForeground(true);
		serviceRunning = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
