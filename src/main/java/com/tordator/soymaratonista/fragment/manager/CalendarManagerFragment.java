/*
 * Hosts a calendar tab fragment and opens a detail fragment for a selected News item. onCreate
 * caches the host activity, and onCreateView inflates a blank layout and starts doBackgroundInit.
 * prepareLayout then runs on the UI thread to set common view parameters and attach the tab
 * fragment to news_list_frag. A selection goes through displayFragment, which turns the item into
 * arguments and adds the detail fragment as a child in that same container.
 */
package com.tordator.soymaratonista.fragment.manager;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.tordator.android.utils.Utils;
import com.tordator.soymaratonista.MainDrawerActivity;
import com.tordator.soymaratonista.R;
import com.tordator.soymaratonista.fragment.CalendarDetailFragment;
import com.tordator.soymaratonista.fragment.manager.tabs.CalendarTabManagerFragment;
import com.tordator.soymaratonista.object.News;
import com.tordator.soymaratonista.utils.SupportFragment;

import org.holoeverywhere.LayoutInflater;

public class CalendarManagerFragment extends SupportFragment {

	private View v;

	private MainDrawerActivity activity;

	/**
	 * Created once and reused; it is added again only when it is no longer attached.
	 */
	private CalendarTabManagerFragment listFragment;

	private CalendarDetailFragment detailFragment;

	@Override
	public void onCreate(final Bundle savedState) {
		super.onCreate(savedState);
		activity = (MainDrawerActivity) getActivity();
	}

	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		try {

			v = inflater.inflate(R.layout.fragment_blank, container, false);

			doBackgroundInit();

		} catch (final RuntimeException e) {

			Log.e(getString(R.string.app_name),
					getString(R.string.fragment_error_message), e);
			return new View(activity);

		}

		return v;

	}

	@Override
	public void prepareLayout() {

		activity.runOnUiThread(new Runnable() {
			public void run() {
				Utils.initCommonViewParams(activity, v);
				addListFragment();
			}
		});

	}

	private void addListFragment() {

		// Adding only when not attached keeps a second prepareLayout from putting a duplicate into
		// the container.
		if (listFragment == null || !listFragment.isAdded()) {

			if (listFragment == null)
				listFragment = new CalendarTabManagerFragment();

			addFragment(listFragment, R.id.news_list_frag);

		}
	}

	private void addDetailFragment(final Bundle args) {

		if (detailFragment == null || !detailFragment.isAdded()) {

			if (detailFragment == null) {
				detailFragment = new CalendarDetailFragment();
				// The activity is handed to the detail fragment only when it is first created.
				detailFragment.setActivity(activity);
			}

			// If the detail fragment is already added, the whole call does nothing and the new
			// arguments are not delivered.
			addChildFragment(detailFragment, R.id.news_list_frag, args);

		}

	}

	public void onItemSelected(final News news, final int position) {

		displayFragment(news, position);

	}

	private void displayFragment(final News news, final int position) {
		// updateDetailFragment returns false here, so every selection takes this branch.
		if (!updateDetailFragment(news, position)) {

			final Gson gson = new Gson();

			Bundle args = new Bundle();

			// The News item goes as a Gson JSON string with its position; the detail fragment must
			// read the same bundle_news and bundle_index keys.
			args.putString(getString(R.string.bundle_news), gson.toJson(news));
			args.putInt(getString(R.string.bundle_index), position);

			addDetailFragment(args);

		}

	}

	public boolean updateDetailFragment(News news, int position) {

		// Returning false signals that no existing view was updated in place.
		return false;

	}

}
