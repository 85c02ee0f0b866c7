/*
 * Base fragment that places a fragment into a container of the host activity, which it casts to
 * MainDrawerActivity, and sets the drawer indicator to match. Child fragments hide the indicator
 * and have the FragmentManager returned by the inherited add call registered with the activity's
 * child back stack, while top-level ones show it. Arguments are set on the fragment before it is
 * added.
 */
package com.tordator.soymaratonista.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.tordator.android.utils.TordatorHoloFragment;
import com.tordator.soymaratonista.MainDrawerActivity;

public abstract class SupportFragment extends TordatorHoloFragment {
	
	protected void addChildFragment(Fragment fr, int res){
		addChildFragment(fr, res, null);
	}
	
	protected void addChildFragment(Fragment fr, int res, Bundle extras){
		final MainDrawerActivity activity = (MainDrawerActivity)getActivity();
		activity.setDrawerIndicatorEnabled(false);
		fr.setArguments(extras);
		activity.addChildBackStack(addFragmentWithBack(fr, res));
	}
	
	/**
	 * Only this overload does nothing when the fragment has no activity; the others expect an
	 * attached MainDrawerActivity host.
	 */
	protected void addFragment(Fragment fr, int res, Bundle extras) {
		final MainDrawerActivity activity = (MainDrawerActivity)getActivity();
		if (activity != null){
			activity.setDrawerIndicatorEnabled(true);
			fr.setArguments(extras);
			addFragment(fr, res);
		}
	}
	
	protected void addFragment(Fragment fr, int res, Bundle extras, boolean isChild) {
		final MainDrawerActivity activity = (MainDrawerActivity)getActivity();
		activity.setDrawerIndicatorEnabled(!isChild);
		fr.setArguments(extras);
		FragmentManager fm = addFragment(fr, res, isChild);
		if (isChild) {
			activity.addChildBackStack(fm);
		}
		
	}
}
