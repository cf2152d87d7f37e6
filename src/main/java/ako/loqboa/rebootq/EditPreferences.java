/*
 * Lists the running app processes in two sections, third-party and system, and lets the user tick
 * processes onto an exclude list stored in shared preferences under "excludelist". onCreate loads
 * that list with getArrayList and posts refreshViewTask. refreshView rebuilds list_system and
 * list_thirdparty from the ActivityManager and wraps them, each under a header, in a MergeAdapter.
 * A tap on a row or checkbox goes through handleClick, which flips the entry's bracketed name and
 * status, saves the list as ArrayList.toString() output and notifies both adapters. getArrayList
 * parses that same "[a, b]" text back, so the writer and the parser must keep the same format.
 */
package ako.loqboa.rebootq;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.commonsware.cwac.merge.MergeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

public class EditPreferences extends SherlockListActivity {
	/**
	 * Preference file name; handleClick repeats the same literal instead of using this constant.
	 */
	public static final String PREFS_NAME = "myCustomSharedPrefs";
	/**
	 * Persisted under "FilterRunning": it is read in onCreate and flipped by the
	 * MENU_TOGGLE_SHOW_ALL case.
	 */
	private boolean filterRunning;
    private Handler mHandler = new Handler();
    private ActivityManager am;
    private Context myContext;
    /**
     * Row map last changed by handleClick; it is the same object held in the list, so edits to it
     * show up in the adapters directly.
     */
    private TreeMap<String, String> selProcess;
	/**
	 * Each row is a TreeMap with the keys Process, ExcludeString, Name and IsExcluded. refreshView
	 * clears and refills both lists, and the adapters keep references to these same list objects.
	 */
	private ArrayList<TreeMap<String, String>> list_system = new ArrayList<TreeMap<String,String>>();
	private ArrayList<TreeMap<String, String>> list_thirdparty = new ArrayList<TreeMap<String,String>>();

	/**
	 * Entries match anywhere in a process name through indexOf, so "android.process" also matches
	 * "android.process.acore", and ":" matches any process name that contains a colon; a match
	 * puts the process in the system section.
	 */
	private String[] SystemProcessList = {"system",
    		"com.android.phone",
    		"com.android.voicedialer",
    		"com.android.mms",
    		"com.android.browser",
    		"com.android.media",
    		"com.android.calendar",
    		"com.android.alarmclock",
    		"com.android.inputmethod",
    		"android.process",
    		"com.android.settings",
			"com.android.vending",
			"com.android.defcontainer",
			"com.google.process",
			"com.google.android.googlequicksearchbox",
			"com.android.sync",
			"com.android.speechrecorder",
			"com.android.soundrecorder",
			"com.android.nfc",
			"com.android.music",
			"com.android.launcher2",
			"com.android.launcher",
			"com.android.im",
			"com.android.htmlviewer",
			"com.android.googlesearch",
			"com.android.globalsearch",
			"com.cooliris.media",
			"com.android.gallery",
			"com.android.email",
			"com.android.deskclock",
			"com.android.contacts",
			"com.android.calculator2",
			"com.sec.android.provider.badge",
			"com.sec.android.providers.drm",
			"com.google.android.partnersetup",
			"com.android.providers.calendar",
			"com.android.MtpApplication",
			"com.sec.pwc.device",
			"com.sec.android.app.samsungapps.una",
			"com.sec.android.add.FileTransferServer",
			"com.sec.android.app.twlauncher",
			"com.sec.android.app.controlpanel",
			"android.tts",
			"com.smlds",
			"com.wssyncmlds",
			"com.wssyncmldm",
    		":"
      };

	/**
	 * Vendor prefixes treated like SystemProcessList: any substring match moves the process to the
	 * system section.
	 */
	private String[] HTCProcessList = {"com.htc.android",
			"com.htc.launcher",
			"com.htc.provider",
			"com.htc.calendar",
			"com.handcent.nextsms"
  };

