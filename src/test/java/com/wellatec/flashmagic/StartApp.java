/*
 * Makes no assertions; it boots the app on the simulated device and prints what happened.
 */
package com.wellatec.flashmagic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start, with Robolectric as the phone: a device with a camera and a proximity sensor,
 * Log printed to standard output, the launcher activity opened from the manifest, and the widget
 * placed on the home screen. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherAppWidgetManager.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Setting the stream sends Log output to standard output.
		ShadowLog.stream = System.out;
		Phone.withCamera();
		Phone.withProximitySensor();
		Context context = RuntimeEnvironment.getApplication();

		// The activity class is taken from the manifest's launch intent, so the test follows
		// whichever activity the manifest names. It is null if no launcher activity is declared.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity main = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		System.out.println("Started " + main.getComponentName().flattenToShortString());

		// Because @Config installs LauncherAppWidgetManager, provider-wide updates reach this
		// widget. createWidget returns the new widget's id.
		int widget = shadowOf(AppWidgetManager.getInstance(context))
				.createWidget(LedWidgetProvider.class, R.layout.widget_layout);
		System.out.println("Widget " + widget + " placed on the home screen");
	}
}
