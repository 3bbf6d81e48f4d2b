/*
 * Restarts the repeating MyAlarmReceiver broadcast after the device boots, because AlarmManager
 * alarms do not survive a reboot.
 */
package com.renviren.samirdadablog;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutoStart extends BroadcastReceiver
{
	/**
	 * On boot, schedules MyAlarmReceiver every 8 hours from now.
	 */
	public void onReceive(Context context, Intent intent)
	{
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
		{
			Intent alarmIntent = new Intent(context, MyAlarmReceiver.class);
			// Built with MyAlarmReceiver.REQUEST_CODE, so it matches any PendingIntent made with
			// that code for the same intent.
			PendingIntent pIntent = PendingIntent.getBroadcast(context, MyAlarmReceiver.REQUEST_CODE, alarmIntent, 0);
			AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Inexact repeating lets the system batch deliveries; the first trigger time is the
			// current time.
			alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
					AlarmManager.INTERVAL_HOUR * 8, pIntent);
		}
	}
}
