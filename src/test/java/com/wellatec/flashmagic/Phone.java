/*
 * Test helpers that shape the Robolectric device and read its state. Camera and sensor setup go
 * through the shadow PackageManager and SensorManager, readings are pushed straight to registered
 * listeners, and the widget receiver's static fields are read and reset by reflection. Every
 * method is static and acts on the running test's application.
 */
package com.wellatec.flashmagic;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** The phone's part: a device with a camera and a proximity sensor, and readings of that sensor. */
final class Phone {

	static void withCamera() {
		// This turns on FEATURE_CAMERA, so hasSystemFeature reports a camera on the simulated
		// device.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
	}

	static void withProximitySensor() {
		// Without this, getDefaultSensor finds no proximity sensor and the events that proximity()
		// builds carry a null sensor.
		shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
	}

	/** Sends a proximity reading to every registered listener. */
	static void proximity(float value) {
		SensorManager sm = sensorManager();
		// Delivery is synchronous, to listeners registered at that moment; with none registered
		// the reading is lost. The timestamp is fixed at 1.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_PROXIMITY)).setValues(new float[] {value}).setTimestamp(1).build());
	}

	/** True when the camera's flash mode is torch and its preview is running. */
	static boolean torchOn(Camera cam) {
		// The checks short-circuit in order, so null and released cameras count as off before
		// getParameters is ever called on them.
		return cam != null && !shadowOf(cam).isReleased() && shadowOf(cam).isPreviewing()
				&& Camera.Parameters.FLASH_MODE_TORCH.equals(cam.getParameters().getFlashMode());
	}

	/** The camera that the widget's receiver holds, if any. */
	static Camera widgetCamera() {
		// Null whenever the receiver holds no camera.
		return ReflectionHelpers.getStaticField(LedWidgetIntentReceiver.class, "cam");
	}

	/** Robolectric keeps static fields between tests: every widget mode starts off. */
	static void widgetModesOff() {
		// Each name must match a static boolean of the receiver exactly; otherwise setStaticField
		// throws at run time.
		for (String mode : new String[] {"isflashon", "isdiscoon", "issensorledon", "sensor_led", "isthreadalive"}) {
			ReflectionHelpers.setStaticField(LedWidgetIntentReceiver.class, mode, false);
		}
		ReflectionHelpers.setStaticField(LedWidgetIntentReceiver.class, "cam", null);
	}

	/** Sends a broadcast as the system does and lets it be delivered. */
	static void broadcast(String action) {
		// The actions use this prefix, as WidgetTest checks on the widget's buttons. idle() runs
		// the delivery and the receiver's work before this returns.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.example.intent.action." + action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static SensorManager sensorManager() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}
}
