/*
 * Main screen of the app. When either auto-reboot preference is set, it starts the on/off service.
 * It offers a button that opens DoReboot for a result, and when the one-click preference is set it
 * also opens DoReboot automatically; it closes itself once DoReboot comes back cancelled. The
 * action bar menu leads to the settings and help screens. All flags come from the default shared
 * preferences, so the one-click flag that MainPreferences stores there changes what happens the
 * next time this screen is created.
 */
package ako.loqboa.rebootq;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class FastRebootPro extends SherlockActivity {
	final Context myApp = this;
	final String myAppString = "FastRebootPro";
	/**
	 * Request code that links the DoReboot launches to the check in onActivityResult. Both launch
	 * paths below use it, and a launch with any other code would skip the close-on-cancel step.
	 */
	private final int START_REBOOT_REQUESTCODE = 555; 
	public static String strDefaultExcludeList = "[com.hourdb.volumelocker,com.sabrebutt.pongur,com.babicom.android.pongclock,com.seb.SLWP,gs.akira.digitalrain,com.android.wallpaper,com.kalicinscy.wallpaper.starfield,com.speedymarks.android.wallpaper.compass,com.lulu.mobile.ripple.wallpaper,com.kalicinscy.wallpaper.bubblewrap,de.leihwelt.android.lw.fancy,de.leihwelt.android.lw.fancystripes,com.appsoidapps.livecubes,com.speedymarks.android.wallpaper.swirl,com.bss.magicpaint,com.kalicinscy.wallpaper.plasmaglobe,com.discoverdroid.mystify,com.expertiseandroid.wallpaper.droids]";
	// Menu items
	private final int MENU_SETTINGS = 0;
	private final int MENU_HELP = 1;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		String menuSettingsTitle = getResources().getString(R.string.btnShowSettings);
		// Both items use group 0 and order 0, so they appear in insertion order. These ids are the
		// ones onOptionsItemSelected switches on.
		menu.add(0, MENU_SETTINGS, 0, menuSettingsTitle).setIcon(R.drawable.ic_menu_settings).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		String menuHelpTitle = getResources().getString(R.string.btnShowHelp);
		menu.add(0, MENU_HELP, 0, menuHelpTitle).setIcon(R.drawable.ic_menu_help).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean menuItemSelected = true;
		
		switch (item.getItemId()) {
			case MENU_SETTINGS:
				startActivity(new Intent(myApp, MainPreferences.class));
				break;
			case MENU_HELP:
				startActivity(new Intent(myApp, Help.class));
				break;
			// Any id other than the two added in onCreateOptionsMenu goes to the superclass, which
			// then decides the return value.
			default: menuItemSelected = super.onOptionsItemSelected(item);
		}

	    return menuItemSelected;
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so the layout is inflated
		// with it.
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myApp);
        boolean autoReboot = prefs.getBoolean("autoreboot", false);
        boolean autoReboot_off = prefs.getBoolean("autoreboot_off", false);
        // serviceRunning is a static flag on OnOffService, so a recreated activity issues no
        // second start while that flag is true. With both preferences false, no service is started
        // here.
        if ((autoReboot || autoReboot_off) && !OnOffService.serviceRunning) {
    		// Create power reboot ON/OFF service
    		try {
    			Intent svc = new Intent(myApp, OnOffService.class);
				startService(svc);
    		} catch (Exception e) {
				Log.e(myAppString, "Service creation problem", e);
    		}
        }
        
        // Activate reboot if useOneClick setting is active
        boolean prefOneClickFeatureActivated = prefs.getBoolean("oneClickFeatureActivated", false);
        if (prefOneClickFeatureActivated){
        	Log.i(myAppString, "One click feature is activated - Reboot NOW!");
	    	Intent i = new Intent(myApp, DoReboot.class);
			// Turns off the transition animation for this automatic launch; the manual button
			// launch below keeps the default animation.
			i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(i, START_REBOOT_REQUESTCODE);
        }
        
        Button btnRebootNow = (Button)findViewById(R.id.btnRebootNow);
        btnRebootNow.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
		    	Intent i = new Intent(myApp, DoReboot.class);
				// Uses the same request code as the one-click path, so a cancelled result from
				// either launch closes this screen.
				startActivityForResult(i, START_REBOOT_REQUESTCODE);
            }
    	});
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Only a RESULT_CANCELED return for request code 555 finishes the activity. For example,
	    // RESULT_OK with code 555 leaves the main screen open.
	    if ((requestCode == START_REBOOT_REQUESTCODE) && (resultCode == RESULT_CANCELED)) {
	    	Log.i(myAppString, "DOREBOOT FINISHED!");
		   	finish();
	    }
	}
	
	// A method that will display a dialog with a proper message
	public void showDialog(String strTitle, String strMessage, String strButton)
	{
	    // Builds and shows a one-button dialog. The button's listener is empty, so pressing it
	    // only dismisses the dialog.
	    new AlertDialog.Builder(myApp)
	    .setTitle(strTitle)
	    .setMessage(strMessage)
	    .setNegativeButton(strButton, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int whichButton) {}
	        }
	    ).show();
	}
}
