package ako.loqboa.rebootq;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Running processes for the tests, and a reboot run to its end. */
final class TestApps {
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Each entry is "process=label", a process without a label being left uninstalled; a label
	 * starting with '!' marks a system app.
	 */
	static void running(String... entries) {
		List<RunningAppProcessInfo> processes = new ArrayList<>();
		for (String entry : entries) {
			String[] parts = entry.split("=");
			RunningAppProcessInfo process = new RunningAppProcessInfo();
			process.processName = parts[0];
			processes.add(process);
			if (parts.length == 1) continue;
			PackageInfo info = new PackageInfo();
			info.packageName = parts[0];
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = parts[0];
			info.applicationInfo.nonLocalizedLabel = parts[1].replace("!", "");
			if (parts[1].startsWith("!")) info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
			shadowOf(app().getPackageManager()).installPackage(info);
		}
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
	}

	static String lastRestarted() {
		return shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage();
	}

	/** Runs the main looper past the short delays the screens post their work with. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static DoReboot reboot(Intent intent) {
		DoReboot reboot = Robolectric.buildActivity(DoReboot.class, intent).setup().get();
		idle();
		return reboot;
	}
}
