package com.wellatec.flashmagic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.IOException;

@SuppressLint("NewApi")
public class LedWidgetIntentReceiver extends BroadcastReceiver implements SensorEventListener
{
    private static boolean isflashon=false,isdiscoon=false,issensorledon=false,sensor_led=false,isthreadalive=false;
	/**
	 * Set on every broadcast; the mode flags only become true inside onReceive, so the stop_*
	 * methods reached through those flags always find it set.
	 */
	private static Context con;
    private static Camera cam;
    private static Camera.Parameters param;
    private static SensorManager sm;
    // The system makes a new receiver for each broadcast, so the registered one is kept to be
    // unregistered.
    private static SensorEventListener sensor_listener;
    
    @Override
	public void onReceive(Context context, Intent intent) 
	{
		Log.d("torch",intent.getAction() );
		con=context;
		
		if (intent.getAction().equals("com.example.intent.action.START_LED"))
		{
			 if(isflashon)
			 {
				 stop_flash();	 
			 }
			 else
			 {
				 if(isdiscoon)
				 {
						 stop_disco();

						 while(isthreadalive);	//wait till thread dies
				 }
				 
				 if(issensorledon)
				 {
					 stop_sensor();
				 }
				 
					RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
					Log.d("led","widget_br");
			    	
					// If the torch cannot be lit, isflashon stays false and the button is drawn
					// off below.
					start_led(context);
					// start_led sets isflashon only when the torch lit.
					int icon = isflashon ? R.drawable.ledon : R.drawable.ledoff;
	  			    
				    remoteViews.setInt(R.id.widget_led, "setBackgroundResource", icon);
					// The click action is bound again with each pushed update, so the button keeps
					// sending START_LED.
					remoteViews.setOnClickPendingIntent(R.id.widget_led, LedWidgetProvider.buildButtonPendingIntent(context,1));
					LedWidgetProvider.pushWidgetUpdate(context.getApplicationContext(), remoteViews);
				}

		 }
		
		else if (intent.getAction().equals("com.example.intent.action.START_DISCO"))
		{
		
		}  

				
		else if (intent.getAction().equals("com.example.intent.action.START_SENSOR"))
		{
			
				if(issensorledon)
				{
					stop_sensor();
				}
				
				else
				{
					 if(isdiscoon)
					 {
							
							 stop_disco();
							 while(isthreadalive);	//wait till thread dies

					 }
					 if(isflashon)
					 {
						 stop_flash();
					 }

					 final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
					 Log.d("led","sensor_on");
	
					 sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
					 				 
					 // This instance is the registered listener, and it is the one that receives
					 // the proximity callbacks that use the static camera below.
					 sensor_listener=this;
					 sm.registerListener(sensor_listener, sm.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);

					 // Camera.open returns null when there is no back-facing camera; the sensor
					 // mode is then left off.
					 cam=Camera.open();
	
					 if(cam!=null)
					 {
						 param = cam.getParameters();
						 
					 	try
					 	{
							// A detached SurfaceTexture gives the preview somewhere to render, so
							// the torch can run without a visible view.
							cam.setPreviewTexture(new SurfaceTexture(0));
						} 
					 	catch (IOException e1) 
					 	{
							e1.printStackTrace();
						}
								
					    // The flag is set only after the camera is open, because onSensorChanged
					    // uses cam and param whenever it is true.
					    issensorledon=true;
					    remoteViews.setInt(R.id.widget_sensor, "setBackgroundResource", R.drawable.sensoron);
						remoteViews.setOnClickPendingIntent(R.id.widget_sensor, LedWidgetProvider.buildButtonPendingIntent(context,3));
						LedWidgetProvider.pushWidgetUpdate(context.getApplicationContext(), remoteViews);
					}
				}
		}
		else if (intent.getAction().equals("com.example.intent.action.START_SCREEN"))
		{

				if(issensorledon)
				{
					stop_sensor();
				}
				
				if(isdiscoon)
				{
					 stop_disco();
				}

				if(isflashon)
				{
					stop_flash();
				}		
			
			
				RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
				remoteViews.setOnClickPendingIntent(R.id.widget_screen, LedWidgetProvider.buildButtonPendingIntent(context,4));
				LedWidgetProvider.pushWidgetUpdate(context.getApplicationContext(), remoteViews);
		}
		
	}
	
