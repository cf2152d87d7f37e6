/*
 * Settings screen for automatic reboots. It shows the preference XML, starts or stops OnOffService
 * as the two auto reboot switches change, and moves that service between foreground and background
 * through action intents. For interval reboots it schedules or cancels a repeating RTC_WAKEUP
 * alarm to RepeatingAlarmReceiver. The interval is kept in default SharedPreferences, in minutes,
 * under PREF_KEY_INTERVAL. A time picker edits it, and onTimeSet stores it, re-arms the alarm and
 * shows a toast with the next reboot time. The static getCurrentInterval, setAlarm and cancelAlarm
 * are also called from BootIntentReceiver, so they take a Context and use no instance state.
 */
package ako.loqboa.rebootq;

import ako.loqboa.rebootq.timedreboots.AlarmClock;
import ako.loqboa.rebootq.timedreboots.RepeatingAlarmReceiver;
import ako.loqboa.rebootq.timedreboots.SetAlarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.Calendar;

import org.jraf.android.backport.switchwidget.SwitchPreference;

public class AutorebootPreferences extends SherlockPreferenceActivity implements TimePickerDialog.OnTimeSetListener {
	
	/**
	 * Alias for the activity, used inside the anonymous listeners where this would mean the
	 * listener.
	 */
	final Context mContext = this;
	
	final String TAG = "FRP_AutorebootPreferences";
	
	/**
	 * BootIntentReceiver reads these two switch keys by their literal strings, so renaming them
	 * here alone would stop its check from finding the stored values.
	 */
	public static final String PREF_KEY_AUTOREBOOT_UNLOCK = "autoreboot";
	public static final String PREF_KEY_AUTOREBOOT_LOCK = "autoreboot_off";
	public static final String PREF_KEY_AUTOREBOOT_SAFEMODE = "autoreboot_safemode";
	
	public static final String PREF_KEY_INTERVAL = "autoreboot_interval";
	public static final String PREF_KEY_INTERVAL_ENABLED = "autoreboot_interval_enabled";

