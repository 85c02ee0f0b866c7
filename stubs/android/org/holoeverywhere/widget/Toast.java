/* Stand-in for HoloEverywhere 1.6's Toast: Android's own under HoloEverywhere's name. */
package org.holoeverywhere.widget;

import android.content.Context;

public class Toast extends android.widget.Toast {

	public Toast(Context context) {
		super(context);
	}
}
