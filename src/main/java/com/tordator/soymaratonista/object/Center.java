/*
 * Builds a center record from a JSON object, reading name, address, phone text, coordinates, state
 * and city under keys taken from string resources. Every constructor ends in init(context, json).
 * Each field is read in its own try block, so a missing or malformed key leaves only that field
 * null. After parsing, the raw phone text is split into tokens, and only the tokens libphonenumber
 * accepts as valid are kept in phonesList. Callers use that list to decide how to offer calling.
 */
package com.tordator.soymaratonista.object;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.tordator.soymaratonista.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Center {

	private String name;
	private String address;
	private LatLng latLng;
	private String estado;
	private String ciudad;
	private String phones;
	private ArrayList<String> phonesList;
	/**
	 * Holds json.toString() of the parsed input, or stays null when no usable JSON was given.
	 */
	private String jsonString;

	public final static int SALES = 1;
	public final static int SERVICE = 0;

	public Center(Context context) {
		init(context);
	}

	public Center(Context context, String json) {
		// If the string is not valid JSON, data stays null and init treats it as if no data was
		// given.
		JSONObject data = null;
		try {
			data = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		init(context, data);
	}

	public Center(Context context, JSONObject json) {
		init(context, json);
	}

	private void init(Context context) {
		init(context, null);
	}

	private void init(Context context, JSONObject json) {
		// The list is created before the null check, so getPhonesList never returns null and
		// callers can test isEmpty on any instance.
		phonesList = new ArrayList<String>();
		if (json == null) {
			return;
		}
		jsonString = json.toString();
		try {
			name = json.getString(context.getString(R.string.center_json_name));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			address = json.getString(context
					.getString(R.string.center_json_address));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			phones = json.getString(context
					.getString(R.string.center_json_phone));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String coord = json.getString(context
					.getString(R.string.center_json_lat_lng));
			// The value is expected as "lat,lng", for example "10.5,-66.9", which gives lat 10.5
			// and lng -66.9. A missing second part or a non-numeric part throws, the generic catch
			// takes it, and latLng stays null.
			String[] coordenates = coord.split(",");
			double lat = Double.parseDouble(coordenates[0]);
			double lng = Double.parseDouble(coordenates[1]);
			latLng = new LatLng(lat, lng);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			estado = json.getString(context
					.getString(R.string.center_json_state));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			ciudad = json.getString(context
					.getString(R.string.center_json_city));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Keep only the valid phone numbers
		if (phones == null) {
			return;
		}
		// Tokens are split on single spaces, so a number written with inner spaces is parsed as
		// separate pieces and each piece must be valid on its own.
		String[] arrayPhones = phones.split(" ");
		for (int i = 0; i < arrayPhones.length; i++) {
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			try {
				// With "VE" as the default region, numbers without a country code are read as
				// Venezuelan. Tokens that fail to parse or are not valid numbers are dropped
				// without notice.
				Phonenumber.PhoneNumber phNumb = phoneUtil.parse(arrayPhones[i], "VE");
				if (phoneUtil.isValidNumber(phNumb))
					phonesList.add(arrayPhones[i]);
			} catch (NumberParseException e) {
			}
		}
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public LatLng getLatLng() {
		return latLng;
	}

	public String getPhones() {
		return phones;
	}

	public ArrayList<String> getPhonesList() {
		return phonesList;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public String getCiudad() {
		return ciudad;
	}

	public void setCiudad(String ciudad) {
		this.ciudad = ciudad;
	}

	public String getJSONString() {
		return jsonString;
	}
}
