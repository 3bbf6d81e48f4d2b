package com.renviren.samirdadablog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutoStart extends BroadcastReceiver
{
	/**
	 * Receiving any broadcast has no effect.
	 */
	public void onReceive(Context context, Intent intent)
	{
	}
}
