/*
 * Activity that exists only to show a dialog. The dialog's title, message and button text come
 * from the NotificationTitle, NotificationBody and NotificationButton extras of the launch intent.
 * The activity finishes as soon as the dialog is closed by its button or cancelled.
 */
package ako.loqboa.rebootq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

public class NotificationPopup extends Activity {
	final Context myApp = this;
	final String TAG = "FRP_NotificationPopup";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   String notificationTitle = getIntent().getStringExtra("NotificationTitle");
	   String notificationBody = getIntent().getStringExtra("NotificationBody");
	   String notificationButton = getIntent().getStringExtra("NotificationButton");
	   showDialog(notificationTitle, notificationBody, notificationButton);
	}
	
	public void showDialog(String strTitle, String strMessage, String strButton) {
	    AlertDialog dlg = new AlertDialog.Builder(myApp)
	    .setTitle(strTitle)
	    .setMessage(strMessage)
	    .setNegativeButton(strButton, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int whichButton){
	            	finish();
	            }
	        }
	    )
	    .setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
            	// Finishing here too means that cancelling the dialog, not only pressing its
            	// button, ends the activity.
            	finish();
			}
		})
	    .show();
	    
	    // The message view exists only after show() has built the dialog, so the lookup comes
	    // afterwards. The value 13 is in scaled pixels, the default unit of setTextSize(float).
	    TextView msgTxt = (TextView) dlg.findViewById(android.R.id.message);
	    msgTxt.setTextSize(13);
	}
}