	/**
	 * Ordered exclude list parsed from preferences; its toString() form, for example "[com.a,
	 * com.b]", is exactly what gets written back.
	 */
	ArrayList<String> excludeList = new ArrayList<String>();
	MyAdapter mSystemAdapter;
	MyAdapter mThirdPartyAdapter;
    private Context myApp = this;
    /**
     * Only MENU_REFRESH is added by onCreateOptionsMenu; the toggle id is handled in
     * onOptionsItemSelected.
     */
    private final int MENU_REFRESH = 0;  
    private final int MENU_TOGGLE_SHOW_ALL = 1;
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	String menuRefreshTitle = null;
	       
        Resources res = getResources();
        menuRefreshTitle = res.getString(R.string.menuRefreshTitle);

        menu.add(0, MENU_REFRESH, 0, menuRefreshTitle)
        .setIcon(R.drawable.ic_menu_refresh);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        
    	// Unknown ids leave handled false, so the framework can pass the event on.
    	switch (item.getItemId()) {
        case MENU_REFRESH:
        	refreshView();
            handled = true;
            break;

        case MENU_TOGGLE_SHOW_ALL:
        	// The new value is committed at once, so the next onCreate restores it.
        	filterRunning = !filterRunning;
	        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	        SharedPreferences.Editor editor = settings.edit();
	        editor.putBoolean("FilterRunning", filterRunning);
	        editor.commit();
        	refreshView();
            handled = true;
            break;

        // The home/up button closes the activity, matching setDisplayHomeAsUpEnabled in onCreate.
        case android.R.id.home:
        	finish();
            handled = true;
            break;
      }
    	
