/*
 * Checks the home-screen widget under Robolectric. A widget created from its layout shows its
 * label. WidgetConfigure then saves a title, hides the label and picks the dark theme, and the
 * widget view is redrawn to match. A tap on the widget goes through NotifyingController to
 * DoReboot. Deleting the widget leaves the stored title and theme at their defaults, and leaving
 * the configuration without OK cancels it.
 */
package ako.loqboa.rebootq;

import static ako.loqboa.rebootq.TestApps.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	@Test
	public void configuredWidgetShowsItsSettingsAndATapStartsAReboot() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
		// The fresh widget shows its label before any configuration.
		int id = widgets.createWidget(WidgetProvider.class, R.layout.widget);
		assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.tv_widget_label).getVisibility());

		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		WidgetConfigure screen = Robolectric.buildActivity(WidgetConfigure.class, configure).setup().get();
		((EditText) screen.findViewById(R.id.etWidgetTitle)).setText("Go");
		((CheckBox) screen.findViewById(R.id.cbWidgetShowLabel)).setChecked(false);
		screen.findViewById(R.id.rbWidgetThemeDark).performClick();
		// OK must return RESULT_OK with the widget id, which tells the launcher the widget may be
		// placed.
		screen.findViewById(R.id.btnWidgetOk).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		View widget = widgets.getViewFor(id);
		TextView label = (TextView) widget.findViewById(R.id.tv_widget_label);
		assertEquals("Go", label.getText().toString());
		assertEquals(View.GONE, label.getVisibility());
		// The theme is checked by comparing pixels with the dark theme's bitmap, since the
		// drawable objects differ.
		BitmapDrawable dark = (BitmapDrawable) app().getResources().getDrawable(R.drawable.widget_theme_dark);
		BitmapDrawable icon = (BitmapDrawable) ((ImageView) widget.findViewById(R.id.iv_widget_icon)).getDrawable();
		assertTrue(icon.getBitmap().sameAs(dark.getBitmap()));

		widget.findViewById(R.id.flWidget).performClick();
		// The tap's activity is started from the application context, so it is looked for on the
		// application rather than on an activity.
		Intent controller = shadowOf(app()).getNextStartedActivity();
		assertEquals(NotifyingController.class.getName(), controller.getComponent().getClassName());
		NotifyingController tapped = Robolectric.buildActivity(NotifyingController.class, controller).setup().get();
		assertEquals(DoReboot.class.getName(), shadowOf(tapped).getNextStartedActivity().getComponent().getClassName());

		// After the delete broadcast the loaders fall back to their defaults: the reboot-now title
		// and theme 0.
		new WidgetProvider().onReceive(app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		assertEquals("立即重启", WidgetConfigure.loadTitlePref(app(), id));
		assertEquals(0, WidgetConfigure.loadThemePref(app(), id));
	}

	@Test
	public void leavingTheConfigurationCancelsTheWidget() {
		// Id 7 is arbitrary; no widget exists for it, and backing out must still report
		// RESULT_CANCELED.
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
		WidgetConfigure screen = Robolectric.buildActivity(WidgetConfigure.class, configure).setup().get();
		screen.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}
}
