/*
 * A thin wrapper over android.util.Log that tags every message with one fixed tag. It also adds a
 * helper that turns epoch milliseconds into a time-of-day string. The compile-time constant LOGV
 * lets call sites skip verbose logging.
 */
package ako.loqboa.rebootq.timedreboots;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Convenience class for adding some more flexibility to Android Log class.
 */
class Log {

    public static final String LOGTAG = "FRP_TimedReboots";

    static final boolean LOGV = false;
	
    static void v(String logMe) {
      android.util.Log.v(Log.LOGTAG, logMe);
    }
    
    static void i(String logMe) {
	  android.util.Log.i(Log.LOGTAG, logMe);
    }

	static void e(String logMe) {
		 android.util.Log.e(Log.LOGTAG, logMe);
	}

	static void e(String logMe, Exception ex) {
		android.util.Log.e(Log.LOGTAG, logMe, ex);
	}
	
	static String formatTime(final long timeInMillis) {
		// 24-hour HH plus an AM/PM marker gives, for example, 14:05:09.120 PM.
		return new SimpleDateFormat("HH:mm:ss.SSS aaa").format(new Date(timeInMillis));
	}

}
