/*
 * Shows the About screen. onCreate keeps the hosting activity. onCreateView inflates the layout
 * and calls doBackgroundInit from SupportFragment. prepareLayout then fills in the version label
 * on the UI thread. If inflating or that init throws a RuntimeException, the error is logged and a
 * blank View is returned so the fragment still attaches. onResume puts the action bar back into
 * standard mode and removes its tabs, so tabs from a tabbed section don't stay on this screen.
 */
package com.tordator.soymaratonista.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.tordator.android.utils.Utils;
import com.tordator.soymaratonista.MainDrawerActivity;
import com.tordator.soymaratonista.R;
import com.tordator.soymaratonista.utils.SupportFragment;

import org.holoeverywhere.LayoutInflater;

/**
 * About page: the app's name and version.
 */
public class AppInfoFragment extends SupportFragment {

	private MainDrawerActivity activity;

	private View v;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast is needed because prepareLayout calls setDrawerIndicatorEnabled, which only
		// MainDrawerActivity offers; hosting this fragment in another activity throws
		// ClassCastException here.
		activity = (MainDrawerActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The local holds what is returned, while the field keeps the inflated layout for
		// prepareLayout, which reads it later from the UI thread.
		View v;
		try {
			// The field is set before doBackgroundInit runs, because prepareLayout reads this.v.
			this.v = inflater.inflate(R.layout.fragment_app_info, container, false);
			doBackgroundInit();
			v = this.v;
		} catch (RuntimeException e) {
			Log.e(activity.getString(R.string.app_name), activity.getString(R.string.fragment_error_message), e);
			v = new View(activity);
		}
		return v;
	}

	@Override
	public void prepareLayout() {
		// Posted to the UI thread because prepareLayout may be called off the main thread, and
		// views may only be changed on it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Utils.initCommonViewParams(activity, v);
				activity.setDrawerIndicatorEnabled(true);
				try {
					// The manifest's versionName is put into the app_version format string; if the
					// lookup fails, the label keeps its layout text and only a log entry is
					// written.
					String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
					((TextView) v.findViewById(R.id.tv_app_version)).setText(activity.getString(R.string.app_version, version));
				} catch (PackageManager.NameNotFoundException e) {
					Log.e(activity.getString(R.string.app_name), activity.getString(R.string.fragment_error_message), e);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		ActionBar actionbar = getSupportActionBar();
		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionbar.removeAllTabs();
	}
}
