/*
 * Restores background work from stored settings whenever a broadcast arrives. It starts
 * OnOffService if either auto reboot switch is on, and it re-arms or cancels the interval alarm to
 * match the stored interval flag.
 */
package ako.loqboa.rebootq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class BootIntentReceiver extends BroadcastReceiver {
	private static final String TAG = "FRP_BootIntentReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        		
		// These literal keys match PREF_KEY_AUTOREBOOT_UNLOCK and PREF_KEY_AUTOREBOOT_LOCK; both
		// default to off.
		boolean autoReboot = prefs.getBoolean("autoreboot", false);
		boolean autoReboot_off = prefs.getBoolean("autoreboot_off", false);
		
		if( autoReboot || autoReboot_off ) {
			
			Intent svcB = new Intent(context, OnOffService.class);		
			context.startService(svcB);
			
		}
		
		boolean autoIntervalRebootEnabled = prefs.getBoolean(AutorebootPreferences.PREF_KEY_INTERVAL_ENABLED, false);
	    	
	    // When the flag is on, the alarm is armed with the stored interval, or 20 minutes if none
	    // is stored.
	    if(autoIntervalRebootEnabled) {

	    	int mInterval = AutorebootPreferences.getCurrentInterval(context);

	    	AutorebootPreferences.setAlarm(context, mInterval);
	    	Log.i(TAG, "Alarm set!");
	    	
	    } else {
	    	
		    AutorebootPreferences.cancelAlarm(context);
		    Log.i(TAG, "Alarm cancelled!");
	    }

	}	

}
