/*
 * Hosts a YoutubeVideoListFragment in a blank layout and sets it up directly in onCreateView,
 * since prepareLayout is empty here. Orientation changes are blocked first. The view is then
 * inflated, given common view params and filled with the list before doBackgroundInit runs.
 * onDetach calls onFinish on the list fragment it holds.
 */
package com.tordator.soymaratonista.fragment.manager;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.tordator.android.utils.Utils;
import com.tordator.soymaratonista.MainDrawerActivity;
import com.tordator.soymaratonista.R;
import com.tordator.soymaratonista.fragment.list.YoutubeVideoListFragment;
import com.tordator.soymaratonista.object.VideoInfo;
import com.tordator.soymaratonista.utils.SupportFragment;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.EditText;

public class YoutubeVideoManagerFragment extends SupportFragment {

	private MainDrawerActivity activity;

	private View v;
	/**
	 * Package-private, so other classes in this package can reach the list fragment.
	 */
	YoutubeVideoListFragment listFragment;
	private EditText search;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = (MainDrawerActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Runs before the try, so an exception thrown here is not caught by the RuntimeException
		// handler below.
		activity.preventOrientationChange();

		try {
			System.out.println("on onCreateView from stepbystepmanager");

			v = inflater.inflate(R.layout.fragment_blank, container, false);

			// v must be assigned first, because the common params are applied to this inflated
			// view.
			Utils.initCommonViewParams(activity, v);

			addFragments();

			doBackgroundInit();

			return v;
		} catch (RuntimeException e) {
			Log.e(getString(R.string.app_name), getString(R.string.fragment_error_message),e);
		}

		return new View(activity);
	}

	@Override
	public void prepareLayout() {
	}

	private void addFragments() {
		addListFragment();		
	}

	private void addListFragment() {
		// A new list fragment is made on every view creation and kept in listFragment, so
		// onDetach can finish it.
		listFragment = new YoutubeVideoListFragment();
		addFragment(listFragment, R.id.news_list_frag);
	}

	/**
	 * Returns false for any input.
	 */
	public boolean updateDetailFragment(VideoInfo videoInfo, ArrayList<String> playList) {
		boolean success = false;

		return success;
	}

	@Override
	public void onDetach() {
		// onFinish runs only if listFragment was set by addListFragment.
		if (listFragment != null) {
			listFragment.onFinish();
		}
		super.onDetach();
	}

	@Override
	public void onDestroyView() {		

		super.onDestroyView();
	}

}
