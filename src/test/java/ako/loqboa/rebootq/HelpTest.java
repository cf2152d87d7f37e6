/*
 * Drives the help screen under Robolectric: its eight pages advance by the next icon or by tapping
 * a page, the back and next icons hide at the ends, the last page starts a mail chooser, and back
 * on the first page closes the screen.
 */
package ako.loqboa.rebootq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {
	/**
	 * Assigned at the start of the test; visibility() and page() both read views from it.
	 */
	private Help help;

	private int visibility(int id) {
		return help.findViewById(id).getVisibility();
	}

	/** The page showing the given image. */
	private View page(int drawable) {
		ViewGroup pager = (ViewGroup) help.findViewById(R.id.helppager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView page = (ImageView) pager.getChildAt(i);
			// Pages are matched by the resource their drawable was made from, and only the pager's
			// current children are searched, so the wanted page must be at or near the current
			// one.
			if (shadowOf(page.getDrawable()).getCreatedFromResId() == drawable) return page;
		}
		throw new AssertionError("page not shown");
	}

	@Test
	public void pagesMoveWithIconsAndTapsAndTheLastOneMailsSupport() {
		help = Robolectric.buildActivity(Help.class).setup().get();
		ViewPager pager = (ViewPager) help.findViewById(R.id.helppager);
		// The tabs sit in the first child of the tabs container: eight, one per page.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) help.findViewById(R.id.helptabs)).getChildAt(0);
		assertEquals(8, tabs.getChildCount());
		assertEquals("支持", ((android.widget.TextView) tabs.getChildAt(7)).getText().toString());
		assertEquals(View.GONE, visibility(R.id.imgIconBack));

		help.findViewById(R.id.imgIconNext).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, visibility(R.id.imgIconBack));
		// Tapping the shown page moves one page on, just as the next icon does.
		page(R.drawable.help_2).performClick();
		assertEquals(2, pager.getCurrentItem());

		pager.setCurrentItem(7);
		assertEquals(View.GONE, visibility(R.id.imgIconNext));
		page(R.drawable.help_support).performClick();
		Intent chooser = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		pager.setCurrentItem(0);
		assertFalse(help.isFinishing());
		// On the first page the back icon closes the screen instead of paging.
		help.findViewById(R.id.imgIconBack).performClick();
		assertTrue(help.isFinishing());
	}
}
