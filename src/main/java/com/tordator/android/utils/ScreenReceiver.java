/*
 * Keeps static flags from screen broadcasts: wasScreenOn follows the last screen-off or screen-on
 * event, and userGoesActive is true only when the latest broadcast received was a user-present
 * unlock.
 */
package com.tordator.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Tracks screen on/off state and whether the user has unlocked the device
 */
public class ScreenReceiver extends BroadcastReceiver { 
	public static boolean wasScreenOn = true;
	public static boolean userGoesActive = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cleared on every broadcast, so any later screen event turns it off again.
		userGoesActive = false;
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			wasScreenOn = false;
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			wasScreenOn = true;
		}
		if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			// unlock screen
			Log.d(getClass().getName(), "USER PRESENT!!!!!!!");
			userGoesActive = true;
		}
	}
}
