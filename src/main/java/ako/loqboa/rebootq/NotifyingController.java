/*
 * Trampoline activity that opens DoReboot and logs the start, closing itself only when that launch
 * succeeds.
 */
package ako.loqboa.rebootq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Notifying controller.
 * Starts the reboot activity and finishes.
 */
public class NotifyingController extends Activity 
{
    public Context myApp = this;
    
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      try
    	{
    		startActivity(new Intent(myApp, DoReboot.class));
    		Log.i("FastRebootPro", "Started reboot from widget");
    		// If startActivity throws, this line is skipped, the error is logged, and the activity
    		// stays open.
    		finish();
    	}
    	catch (Exception e)
    	{
    		Log.e("FastRebootPro", "REBOOT INITIATION PROBLEM", e);
    	}
   }
}
