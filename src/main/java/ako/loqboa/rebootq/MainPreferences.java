/*
 * Settings screen built from the main_prefs XML. Two of its entries open the exclude-list editor
 * and the auto-reboot settings, and its menu offers one-click reboot activation and an about
 * dialog. Activating one-click writes the oneClickFeatureActivated flag into the default shared
 * preferences, and FastRebootPro reads that flag on creation to open the reboot screen at once.
 * The about dialog puts the installed package's version name into its title. Both menu actions use
 * showDialog as their shared single-button dialog.
 */
package ako.loqboa.rebootq;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class MainPreferences extends SherlockPreferenceActivity {
	final Context mContext = this;
	final String TAG = "FRP_MainPreferences";
	SharedPreferences prefs = null;
	
	private final int MENU_ONECLICKREBOOT = 0;
	private final int MENU_ABOUT = 1;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		String menuOneClickRebootTitle = getResources().getString(R.string.menuOneClickRebootTitle);
		menu.add(0, MENU_ONECLICKREBOOT, 0, menuOneClickRebootTitle).setIcon(R.drawable.ic_menu_refresh);
		String menuAboutTitle = getResources().getString(R.string.menuAboutTitle);
		menu.add(0, MENU_ABOUT, 0, menuAboutTitle).setIcon(R.drawable.ic_menu_info_details);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rv = true;
		// Handles the two menu ids plus the up arrow enabled in onCreate, which closes the screen.
		// Anything else falls through to the superclass.
		switch (item.getItemId()) {
			case MENU_ONECLICKREBOOT:
				showOneClickDialog();
				break;
			case MENU_ABOUT:
				showAboutDialog();
				break;
			case android.R.id.home:
				finish();
				break;
			default: rv = super.onOptionsItemSelected(item);
		}
	    return rv;
	}

	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
		// The preferences must be loaded from XML before the findPreference calls below, or those
		// lookups find nothing.
		addPreferencesFromResource(R.xml.main_prefs);
		
		Resources res = getResources();
		
		// The cast requires the XML to declare this key as an IconPreferenceScreen. If the key
		// were missing, findPreference would return null and setIcon would fail.
		IconPreferenceScreen manageExcludeList = (IconPreferenceScreen) findPreference("manageexcludelist");
		Drawable iconManageExcludeList = res.getDrawable(R.drawable.pref_manageexcludelist_holo_light);
		manageExcludeList.setIcon(iconManageExcludeList);
	    // Returning true from the click listener marks the click as handled.
	    manageExcludeList.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(mContext, EditPreferences.class));
				return true;
			}
	    });
	    
	    // Same pattern as above for the auto-reboot entry, which opens AutorebootPreferences.
	    IconPreferenceScreen manageAutoreboot = (IconPreferenceScreen) findPreference("manageautoreboot");
		Drawable iconManageAutoreboot = res.getDrawable(R.drawable.pref_manageautoreboot_holo_light);
		manageAutoreboot.setIcon(iconManageAutoreboot);
	    manageAutoreboot.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(mContext, AutorebootPreferences.class));
				return true;
			}
	    });
	}

	/**
	 * Only the OK button changes state. Cancel has no listener, and with setCancelable(true) the
	 * back key also dismisses the dialog without saving.
	 */
	public void showOneClickDialog() {
		String DiagActivateOneClickTitle = getResources().getString(R.string.DiagActivateOneClickTitle);
		String DiagActivateOneClickBody = getResources().getString(R.string.DiagActivateOneClickBody);
		String DiagActivateOneClickOK = getResources().getString(R.string.DiagActivateOneClickOK);
		String DiagActivateOneClickCancel = getResources().getString(R.string.DiagActivateOneClickCancel);
		
		new AlertDialog.Builder(mContext)
		.setTitle(DiagActivateOneClickTitle)
		.setMessage(DiagActivateOneClickBody)
		.setPositiveButton(DiagActivateOneClickOK, new DialogInterface.OnClickListener() {
	    	@Override
	    	public void onClick(DialogInterface dialog, int whichButton){
	    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	    		SharedPreferences.Editor editor = prefs.edit();
	    		// commit writes synchronously, so the flag is stored before the confirmation
	    		// dialog appears and before FastRebootPro next reads it.
	    		editor.putBoolean("oneClickFeatureActivated", true);
	    		editor.commit();
	    		
				String activatedTitle = getResources().getString(R.string.activatedTitle);
				String activatedBody = getResources().getString(R.string.activatedBody);
				String activatedButton = getResources().getString(R.string.activatedButton);
				// Notify activation of the one click reboot
				showDialog(activatedTitle, activatedBody, activatedButton);
	        }
	    })
	    .setNegativeButton(DiagActivateOneClickCancel, null)
	    .setCancelable(true)
	    .create()
	    .show();
	}

	public void showAboutDialog() {
		// Fallback shown when the package lookup fails. Otherwise it is replaced by versionName.
		String versionName = "1.0";
		
	    try {
	        final String packageName = mContext.getPackageName();
	        versionName = mContext.getPackageManager().getPackageInfo(packageName, 0).versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	    }
	    
	    // The aboutTitle resource is used as a format string, with versionName as its one
	    // argument.
	    String aboutTitle = String.format(getString(R.string.aboutTitle), versionName);
		String aboutBody = getResources().getString(R.string.aboutBody);
		String aboutButton = getResources().getString(R.string.aboutButton);
		showDialog(aboutTitle, aboutBody, aboutButton);
	}
	
	// A method that will display a dialog with a proper message
	public void showDialog(String strTitle, String strMessage, String strButton) {
	    // Dismiss-only dialog: its single button has an empty listener. It shows both the about
	    // text and the one-click confirmation.
	    new AlertDialog.Builder(mContext)
	    .setTitle(strTitle)
	    .setMessage(strMessage)
	    .setNegativeButton(strButton, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int whichButton) {}
	        }
	    ).show();
	}
}
