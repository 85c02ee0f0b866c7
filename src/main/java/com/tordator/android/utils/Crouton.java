/*
 * Static helpers that build and show AppMsg pop-up messages, either from one of three preset
 * styles or from a duration and a color. The create methods only build the message. The bottom
 * variants reuse them and then move the message to the bottom of the layout. The show methods call
 * show on the built message, and the bottom show methods call AppMsg.cancelAll first.
 */
package com.tordator.android.utils;

import android.app.Activity;
import android.view.Gravity;

import com.devspark.appmsg.AppMsg;

public class Crouton {
	
	/**
	 * Durations in milliseconds: 3 and 5 seconds.
	 */
	public static final int LENGTH_SHORT = 3*1000;
	public static final int LENGTH_LONG = 5*1000;
	
	public static final int STYLE_INFO = 1;
	public static final int STYLE_CONFIRM = 2;
	public static final int STYLE_ALERT = 3;
	
	public static AppMsg createCrouton(Activity act, String text, int duration, int color){
		AppMsg mesAlert = null;
		
		AppMsg.Style croutonStyle = null;
		// Only an exact LENGTH_SHORT gives the short style; any other duration, such as 4000 or
		// 1000, is shown for LENGTH_LONG, 5000 ms.
		if(duration == LENGTH_SHORT){
			croutonStyle = new AppMsg.Style(LENGTH_SHORT, color);
		}else{
			croutonStyle = new AppMsg.Style(LENGTH_LONG, color);
		}
		
		mesAlert = AppMsg.makeText(act, text, croutonStyle);
		
		return mesAlert;
	}
	
	public static AppMsg createCrouton(Activity act, String text, int style){
		AppMsg mesAlert = null;
		
		switch(style){
		case STYLE_INFO:
			mesAlert = AppMsg.makeText(act, text, AppMsg.STYLE_INFO);
			break;
		case STYLE_CONFIRM:
			mesAlert = AppMsg.makeText(act, text, AppMsg.STYLE_CONFIRM);
			break;
		case STYLE_ALERT:
			mesAlert = AppMsg.makeText(act, text, AppMsg.STYLE_ALERT);
			break;
		// An unknown style value falls back to the info style rather than leaving the message
		// null.
		default:
			mesAlert = AppMsg.makeText(act, text, AppMsg.STYLE_INFO);
		}
		
		return mesAlert;
	}
	
	// Croutons shown at the bottom of the screen
	
	public static AppMsg createBottomCrouton(Activity act, String text, int style){
		AppMsg c = createCrouton(act, text, style);
		c.setLayoutGravity(Gravity.BOTTOM);
		return c;
	}
	
	public static AppMsg createBottomCrouton(Activity act, String text, int duration, int color){
		AppMsg c = createCrouton(act, text, duration, color);
		c.setLayoutGravity(Gravity.BOTTOM);
		return c;
	}
	
	public static void showCrouton(Activity act, String text, int style){
		createCrouton(act, text, style).show();
	}
	
	public static void showCrouton(Activity act, String text, int duration, int color){
		createCrouton(act, text, duration, color).show();
	}
	
	// Bottom croutons replace any crouton currently shown

	public static void showBottomCrouton(Activity act, String text, int style){
		Crouton.cancelAll();
		createBottomCrouton(act, text, style).show();
	}
	
	public static void showBottomCrouton(Activity act, String text, int duration, int color){
		Crouton.cancelAll();
		createBottomCrouton(act, text, duration, color).show();
	}

	
	public static void cancelAll() {
        AppMsg.cancelAll();
    }

}
