/*
 * Robolectric tests of the disco and screen-light screens. Each test declares a camera with
 * Phone.withCamera, opens a screen through open, drives the main looper and reads camera state
 * through Phone.torchOn and the shadow camera. The shared rule, checked by assertBackReopensMain,
 * is that back always finishes the screen and starts MainActivity only when the intent carried the
 * "from" extra.
 */
package com.wellatec.flashmagic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DiscoAndScreenLightTest {

	/**
	 * setup() takes the activity through create, start and resume with this explicit intent.
	 * fromMain adds the char extra "from" = 'm', which is how the back tests tell a launch from
	 * MainActivity from one by the widget.
	 */
	private static <T extends Activity> T open(Class<T> screen, boolean fromMain) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		if (fromMain) {
			intent.putExtra("from", 'm');
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void assertBackReopensMain(Activity screen, boolean reopens) {
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		// getNextStartedActivity removes the intent it returns, so this sees only what back
		// started; null means back started nothing.
		Intent started = shadowOf(screen).getNextStartedActivity();
		if (reopens) {
			assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		} else {
			assertNull(started);
		}
	}

	@Test
	public void discoFlashesAndSpinsTheBallUntilBack() throws InterruptedException {
		Phone.withCamera();
		Disco_Activity disco = open(Disco_Activity.class, true);
		Camera cam = ReflectionHelpers.getField(disco, "cam");
		View ball = disco.findViewById(R.id.disco_image);

		Set<Integer> balls = new HashSet<>();
		Set<Boolean> torch = new HashSet<>();
		// Polls at most 250 times in 20 ms steps, about five seconds, and stops early once all
		// four ball drawables and both torch states have been seen. The sleep lets real time pass
		// between samples, and idle() runs main-thread work posted meanwhile so the background and
		// camera reflect it.
		for (int i = 0; i < 250 && (balls.size() < 4 || torch.size() < 2); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			balls.add(shadowOf(ball.getBackground()).getCreatedFromResId());
			torch.add(Phone.torchOn(cam));
		}
		assertEquals(Set.of(R.drawable.disco1, R.drawable.disco2, R.drawable.disco3, R.drawable.disco4), balls);
		assertEquals(Set.of(true, false), torch);

		assertBackReopensMain(disco, true);
		// Leaving the disco must also hand the camera back to the system.
		assertTrue(shadowOf(cam).isReleased());
	}

	@Test
	public void homeEndsTheDiscoAndReturningStartsItAgain() throws InterruptedException {
		Phone.withCamera();
		ActivityController<Disco_Activity> disco = Robolectric.buildActivity(Disco_Activity.class).setup();
		Camera cam = ReflectionHelpers.getField(disco.get(), "cam");
		// Pause then stop is the lifecycle a home press gives; for 25 samples, about half a
		// second, the old camera must never show a running preview.
		disco.pause().stop();
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			assertFalse("the released camera is still flashed", shadowOf(cam).isPreviewing());
		}

		// The field is read again after restart because the screen is expected to hold a new
		// Camera. The test then waits at most 50 samples, about one second, for its torch to come
		// on.
		disco.restart();
		Camera again = ReflectionHelpers.getField(disco.get(), "cam");
		boolean lit = false;
		for (int i = 0; i < 50 && !lit; i++) {
			Thread.sleep(20);
			lit = Phone.torchOn(again);
		}
		assertTrue(lit);
		disco.get().onBackPressed();
		assertTrue(shadowOf(again).isReleased());
	}

	@Test
	public void discoFromTheWidgetDoesNotReopenMain() {
		Phone.withCamera();
		// With no "from" extra, back finishes the disco and starts nothing.
		assertBackReopensMain(open(Disco_Activity.class, false), false);
	}

	@Test
	public void screenLightStopsTheWidgetTorchAndIsFullyBright() {
		Phone.withCamera();
		Phone.widgetModesOff();
		// The broadcast makes the widget receiver hold a lit camera; opening ScreenOn must release
		// it.
		Phone.broadcast("START_LED");
		Camera torch = Phone.widgetCamera();

		ScreenOn light = open(ScreenOn.class, true);
		assertTrue(shadowOf(torch).isReleased());
		// 1f is the top of the window's 0 to 1 brightness range, and a delta of 0 demands exactly
		// that value.
		assertEquals(1f, light.getWindow().getAttributes().screenBrightness, 0f);
		assertBackReopensMain(light, true);

		assertBackReopensMain(open(ScreenOn.class, false), false);
	}
}
