/*
 * Robolectric tests of the exclude-list screen: TestApps fakes the running apps as package=label
 * pairs, rows are fetched from the list adapter and tapped, and stored() reads the saved list back
 * as text. The first test also runs a reboot and checks that the apps it reports are only the ones
 * not excluded.
 */
package ako.loqboa.rebootq;

import static ako.loqboa.rebootq.TestApps.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExcludeListTest {
	private EditPreferences screen;

	private EditPreferences open() {
		ActivityController<EditPreferences> controller = Robolectric.buildActivity(EditPreferences.class).setup();
		TestApps.idle();
		// Gives the window focus as a shown screen has; the second test leaves this step out.
		controller.windowFocusChanged(true);
		return controller.get();
	}

	private View row(int position) {
		ListAdapter adapter = screen.getListAdapter();
		return adapter.getView(position, null, screen.getListView());
	}

	private String text(int position, int id) {
		TextView view = (TextView) row(position).findViewById(id);
		// A hidden view counts as empty text, so rows without a second line compare equal to "".
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
	}

	private String stored() {
		return app().getSharedPreferences("myCustomSharedPrefs", 0).getString("excludelist", "");
	}

	@Test
	public void tapsExcludeAndIncludeAndTheRebootSkipsExcludedApps() {
		TestApps.running("com.game=Game", "com.chat=Chat", "com.android.phone=Phone", "com.vendor=!Vendor", "ako.loqboa.rebootq");
		screen = open();
		// One dialog, the explanation, shows on first open; six rows are two headers and four
		// apps, because the app's own package is not listed.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals(6, screen.getListAdapter().getCount());
		assertEquals("第三方应用", text(0, R.id.header_view_title));
		assertEquals("Chat", text(1, R.id.text1));
		assertEquals("Game", text(2, R.id.text1));
		assertEquals("系统应用", text(3, R.id.header_view_title));
		assertEquals("Phone", text(4, R.id.text1));
		assertEquals("Vendor", text(5, R.id.text1));

		row(2).performClick();
		// An excluded app is shown in brackets with a second line and a checked box, and is added
		// after the preset entries in the stored list.
		assertEquals("[Game]", text(2, R.id.text1));
		assertEquals("已排除", text(2, R.id.text2));
		assertTrue(((CheckBox) row(2).findViewById(R.id.checkbox1)).isChecked());
		assertTrue(stored().startsWith("[com.hourdb.volumelocker, ") && stored().endsWith(", com.game]"));

		// Clicking the checkbox instead of the row includes the app again and removes it from the
		// stored list.
		row(2).findViewById(R.id.checkbox1).performClick();
		assertEquals("Game", text(2, R.id.text1));
		assertEquals("", text(2, R.id.text2));
		assertFalse(stored().contains("com.game"));

		// Excludes Vendor and Chat, so the reboot's toast is expected to end with the two apps
		// left, Game and Phone.
		row(5).performClick();
		row(1).performClick();
		TestApps.reboot(new Intent(app(), DoReboot.class));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("\n- Game\n- Phone\n"));

		TestApps.running("com.new=New");
		// Menu item 0 rebuilds the list from the apps now running.
		shadowOf(screen).clickMenuItem(0);
		assertEquals(4, screen.getListAdapter().getCount());
		assertEquals("New", text(1, R.id.text1));

		open();
		// The dialog count stays at one, so reopening with a changed list shows no new dialog.
		assertEquals("the explanation shows only while the list is the default", 1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void theListShownBeforeTheWindowHasFocusMarksAndKeepsTheStoredExclusions() {
		// A stored exclusion from before the screen opens must be marked and kept when another app
		// is excluded; Game is appended after it.
		app().getSharedPreferences("myCustomSharedPrefs", 0).edit().putString("excludelist", "[com.chat]").commit();
		TestApps.running("com.game=Game", "com.chat=Chat");
		screen = Robolectric.buildActivity(EditPreferences.class).setup().get();
		TestApps.idle();
		assertEquals("[Chat]", text(2, R.id.text1));
		row(1).performClick();
		assertEquals("[com.chat, com.game]", stored());
	}
}
