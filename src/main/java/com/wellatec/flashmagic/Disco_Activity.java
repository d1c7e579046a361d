/*
 * Runs a full-screen disco mode that pulses the camera torch while cycling a disco-ball image.
 * onCreate opens the camera and starts a worker thread; the worker lights the torch, waits 200 ms,
 * turns it off and waits again, and posts an image change to the UI thread at each step. Two
 * volatile flags coordinate the threads: isdiscoon asks the worker to stop, and isthreadalive
 * stays true until the worker's loop ends. Back, onStop and onRestart each stop or restart the
 * worker and the camera in that order. The SurfaceHolder callbacks attach the preview surface to
 * the camera.
 */
package com.wellatec.flashmagic;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import java.io.IOException;

public class Disco_Activity extends Activity implements SurfaceHolder.Callback{

	private Camera cam;
	private Camera.Parameters p;
	private SurfaceHolder mHolder;
	private ImageView disco_ball;
	private Thread disco_thread; 
	private Runnable disco_worker;
	/**
	 * Both flags are volatile so that a write on the UI thread is seen by the worker thread, and
	 * the other way round.
	 */
	private volatile boolean isdiscoon=true,isthreadalive=false;
	/**
	 * Next frame index into the worker's image table, always kept in the range 0..3.
	 */
	private int i;
	private char from; //to know whether we came from main activity
	
	
	@Override
	protected void onStart() {
		super.onStart();
		
		SurfaceView preview=(SurfaceView)findViewById(R.id.PREVIEW_DISCO);
		mHolder=preview.getHolder();
		mHolder.addCallback(this);
		
		Log.d("disco activity", "onstart");
		
		// Read on every start; without a "from" extra the value is 'x', so Back opens MainActivity
		// only for 'm'.
		from=getIntent().getCharExtra("from",'x');
		Log.d("from", ""+from);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
	 	setContentView(R.layout.disco_activity_layout);
	 	
	 	disco_ball=(ImageView)findViewById(R.id.disco_image);
	 	
	 	// Receiver state is static, so a fresh instance can switch off any torch or sensor mode
	 	// started from the widget before this screen opens the camera.
	 	new LedWidgetIntentReceiver().stop_all();
	 	
		// Setup Camera
		cam=Camera.open();
		// These parameters are cached and reused by start_led_flash and stop_led_flash.
		p=cam.getParameters();
		
		
		disco_worker=new Runnable(){

			@Override
			public void run() {
				
				Disco_Activity.this.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						Disco_Activity.this.disco_ball.setBackgroundResource(R.drawable.disco1);
					}
					
				});
				
	 			
	 			final int[] disco_images={R.drawable.disco2,R.drawable.disco3,R.drawable.disco4,R.drawable.disco1};
	 			// With i starting at 1, the frames shown are disco3, disco4, disco1, disco2, then
	 			// repeat; a full cycle of four images takes two loop passes, or 800 ms.
	 			i=1;

	 			while(isdiscoon)
	 			{ 

	 				start_led_flash();
	 				
	 				// The UI runnable runs later, so it captures the current index instead of
	 				// reading the field, which the worker will have moved on by then.
	 				final int lit_frame=i;
	 				Disco_Activity.this.runOnUiThread(new Runnable(){
	 					
	 					public void run(){
	 						disco_ball.setBackgroundResource(disco_images[lit_frame]);	
	 					}

	 				});
	 				i++;
	 				i=i%4;

	 				try
	 				{
	 					Thread.sleep(200);

	 					stop_led_flash();

	 					final int dark_frame=i;
	 					Disco_Activity.this.runOnUiThread(new Runnable(){

	 						public void run(){
	 							disco_ball.setBackgroundResource(disco_images[dark_frame]);						
	 						}

	 					});
	 					i++;
	 					i=i%4;

	 					Thread.sleep(200);

	 				}catch (InterruptedException e) {

	 					e.printStackTrace();

	 				}

	 			}
	 			
	 			// Releases anyone spinning on isthreadalive so they can go on to release the
	 			// camera.
	 			isthreadalive=false;
				
			}
			
		};
		
		disco_thread=new Thread(disco_worker);
		// Set before the start, so a Back that comes first still waits for the worker.
		isthreadalive=true;
		disco_thread.start();
		
			
	}
	
	@Override
	public void onBackPressed() {
			
		isdiscoon=false;
		
		while(isthreadalive);
		
		cam.release();
		// Clearing cam makes onStop skip a second release after Back.
		cam=null;
		
		if(from=='m'){
		
			Intent i=new Intent(Disco_Activity.this,MainActivity.class);
			startActivity(i);
		
		}
		
		super.onBackPressed();
		this.finish();
		
	}
	
	
	void start_led_flash()
	{
		Log.d("torch","on");
		p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		cam.setParameters(p);
		cam.startPreview();

	}
	
	void stop_led_flash()
	{
		Log.d("torch","off");
		p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		cam.setParameters(p);
		cam.stopPreview();
		
	}
	
	
	@Override
	protected void onStop() {

		super.onStop();
		if(cam!=null) 
		{
			// The worker is ended before its camera is released; onRestart starts both again.
			isdiscoon=false;
			while(isthreadalive);
			Log.d("torch","done");
			cam.release();
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// As in onCreate, any widget mode gives up the camera first.
		new LedWidgetIntentReceiver().stop_all();
		cam=Camera.open();
		p=cam.getParameters();
		isdiscoon=true;
		isthreadalive=true;
		disco_thread=new Thread(disco_worker);
		disco_thread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		mHolder=holder;
		
		try {
			Log.i("SurfaceHolder","setting preview");
			cam.setPreviewDisplay(mHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
		Log.i("SurfaceHolder","stopping preview");
		mHolder=null;
		
	}
	
}
