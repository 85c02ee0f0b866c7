/*
 * Hosts a VimeoVideoListFragment inside a blank layout. onCreate caches the MainDrawerActivity,
 * and onCreateView inflates v and calls doBackgroundInit. prepareLayout later posts to the UI
 * thread to set common view params on v and add the list to news_list_frag.
 */
package com.tordator.soymaratonista.fragment.manager;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.tordator.android.utils.Utils;
import com.tordator.soymaratonista.MainDrawerActivity;
import com.tordator.soymaratonista.R;
import com.tordator.soymaratonista.fragment.VideoDetailFragment;
import com.tordator.soymaratonista.fragment.list.VimeoVideoListFragment;
import com.tordator.soymaratonista.object.VideoInfo;
import com.tordator.soymaratonista.utils.SupportFragment;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;

public class VideoManagerFragmentBackup extends SupportFragment {

	private MainDrawerActivity activity;

	private View v;
	/**
	 * Package-private, so other classes in this package can reach the list fragment.
	 */
	VimeoVideoListFragment listFragment;
	private VideoDetailFragment detailFragment;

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

		// Returned when inflation or init throws a RuntimeException, after the error is logged.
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
		// The list is created and given the activity once, then added again only while it is not
		// attached.
		if (listFragment == null || !listFragment.isAdded()) {
			if (listFragment == null) {
				listFragment = new VimeoVideoListFragment();
				listFragment.setActivity(activity);
			}
			addFragment(listFragment, R.id.news_list_frag);
		}
	}

	/**
	 * Returns false for any input.
	 */
	public boolean updateDetailFragment(VideoInfo videoInfo, ArrayList<String> playList) {
		boolean success = false;

		return success;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
