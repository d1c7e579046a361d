/*
 * Robolectric tests of the home-screen widget. placeWidget resets the receiver's static state,
 * declares a camera and a proximity sensor, and places one widget, keeping its rendered view. Taps
 * on that view and broadcasts from Phone.broadcast both idle the main looper, so the receiver runs
 * and its provider-wide update is re-rendered into the kept view that icon() reads. Camera state
 * is read from the receiver's static cam through Phone.widgetCamera.
 */
package com.wellatec.flashmagic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherAppWidgetManager.class)
public class WidgetTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private View widget;

	@Before
	public void placeWidget() {
		Phone.withCamera();
		Phone.withProximitySensor();
		// The receiver's static modes outlive earlier tests, so every test starts with them off.
		Phone.widgetModesOff();
		// The cast holds only because @Config installs LauncherAppWidgetManager as the
		// AppWidgetManager shadow.
		LauncherAppWidgetManager launcher = (LauncherAppWidgetManager) shadowOf(AppWidgetManager.getInstance(app));
		// getViewFor returns the view created for that id, which later updates re-render.
		widget = launcher.getViewFor(launcher.createWidget(LedWidgetProvider.class, R.layout.widget_layout));
	}

	private int icon(int button) {
		return shadowOf(widget.findViewById(button).getBackground()).getCreatedFromResId();
	}

	private void tap(int button) {
		widget.findViewById(button).performClick();
		// Idling delivers the broadcast or starts the activity that the tap queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void placedWidgetButtonsSendTheirIntents() {
		ShadowApplication shadowApp = shadowOf(app);
		tap(R.id.widget_led);
		tap(R.id.widget_sensor);
		// getBroadcastIntents keeps the order of sending, so index 0 belongs to the first tap.
		assertEquals("com.example.intent.action.START_LED", shadowApp.getBroadcastIntents().get(0).getAction());
		assertEquals("com.example.intent.action.START_SENSOR", shadowApp.getBroadcastIntents().get(1).getAction());

		tap(R.id.widget_disco);
		Intent disco = shadowApp.getNextStartedActivity();
		assertEquals(Disco_Activity.class.getName(), disco.getComponent().getClassName());
		// Screens started from the widget carry no "from" extra, so their back button does not
		// reopen MainActivity.
		assertFalse(disco.hasExtra("from"));
		tap(R.id.widget_screen);
		Intent screen = shadowApp.getNextStartedActivity();
		assertEquals(ScreenOn.class.getName(), screen.getComponent().getClassName());
		assertFalse(screen.hasExtra("from"));
	}

	@Test
	public void torchButtonToggles() {
		tap(R.id.widget_led);
		Camera cam = Phone.widgetCamera();
		assertTrue(Phone.torchOn(cam));
		assertEquals(R.drawable.ledon, icon(R.id.widget_led));

		tap(R.id.widget_led);
		// Turning the torch off releases the camera and clears the static field to null.
		assertTrue(shadowOf(cam).isReleased());
		assertNull(Phone.widgetCamera());
		assertEquals(R.drawable.ledoff, icon(R.id.widget_led));
	}

	@Test
	public void sensorModeSwitchesTheTorchOffAndFollowsTheSensor() {
		Phone.broadcast("START_LED");
		Camera torch = Phone.widgetCamera();

		// Starting sensor mode while the torch is on releases the torch's camera and switches both
		// icons. The receiver then holds a new camera, read next.
		Phone.broadcast("START_SENSOR");
		assertTrue(shadowOf(torch).isReleased());
		assertEquals(R.drawable.ledoff, icon(R.id.widget_led));
		assertEquals(R.drawable.sensoron, icon(R.id.widget_sensor));
		Camera cam = Phone.widgetCamera();
		assertFalse(Phone.torchOn(cam));
		Phone.proximity(0);
		assertTrue(Phone.torchOn(cam));
		Phone.proximity(5);
		assertFalse(Phone.torchOn(cam));

		Phone.broadcast("START_SENSOR");
		assertEquals(R.drawable.sensoroff, icon(R.id.widget_sensor));
		assertTrue(shadowOf(cam).isReleased());
		// Ending sensor mode releases its camera and unregisters its proximity listener.
		assertTrue(shadowOf(Phone.sensorManager()).getListeners().isEmpty());
	}

	@Test
	public void screenBroadcastSwitchesEveryModeOff() {
		Phone.broadcast("START_SENSOR");
		Camera cam = Phone.widgetCamera();
		// START_SCREEN ends sensor mode, and after it ends torch mode, releasing the camera each
		// time.
		Phone.broadcast("START_SCREEN");
		assertTrue(shadowOf(cam).isReleased());
		assertEquals(R.drawable.sensoroff, icon(R.id.widget_sensor));

		Phone.broadcast("START_LED");
		cam = Phone.widgetCamera();
		Phone.broadcast("START_SCREEN");
		assertTrue(shadowOf(cam).isReleased());
		assertEquals(R.drawable.ledoff, icon(R.id.widget_led));
	}
}
