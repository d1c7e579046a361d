/*
 * Runs the flashlight control screen: onCreate opens the camera and wires four buttons, and the
 * LED and sensor buttons switch the torch through start_led_flash and stop_led_flash. In sensor
 * mode, proximity events from onSensorChanged drive the same two methods. The disco and screen
 * buttons hand off to other activities and finish this one. The boolean mode flags, the camera and
 * its cached parameters are shared by the click handlers, the lifecycle callbacks and the sensor
 * callback. onPause releases the camera, and start_led_flash reopens it when it is next needed.
 */
package com.wellatec.flashmagic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.uvcqscj.nomvsdg208132.AdListener;
import com.uvcqscj.nomvsdg208132.AdView;
import com.uvcqscj.nomvsdg208132.MA;

import java.io.IOException;

public class MainActivity extends Activity implements SurfaceHolder.Callback,
		SensorEventListener, Runnable {

	private ImageButton disco_button, led_button, sensor_button, screen_button;

	private SensorManager sm;

	private Camera cam;

	private Parameters p;

	private final Context con = this;

	/**
	 * isledon tracks the torch set by the LED button; issensoron and isproximity are set and
	 * cleared together by the sensor button, and isproximity alone gates the torch in
	 * onSensorChanged.
	 */
	private boolean isproximity = false, isledon = false, isdiscoon = false,
			issensoron = false, isthreadalive = false;

	private MA ma;

	private SurfaceView preview;

	private SurfaceHolder mHolder;

	/**
	 * Makes surfaceCreated attach the preview display only once per activity instance, even if the
	 * surface is created again.
	 */
	private boolean ispreviewset = false;

	private AdView mAdView;

	private AdView adView;

	@Override
	protected void onStart() {
		super.onStart();
		int api_version = android.os.Build.VERSION.SDK_INT;
		Log.d("version", "" + api_version);
		// The callback is registered in onStart, so surfaceCreated can attach the preview once the
		// camera has been opened in onCreate.
		preview = (SurfaceView) findViewById(R.id.PREVIEW2);
		mHolder = preview.getHolder();
		mHolder.addCallback(this);
	}

	// check whether wifi or mobile Internet is connected
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();

		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences sp = getSharedPreferences("FlashlightPrefrence",Context.MODE_WORLD_READABLE);
		SharedPreferences.Editor ed = sp.edit();
		
		// The "First" key is written on the first launch, so the welcome dialog is shown only
		// while the key is absent.
		if(!(sp.contains("First")))
		{
			Log.d("first","first");
			ed.putString("First","true");
			ed.commit();
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setMessage("For faster and convenient access \nAdd widget to your homescreen!!")
			.setCancelable(false).setTitle("Welcome!!")
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		
		setContentView(R.layout.led_mainactivity);

		// Creates the MA object only once, so a later onCreate on the same instance does not
		// replace it.
		if (ma == null) {
			ma = new MA(MainActivity.this, null, false);
		}

		// find the Ad view by id
		adView = (AdView) findViewById(R.id.myAdView);

		// the overriden listeners
		AdListener.MraidAdListener adlistener = new AdListener.MraidAdListener() {

			@Override
			public void onErrorListener(String errormessage) {
			}

			@Override
			public void onCloseListener() {

			}

			
			@Override
			public void onAdLoadingListener() {
				// leave room for the banner below the scroll view
				ScrollView scrollview = (ScrollView) findViewById(R.id.scrollviewlayout);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollview
						.getLayoutParams();
				// The 85-pixel bottom margin keeps the scroll view's content clear of the banner
				// that is pinned to the bottom below.
				layoutParams.bottomMargin = 85;
				layoutParams.setMargins(0, 0, 0, 85);

				scrollview.setLayoutParams(layoutParams);

				// pin the ad to the bottom of the layout
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				adView.setLayoutParams(params);
			}

			@Override
			public void onAdExpandedListner() {

			}

			@Override
			public void noAdAvailableListener() {

			}

			@Override
			public void onAdClickListener() {
			}

			@Override
			public void onAdLoadedListener() {
			}
		};
		// set the listener to the adView
		adView.setAdListener(adlistener);

		isNetworkAvailable();

		sm = (SensorManager) getSystemService(SENSOR_SERVICE);

		Sensor proximity_sensor = sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		// Only warns the user; the sensor button is still wired, but proximity mode then receives
		// no readings to act on.
		if (proximity_sensor == null) {
			Toast toast = Toast.makeText(con, "No Proximity Sensor Found! ",
					Toast.LENGTH_LONG);
			toast.show();
		}

		Log.d("sensor", "oncreate");

		led_button = (ImageButton) findViewById(R.id.widget_led);
		disco_button = (ImageButton) findViewById(R.id.widget_disco);
		sensor_button = (ImageButton) findViewById(R.id.widget_sensor);
		screen_button = (ImageButton) findViewById(R.id.widget_screen);

		// Without a camera, cam and p stay null and no click listeners are attached, so none of
		// the four buttons responds.
		if (!con.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			Log.e("err", "Device has no camera!");
			Toast toast = Toast.makeText(con, "no camera", Toast.LENGTH_SHORT);
			toast.show();
		} else {
			cam = Camera.open();
			// The parameters are read once here and reused by start_led_flash even after onPause
			// has released and reopened the camera.
			p = cam.getParameters();

			led_button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Switches off any other active mode before the LED state is toggled, so the
					// torch is never held by two modes.
					check_all_buttons(1); // 1 to make exception for
					// led_button
					if (!isledon) {
						// normal led button
						start_led_flash();
						isledon = true;
						led_button.setBackgroundResource(R.drawable.ledon);
					} else {
						stop_led_flash();
						isledon = false;
						led_button.setBackgroundResource(R.drawable.ledoff);
					}
				}
			});

			disco_button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Disco Button
					check_all_buttons(2); // 2 to make exception for
					// Disco_button

					// release the camera before leaving
					if (cam != null) {
						cam.release();
					}
					cam = null;
					Intent i = new Intent(MainActivity.this,
							Disco_Activity.class);
					// The 'm' extra marks this screen as the caller; ScreenOn uses it to reopen
					// this activity when Back is pressed.
					i.putExtra("from", 'm');
					startActivity(i);
					finish();
				}
			});

			sensor_button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					check_all_buttons(3); // 3 to make exception for
					// sensor_button
					if (!issensoron) {
						issensoron = true;
						// Turning sensor mode on does not light the torch; it only lets the next
						// proximity reading switch it.
						isproximity = true;
						sensor_button.setBackgroundResource(R.drawable.sensoron);
					} else {
						// The torch is switched off only if proximity mode had control of it.
						if (isproximity) {
							stop_led_flash();
						}
						issensoron = false;
						isproximity = false;
						sensor_button
								.setBackgroundResource(R.drawable.sensoroff);
					}
				}
			});

			// screen on button
			screen_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(MainActivity.this, ScreenOn.class);
					i.putExtra("from", 'm');
					startActivity(i);
					finish();
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);

		return true;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_aboutus: {
			// to show about text as dialog
			Dialog dialog = new Dialog(MainActivity.this);
			dialog.setContentView(R.layout.custom);
			dialog.setTitle("About");
			dialog.setCanceledOnTouchOutside(true);

			// now that the dialog is set up, it's time to show it
			dialog.show();

		}
			break;
		case R.id.action_share: {

			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			String shareBody = "Hey Check out this amazing led flashlight app http://play.google.com/store/apps/details?id=com.wellatec.flashmagic";
			sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Share FlashLight Magic");
			startActivity(Intent.createChooser(sharingIntent, "Share using"));
		}
			break;

		case R.id.action_rate: {
			Uri uri = Uri
					.parse("market://details?id=com.wellatec.flashmagic");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
			break;
		}
		// Every menu case also falls through to the superclass, and its result is what gets
		// returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("sensor", "onresume");
		// The listener is registered here and unregistered in onPause, so readings only arrive
		// while the activity is in the foreground.
		sm.registerListener(this,
				sm.getDefaultSensor(Sensor.TYPE_PROXIMITY),
				SensorManager.SENSOR_DELAY_NORMAL);
		// onPause released the camera; a torch left on lights again.
		if (isledon) {
			start_led_flash();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("sensor", "onpause");
		sm.unregisterListener(this);

		if (cam != null) {
			cam.release();
			// Setting cam to null is what makes start_led_flash open the camera again and makes
			// stop_led_flash return early.
			cam = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (cam != null) {
			Log.d("torch", "done");
			cam.release();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		try {
			Log.i("SurfaceHolder", "setting preview");
			// cam stays null on a device without a camera.
			if (ispreviewset != true && cam != null) {
				cam.setPreviewDisplay(mHolder);
				ispreviewset = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i("SurfaceHolder", "stopping preview");
		mHolder = null;
	}

	@Override
	public void onSensorChanged(SensorEvent sensorevent) {
		Log.d("sensor", "sensorchange");
		if (sensorevent.sensor.getType() == Sensor.TYPE_PROXIMITY) {
			// A reading of 0.0 counts as near and lights the torch; any other value, such as 5.0,
			// switches it off, but only while proximity mode is on.
			if (sensorevent.values[0] == 0.0) {
				if (isproximity) {
					start_led_flash(); // Switch on flashlight on reading 0 from
					// proximity sensor
				}
			} else {
				if (isproximity) {
					stop_led_flash(); // Switch off flashlight on any other
					// reading from proximity sensor
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Reopens the camera if onPause released it, then applies torch mode and starts the preview,
	 * which the torch needs in order to light.
	 */
	void start_led_flash() {
		if (cam == null) {
			cam = Camera.open();
		}
		Log.d("torch", "on");
		p.setFlashMode(Parameters.FLASH_MODE_TORCH);
		cam.setParameters(p);
		cam.startPreview();
	}

	void stop_led_flash() {
		Log.d("torch", "off");
		// the camera may already have been released in onPause
		if (cam == null) {
			return;
		}
		// The flash is switched off before the preview stops, and the camera stays open for the
		// next start_led_flash.
		p.setFlashMode(Parameters.FLASH_MODE_OFF);
		cam.setParameters(p);
		cam.stopPreview();
	}

	/**
	 * clicked_button is 1 for LED, 2 for disco, 3 for sensor. That button's own mode
	 * is left untouched.
	 */
	void check_all_buttons(int clicked_button) // checking status of all buttons except
	// the one clicked on activity
	{
		// Because of the else-if chain, a call resets at most one mode, checked in the order LED,
		// disco, sensor. For example, with the sensor on and the LED button clicked (1), the LED
		// branch is skipped and the sensor branch runs.
		if (isledon && clicked_button != 1) {
			isledon = false;
			stop_led_flash();
			led_button.setBackgroundResource(R.drawable.ledoff);
		} else if (isdiscoon && clicked_button != 2) {
			isdiscoon = false;
			disco_button.setBackgroundResource(R.drawable.discooff);
			while (isthreadalive) {

			}
		} else if (issensoron && clicked_button != 3) {
			if (isproximity) {
				stop_led_flash();
			}
			issensoron = false;
			isproximity = false;
			sensor_button.setBackgroundResource(R.drawable.sensoroff);
		}
	}

	@Override
	public void run() {
		// Alternates the torch on and off every 100 ms, giving about five flashes a second, and
		// the loop has no exit condition.
		while (true) {
			start_led_flash();
			try {
				Thread.sleep(100);
				stop_led_flash();
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
