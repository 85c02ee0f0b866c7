/* Stand-in for HoloEverywhere 1.6's Dialog: Android's own dialog under HoloEverywhere's name. */
package org.holoeverywhere.app;

import android.content.Context;

public class Dialog extends android.app.Dialog {

	public Dialog(Context context) {
		super(context);
	}
}