	/**
	 * Both auto reboot switches share this listener. The framework calls it before storing the new
	 * value, so isChecked() on the switches still reports the old state. That is why the key of
	 * the switch being turned off is forced to false below, before the code decides whether both
	 * are off.
	 */
	Preference.OnPreferenceChangeListener mAutoRebootPreferenceChangedListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference mPreference, Object mValue) {
			
			if(((Boolean)mValue) == true) {

				// serviceRunning is a static flag on OnOffService; it prevents a second
				// startService when the other switch has already started the service.
				if(!OnOffService.serviceRunning) {
					try {
						
						Intent svc = new Intent(mContext, OnOffService.class);
						startService(svc);
						
					} catch (Exception e) {
						Log.e(TAG, "SERVICE CREATION PROBLEM", e);
					}
				}		
				
				CheckBoxPreference safeModePref = (CheckBoxPreference) findPreference(PREF_KEY_AUTOREBOOT_SAFEMODE);
				// Safe mode only matters while some auto reboot switch is on, so it is enabled
				// here and disabled again when both go off.
				safeModePref.setEnabled(true);
				
				
			} else {
				
				SwitchPreference autoRebootPref = (SwitchPreference) findPreference(PREF_KEY_AUTOREBOOT_UNLOCK);
				SwitchPreference autoRebootOffPref = (SwitchPreference) findPreference(PREF_KEY_AUTOREBOOT_LOCK);

				boolean autoReboot = autoRebootPref.isChecked();
				boolean autoReboot_off = autoRebootOffPref.isChecked();
				
				// Example: unlock and lock are both on and the user turns lock off. autoReboot
				// stays true and autoReboot_off becomes false, so the service keeps running.
				if( mPreference.getKey().equals(PREF_KEY_AUTOREBOOT_LOCK) ) {
					autoReboot_off = false;
				} else if( mPreference.getKey().equals(PREF_KEY_AUTOREBOOT_UNLOCK) ) { 
					autoReboot = false;
				}				
				
				// The service is stopped only when neither switch will remain on after this
				// change.
				if(!autoReboot && !autoReboot_off) {
					
					try {
						
						Log.i(TAG, "Stopping service...");
						
						Intent svc = new Intent(mContext, OnOffService.class);
						stopService(svc);
						
						CheckBoxPreference safeModePref = (CheckBoxPreference) findPreference(PREF_KEY_AUTOREBOOT_SAFEMODE);
						safeModePref.setEnabled(false);
						
					} catch (Exception e) {
						Log.e(TAG, "SERVICE STOPPING PROBLEM", e);
					}
				
				}
			}
			
			// Returning true in every branch lets the framework store the new value.
			return true;
		}
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean retval = true;
	    // The home item, which onCreate shows as an up arrow, just closes this screen.
	    if(item.getItemId() == android.R.id.home) {
	    		
	    	finish();
	    	
	    } else {	    	
	    	retval = super.onOptionsItemSelected(item);	    	
	    }
	    return retval;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate so the Sherlock action bar uses it.
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);		
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.settingsAutoRebootScreenTitle);
		
		// Every findPreference below expects its key to exist in autoreboot_prefs. A missing key
		// returns null, which throws a NullPointerException when the listener is set.
		addPreferencesFromResource(R.xml.autoreboot_prefs);
		
		SwitchPreference autoRebootPref = (SwitchPreference) findPreference(PREF_KEY_AUTOREBOOT_UNLOCK);		
		autoRebootPref.setOnPreferenceChangeListener(mAutoRebootPreferenceChangedListener);
		
		SwitchPreference autoRebootOffPref = (SwitchPreference) findPreference(PREF_KEY_AUTOREBOOT_LOCK);		
		autoRebootOffPref.setOnPreferenceChangeListener(mAutoRebootPreferenceChangedListener);
		
		Preference customManageTimedRebootsPref = findPreference("managetimedreboots");
		customManageTimedRebootsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				startActivity(new Intent(mContext, AlarmClock.class));
				
				return true;
			}
		});
		
		SwitchPreference intervalAutoRebootPref = (SwitchPreference) findPreference(PREF_KEY_INTERVAL_ENABLED);	
		intervalAutoRebootPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference mPreference, Object mValue) {

				// Turning interval reboots on arms the alarm with the stored interval (20 minutes
				// if none is stored) and reports the next time; turning them off cancels the
				// alarm.
				if(((Boolean)mValue) == true) {
					
					int currentInterval = getCurrentInterval(mContext);
					
					AutorebootPreferences.setAlarm(mContext, currentInterval);
					
					AutorebootPreferences.showIntervalAutorebootToast(mContext, currentInterval);
					
				} else {
							
					AutorebootPreferences.cancelAlarm(mContext);
					
				}
				
				return true;
			}
		});
		
		CheckBoxPreference safeModePref = (CheckBoxPreference) findPreference(PREF_KEY_AUTOREBOOT_SAFEMODE);
		safeModePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference mPreference, Object mValue) {
				
				// The intent action tells OnOffService whether to run in the foreground;
				// startService delivers the action whether or not the service is already running.
				if(((Boolean)mValue) == true) {					
					
					Intent svc = new Intent(mContext, OnOffService.class);
					svc.setAction("ako.loqboa.rebootq.INTENT_ACTION_FOREGROUND");
					startService(svc);
					
					Log.i(TAG, "Started service in foreground");
					
				} else {
					
					Intent svc = new Intent(mContext, OnOffService.class);
					svc.setAction("ako.loqboa.rebootq.INTENT_ACTION_BACKGROUND");
					startService(svc);
					
					Log.i(TAG, "Started service in background");
					
				}
				
				return true;
			}
			
		});
		
		// The initial enabled state follows the same rule as the shared listener: safe mode is
		// disabled only when both switches are off.
		if( (!autoRebootPref.isChecked()) && (!autoRebootOffPref.isChecked()) ) {
			safeModePref.setEnabled(false);
		}
		else {
			safeModePref.setEnabled(true);
		}
		
		Preference mTimePref = findPreference(PREF_KEY_INTERVAL);
		mTimePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference mPreference) {
				
				showTimePicker();				
				
				return true;
			}
		});

	}
		
	private void showTimePicker() {
		
		// Example: 95 minutes gives hour 1 and minute 35 in the 24-hour picker, whose result comes
		// back through onTimeSet.
		int mInterval = getCurrentInterval(mContext); // Interval in minutes
		int mHour = mInterval/60;
		int mMinutes = mInterval - (mHour*60);		
		String timepicker_title = mContext.getResources().getString(R.string.settingsManageRebootIntervalTitle);
										
		TimePickerDialog mTimePickerDialog = new TimePickerDialog(this, this, mHour, mMinutes, true);
		mTimePickerDialog.setTitle(timepicker_title);
		mTimePickerDialog.show();
	}
	
	public static int getCurrentInterval(Context context) {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Falls back to 20 minutes when nothing is stored. The method is static so the receiver
		// and the listeners can read it without an activity.
		int mInterval = prefs.getInt(PREF_KEY_INTERVAL, 20);
		
		return mInterval;
	}
	
	private static void showIntervalAutorebootToast(Context context, int minutes) {
		
		int hours = 0;
		
		// Splits the value into hours and minutes. Below 59 the split is skipped; at exactly 59 it
		// gives 0 hours and 59 minutes, the same result.
		if(minutes >= 59) {
			hours = minutes/60;
			minutes = minutes%60;
		}
		
		Calendar c = Calendar.getInstance();		
		c.setTimeInMillis(System.currentTimeMillis());
		
		int nowHour = c.get(Calendar.HOUR_OF_DAY);
		int nowMinute = c.get(Calendar.MINUTE);
		
		// Calendar is lenient by default, so overflowing fields roll over. At 14:50 with 90
		// minutes, hour 15 and minute 80 become 16:20.
		c.set(Calendar.HOUR_OF_DAY, nowHour+hours);
		c.set(Calendar.MINUTE, nowMinute+minutes);
	    c.set(Calendar.SECOND, 0);
	    c.set(Calendar.MILLISECOND, 0);
		
		String toastText = SetAlarm.formatToast(context, c.getTimeInMillis());
		String toastNextAutoreboot = context.getResources().getString(R.string.settingsActivatedRebootIntervalToast);
		
		Toast.makeText(context, toastNextAutoreboot+" "+toastText, Toast.LENGTH_SHORT).show();
		
	}
	
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		
		// The picked hour and minute are read as a duration, not a clock time: 01:30 means 90
		// minutes.
		int mInterval = (hourOfDay*60) + minute;		
		
		Log.i(TAG, "New interval: "+hourOfDay+":"+minute+" (minutes: "+mInterval+")");
		
		// A 00:00 pick is stored as one minute, so the alarm never gets a zero period.
		if(mInterval == 0) mInterval = 1;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor prefs_edit = prefs.edit();
						
		prefs_edit.putInt(PREF_KEY_INTERVAL, mInterval);
		// commit writes synchronously, so the new interval is stored before the alarm is re-armed
		// with the same value.
		prefs_edit.commit();
		
		setAlarm(mContext, mInterval);
		
		showIntervalAutorebootToast(mContext, mInterval);
		
	}
	
	public static void setAlarm(Context context, int interval) {
		
		Intent AlarmIntent = new Intent(context, RepeatingAlarmReceiver.class);
		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this receiver and request code
		// before making a new one; cancelAlarm builds the same pair.
		PendingIntent pendingIntent = PendingIntent.getBroadcast( context, RepeatingAlarmReceiver.ALARM_REQUEST_CODE, AlarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
		// The alarm first fires one interval from now, then every interval after that. The product
		// is int arithmetic; the picker maximum of 1439 minutes gives 86,340,000 ms, which is well
		// within int range.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+(interval*60*1000), (interval*60*1000), pendingIntent);
		
	}
	
	/**
	 * Must build the same Intent target and request code ALARM_REQUEST_CODE as setAlarm, or the
	 * alarm manager finds no matching alarm to cancel.
	 */
	public static void cancelAlarm(Context context) {
		
		Intent AlarmIntent = new Intent(context, RepeatingAlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast( context, RepeatingAlarmReceiver.ALARM_REQUEST_CODE, AlarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
		alarmManager.cancel(pendingIntent);
		
	}
	
}
