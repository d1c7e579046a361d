/*
 * Robolectric tests of MainActivity. Each test first declares the device's features through Phone,
 * launches the activity with launch(), then clicks its buttons and reads the outcome from shadows:
 * torch state through Phone.torchOn on the private cam field, button images through the resource
 * each background was made from, and dialogs, toasts and started intents. cam(main) reads the
 * field afresh on every call, so a check sees whichever Camera the activity holds at that moment.
 * Sensor readings act only on listeners already registered, so they are sent after the mode they
 * test is switched on.
 */
package com.wellatec.flashmagic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * setupActivity runs the whole start-up lifecycle up to a resumed, visible activity.
	 */
	private MainActivity launch() {
		return Robolectric.setupActivity(MainActivity.class);
	}

	/**
	 * The field is read by name through reflection, so renaming it in MainActivity breaks these
	 * tests only when they run, not when they compile.
	 */
	private static Camera cam(MainActivity main) {
		return ReflectionHelpers.getField(main, "cam");
	}

	private static int background(MainActivity main, int id) {
		// getCreatedFromResId gives the drawable resource the background was inflated from, so
		// tests compare R.drawable ids rather than drawable instances.
		return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void launchWelcomesOnlyOnceAndMakesRoomForTheBanner() {
		Phone.withCamera();
		Phone.withProximitySensor();
		MainActivity main = launch();

		// With a camera and a proximity sensor, the only prompt is the welcome dialog; no toast is
		// shown.
		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(welcome.isShowing());
		assertEquals("Welcome!!", shadowOf(welcome).getTitle());
		assertEquals(0, ShadowToast.shownToastCount());
		RelativeLayout.LayoutParams scroll = (RelativeLayout.LayoutParams) main
				.findViewById(R.id.scrollviewlayout).getLayoutParams();
		// The scroll area's bottom margin must be exactly 85, and the banner must be pinned to the
		// parent's bottom.
		assertEquals(85, scroll.bottomMargin);
		RelativeLayout.LayoutParams banner = (RelativeLayout.LayoutParams) main
				.findViewById(R.id.myAdView).getLayoutParams();
		assertEquals(RelativeLayout.TRUE, banner.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));

		// A second launch in the same test must show no new welcome. The latest AlertDialog is
		// still the first one, so the shown-once state outlives the first activity.
		launch();
		assertSame(welcome, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void launchWithoutProximitySensorSaysSo() {
		Phone.withCamera();
		launch();
		// The expected text includes its trailing space and must match exactly.
		assertEquals("No Proximity Sensor Found! ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutCameraTheButtonsDoNothing() {
		Phone.withProximitySensor();
		MainActivity main = launch();
		assertEquals("no camera", ShadowToast.getTextOfLatestToast());
		// Without the camera feature, none of the four mode buttons gets a click listener.
		for (int id : new int[] {R.id.widget_led, R.id.widget_disco, R.id.widget_sensor, R.id.widget_screen}) {
			assertFalse(main.findViewById(id).hasOnClickListeners());
		}
		// The system then makes the preview surface; with no camera there is nothing to bind.
		FakeSurfaceHolder surface = shadowOf((SurfaceView) main.findViewById(R.id.PREVIEW2)).getFakeSurfaceHolder();
		// The test passes if each surface callback runs without throwing when there is no camera.
		for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
			callback.surfaceCreated(surface);
		}
	}

	@Test
	public void torchButtonToggles() {
		Phone.withCamera();
		MainActivity main = launch();
		View torch = main.findViewById(R.id.widget_led);

		// The first click lights the torch and swaps in the on image; the second click reverses
		// both.
		torch.performClick();
		assertTrue(Phone.torchOn(cam(main)));
		assertEquals(R.drawable.ledon, background(main, R.id.widget_led));

		torch.performClick();
		assertFalse(Phone.torchOn(cam(main)));
		assertEquals(R.drawable.ledoff, background(main, R.id.widget_led));
	}

	@Test
	public void sensorButtonLightsTheTorchWhileCovered() {
		Phone.withCamera();
		Phone.withProximitySensor();
		MainActivity main = launch();
		View sensor = main.findViewById(R.id.widget_sensor);

		// A covered reading before proximity mode is on must not light the torch.
		Phone.proximity(0);
		assertFalse("no torch before proximity mode", Phone.torchOn(cam(main)));
		sensor.performClick();
		assertEquals(R.drawable.sensoron, background(main, R.id.widget_sensor));
		// Once the mode is on, a reading of 0 lights the torch and a reading of 5 puts it out.
		Phone.proximity(0);
		assertTrue(Phone.torchOn(cam(main)));
		Phone.proximity(5);
		assertFalse(Phone.torchOn(cam(main)));

		// Switching the mode off while covered puts the torch out, and later covered readings are
		// ignored.
		Phone.proximity(0);
		sensor.performClick();
		assertEquals(R.drawable.sensoroff, background(main, R.id.widget_sensor));
		assertFalse(Phone.torchOn(cam(main)));
		Phone.proximity(0);
		assertFalse(Phone.torchOn(cam(main)));
	}

	@Test
	public void aTapOnAnotherModeSwitchesTheActiveOneOff() {
		Phone.withCamera();
		Phone.withProximitySensor();
		MainActivity main = launch();

		main.findViewById(R.id.widget_sensor).performClick();
		// Turning the torch on ends proximity mode. The reading of 5 that follows leaves the torch
		// lit, which shows the listener no longer acts.
		main.findViewById(R.id.widget_led).performClick();
		assertEquals(R.drawable.sensoroff, background(main, R.id.widget_sensor));
		assertEquals(R.drawable.ledon, background(main, R.id.widget_led));
		Phone.proximity(5);
		assertTrue("proximity mode is over", Phone.torchOn(cam(main)));

		// Going back to proximity mode turns the torch button off and puts the torch out.
		main.findViewById(R.id.widget_sensor).performClick();
		assertEquals(R.drawable.ledoff, background(main, R.id.widget_led));
		assertEquals(R.drawable.sensoron, background(main, R.id.widget_sensor));
		assertFalse(Phone.torchOn(cam(main)));
	}

	/**
	 * A mode button that opens another screen must send the char extra "from" = 'm' and finish
	 * MainActivity. The default 'x' makes a missing extra fail the check instead of passing.
	 */
	private static void assertOpensFromMain(MainActivity main, int button, Class<?> screen) {
		main.findViewById(button).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		assertEquals('m', started.getCharExtra("from", 'x'));
		assertTrue(main.isFinishing());
	}

	@Test
	public void discoButtonHandsTheCameraToTheDiscoScreen() {
		Phone.withCamera();
		MainActivity main = launch();
		Camera cam = cam(main);
		assertOpensFromMain(main, R.id.widget_disco, Disco_Activity.class);
		// The camera held before the click is released once the disco screen is started.
		assertTrue(shadowOf(cam).isReleased());
	}

	@Test
	public void screenButtonOpensTheScreenLight() {
		Phone.withCamera();
		assertOpensFromMain(launch(), R.id.widget_screen, ScreenOn.class);
	}

	@Test
	public void menuShowsAboutSharesAndRates() {
		Phone.withCamera();
		MainActivity main = launch();
		// A PopupMenu supplies an empty Menu for the activity to inflate into. onCreateOptionsMenu
		// must return true, or the menu would not be shown.
		Menu menu = new PopupMenu(main, main.findViewById(R.id.widget_led)).getMenu();
		assertTrue(main.onCreateOptionsMenu(menu));

		main.onOptionsItemSelected(menu.findItem(R.id.action_aboutus));
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals("About", shadowOf(about).getTitle());
		// The About text is the first child of the dialog's content; only its opening words are
		// checked.
		View content = ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((TextView) content).getText().toString().startsWith("FlashLight Magic"));

		main.onOptionsItemSelected(menu.findItem(R.id.action_share));
		// Share is wrapped in a chooser, and the real send intent travels in EXTRA_INTENT.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
				.endsWith("http://play.google.com/store/apps/details?id=com.wellatec.flashmagic"));

		main.onOptionsItemSelected(menu.findItem(R.id.action_rate));
		Intent rate = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(Uri.parse("market://details?id=com.wellatec.flashmagic"), rate.getData());
		// Share and rate each started exactly one activity, and About started none.
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
