/*
 * Reacts to an alarm broadcast by reading the default shared preferences. Only when
 * "autoreboot_interval_enabled" is true does it start the DoReboot activity, with an extra marking
 * the reboot as interval-triggered. Otherwise the broadcast is just logged.
 */
package ako.loqboa.rebootq.timedreboots;

import ako.loqboa.rebootq.DoReboot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * BroadcastReceiver that reboots the device when the interval alarm fires,
 * if interval autoreboot is enabled.
 */
public class RepeatingAlarmReceiver extends BroadcastReceiver {
    public static final int ALARM_REQUEST_CODE = 3600;
    private static final String TAG = "FRP_RepeatingAlarmReceiver";
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
    	
        // Overwritten on each broadcast; it is only used within this call.
        mContext = context;
        android.util.Log.i(TAG, "Alarm broadcast received!");

        /*
         * Read settings for periodic reboot
         */
        
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // A missing preference reads as false, so no reboot happens until the setting has been
        // stored as enabled.
        boolean intervalAutorebootActivated = mPrefs.getBoolean("autoreboot_interval_enabled", false);
        if (intervalAutorebootActivated) {
        	android.util.Log.i(TAG, "Interval reached, rebooting now...");
            Intent intentReset = new Intent(mContext, DoReboot.class);
            intentReset.putExtra("extra_autoreboot_interval", true);
            // Starting an activity from a receiver's non-Activity context needs
            // FLAG_ACTIVITY_NEW_TASK.
            intentReset.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intentReset);
        }
    }

}
