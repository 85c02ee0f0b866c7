/*
 * Shows a PlanificaTabManagerFragment in a blank layout and can add a NewsDetailFragment for a
 * chosen News item. After onCreateView inflates v and calls doBackgroundInit, prepareLayout runs
 * on the UI thread to set common view params and add the list. onItemSelected goes through
 * displayFragment. Because updateDetailFragment returns false, displayFragment serializes the item
 * to JSON and adds the detail fragment with that bundle.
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
import com.tordator.soymaratonista.fragment.manager.tabs.PlanificaTabManagerFragment;
import com.tordator.soymaratonista.object.News;
import com.tordator.soymaratonista.utils.SupportFragment;

import org.holoeverywhere.LayoutInflater;

public class PlanificaManagerFragment extends SupportFragment {

	private MainDrawerActivity activity;
	private View v;
	private PlanificaTabManagerFragment listFragment;
	private NewsDetailFragment detailFragment;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = (MainDrawerActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		try {
			v = inflater.inflate(R.layout.fragment_blank, container, false);

			doBackgroundInit();

			return v;
		} catch (RuntimeException e) {
			Log.e(getString(R.string.app_name), getString(R.string.fragment_error_message),e);
		}

		return new View(activity);
	}

	@Override
	public void prepareLayout() {
		activity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				Utils.initCommonViewParams(activity, v);				
				addListFragment();
			}
		});

	}

	private void addListFragment() {
		// The list fragment is created once and reused; it is added again only while it is not
		// attached.
		if (listFragment == null || !listFragment.isAdded()) {
			if (listFragment == null) {
				listFragment = new PlanificaTabManagerFragment();
			}
			addFragment(listFragment, R.id.news_list_frag);
		}
	}

	private void addDetailFragment(Bundle bundle) {
		// While the detail fragment is still added, a new selection skips addChildFragment, so
		// that selection's bundle is not passed on.
		if (detailFragment == null || !detailFragment.isAdded()) {
			if (detailFragment == null) {
				detailFragment = new NewsDetailFragment();
				// The detail fragment gets the activity once, when it is first created.
				detailFragment.setActivity(activity);
			}
			addChildFragment(detailFragment,R.id.news_list_frag,bundle);
		}
	}

	public void onItemSelected(News news, int index) {
		displayFragment(news,index);
	}

	private void displayFragment(News news, int index) {
		if (!updateDetailFragment(news, index)) {
			Gson gson = new Gson();
			Bundle bundle = new Bundle();
			// The News object travels as a Gson JSON string under bundle_news, with its list
			// position under bundle_index.
			bundle.putString(getString(R.string.bundle_news), gson.toJson(news));
			bundle.putInt(getString(R.string.bundle_index), index);
			addDetailFragment(bundle);
		}
	}

	/**
	 * Returns false for any input, so every selection reaches the bundle-building branch in
	 * displayFragment.
	 */
	public boolean updateDetailFragment(News news, int index) {
		boolean success = false;

		return success;
	}	
}
