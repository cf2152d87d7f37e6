/*
 * Activity with no layout of its own that restarts running apps and reports the result. onCreate
 * loads the exclusion list and the launch extras, then posts killAll to run 10 ms later on the
 * main thread. killAll skips filtered processes, calls restartPackage on the rest, collects their
 * labels in toastList and compares available memory before and after. The static
 * OnOffService.autoRebooted flag, the interval or schedule extras, or neither of these decides
 * which report setting it reads. A second posted runnable then finishes the activity.
 */
package ako.loqboa.rebootq;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DoReboot extends Activity {
	
	/**
	 * Alias for the activity, used where a Context or preferences lookup is needed.
	 */
	final Context myApp = this;
	
	final String TAG = "FRP_DoReboot";
	
	private ActivityManager am;	
	
	/* Processes that are never restarted */
	private String[] SystemProcessList =
		{"com.seb.SLWP", "gs.akira.digitalrain", "com.android.wallpaper", "com.kalicinscy.wallpaper.starfield", "com.speedymarks.android.wallpaper.compass",
		"com.lulu.mobile.ripple.wallpaper", "com.kalicinscy.wallpaper.bubblewrap", "de.leihwelt.android.lw.fancy", "de.leihwelt.android.lw.fancystripes",
		"com.appsoidapps.livecubes", "com.speedymarks.android.wallpaper.swirl", "com.bss.magicpaint", "com.kalicinscy.wallpaper.plasmaglobe", "com.discoverdroid.mystify",
		"com.expertiseandroid.wallpaper.droids",":"};
	
	/**
	 * excludeList holds the user's exclusion entries, loaded by getArrayList. toastList gathers "-
	 * label" lines for restarted apps, and getToastList sorts them.
	 */
	ArrayList<String> excludeList = new ArrayList<String>();
	ArrayList<String> toastList = new ArrayList<String>();
	
	/**
	 * These defaults are replaced in onCreate by string resources. killAll then prepends the
	 * freed-memory line to toastMessage.
	 */
	private String toastMessage = "已关闭/已重启以下进程：\n=================================\n\n";
	private String memoryMessage = "已释放内存：";
		
	/**
	 * Filled from the launching intent's extras in onCreate. Only the interval and schedule flags
	 * change which report setting killAll reads.
	 */
	private boolean flag_autoreboot_on_off = false;
	private boolean flag_autoreboot_on_on = false;
	private boolean flag_autoreboot_interval = false;
	private boolean flag_autoreboot_schedule = false;

	public static final String EXTRA_AUTOREBOOT_ON_OFF = "extra_autoreboot_on_off";
	public static final String EXTRA_AUTOREBOOT_ON_ON = "extra_autoreboot_on_on";
	public static final String EXTRA_AUTOREBOOT_INTERVAL = "extra_autoreboot_interval";
	public static final String EXTRA_AUTOREBOOT_SCHEDULE = "extra_autoreboot_schedule";

	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		am = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
		getArrayList();
		toastList.clear();
		memoryMessage = this.getResources().getString(R.string.toastMemoryMessage);
		this.toastMessage = this.getResources().getString(R.string.toastRestartedMessage);		
		
		Intent startUpIntent = this.getIntent();
		this.flag_autoreboot_on_off = startUpIntent.getBooleanExtra(EXTRA_AUTOREBOOT_ON_OFF, false);
		this.flag_autoreboot_on_on = startUpIntent.getBooleanExtra(EXTRA_AUTOREBOOT_ON_ON, false);
		this.flag_autoreboot_interval = startUpIntent.getBooleanExtra(EXTRA_AUTOREBOOT_INTERVAL, false);

		this.flag_autoreboot_schedule = startUpIntent.getBooleanExtra(EXTRA_AUTOREBOOT_SCHEDULE, false);
		
		// Each extra is removed from the activity's intent once read, so a later getIntent on the
		// same object no longer carries it.
		if(this.flag_autoreboot_on_off)	getIntent().removeExtra(EXTRA_AUTOREBOOT_ON_OFF);
		if(this.flag_autoreboot_on_on) 	getIntent().removeExtra(EXTRA_AUTOREBOOT_ON_ON);
		if(this.flag_autoreboot_interval) getIntent().removeExtra(EXTRA_AUTOREBOOT_INTERVAL);
		if(this.flag_autoreboot_schedule) getIntent().removeExtra(EXTRA_AUTOREBOOT_SCHEDULE);
		
		// removeCallbacks keeps at most one run pending. The short delay lets onCreate return
		// before the work runs on the main thread.
		mHandler.removeCallbacks(killAllTask);
		mHandler.postDelayed(killAllTask, 10);
	}
	
	private Runnable killAllTask = new Runnable() {
		public void run() {
			killAll();
		}
	};	
	
	/**
	 * Refreshes mi and returns available memory in whole MB: 536,870,912 bytes gives 512.
	 */
	private long getMemoryFootprint(ActivityManager.MemoryInfo mi) {
		
		am.getMemoryInfo(mi);
		
		return mi.availMem/1024L/1024L;
	}
	
	private void killAll() {
		PackageInfo myPinfo;
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		
		long memoryBefore = getMemoryFootprint(mi);
		
		try {	
						
			List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();				 

		    int taskSize = tasks.size();
			// A process is restarted only if its name contains no system list entry, does not
			// contain this app's package, and contains no user exclusion entry. Because the list
			// includes ":", every process name with a colon is skipped.
			for(int i = 0; i < taskSize; i++) {    
			
				ActivityManager.RunningAppProcessInfo currentTask = tasks.get(i);				
				boolean doAdd = true;
					
					int numSys = SystemProcessList.length;
				    for(int j=0; j < numSys; j++) {
				    	if(currentTask.processName.indexOf(SystemProcessList[j]) > -1) {
				    		doAdd = false;
				    	}
				    }
					
				    if(currentTask.processName.indexOf("ako.loqboa.rebootq") > -1) {
				    	doAdd = false;
				    }
				    
				    int numExcl = excludeList.size();
				    for(int j=0; j < numExcl; j++) {
				    	// Empty and "." entries are ignored because contains would match every
				    	// name, or every dotted name, and block all restarts.
				    	if( (currentTask.processName.contains(excludeList.get(j))) && (! excludeList.get(j).equals("")) && (! excludeList.get(j).equals(".")) ) {
				    		doAdd = false;
				    	}
				    }
				if(doAdd) {
						
					try {
						
						// The lookup runs before the restart. A process name that is not a package
						// name throws NameNotFoundException, so that process is neither restarted
						// nor listed.
						myPinfo = getPackageManager().getPackageInfo(currentTask.processName, 0);
						am.restartPackage(currentTask.processName);						
						toastList.add("- " + myPinfo.applicationInfo.loadLabel(getPackageManager()).toString());
							
					} catch (PackageManager.NameNotFoundException e) { /* Just Consume the Exception */ }
							
				}
			}
						
		} catch (SecurityException e) { /* Just Consume the Exception */ }
		
		long memoryAfter = getMemoryFootprint(mi);		
		long memoryFreed = memoryAfter - memoryBefore;		
		// Available memory can fall during the run, so a negative difference is shown as 0.
		// Example: 300 MB before and 340 MB after gives 40.
		if(memoryFreed < 0) memoryFreed = 0;
		
		toastMessage = memoryMessage + " " + memoryFreed + " MB\n\n" + toastMessage;
		
		String shortToastMessage = "";
		// The short message names the freed MB only when it is positive; otherwise it uses a
		// generic done message.
		if(memoryFreed > 0) {
			shortToastMessage = memoryMessage + " " + memoryFreed + " MB";
		} else {
			shortToastMessage = this.getResources().getString(R.string.toastRebootPerformedMessage);
		}
		
		// In this branch only the short toast appears, shown when displayautorebootmessage is on
		// (the default). A 150 ms vibration follows when vibrateonautoreboot_off is on and
		// autoRebootedOnOff is also set.
		if(OnOffService.autoRebooted  == true) {
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myApp);
			boolean autoRebootMessage = prefs.getBoolean("displayautorebootmessage", true);
			
			if(autoRebootMessage) Toast.makeText(this, shortToastMessage, Toast.LENGTH_SHORT).show();

			boolean autoRebootVibrateOnOff = prefs.getBoolean("vibrateonautoreboot_off", false);
			
			if(autoRebootVibrateOnOff) {
				if(OnOffService.autoRebootedOnOff) {
					
					int vibrationTime = 150;
					Vibrator mVibrator= (Vibrator) myApp.getSystemService(Context.VIBRATOR_SERVICE);
					mVibrator.vibrate(vibrationTime);				
					Log.i(TAG, "Vibrating to signal successful reboot...");
				
				}
			}
			
			// Both static flags are reset, so the next run is not treated as automatic unless they
			// are set again.
			OnOffService.autoRebooted = false;
			OnOffService.autoRebootedOnOff = false;
			
		} else {
			
			// Timed runs read timedRebootMessageDisplayOptions (default "message"). "dialog" opens
			// NotificationPopup with title, body and button extras, "message" shows the full list
			// in a long toast, and "memorymessage" shows the short toast; any other value shows
			// nothing.
			if (flag_autoreboot_interval || flag_autoreboot_schedule) {
				
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myApp);
				String notificationOption = prefs.getString("timedRebootMessageDisplayOptions", "message");

				if(notificationOption.equals("dialog")) {

					String restartedList = getToastList();

					Intent notificationIntent = new Intent(myApp, NotificationPopup.class);
					notificationIntent.putExtra("NotificationTitle", getString(R.string.persistenRebootNotificationTitle));
					notificationIntent.putExtra("NotificationBody", toastMessage + restartedList);
					notificationIntent.putExtra("NotificationButton", getString(R.string.persistenRebootNotificationButton));

					startActivity(notificationIntent);

				} else if(notificationOption.equals("message")) {

					String restartedList = getToastList();

					Toast.makeText(this, (toastMessage)  + restartedList, Toast.LENGTH_LONG).show();

				} else if(notificationOption.equals("memorymessage")) {

					Toast.makeText(this, shortToastMessage, Toast.LENGTH_SHORT).show();
				}

				flag_autoreboot_interval = false;
				flag_autoreboot_schedule = false;

			} else {
				
				// Manual runs read messageDisplayOptions (default "message") and handle only
				// "dialog" and "message"; any other value shows nothing.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myApp);
				String notificationOption = prefs.getString("messageDisplayOptions", "message");

				String restartedList = getToastList();

				if(notificationOption.equals("dialog")) {

					Intent notificationIntent = new Intent(myApp, NotificationPopup.class);
					notificationIntent.putExtra("NotificationTitle", getString(R.string.persistenRebootNotificationTitle));
					notificationIntent.putExtra("NotificationBody", toastMessage + restartedList);
					notificationIntent.putExtra("NotificationButton", getString(R.string.persistenRebootNotificationButton));

					startActivity(notificationIntent);

				} else if(notificationOption.equals("message")) {

					Toast.makeText(this, (toastMessage)  + restartedList, Toast.LENGTH_LONG).show();
				}
				
			}
	}

	// finish is also posted with a 10 ms delay rather than called directly inside killAll.
	mHandler.removeCallbacks(killMe);
	mHandler.postDelayed(killMe, 10);

  }

	private Runnable killMe = new Runnable() {
		public void run() {
			finish();
		}
	};
	
	/**
	 * Sorts toastList in place, ignoring case, and joins the labels one per line: "- b" and "- A"
	 * give "- A\n- b\n". An empty list gives an empty string.
	 */
	private String getToastList() {

		String toastListString = "";
		Collections.sort(toastList, new Comparator<String>(){
			
			@Override
			public int compare(String s1, String s2) {
				return s1.compareToIgnoreCase(s2);
			}
		});

		int numItems = toastList.size();
		for(int k = 0; k < numItems; k++) {
			toastListString = toastListString + toastList.get(k) + "\n";
		}

		return toastListString;
	}
	
	/**
	 * Parses the stored exclusion string, a bracketed comma list such as "[foo, bar]". The
	 * brackets are cut off, spaces are removed, and the parts are appended to excludeList. "[]"
	 * adds nothing, and "[foo]" adds just "foo". excludeList is not cleared first, so each call
	 * adds to what is already there.
	 */
	public void getArrayList() {
		
		SharedPreferences prefs = getSharedPreferences("myCustomSharedPrefs", Activity.MODE_PRIVATE);
		String strExcludeList = prefs.getString("excludelist", FastRebootPro.strDefaultExcludeList);
		
		String[] items;
		
		if(!strExcludeList.equals("[]"))	{
			
			if(strExcludeList.contains(",")) {
				
				items = strExcludeList.substring(1, strExcludeList.length()-1).replace(" ", "").split(",");
				int numItems = items.length;
						
				for(int k = 0; k < numItems; k++) {
				    excludeList.add(items[k]);
				}
				
			} else {
				
				strExcludeList = strExcludeList.substring(1, strExcludeList.length()-1).replace(" ", "");
				excludeList.add(strExcludeList);	
			}
		}
	}
	
}
