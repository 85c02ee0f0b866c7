/*
 * Hosts one parent fragment and, on request, one child fragment in a blank layout, building each
 * by reflection from a class name passed in the arguments. onCreate reads the two class names and
 * caches the activity. onCreateView inflates the layout into v and calls doBackgroundInit.
 * prepareLayout then posts UI-thread work that sets common view params on v and adds the parent.
 * Both fragments go into the news_list_frag container, and getFragment hands back a fresh instance
 * unless the held one is still added.
 */
package com.tordator.soymaratonista.fragment.manager;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.tordator.android.utils.Utils;
import com.tordator.soymaratonista.MainDrawerActivity;
import com.tordator.soymaratonista.R;
import com.tordator.soymaratonista.utils.SupportFragment;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;

public class ParentChildManagerFragment extends SupportFragment {

	private MainDrawerActivity activity;
	private View v;
	private Fragment parentFragment;
	private Fragment childFragment;
	/**
	 * Fully qualified class names taken from the arguments; both stay null when no arguments
	 * bundle was set.
	 */
	private String parentFragmentClass;
	private String childFragmentClass;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if(bundle != null){
			parentFragmentClass = bundle.getString(getString(R.string.bundle_parent_fragment));
			childFragmentClass = bundle.getString(getString(R.string.bundle_child_fragment));
		}

		// The cast requires the host activity to be a MainDrawerActivity; any other host throws
		// ClassCastException here.
		activity = (MainDrawerActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		try {
			v = inflater.inflate(R.layout.fragment_blank, container, false);

			doBackgroundInit();
			
			return v;
		} catch (RuntimeException e) {
			// A RuntimeException during inflation or init is logged, and an empty View on the
			// activity is returned instead.
			Log.e(getString(R.string.app_name), getString(R.string.fragment_error_message),e);
		}

		return new View(activity);
	}
	
	@Override
	public void prepareLayout() {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// v must already have been inflated by onCreateView before this runnable runs.
				Utils.initCommonViewParams(activity, v);
				// A null bundle means the parent fragment is added with no arguments.
				addParentFragment(null);
			}
		});
	}
	
	public void addParentFragment(Bundle bundle) {

		// If the current parent is still added, getFragment returns null, so the field keeps it
		// and nothing is added.
		Fragment newParentFragment = getFragment(parentFragment,parentFragmentClass);
		if(newParentFragment != null){
			parentFragment = newParentFragment;
			addFragment(parentFragment,R.id.news_list_frag,bundle);
		}
	}
	
	/**
	 * The hosted parent screen, not the support library's parent of this manager.
	 */
	public Fragment getManagedParentFragment() {
		return parentFragment;
	}

	public void addChildFragment(Bundle bundle) {
		// Unlike addParentFragment, the field takes getFragment's result directly, so if the old
		// child is still added the field becomes null and nothing is added.
		childFragment = getFragment(childFragment,childFragmentClass);
		if(childFragment != null) {
			addChildFragment(childFragment,R.id.news_list_frag,bundle);
		}
	}
	
	
	// Instantiates the fragment class by name through its no-arg constructor
	@SuppressWarnings("rawtypes")
	private Fragment getFragment(Fragment fragment, String fragmentClass){
		// A held fragment that is still attached yields null, which callers read as nothing to
		// add; a null or detached one is replaced by a new instance.
		if (fragment == null || !fragment.isAdded()) {
			Class clazz;
			Constructor ctor;
			Fragment frag;
			try {
				clazz = Class.forName(fragmentClass);
				// getConstructor finds only a public no-argument constructor; without one,
				// NoSuchMethodException is printed and null returned.
				ctor = clazz.getConstructor();
				frag = (Fragment) ctor.newInstance();
				
				return frag;
				
			} catch (java.lang.InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
}
