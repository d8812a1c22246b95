/*
 * Schedules, cancels and restores the two reminder alarms with ids 1 and 2, each a broadcast to
 * PushReceiver carrying the id and its message text. PushMessage sets an RTC_WAKEUP alarm and,
 * when persist is true, saves the time and text in "PushQueue" under keys suffixed with the id.
 * CancelPush cancels the matching alarm and deletes those keys. ResetPush reads the saved entries
 * back and re-arms them without saving again.
 */
package com.ralmevia.kongfuclub.qq;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class Utility {
	public final static String TwelveMsg = "新弟子快把门槛挤爆了,快上线收钱吧!";
	public final static String EightMsg = "今天还没有打架,武师们憋坏了,上来爽爽呗?";
	
	public static void PushMessage(Context context,int eventId, long time, boolean persist)
	{
		String content = GetMsgById(eventId);

		Intent intent = new Intent(context, PushReceiver.class);
		intent.putExtra("msgId",eventId);
		intent.putExtra("msg",content);

		// The request code is the event id, so the two reminders are separate PendingIntents.
		// CancelPush builds the same intent and code, so its PendingIntent matches the one set
		// here.
		PendingIntent sender = PendingIntent.getBroadcast(context, eventId, intent,PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, time, sender);

		if (persist)
		{
			SharedPreferences preferences = context.getSharedPreferences("PushQueue", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong("time" + eventId, time);
			editor.putString("msg" + eventId, content);
			editor.commit();
		}
	}
	
	public static void CancelPush(Context context, int eventId)
	{
		String content = GetMsgById(eventId);
		
		Intent intent = new Intent(context, PushReceiver.class);
		intent.putExtra("msgId",eventId);
		intent.putExtra("msg",content);

		PendingIntent sender = PendingIntent.getBroadcast(context, eventId, intent,PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		
		RemoveSavedPushItem(context, eventId);
	}
	
	public static void RemoveSavedPushItem(Context context, int eventId)
	{
		SharedPreferences preferences = context.getSharedPreferences("PushQueue", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove("time" + eventId);
		editor.remove("msg" + eventId);
		editor.commit();
	}
	
	public static void ResetPush(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences("PushQueue", Context.MODE_PRIVATE);
		
		// Presence is checked through the message key; if "time1" were missing, its default of 0
		// would be used as the alarm time.
		String content = preferences.getString("msg1", null);
		
		if (content != null)
		{
			long time = preferences.getLong("time1", 0);
			PushMessage(context, 1, time, false);
		}
		
		content = preferences.getString("msg2", null);
		
		if (content != null)
		{
			long time = preferences.getLong("time2", 0);
			PushMessage(context, 2, time, false);
		}
	}
	
	public static String GetMsgById(int eventId)
	{
		if (eventId == 1)
		{
			return TwelveMsg;
		}
		else if (eventId == 2)	
		{
			return EightMsg;
		}
		
		// Ids other than 1 and 2 give null, so that alarm's broadcast carries no message text.
		return null;
	}
}
