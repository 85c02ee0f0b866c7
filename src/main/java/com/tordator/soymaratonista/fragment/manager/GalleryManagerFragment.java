/*
 * Attaches a gallery fragment to news_list_frag and adds a gallery detail fragment for a selected
 * News item. onCreateView inflates a blank layout and starts doBackgroundInit. prepareLayout then
 * runs on the UI thread to set common view parameters and add the gallery. onItemSelected goes
 * through displayFragment, which serializes the item and calls the public
 * addChildFragment(Bundle), which in turn uses the base class's addChildFragment.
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
import com.tordator.soymaratonista.fragment.GalleryDetailFragment;
import com.tordator.soymaratonista.fragment.GalleryFragment;
import com.tordator.soymaratonista.object.News;
import com.tordator.soymaratonista.utils.SupportFragment;

import org.holoeverywhere.LayoutInflater;

public class GalleryManagerFragment extends SupportFragment {

	private View v;

	private MainDrawerActivity activity;

	/**
	 * Reused across layout passes; addParentFragment attaches it only when it is missing or
	 * detached.
	 */
	private GalleryFragment parentFragment;

	private GalleryDetailFragment childFragment;

	@Override
	public void onCreate(final Bundle savedState) {
		super.onCreate(savedState);
		// Console trace of the creation order.
		System.out.println("IN MANAGER FRAGMENT ONCREATE");
		activity = (MainDrawerActivity) getActivity();
	}

	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		System.out.println("IN MANAGER FRAGMENT ONCREATEVIEW");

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
				addParentFragment();
			}
		});

	}

	private void addParentFragment() {

		if (parentFragment == null || !parentFragment.isAdded()) {

			if (parentFragment == null)
				parentFragment = new GalleryFragment();

			addFragment(parentFragment, R.id.news_list_frag);

		}
	}

	/**
	 * Public, so other code can open the detail with prepared arguments; the fragment instance is
	 * created once and reused.
	 */
	public void addChildFragment(final Bundle args) {

		// When the detail fragment is already added, the call does nothing and the new arguments
		// are dropped.
		if (childFragment == null || !childFragment.isAdded()) {

			if (childFragment == null) {
				childFragment = new GalleryDetailFragment();
			}

			// Resolves to the inherited three-argument addChildFragment, which puts the child into
			// the same container as the gallery.
			addChildFragment(childFragment, R.id.news_list_frag, args);

		}

	}

	public void onItemSelected(final News news, final int position) {

		displayFragment(news, position);

	}

	private void displayFragment(final News news, final int position) {
		// updateChildFragment returns false, so the detail is always added through the args path.
		if (!updateChildFragment(news, position)) {

			final Gson gson = new Gson();

			Bundle args = new Bundle();

			// Serialized with Gson under the bundle_news key and the position under bundle_index;
			// the receiver must read the same keys.
			args.putString(getString(R.string.bundle_news), gson.toJson(news));
			args.putInt(getString(R.string.bundle_index), position);

			addChildFragment(args);

		}

	}

	public boolean updateChildFragment(News news, int position) {

		// A false return tells displayFragment to build arguments and add the child.
		return false;

	}

}
