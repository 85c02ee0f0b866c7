/*
 * Reports device details: model, SDK level and release string come from Build, while device ID,
 * SIM operator name and line number come from the TelephonyManager looked up once in the
 * constructor.
 */
package com.tordator.android.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 *
 * Gets information about the user's device
 */
public class DeviceInfo {
	
	private TelephonyManager tMgr;
	
	public DeviceInfo(Context ctx) {
   		tMgr = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
    }

	public String getModel() {
		return Build.MODEL;
	}
	
	public int getVersion() {
		return Build.VERSION.SDK_INT;
	}
	
	public String getBuild() {
		return Build.VERSION.RELEASE;
	}

	public String getIMEI() {
		return tMgr.getDeviceId();
	}

	public String getSIM() {
		return tMgr.getSimOperatorName();
	}

	public String getNumber() {
		return tMgr.getLine1Number();
	}

}
