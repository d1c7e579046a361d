/*
 * Shows a screen at full window brightness as a light source, after first calling stop_all on a
 * new LedWidgetIntentReceiver. The "from" extra records who started it, and Back reopens
 * MainActivity only when that extra is 'm'.
 */
package com.wellatec.flashmagic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class ScreenOn extends Activity {

	private Window window;
	private char from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new LedWidgetIntentReceiver().stop_all();
		
		// If the extra is absent, 'x' is used, so Back just finishes this screen.
		from = getIntent().getCharExtra("from",'x');
		Log.d("from",""+from);
		setContentView(R.layout.screen_on_layout);

		window = getWindow();
		WindowManager.LayoutParams layoutpars = window.getAttributes();

		// The value 1 is the top of the 0 to 1 brightness range, and it applies to this window
		// only.
		layoutpars.screenBrightness = 1;

		window.setAttributes(layoutpars);
	}

	@Override
	public void onBackPressed() {
		if (from == 'm') {
			Intent i = new Intent(ScreenOn.this, MainActivity.class);
			startActivity(i);
		}
		super.onBackPressed();
		finish();
	}
}
