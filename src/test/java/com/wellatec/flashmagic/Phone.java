package com.wellatec.flashmagic;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The phone's part: a device with a camera and a proximity sensor, and readings of that sensor. */
final class Phone {

	static void withCameraAndProximitySensor() {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		sensors().addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
	}

	/** Sends a proximity reading to every registered listener. */
	static void proximity(float value) {
		Sensor sensor = ((SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_PROXIMITY);
		sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensor).setValues(new float[] {value}).setTimestamp(1).build());
	}

	/** True when the camera's flash mode is torch and its preview is running. */
	static boolean torchOn(Camera cam) {
		return cam != null && !shadowOf(cam).isReleased() && shadowOf(cam).isPreviewing()
				&& Camera.Parameters.FLASH_MODE_TORCH.equals(cam.getParameters().getFlashMode());
	}

	private static org.robolectric.shadows.ShadowSensorManager sensors() {
		return shadowOf((SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE));
	}
}
