/*
 * A home-screen widget that draws each instance from the title, label visibility and theme saved
 * for its id, which it reads through WidgetConfigure. onUpdate loads those three settings for
 * every id and hands them to updateAppWidget. updateAppWidget builds a RemoteViews from the widget
 * layout and pushes it to AppWidgetManager. Tapping the widget opens NotifyingController.
 * onDeleted clears the saved settings of each removed id; onEnabled and onDisabled only log.
 */
package ako.loqboa.rebootq;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

public class WidgetProvider extends AppWidgetProvider {
	
    private static final String TAG = "FRP_WidgetProvider";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {
    	Log.d(TAG, "onUpdate");
        final int N = appWidgetIds.length;
        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];
            // Each id has its own stored settings, so two widgets can show different titles and
            // themes.
            String strTitle = WidgetConfigure.loadTitlePref(context, appWidgetId);
            boolean boolShowLabel = WidgetConfigure.loadLabelPref(context, appWidgetId);
            int intTheme = WidgetConfigure.loadThemePref(context, appWidgetId);
            
            updateAppWidget(context, appWidgetManager, appWidgetId, strTitle, boolShowLabel, intTheme);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
      Log.d(TAG, "onDeleted");
      final int N = appWidgetIds.length;
      for (int i=0; i<N; i++) {
        // Removes the stored settings of each deleted widget so its id leaves nothing behind.
        WidgetConfigure.deleteWidgetPrefs(context, appWidgetIds[i]);
      }
    }

    @Override
    public void onEnabled(Context context) {
    	Log.d(TAG, "onEnabled");
    }

    @Override
    public void onDisabled(Context context) {
    	Log.d(TAG, "onDisabled");
    }

    /**
     * Builds a complete view from scratch on every call and keeps nothing between calls, so every
     * attribute shown must be set here.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String widget_title, boolean showLabel, int intTheme) {
    	Log.d(TAG, "updateAppWidget appWidgetId="+ appWidgetId + " title="+widget_title+ " showLabel="+showLabel+" intTheme="+intTheme );

        // Construct the RemoteViews object
        final RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.widget);

        Intent rebootDialog = new Intent(context, NotifyingController.class);
        // With request code 0 and the same intent, every widget instance maps to one shared
        // PendingIntent that the system reuses.
        PendingIntent rebootPending = PendingIntent.getActivity(context, 0, rebootDialog, 0);
        views.setOnClickPendingIntent(R.id.flWidget, rebootPending);
        
       	views.setTextViewText(R.id.tv_widget_label, widget_title);
       	
       	// Visibility is set in both branches so that turning the label back on after it was hidden
       	// takes effect.
       	if (!showLabel) {
       	   views.setViewVisibility(R.id.tv_widget_label, View.GONE);
       	} else {
          views.setViewVisibility(R.id.tv_widget_label, View.VISIBLE);
       	}
       	
    	Drawable widget_icon = WidgetConfigure.getThemeIcon(intTheme, context);
    	// The cast requires the theme icon to be a BitmapDrawable; any other Drawable type throws
    	// ClassCastException here.
    	Bitmap btmap_widget_icon = ((BitmapDrawable)widget_icon).getBitmap();
    	views.setImageViewBitmap(R.id.iv_widget_icon, btmap_widget_icon);

    	// Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

}
