/*
 * Shows a center's details in text views and wires the call icon according to how many valid
 * numbers the center has. With more than one number, a tap on the icon opens a dialog listing
 * them. With exactly one, a tap calls it directly. With none, the icon gets no listener. Every
 * call goes through makeCall, which starts an ACTION_CALL intent with a tel: URI.
 */
package com.tordator.soymaratonista.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordator.android.utils.RobotoFontUtils;
import com.tordator.soymaratonista.R;
import com.tordator.soymaratonista.object.Center;

import java.util.Locale;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;

public class CenterUtils {

	/**
	 * Looks up the text views in the activity's own layout. center.getName() must not be null,
	 * since it is upper-cased.
	 */
	public static void setCenterData(final Activity act, Center center) {
		TextView tvName = (TextView) act.findViewById(R.id.tv_entry_name);
		tvName.setText(center.getName().toUpperCase(Locale.getDefault()));
		TextView tvAddress = (TextView) act
				.findViewById(R.id.tv_entry_address);
		tvAddress.setText(center.getAddress());
		TextView tvPhone = (TextView) act.findViewById(R.id.tv_entry_phone);
		tvPhone.setText(center.getPhones());

		// The branch depends on the count of valid numbers: above 1 means the dialog, exactly 1
		// means a direct call, 0 means the icon is left alone.
		if (!center.getPhonesList().isEmpty()) {
			if (center.getPhonesList().size() > 1) {
				CenterUtils.prepareAlertForMultipleNumbers(act, center);
			} else {
				CenterUtils.prepareForSingleNumber(act.getSupportActionBarContext(), center,
						(ImageView) act.findViewById(R.id.call_icon));
			}
		}
	}

	/**
	 * Text views come from v, but the call icon is still looked up in act, not in v.
	 */
	public static void setCenterData(final View v, final Activity act, Center center) {
		TextView tvName = (TextView) v.findViewById(R.id.tv_entry_name);
		tvName.setText(center.getName().toUpperCase(Locale.getDefault()));
		TextView tvAddress = (TextView) v.findViewById(R.id.tv_entry_address);
		tvAddress.setText(center.getAddress());
		TextView tvPhone = (TextView) v.findViewById(R.id.tv_entry_phone);
		tvPhone.setText(center.getPhones());
		// With city "Caracas" and state "Miranda" this gives "Caracas - Estado Miranda". With only
		// a state it gives " - Estado Miranda", and with neither it stays empty.
		String ubicacion = "";
		if (center.getCiudad() != null)
			ubicacion = center.getCiudad();
		if (center.getEstado() != null)
			ubicacion += " - Estado " + center.getEstado();
		TextView tvLoc = (TextView) v.findViewById(R.id.tv_entry_loc);
		tvLoc.setText(ubicacion);

		if (!center.getPhonesList().isEmpty()) {
			if (center.getPhonesList().size() > 1) {
				CenterUtils.prepareAlertForMultipleNumbers(act, center);
			} else {
				CenterUtils.prepareForSingleNumber(act.getSupportActionBarContext(), center,
						(ImageView) act.findViewById(R.id.call_icon));
			}
		}
	}

	private static void prepareAlertForMultipleNumbers(final Activity activity,
			final Center center) {
		// The dialog is built once, here, and the icon's listener shows that same instance on
		// every tap.
		final AlertDialog attentionAlert = new AlertDialog.Builder(activity)
				.create();
		View dialogView = LayoutInflater.inflate(activity,
				R.layout.dialog_phones);
		attentionAlert.setView(dialogView);
		attentionAlert.setCancelable(true);
		attentionAlert.setCanceledOnTouchOutside(true);
		attentionAlert.setTitle(activity.getString(R.string.call_number));

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
				R.layout.list_entry_phone, center.getPhonesList()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused, and its text and click listener are rebound each time,
				// so a reused row calls the number at its current position.
				View entryView = convertView;
				if (entryView == null) {
					entryView = activity.getLayoutInflater().inflate(
							R.layout.list_entry_phone, null);
				}
				final String phoneNumber = center.getPhonesList().get(position);
				TextView entry = (TextView) entryView
						.findViewById(R.id.tv_entry);
				entry.setText(phoneNumber);
				RobotoFontUtils.setRobotoFont(activity, entryView);
				entryView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						makeCall(activity, phoneNumber);
					}
				});
				return entryView;
			}
		};
		ListView entriesListView = (ListView) dialogView
				.findViewById(R.id.phone_entries);
		entriesListView.setAdapter(adapter);

		ImageView callicon = (ImageView) activity.findViewById(R.id.call_icon);
		// This replaces any earlier listener on the icon, including one set by
		// prepareForSingleNumber.
		callicon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any exception from show() is printed and swallowed, so a tap cannot crash the
				// activity.
				try {
					attentionAlert.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private static void prepareForSingleNumber(final Context context,
			final Center center, ImageView callicon) {
		// When the layout has no call icon, nothing is wired.
		if (callicon == null) {
			return;
		}
		callicon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first list entry is read when the icon is clicked, not when the listener is
				// set.
				makeCall(context, center.getPhonesList().get(0));
			}
		});
	}

	/**
	 * ACTION_CALL places the call without a dialer step. If no activity handles the intent, the
	 * exception is caught and nothing happens.
	 */
	static void makeCall(Context context, String phoneNumber) {
		try {
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + phoneNumber));
			context.startActivity(callIntent);
		} catch (ActivityNotFoundException e) {
		}
	}

}
