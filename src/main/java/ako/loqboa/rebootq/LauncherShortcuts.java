package ako.loqboa.rebootq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

/**
 * Provides a launcher shortcut that starts a reboot.
 * 
 * When launched to create a shortcut, it returns the shortcut details to the
 * launcher. When launched from that shortcut, it starts the reboot and finishes.
 */
public class LauncherShortcuts extends Activity {

	/**
	 * Extra whose value "RebootNow" marks a launch from the created shortcut.
	 */
	private static final String EXTRA_KEY = "ako.loqboa.rebootq.LauncherShortcuts";
	
	private final String myAppString = "FastRebootPro";
	final Context myApp = this;
	
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Intent intent = getIntent();
        String action = intent.getAction();

        // The launcher is asking for a shortcut: hand back the shortcut details and close.
        if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
        	setupShortcut();
        	finish();
        }
        else {
        	// Any other launch without the marker does nothing and leaves this activity open.
        	if ("RebootNow".equals(intent.getStringExtra(EXTRA_KEY))) {
		    	Intent i = new Intent(myApp, DoReboot.class);
		    	// DoReboot is started apart from this activity, which finishes right after.
		    	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	myApp.startActivity(i);
		        Log.i(myAppString, "Shortcut selected, reboot initiated");
		        finish();
        	}
        }
    }

    /** 
     * Set up a shortcut by setting the result intent.
     * Fill in the shortcut details for the requested shortcut and
     * set the shortcut icon and text.
     */
    private void setupShortcut() {

		// Set up the intent that is returned to the Launcher
	    Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
	        
	    // The shortcut points back to this class, so tapping it re-enters onCreate with the marker
	    // extra.
	    shortcutIntent.setClassName(this, this.getClass().getName());
	    shortcutIntent.putExtra(EXTRA_KEY, "RebootNow");

	    Intent resultIntent = new Intent();

	    // The shortcut intent (see above) that launches this Activity
	    resultIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent); 

	    // The name that the shortcut will have in the Launcher
	    resultIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.rebootShortcutLabel)); 

	    // The icon resource that will represent the shortcut in the Launcher
	    Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.app_icon); 
	    resultIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource); 

	    // Now that we have packaged up all the information, set the result. 
	    // Actual shortcut creation will happen in the Launcher.
	    setResult(RESULT_OK, resultIntent);
    }

}