    	return handled;
	}                        
    
  @Override
  public void onCreate(Bundle savedInstanceState) {
	  // The theme is set before super.onCreate so that the views created afterwards use it.
	  setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
      super.onCreate(savedInstanceState);
      
      getSupportActionBar().setDisplayUseLogoEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      
      SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
      filterRunning = settings.getBoolean("FilterRunning", false);
      
      SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
      String strExcludeList = prefs.getString("excludelist", FastRebootPro.strDefaultExcludeList);

      // The explanation dialog appears while the stored list still equals the default, including
      // when nothing was ever saved, so it shows on every launch until the user changes the list.
      if (strExcludeList.equals(FastRebootPro.strDefaultExcludeList)) {
    	  String explanationTitle = getResources().getString(R.string.explanationTitle);
    	  String explanationBody= getResources().getString(R.string.explanationBody);
    	  String explanationButton = getResources().getString(R.string.explanationButton);
          showDialog(explanationTitle, explanationBody, explanationButton);
      } 
      
      // am and myContext must be set before refreshView runs; the refresh is posted 10 ms later
      // rather than run inline.
      am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
      myContext = this;
      getArrayList();
      
      // Removing any pending copy first means only one delayed refresh is ever queued from here.
      mHandler.removeCallbacks(refreshViewTask);
      mHandler.postDelayed(refreshViewTask, 10);
  }
  
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
	   // Focus also returns after the explanation dialog closes, so the exclude list is re-read
	   // and the view rebuilt at that point too.
	   if (hasFocus) {
		   getArrayList();
		   refreshView();
	   }
  }

  /**
   * Drops the first and last characters (the brackets), removes every space and splits on commas.
   * For example, "[com.a, com.b]" becomes "com.a,com.b" and then the list [com.a, com.b];
   * "[com.a]" becomes "com.a"; "[]" adds nothing.
   */
  public void getArrayList() { 
	  	// Cleared first, because this runs on every focus gain and would otherwise add duplicates.
	  	excludeList.clear();
	  	int i;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		String strExcludeList = prefs.getString("excludelist", FastRebootPro.strDefaultExcludeList);
	  	if (!strExcludeList.equals("[]")) {
	  		if (strExcludeList.contains(",")) {
		  		String[] items = strExcludeList.substring(1, strExcludeList.length() - 1).replace(" ", "").split(",");
		  		
		  		int numItems = items.length;
		  		for (i = 0; i < numItems; i++) {
		  			excludeList.add(items[i]);
		  		}
	  		} else {
		  		strExcludeList = strExcludeList.substring(1, strExcludeList.length() - 1).replace(" ", "");
		  		excludeList.add(strExcludeList);
	  		}
	  	}
  }

  /**
   * Builds one row map and routes it by _strAppType; a type other than "system" or "thirdparty" is
   * dropped.
   */
  private void addItem(String _strProcess, String _strVersion, String _strName, String _strIsExcluded, String _strAppType) {
		TreeMap<String, String> item = new TreeMap<String, String>();
		item.put("Process", _strProcess);
		// ExcludeString becomes the second line of the row, and only excluded rows get text there.
		if (_strIsExcluded.equals("isExcluded")) {
			String strProcessExcluded = getResources().getString(R.string.processExcluded);
			item.put("ExcludeString", strProcessExcluded);
		} else {
			item.put("ExcludeString", "");
		}
		item.put("Name", _strName);
		item.put("IsExcluded", _strIsExcluded);
		
		if (_strAppType.equals("system")) {
			list_system.add(item);
		} else if (_strAppType.equals("thirdparty")) {
			list_thirdparty.add(item);
		}
	}
  
	private Runnable refreshViewTask = new Runnable() {
	        public void run() {

	        	refreshView();
	        }
	    };

  /**
   * Sorts by the displayed Name, which starts with "[" for excluded rows. Since '[' comes after
   * the uppercase letters and before the lowercase ones, a row shown as "[maps]" sorts before
   * "calendar" but after "Zebra".
   */
  private Comparator sortByName = new Comparator<TreeMap<String, String>>() {
      public int compare(TreeMap<String, String> obj1, TreeMap<String, String> obj2) {
          return obj1.get("Name").compareTo(obj2.get("Name"));
      }
  };

  /**
   * Makes two passes over the same process snapshot: the first pass fills the third-party list and
   * the second fills the system list.
   */
  private void refreshView() {
	    	if (!list_system.isEmpty()) {
	    		list_system.clear();
	    	}
	    	if (!list_thirdparty.isEmpty()) {
	    		list_thirdparty.clear();
	    	}
	       
	        MemoryInfo mi = new MemoryInfo();
	        
	        am.getMemoryInfo(mi);

	        try {
	        	List<RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
	        	int doAdd;
	        	boolean isSystemProcess;
	    		PackageInfo myPinfo;
	        	String strStatus;
	        	
	        	// Third-party pass: each process starts as included, and every rule below can only
	        	// clear doAdd.
	        	for (int i = 0, size = tasks.size(); i < size; i++) {
		    		doAdd = 1;

	    			RunningAppProcessInfo currentTask = tasks.get(i);
	                PackageInfo myPinfo3rd;
					try {
						// The process name is looked up as a package name; if no package matches,
						// the stack trace is printed and only the name lists decide.
						myPinfo3rd = getPackageManager().getPackageInfo(currentTask.processName, 0);
						isSystemProcess = ((myPinfo3rd.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1);
				        if (isSystemProcess) {
				        	doAdd = 0;
				        }
					} catch (NameNotFoundException e1) {
						e1.printStackTrace();
					}
					
			        // Substring checks against both name lists; any hit keeps the process out of
			        // the third-party section.
			        for (int j = 0, len = SystemProcessList.length; j < len; j++) {
			        	if (currentTask.processName.indexOf(SystemProcessList[j]) > -1) {
			        		doAdd = 0;
			        	}
			        }
			        
			        for (int k = 0, len = HTCProcessList.length; k < len; k++) {
			        	if (currentTask.processName.indexOf(HTCProcessList[k]) > -1) {
			        		doAdd = 0;
			        	}
			        }
			        
			        if (currentTask.processName == "com.htc") {
			        	doAdd = 0;
			        }
			        
			        // This app's own processes are left out of both sections.
			        if (currentTask.processName.indexOf("ako.loqboa.rebootq") > -1) {
			        	doAdd = 0;
			        }

			        strStatus = "notExcluded";
			       
			        // Exclusion status needs an exact match on the process name, unlike the
			        // substring matching used for the system checks.
			        if (excludeList.size() == 0) {
			        	strStatus = "notExcluded";
			        } else if (excludeList.contains(currentTask.processName)) {
			        	strStatus = "isExcluded";
		            }
			        
					if (doAdd == 1) {
			               try {
			                   myPinfo = getPackageManager().getPackageInfo(currentTask.processName, 0);
							   // Excluded rows get their label wrapped in brackets; handleClick
							   // relies on this when it strips the first and last characters to
							   // un-exclude a row.
							   if (strStatus.equals("isExcluded")) {
								    addItem(currentTask.processName, myPinfo.versionName, "[" + myPinfo.applicationInfo.loadLabel(getPackageManager()).toString() + "]", strStatus, "thirdparty");
							   } else {
							        addItem(currentTask.processName, myPinfo.versionName, myPinfo.applicationInfo.loadLabel(getPackageManager()).toString(), strStatus, "thirdparty");
							   }
			               } catch (NameNotFoundException e) {
							   if (strStatus.equals("isExcluded")) {
							        addItem(currentTask.processName, "Unknown Version", "[" + currentTask.processName + "]", strStatus, "thirdparty");							   
							   } else {
							        addItem(currentTask.processName, "Unknown Version", currentTask.processName, strStatus, "thirdparty");
							   }
			               }
					}
	        	}

	        	// System pass, which mirrors the first with the default inverted: doAdd starts at
	        	// 0, and the flag or name-list checks set it to 1. The own-app check comes last,
	        	// so it forces 0 even after a name-list hit.
	        	for (int i = 0, size = tasks.size(); i < size; i++) {
		    		doAdd = 0;

	    			RunningAppProcessInfo currentTask = tasks.get(i);
	                PackageInfo myPinfoSys;
					try {
						myPinfoSys = getPackageManager().getPackageInfo(currentTask.processName, 0);
						isSystemProcess = ((myPinfoSys.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1);
				        if (isSystemProcess) {
				        	doAdd = 1;
				        }
					} catch (NameNotFoundException e1) {
						e1.printStackTrace();
					}
					
			        for (int j = 0, len = SystemProcessList.length; j < len; j++) {
			        	if (currentTask.processName.indexOf(SystemProcessList[j]) > -1) {
			        		doAdd = 1;
			        	}
			        }
			        
			        for (int k = 0, len = HTCProcessList.length; k < len; k++) {
			        	if (currentTask.processName.indexOf(HTCProcessList[k]) > -1) {
			        		doAdd = 1;
			        	}
			        }
			        
			        if (currentTask.processName == "com.htc") {
			        	doAdd = 0;
			        }
			        
			        if (currentTask.processName.indexOf("ako.loqboa.rebootq") > -1) {
			        	doAdd = 0;
			        }

			        strStatus = "notExcluded";
			       
			        if (excludeList.size() == 0) {
			        	strStatus = "notExcluded";
			        } else if (excludeList.contains(currentTask.processName)) {
			        	strStatus = "isExcluded";
		            }
			        
					if (doAdd == 1) {
			               try {
			                   myPinfo = getPackageManager().getPackageInfo(currentTask.processName, 0);
							   if (strStatus.equals("isExcluded")) {
								    addItem(currentTask.processName, myPinfo.versionName, "[" + myPinfo.applicationInfo.loadLabel(getPackageManager()).toString() + "]", strStatus, "system");
							   } else {
							        addItem(currentTask.processName, myPinfo.versionName, myPinfo.applicationInfo.loadLabel(getPackageManager()).toString(), strStatus, "system");
							   }
			               } catch (NameNotFoundException e) {
							   if (strStatus.equals("isExcluded")) {
							        addItem(currentTask.processName, "Unknown Version", "[" + currentTask.processName + "]", strStatus, "system");							   
							   } else {
							        addItem(currentTask.processName, "Unknown Version", currentTask.processName, strStatus, "system");
							   }
			               }
					}
	        	}
	        	
	        	
	        } catch (SecurityException ex) {
	        }
	        
	        // An empty section gets a placeholder row with an empty Process, so it still shows a
	        // row under its header; handleClick ignores such rows.
	        if (list_system.size() < 1) {
	        	addItem("", "", "Task List Empty", "", "system");
	        }
	        if (list_thirdparty.size() < 1) {
	        	addItem("", "", "Task List Empty", "", "thirdparty");
	        }

	        // Sorting happens before the adapters are built, because row positions in the adapters
	        // index into these sorted lists.
	        Collections.sort(list_thirdparty, sortByName);
	        Collections.sort(list_system, sortByName);

	        // A new MergeAdapter is built on each refresh in this order: third-party header,
	        // third-party rows, system header, system rows. The positions that MyAdapter sees are
	        // local to its own section.
	        adapter = new MergeAdapter();
	        String strExcludedHeaderThirdparty = getResources().getString(R.string.settingsExcludelistHeaderThirdparty);
	        String strExcludedHeaderSystem = getResources().getString(R.string.settingsExcludelistHeaderSystem);

	        adapter.addView(getHeaderView(strExcludedHeaderThirdparty, "thirdparty"));
	        mThirdPartyAdapter = new MyAdapter(myContext, list_thirdparty, "thirdparty");
	        mSystemAdapter = new MyAdapter(myContext, list_system, "system");
	        adapter.addAdapter(mThirdPartyAdapter);	        
	        adapter.addView(getHeaderView(strExcludedHeaderSystem, "system"));
	        adapter.addAdapter(mSystemAdapter);	        
	        setListAdapter(adapter);	        
	}
   private MergeAdapter adapter = null;
    

    
  /**
   * position is the index within the list of the given section, not within the merged list.
   */
  private void handleClick(int position, String _strAppType) {
        String strName;
        String strProcess;
        
        if (_strAppType.equals("system")) {
        	selProcess = list_system.get(position);
        } else if (_strAppType.equals("thirdparty")) {
	        selProcess = list_thirdparty.get(position);
        }
        
        strName = selProcess.get("Name");
        strProcess = selProcess.get("Process");

        // Placeholder rows carry an empty Process and are skipped.
        if (strProcess != "") {
	        if (excludeList.contains(strProcess)) {
	        	excludeList.remove(strProcess);
	        	// Removes the brackets added when the row was excluded; for example, "[Maps]"
	        	// becomes "Maps".
	        	selProcess.put("Name", strName.substring(1, strName.length()-1));
	        	selProcess.put("ExcludeString", "");
	        	selProcess.put("IsExcluded", "notExcluded");
	        } else {
	        	excludeList.add(strProcess);
	        	selProcess.put("Name", "[" + strName + "]");
	        	String strProcessExcluded = getResources().getString(R.string.processExcluded);
	        	selProcess.put("ExcludeString", strProcessExcluded);
	        	selProcess.put("IsExcluded", "isExcluded");
	        }

        	// selProcess is already the map stored at this position, so these writes store the
        	// same object again.
        	selProcess.put("Process", strProcess);
        	if (_strAppType.equals("system")) {
    	        list_system.set(position, selProcess);
            } else if (_strAppType.equals("thirdparty")) {
    	        list_thirdparty.set(position, selProcess);
            }

        	// Saves excludeList.toString(), the bracketed, comma-and-space format that
        	// getArrayList parses; an emptied list is saved as "[]", which the parser treats as
        	// empty.
        	SharedPreferences customSharedPreference = getSharedPreferences("myCustomSharedPrefs", Activity.MODE_PRIVATE);
	        SharedPreferences.Editor editor = customSharedPreference.edit();
	        editor.putString("excludelist", excludeList.toString());
	        editor.commit();

	        // Both adapters are notified, since either section may hold the changed row.
	        mThirdPartyAdapter.notifyDataSetChanged();
	        mSystemAdapter.notifyDataSetChanged();
        }
    }
    
    
    /**
     * Inflates a fresh header view for each section and picks its icon by strType; any other type
     * leaves the icon unset.
     */
    private View getHeaderView(String caption, String strType) {
        View llHeaderView = View.inflate(this, R.layout.header, null);

        TextView result = (TextView) llHeaderView.findViewById(R.id.header_view_title);
        result.setText(caption);
        
        ImageView ivTiledBackground = (ImageView)llHeaderView.findViewById(R.id.header_view_tiled_background);
        fixBackgroundRepeat(ivTiledBackground);
        Drawable system = getResources().getDrawable(R.drawable.list_header_system);
        Drawable thirdparty = getResources().getDrawable(R.drawable.list_header_thirdparty);
        ImageView ivAppType = (ImageView)llHeaderView.findViewById(R.id.header_view_apptype_image);
        if (strType.equals("system")) {
	        ivAppType.setImageDrawable(system);
        } else if (strType.equals("thirdparty")) {
        	ivAppType.setImageDrawable(thirdparty);
        }

        return llHeaderView;
    }
    
    /**
     * mutate() stops the REPEAT tile mode from changing other views that share the same drawable
     * state; backgrounds that are not bitmaps are left alone.
     */
    public static void fixBackgroundRepeat(View view) {
        Drawable bg = view.getBackground();
        if (bg != null) {
            if(bg instanceof BitmapDrawable) {
                BitmapDrawable bmp = (BitmapDrawable)bg;
                bmp.mutate(); // make sure that we aren't sharing state anymore
                bmp.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
            }
        }
    }
    
    /**
     * Shows a one-button dialog whose button only dismisses it.
     */
    public void showDialog(String strTitle, String strMessage, String strButton)    
    {
           new AlertDialog.Builder(myApp)     
           .setTitle(strTitle)     
           .setMessage(strMessage)     
           .setNegativeButton(strButton, new DialogInterface.OnClickListener()     
           {
                public void onClick(DialogInterface dialog, int whichButton)     
                {    
                } 
           })    
           .show();     
     }
     

    
    /**
     * One listener is created for each bound row; it captures the row's section-local position and
     * section type at bind time.
     */
    private class OnItemClickListener implements android.view.View.OnClickListener {
        private int   mPosition;
        private String mAppType;

        
        OnItemClickListener(int position, String appType) {
            mPosition = position;
            mAppType = appType;
        }
        
        @Override
        public void onClick(View arg0) {
            handleClick(mPosition, mAppType);
        }
    }
    
	/**
	 * getView reads list_system or list_thirdparty directly by _appType; these are the same
	 * objects passed in as _list by refreshView, while getCount and getItem use list.
	 */
	private class MyAdapter extends BaseAdapter implements View.OnClickListener {

        Context _context;
        ArrayList<TreeMap<String, String>> list;
        String _appType;
        
        public MyAdapter(Context context,ArrayList<TreeMap<String, String>> _list, String appType){
            _context=context;
            list=_list;
            _appType = appType;
        }
      
      @Override
        public View getView(final int position, View row, ViewGroup parent) {

        	TreeMap<String, String> item = null;
	        if (_appType.equals("system")) {
	        	item = list_system.get(position);
	        } else if (_appType.equals("thirdparty")) {
	        	item = list_thirdparty.get(position);
	        }

            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.two_line_list_item_checkbox, null);
            }
            CheckBox cbToggleExcluded = (CheckBox) row.findViewById(R.id.checkbox1);
            // The position is stored as the checkbox tag so the adapter's shared onClick can find
            // the row; recycled rows are tagged again on every bind.
            cbToggleExcluded.setTag(Integer.valueOf(position));
            cbToggleExcluded.setOnClickListener(this);
            // A row counts as excluded when IsExcluded contains "isExcluded"; placeholder rows
            // have an empty value and stay unchecked.
            if (item.get("IsExcluded").indexOf("isExcluded") > -1) {
                cbToggleExcluded.setChecked(true);
            } else {
                cbToggleExcluded.setChecked(false);
            }
        	String strTitle = item.get("Name");
        	String strIsExcluded = item.get("ExcludeString");
            TextView tv1 = (TextView) row.findViewById(R.id.text1);
            tv1.setText(strTitle);
            TextView tv2 = (TextView) row.findViewById(R.id.text2);
            // The second line is hidden for rows that are not excluded, so they show a single
            // line.
            if (strIsExcluded.equals("")) {
            	tv2.setVisibility(View.GONE);
            } else {
                tv2.setVisibility(View.VISIBLE);
                tv2.setText(strIsExcluded);
            }
            row.setOnClickListener(new OnItemClickListener(position, _appType)); 

            return row;
        }

		@Override
		public void onClick(View v) {
			int mPosition = (Integer) v.getTag();
			handleClick(mPosition, _appType);
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return list!=null?list.size():0;
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Every item reports id 0.
			return 0;
		}
	}  
    
}
