/*
 * Shows the gallery images full screen in a swipeable pager, opening on the image index given in
 * the arguments. onCreate stores the host activity in a static field, and onCreateView inflates
 * the layout and calls doBackgroundInit. prepareLayout sets up Up navigation on the UI thread and
 * hands this fragment's manager to the activity. Each onResume rebuilds the pager from a fresh
 * file list, and Home pops the back stack.
 */
package com.tordator.soymaratonista.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.tordator.android.utils.Utils;
import com.tordator.soymaratonista.MainDrawerActivity;
import com.tordator.soymaratonista.R;
import com.tordator.soymaratonista.utils.FullscreenImageAdapter;
import com.tordator.soymaratonista.utils.GalleryUtils;
import com.tordator.soymaratonista.utils.SupportFragment;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.ViewPager;

public class GalleryDetailFragment extends SupportFragment {

	/**
	 * Static, so all instances share it, and each onCreate overwrites it with its own host.
	 */
	private static MainDrawerActivity activity;
	private ViewPager viewPager;
	private GalleryUtils utils;
	private FullscreenImageAdapter adapter;
	private View v;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainDrawerActivity)this.getActivity();
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			v = inflater.inflate(R.layout.fragment_gallery_fullscreen_view, container, false);
			doBackgroundInit();
			return v;
		}
		catch(RuntimeException e) {
			Log.e(getString(R.string.app_name), getString(R.string.fragment_error_message), e);
			return new View(this.getActivity());
		}
	}

	@Override
	public void prepareLayout () {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Utils.initCommonViewParams(activity, v);
				// Enabling action bar up button
				setHasOptionsMenu(true);
				final ActionBar actionbar = getSupportActionBar();
				actionbar.setHomeButtonEnabled(true);
				actionbar.setDisplayHomeAsUpEnabled(true);
				activity.setDrawerIndicatorEnabled(false);
				actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				// Passes the FragmentManager holding this fragment to the host activity.
				activity.addChildBackStack(getFragmentManager());
			}
		} );
	}

	/**
	 * init the fullscreen pager
	 */
	private void init() {
		viewPager = (ViewPager) v.findViewById(R.id.pager);
		utils = new GalleryUtils(activity);

		// The "position" key matches the one GalleryFragment.startFullScreen writes. getInt
		// returns 0 if the key is absent, and a fragment created without arguments throws here.
		int position = getArguments().getInt("position");
		
		// Fullscreen image adapter
		adapter = new FullscreenImageAdapter(activity, utils.getFilePaths());
		// The adapter is set before setCurrentItem because the pager can only move to a page once
		// it has an adapter.
		viewPager.setAdapter(adapter);
	
		// displaying selected image first
		viewPager.setCurrentItem(position);
	}

	@Override
	public void onResume() {
		super.onResume();
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.removeAllTabs();
		// Runs on every resume, so the file list and adapter are rebuilt each time and show images
		// added or deleted since the last visit.
		init();
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bReturn;
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			goBack();
			bReturn = true;
			break;

		default:
			bReturn = super.onOptionsItemSelected(item);
			break;
		}
		return bReturn;
	}


	// ============= INNER METHODS =============//	

	private void goBack() {
		// Pops the top entry of the manager that holds this fragment, instead of calling
		// onBackPressed as the calendar detail does.
		this.getFragmentManager().popBackStack();
	}	

}
