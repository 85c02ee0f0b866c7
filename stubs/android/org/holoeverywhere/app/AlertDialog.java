/* Stand-in for HoloEverywhere 1.6's AlertDialog: Android's own alert dialog under HoloEverywhere's name. */
package org.holoeverywhere.app;

import android.content.Context;

public class AlertDialog extends android.app.AlertDialog {

	protected AlertDialog(Context context) {
		super(context);
	}

	public static class Builder {

		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public AlertDialog create() {
			return new AlertDialog(context);
		}
	}
}