	void stop_led()
	{
		cam.stopPreview();
		cam.release();
		// Clearing cam makes the next start_led open the camera again.
		cam=null;					     		 
	    isflashon=false;
	    			    
	}
	
	void start_led(Context context)
	{
		 if(cam==null)
			      cam=Camera.open();
				 
		 if(cam!=null)
		 { 
			 Camera.Parameters param = cam.getParameters();
			 
			 try {
				cam.setPreviewTexture(new SurfaceTexture(0));
			} catch (IOException e1) {
				Log.d("torch","surface");
				e1.printStackTrace();
			}
			 
			 param.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
		     
				try
				{
					cam.setParameters(param);
					cam.startPreview();
				     // Set only after both calls succeed; a failure leaves the flag false and
				     // shows a toast.
				     isflashon=true;
				}
				catch(Exception e)
				{
					Toast.makeText(context, "no flash", Toast.LENGTH_SHORT).show();
				}	
	
		    
		 }
	}
	
	
	@Override
	public void onSensorChanged(SensorEvent event) {

		Log.d("sensor","sensorchange");
		if(event.sensor.getType() == Sensor.TYPE_PROXIMITY)
		{
			// An exact reading of 0.0 is taken as "near"; any other distance counts as far.
			if(event.values[0] == 0.0)
			{ 
				Log.d("torch","near");
					if(issensorledon)
					{
						Log.d("issensor",""+issensorledon);
		
						// Records that the sensor lit the torch, so a later far reading turns it
						// off only once: near lights it, the first far reading turns it off, and
						// further far readings do nothing.
						sensor_led = true;
						param.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
						cam.setParameters(param);
						cam.startPreview();
						Log.d("torch","on");

					}
			}
			else
			{
				 Log.d("torch","far");
				 if(issensorledon&&sensor_led)
					{

						Log.d("issensor",""+issensorledon);

						sensor_led = false;			
						
							param.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
							cam.setParameters(param);
							cam.stopPreview();
	
						
						
					}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
	}

	public void stop_flash()
	{
		
		final RemoteViews remoteViews = new RemoteViews(con.getPackageName(), R.layout.widget_layout);
		Log.d("led","widget_br");
		
		// The button is drawn off and the flag is cleared even when no camera is held.
		if(cam!=null)
		{
			stop_led();
		}
	    
		remoteViews.setInt(R.id.widget_led, "setBackgroundResource", R.drawable.ledoff);
		remoteViews.setOnClickPendingIntent(R.id.widget_led, LedWidgetProvider.buildButtonPendingIntent(con,1));
		LedWidgetProvider.pushWidgetUpdate(con.getApplicationContext(), remoteViews);
	    
		isflashon=false;

	}
	
	public void stop_disco()
	{
		// Only the widget button and the flag change here; no camera or thread is touched.
		final RemoteViews remoteViews = new RemoteViews(con.getPackageName(), R.layout.widget_layout);

		remoteViews.setOnClickPendingIntent(R.id.widget_disco, LedWidgetProvider.buildButtonPendingIntent(con,2));
		remoteViews.setInt(R.id.widget_disco, "setBackgroundResource", R.drawable.discooff);
		LedWidgetProvider.pushWidgetUpdate(con.getApplicationContext(), remoteViews);
		
		isdiscoon=false;

	}
	
	public void stop_sensor()
	{
		
		final RemoteViews remoteViews = new RemoteViews(con.getPackageName(), R.layout.widget_layout);
		
		issensorledon=false;
	    sensor_led=false;

	    Log.d("led","sensor_off");
	   
	    // Unregisters through the saved listener, because the receiver calling this is usually not
	    // the instance that registered.
	    sm.unregisterListener(sensor_listener);
	    sm=null;
	    cam.release();
	    cam=null;

	    remoteViews.setInt(R.id.widget_sensor, "setBackgroundResource", R.drawable.sensoroff);
		remoteViews.setOnClickPendingIntent(R.id.widget_sensor, LedWidgetProvider.buildButtonPendingIntent(con,3));
		LedWidgetProvider.pushWidgetUpdate(con.getApplicationContext(), remoteViews);

	}
	
    /**
     * Called by Disco_Activity before it opens the camera, so any widget mode gives the camera up
     * first.
     */
    public void stop_all()
    {
    	if(isflashon)
    		stop_flash();
    	
    	if(issensorledon)
    		stop_sensor();
    	
    	if(isdiscoon)
    	{
    		stop_disco();
    		while(isthreadalive)
    			;
    	}
    }
}
