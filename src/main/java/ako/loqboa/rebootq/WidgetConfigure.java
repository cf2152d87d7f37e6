/*
 * Configures one home-screen widget before it is placed: onCreate reads the widget id from the
 * launching intent, and the OK button stores the title, the label flag and the theme under keys
 * built from that id, draws the widget through WidgetProvider and returns the id with RESULT_OK.
 * The static load and delete helpers read and remove the same keys, so the key pattern must stay
 * the same in all of them.
 */
package ako.loqboa.rebootq;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

/**
 * The widget's configuration activity. It asks for the title, whether the label shows and the
 * theme, and stores them per widget id for WidgetProvider.
 */
public class WidgetConfigure extends Activity {
	private static final String PREFS_NAME = "ako.loqboa.rebootq.WidgetProvider";
	/**
	 * Keys are this prefix, the widget id and a suffix, so widget 7 stores its title under
	 * "widget_7_title".
	 */
	private static final String PREF_PREFIX_KEY = "widget_";
	/** Each theme is one icon, indexed by the stored theme number. */
	private static final int[] THEME_ICONS = { R.drawable.app_icon, R.drawable.widget_theme_dark };

	final Context mContext = this;
	/**
	 * Stays invalid when the launching intent carries no id, and onCreate then closes the screen.
	 */
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Leaving this screen any other way than OK cancels placing the widget.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.widget_configure);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			// The result is still RESULT_CANCELED here, so the host drops the widget.
			finish();
			return;
		}

		((EditText) findViewById(R.id.etWidgetTitle)).setText(loadTitlePref(mContext, mAppWidgetId));
		findViewById(R.id.btnWidgetOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = ((EditText) findViewById(R.id.etWidgetTitle)).getText().toString();
				boolean showLabel = ((CheckBox) findViewById(R.id.cbWidgetShowLabel)).isChecked();
				// Any choice but the dark button stores 0; the numbers are indexes into
				// THEME_ICONS.
				int theme = ((RadioGroup) findViewById(R.id.rgWidgetTheme)).getCheckedRadioButtonId() == R.id.rbWidgetThemeDark ? 1 : 0;

				SharedPreferences.Editor prefs = mContext.getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
				prefs.putString(PREF_PREFIX_KEY + mAppWidgetId + "_title", title);
				prefs.putBoolean(PREF_PREFIX_KEY + mAppWidgetId + "_label", showLabel);
				prefs.putInt(PREF_PREFIX_KEY + mAppWidgetId + "_theme", theme);
				prefs.commit();

				// The chosen values are passed in directly, so the widget shows the new settings
				// at once instead of waiting for a later update.
				WidgetProvider.updateAppWidget(mContext, AppWidgetManager.getInstance(mContext), mAppWidgetId, title, showLabel, theme);

				Intent resultValue = new Intent();
				// The host reads the widget id from the result to know which widget was
				// configured.
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
				setResult(RESULT_OK, resultValue);
				finish();
			}
		});
	}

	static String loadTitlePref(Context context, int appWidgetId) {
		// With nothing stored for this id, the title falls back to the shortcut label string; the
		// label flag below defaults to shown and the theme to 0.
		return context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString(PREF_PREFIX_KEY + appWidgetId + "_title", context.getString(R.string.rebootShortcutLabel));
	}

	static boolean loadLabelPref(Context context, int appWidgetId) {
		return context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getBoolean(PREF_PREFIX_KEY + appWidgetId + "_label", true);
	}

	static int loadThemePref(Context context, int appWidgetId) {
		return context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getInt(PREF_PREFIX_KEY + appWidgetId + "_theme", 0);
	}

	static void deleteWidgetPrefs(Context context, int appWidgetId) {
		// Removes the three keys this widget's settings use and leaves the keys of other widget
		// ids in place.
		context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
				.remove(PREF_PREFIX_KEY + appWidgetId + "_title")
				.remove(PREF_PREFIX_KEY + appWidgetId + "_label")
				.remove(PREF_PREFIX_KEY + appWidgetId + "_theme")
				.commit();
	}

	/** The theme's icon, a BitmapDrawable as WidgetProvider needs. */
	static Drawable getThemeIcon(int theme, Context context) {
		// The theme must be 0 or 1, the two indexes of THEME_ICONS.
		return context.getResources().getDrawable(THEME_ICONS[theme]);
	}
}
