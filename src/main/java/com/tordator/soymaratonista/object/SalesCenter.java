/*
 * Center subtype adding no state or behaviour; its three constructors pass their arguments
 * straight to Center's parsing.
 */
package com.tordator.soymaratonista.object;

import android.content.Context;

import org.json.JSONObject;

public class SalesCenter extends Center {

	public SalesCenter(Context context) {
		super(context);
	}

	public SalesCenter(Context context, String json) {
		super(context,json);
	}

	public SalesCenter(Context context, JSONObject json) {
		super(context, json);
	}
}
