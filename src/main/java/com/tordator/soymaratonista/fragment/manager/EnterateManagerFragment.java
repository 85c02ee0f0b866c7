/*
 * Shows a tab fragment for News items and opens a news detail fragment for the one chosen. After
 * onCreateView inflates a blank layout and starts doBackgroundInit, prepareLayout runs on the UI
 * thread to set common view parameters and attach the tab fragment to news_list_frag.
 * onItemSelected passes the item to displayFragment, which packs it into arguments and adds the
 * detail fragment as a child in that same container.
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
import com.tordator.soymaratonista.fragment.NewsDetailFragment;
import com.tordator.soymaratonista.fragment.manager.tabs.EnterateTabManagerFragment;
import com.tordator.soymaratonista.object.News;
import com.tordator.soymaratonista.utils.SupportFragment;

import org.holoeverywhere.LayoutInflater;

public class EnterateManagerFragment extends SupportFragment {

	private View v;

	private MainDrawerActivity activity;

	/**
	 * Kept across layout passes, so the same instance is attached again instead of a new one.
	 */
	private EnterateTabManagerFragment listFragment;

	private NewsDetailFragment detailFragment;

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

		// Skips adding when the fragment is already attached, which would otherwise duplicate it.
		if (listFragment == null || !listFragment.isAdded()) {

			if (listFragment == null)
				listFragment = new EnterateTabManagerFragment();

			addFragment(listFragment, R.id.news_list_frag);

		}
	}

	private void addDetailFragment(final Bundle args) {

		if (detailFragment == null || !detailFragment.isAdded()) {

			if (detailFragment == null) {
				detailFragment = new NewsDetailFragment();
				// Set only when the instance is new; a reused detail fragment keeps the activity
				// it was given.
				detailFragment.setActivity(activity);
			}

			// Arguments reach the detail fragment only on this add; when it is already added,
			// nothing changes.
			addChildFragment(detailFragment, R.id.news_list_frag, args);

		}

	}

	public void onItemSelected(final News news, final int position) {

		displayFragment(news, position);

	}

	private void displayFragment(final News news, final int position) {
		// With updateDetailFragment returning false, each selection builds arguments and tries to
		// add the detail fragment.
		if (!updateDetailFragment(news, position)) {

			final Gson gson = new Gson();

			Bundle args = new Bundle();

			// The item is stored as JSON under the bundle_news key and its list position under
			// bundle_index.
			args.putString(getString(R.string.bundle_news), gson.toJson(news));
			args.putInt(getString(R.string.bundle_index), position);

			addDetailFragment(args);

		}

	}

	public boolean updateDetailFragment(News news, int position) {

			// Always false, so displayFragment never skips the add path.
			return false;

	}

}
