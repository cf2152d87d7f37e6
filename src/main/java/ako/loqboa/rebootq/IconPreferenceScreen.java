package ako.loqboa.rebootq;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A settings entry that shows an icon and opens another screen when clicked. MainPreferences sets
 * both the icon and the click listener.
 */
public class IconPreferenceScreen extends Preference {

	public IconPreferenceScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
