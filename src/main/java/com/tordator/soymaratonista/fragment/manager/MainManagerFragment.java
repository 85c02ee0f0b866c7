/*
 * Picks one of two parent fragments from its arguments and places it in news_list_frag.
 * onCreateView inflates a blank layout and starts doBackgroundInit. prepareLayout then runs on the
 * UI thread, where a true bundle_child_fragment flag picks RunFragment with those arguments and
 * anything else picks MainFragment. A parent is added only while this fragment is visible;
 * otherwise the activity moves on to its next section. A selected News item is passed as JSON to a
 * new RunFragment added as a child.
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
import com.tordator.soymaratonista.fragment.MainFragment;
import com.tordator.soymaratonista.fragment.RunFragment;
import com.tordator.soymaratonista.object.News;
import com.tordator.soymaratonista.utils.SupportFragment;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;

public class MainManagerFragment extends SupportFragment {

	private View v;

	private MainDrawerActivity activity;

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
				// Bundle.getBoolean returns false when the key is missing, so a bundle without the
				// flag still gets MainFragment.
				Bundle args = getArguments();
				if (args != null
						&& args.getBoolean(getString(R.string.bundle_child_fragment))) {
					// RunFragment receives this fragment's own arguments, and MainFragment gets
					// null arguments.
					addParentFragment(new RunFragment(), args);
				} else {
					addParentFragment(new MainFragment(), null);
				}
			}
		});

	}

	private void addParentFragment(Fragment parentFragment, Bundle args) {

		// The parent is added only while this fragment is visible; otherwise loadNextSection is
		// called and no parent is added.
		if (isVisible()) {
			parentFragment.setArguments(args);
			addFragment(parentFragment, R.id.news_list_frag);
		} else {
			System.out.println("ERROR PREVENTED!!!!!!!!");
			activity.loadNextSection();
		}

	}

	/**
	 * Creates no instance of its own; each caller supplies a fragment, so every call adds a new
	 * one to news_list_frag.
	 */
	public void addChildFragment(Fragment childFragment, final Bundle args) {

		addChildFragment(childFragment, R.id.news_list_frag, args);

	}

	public void onItemSelected(final News news, final int position) {

		displayFragment(news, position);

	}

	private void displayFragment(final News news, final int position) {
		// updateChildFragment always returns false here, so each selection adds a new RunFragment.
		if (!updateChildFragment(news, position)) {

			final Gson gson = new Gson();

			Bundle args = new Bundle();

			// The RunFragment reads the item as Gson JSON under bundle_news and its position under
			// bundle_index.
			args.putString(getString(R.string.bundle_news), gson.toJson(news));
			args.putInt(getString(R.string.bundle_index), position);

			addChildFragment(new RunFragment(), args);

		}

	}

	public boolean updateChildFragment(News news, int position) {

		// Returning false makes displayFragment create and add a new child.
		return false;

	}

}
