/*
 * Robolectric test shadow, installed only where a test class names it in @Config(shadows = ...),
 * as WidgetTest and StartApp do.
 */
package com.wellatec.flashmagic;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The launcher's part, which Robolectric leaves out: an update sent to a provider reaches every
 * placed widget of that provider, as on a phone.
 */
@Implements(AppWidgetManager.class)
public class LauncherAppWidgetManager extends ShadowAppWidgetManager {

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		// The provider is resolved to the ids made by createWidget, and each is re-rendered
		// through the shadow's per-id update.
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
