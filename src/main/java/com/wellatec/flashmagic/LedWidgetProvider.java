/*
 * Sets up the four-button home-screen widget and gives LedWidgetIntentReceiver its shared helpers.
 * onUpdate binds every button to a PendingIntent from buildButtonPendingIntent and pushes the
 * views. Buttons 2 and 4 open Disco_Activity and ScreenOn directly. Buttons 1 and 3 send the
 * START_LED and START_SENSOR broadcasts that the receiver handles. pushWidgetUpdate is the single
 * path through which both classes redraw the widget.
 */
package com.wellatec.flashmagic;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class LedWidgetProvider extends AppWidgetProvider
{
		@Override
		public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
		{
			final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		
			// Button codes: 1 torch, 2 disco, 3 proximity sensor, 4 screen; the receiver passes
			// the same codes when it binds a button again.
			remoteViews.setOnClickPendingIntent(R.id.widget_led, buildButtonPendingIntent(context,1));
			remoteViews.setOnClickPendingIntent(R.id.widget_disco,buildButtonPendingIntent(context,2));
			remoteViews.setOnClickPendingIntent(R.id.widget_sensor, buildButtonPendingIntent(context,3));
			remoteViews.setOnClickPendingIntent(R.id.widget_screen, buildButtonPendingIntent(context,4));

			pushWidgetUpdate(context, remoteViews);
		}

		/** Builds the pending intent for a widget button */
		public static PendingIntent buildButtonPendingIntent(Context context, int value)
		{
			
			PendingIntent pendingIntent;
			
			if(value==4)
			{
				//start screen on activity
				Intent i=new Intent(context,ScreenOn.class);
				i.setAction("com.example.intent.action.START_SCREEN");
				// Every PendingIntent uses request code 0, so the intent's action and target keep
				// the four buttons apart; with FLAG_UPDATE_CURRENT, a matching existing
				// PendingIntent has its extras replaced instead of a new one being created.
				pendingIntent=PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			
			else if (value==2)
			{
				//start disco activity
				Intent i=new Intent(context,Disco_Activity.class);
				i.setAction("com.example.intent.action.START_DISCO");
				pendingIntent=PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			
			else //led/sensor broadcast
			{
			
				// No component is set, so the broadcast goes by action alone; a value outside 1 to
				// 4 reaches this branch and yields a broadcast with no action.
				Intent intent = new Intent();
				switch(value)
				{
					case 1: intent.setAction("com.example.intent.action.START_LED");break;
					case 3: intent.setAction("com.example.intent.action.START_SENSOR");break;
				}
				pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			
			return pendingIntent;
		}
		
		/** Pushes the view update to the AppWidget */
		public static void pushWidgetUpdate(Context context, RemoteViews remoteViews)
		{
			ComponentName myWidget = new ComponentName(context, LedWidgetProvider.class);
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			// Replaces the views of every instance of this widget provider, not a single widget
			// id.
			manager.updateAppWidget(myWidget, remoteViews);
		}

}
