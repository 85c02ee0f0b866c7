/*
 * Center subtype with no extra members; each constructor forwards to the matching Center
 * constructor unchanged.
 */
package com.tordator.soymaratonista.object;

import android.content.Context;

import org.json.JSONObject;

public class ServiceCenter extends Center {
	public ServiceCenter(Context context) {
		super(context);
	}

	public ServiceCenter(Context context, String json) {
		super(context,json);
	}

	public ServiceCenter(Context context, JSONObject json) {
		super(context, json);
	}
}
